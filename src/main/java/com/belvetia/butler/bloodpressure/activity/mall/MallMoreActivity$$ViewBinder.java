/*
 * Binds the three views that MallMoreActivity marks with @Bind, looking each up in the source by
 * its resource id and casting it into the matching field, and clears those fields again on unbind.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class MallMoreActivity$$ViewBinder<T extends MallMoreActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when an id is missing, so bind must run after setContentView has
        // inflated the layout that holds all three ids.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recycler_view'");
        target.recycler_view = finder.castView(view, R.id.recycler_view, "field 'recycler_view'");

        view = finder.findRequiredView(source, R.id.swipe_refresh_widget,"field 'swipeRefreshWidget'");
        target.swipeRefreshWidget = finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the views be released once the activity is unbound.
        target.toolbar = null;
        target.recycler_view = null;
        target.swipeRefreshWidget = null;
    }
}
