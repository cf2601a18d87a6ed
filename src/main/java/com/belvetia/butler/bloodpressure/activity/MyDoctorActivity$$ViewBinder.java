/*
 * Looks up the six views MyDoctorActivity needs from its layout and stores them in that activity's
 * fields, then clears those fields again on unbind. Each lookup uses findRequiredView, so every id
 * must exist in the inflated layout. castView then converts the view to the field's widget type.
 * The quoted field description names the view in the error raised if either step fails.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class MyDoctorActivity$$ViewBinder<T extends MyDoctorActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed order, reusing one local view variable, so each cast applies only
   * to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_ib, "field 'backIb'");
    target.backIb = (ImageButton) finder.castView(view, R.id.back_ib, "field 'backIb'");
    view = finder.findRequiredView(source, R.id.my_doctor_rv, "field 'myDoctorRv'");
    target.myDoctorRv = (RecyclerView) finder.castView(view, R.id.my_doctor_rv, "field 'myDoctorRv'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'");
    target.swipeRefreshWidget = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'");
    view = finder.findRequiredView(source, R.id.scan_ib, "field 'scanIb'");
    target.scanIb = (ImageButton) finder.castView(view, R.id.scan_ib, "field 'scanIb'");
    view = finder.findRequiredView(source, R.id.no_content_layout, "field 'noContentLayout'");
    target.noContentLayout = (LinearLayout) finder.castView(view, R.id.no_content_layout, "field 'noContentLayout'");
    view = finder.findRequiredView(source, R.id.go_apply_btn, "field 'goApplyBtn'");
    target.goApplyBtn = (Button) finder.castView(view, R.id.go_apply_btn, "field 'goApplyBtn'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer keeps references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.backIb = null;
    target.myDoctorRv = null;
    target.swipeRefreshWidget = null;
    target.scanIb = null;
    target.noContentLayout = null;
    target.goApplyBtn = null;
  }
}
