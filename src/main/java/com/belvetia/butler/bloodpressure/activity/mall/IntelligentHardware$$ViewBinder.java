/*
 * Connects the toolbar, the goods list and the pull-to-refresh container of the hardware screen to
 * its inflated layout, and clears them again. bind finds each required view by id through the
 * finder and casts it to the field's type. unbind sets all three fields to null.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class IntelligentHardware$$ViewBinder<T extends IntelligentHardware> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.hardware_rv, "field 'hardwareRv'");
        target.hardwareRv = (RecyclerView) finder.castView(view, R.id.hardware_rv, "field 'hardwareRv'");
        // The id and the field name differ in style, and the description string names the Java
        // field, hardwareRv or swipeRefreshWidget.
        view = (View) finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'");
        target.swipeRefreshWidget = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'");
    }

    /**
     * After this the target's views are null, so a callback that arrives later must not touch
     * them.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.hardwareRv = null;
        target.swipeRefreshWidget = null;
    }
}
