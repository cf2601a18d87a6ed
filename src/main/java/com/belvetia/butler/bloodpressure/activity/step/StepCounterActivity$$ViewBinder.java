/*
 * Links the seven view fields of StepCounterActivity to views in its inflated layout, and clears
 * them again. ButterKnife.bind in the activity's onCreate runs bind after setContentView so the
 * ids can be found. unbind is the reverse step and sets the same fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity.step;

import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.CircleProgressView;

public class StepCounterActivity$$ViewBinder<T extends StepCounterActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. findRequiredView looks the id up in the source, and castView
     * converts the result to the field's declared type. The quoted field name is the text
     * ButterKnife puts in its error when the view is missing or has the wrong type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.more_pop, "field 'more_pop'");
        target.more_pop = (ImageView) finder.castView(view, R.id.more_pop, "field 'more_pop'");
        view = (View) finder.findRequiredView(source, R.id.circle_progress_view, "field 'circle_progress_view'");
        target.circle_progress_view = (CircleProgressView) finder.castView(view, R.id.circle_progress_view, "field 'circle_progress_view'");
        view = (View) finder.findRequiredView(source, R.id.tv_dest_steps, "field 'tv_dest_steps'");
        target.tv_dest_steps = (TextView) finder.castView(view, R.id.tv_dest_steps, "field 'tv_dest_steps'");
        view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
        view = (View) finder.findRequiredView(source, R.id.fl_history, "field 'fl_history'");
        target.fl_history = (FrameLayout) finder.castView(view, R.id.fl_history, "field 'fl_history'");
        view = (View) finder.findRequiredView(source, R.id.parent_ll, "field 'parent_ll'");
        target.parent_ll = (LinearLayout) finder.castView(view, R.id.parent_ll, "field 'parent_ll'");
        view = (View) finder.findRequiredView(source, R.id.pager_title_strip, "field 'pager_title_strip'");
        target.pager_title_strip = (PagerTabStrip) finder.castView(view, R.id.pager_title_strip, "field 'pager_title_strip'");
    }

    /**
     * Nulls every field set by bind, so the target no longer holds references to the views.
     */
    @Override
    public void unbind(T target) {
        target.more_pop = null;
        target.circle_progress_view = null;
        target.tv_dest_steps = null;
        target.pager = null;
        target.fl_history = null;
        target.parent_ll = null;
        target.pager_title_strip = null;
    }
}
