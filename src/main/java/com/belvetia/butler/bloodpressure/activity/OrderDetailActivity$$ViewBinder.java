/*
 * Connects the activity's titleTv field to the view with id title_tv. bind looks the view up as
 * required in the source and casts it into the field, and unbind sets the field back to null so
 * the activity no longer holds that view.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class OrderDetailActivity$$ViewBinder<T extends OrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
  }
}
