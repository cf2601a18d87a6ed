/*
 * Bound by ButterKnife for FirstAutoMeasureActivity. bind looks up the required
 * yuyue_bluetooth_layout view by id, casts it to RelativeLayout and stores it in the target's
 * field. unbind clears that field again.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class FirstAutoMeasureActivity$$ViewBinder<T extends FirstAutoMeasureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.yuyue_bluetooth_layout, "field 'yuyue_bluetooth_layout'");
    target.yuyue_bluetooth_layout = (RelativeLayout) finder.castView(view, R.id.yuyue_bluetooth_layout, "field 'yuyue_bluetooth_layout'");
  }

  @Override public void unbind(T target) {
    target.yuyue_bluetooth_layout = null;
  }
}
