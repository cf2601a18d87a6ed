/*
 * Butter Knife binder that finds the grid, swipe-refresh layout and coordinator layout in the
 * fragment's view tree by resource id, casts each to its field type and stores it in the
 * fragment's package-visible fields. findRequiredView throws if an id is missing, so the inflated
 * layout must contain all three views before bind runs.
 */
package com.belvetia.butler.bloodpressure.fragment.mall;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.LazyGridView;

// Generated code from Butter Knife. Do not modify!
public class AllGoodsFragment$$ViewBinder<T extends com.belvetia.butler.bloodpressure.fragment.mall.AllGoodsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = (LazyGridView) finder.castView(view, R.id.gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.srl, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.srl, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = (CoordinatorLayout) finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
  }

  /**
   * Clears the three view fields, so after unbind the fragment holds no views and any later use of
   * them sees null.
   */
  @Override public void unbind(T target) {
    target.gridview = null;
    target.swipeRefreshLayout = null;
    target.coordinatorLayout = null;
  }
}
