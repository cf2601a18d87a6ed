/*
 * Connects a CouponFragment's four view fields to views in its inflated layout, then lets go of
 * them again. bind looks up each view by resource id through the Finder and casts it to the
 * field's type. unbind sets the same four fields back to null, so the fragment keeps no view
 * references after its layout is gone.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class CouponFragment$$ViewBinder<T extends CouponFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text passed with each lookup names the target field, so a missing view or a failed cast
    // reports which binding broke.
    view = finder.findRequiredView(source, R.id.rv_coupon, "field 'rv_coupon'");
    target.rv_coupon = finder.castView(view, R.id.rv_coupon, "field 'rv_coupon'");
    view = finder.findRequiredView(source, R.id.srl_refresh_coupon, "field 'srl_refresh_coupon'");
    target.srl_refresh_coupon = finder.castView(view, R.id.srl_refresh_coupon, "field 'srl_refresh_coupon'");
    view = finder.findRequiredView(source, R.id.rl_no_data, "field 'rl_no_data'");
    target.rl_no_data = finder.castView(view, R.id.rl_no_data, "field 'rl_no_data'");
    view = finder.findRequiredView(source, R.id.tv_no_data_tips, "field 'tv_no_data_tips'");
    target.tv_no_data_tips = finder.castView(view, R.id.tv_no_data_tips, "field 'tv_no_data_tips'");
  }

  @Override public void unbind(T target) {
    target.rv_coupon = null;
    target.srl_refresh_coupon = null;
    target.rl_no_data = null;
    target.tv_no_data_tips = null;
  }
}
