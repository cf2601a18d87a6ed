/*
 * Binds the four widget fields of a NewCouponActivity to views looked up from a source object
 * through ButterKnife's Finder, and clears them again on unbind. Each field is filled in two
 * steps: a required-view lookup by resource id, then a cast to the field's declared type. The
 * quoted string only labels the field in any lookup or cast error.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class NewCouponActivity$$ViewBinder<T extends NewCouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_rule, "field 'tv_rule'");
    target.tv_rule = finder.castView(view, R.id.tv_rule, "field 'tv_rule'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit'");
    target.btn_commit = finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    view = finder.findRequiredView(source, R.id.et_exchange_code, "field 'et_exchange_code'");
    target.et_exchange_code = finder.castView(view, R.id.et_exchange_code, "field 'et_exchange_code'");
  }

  /**
   * Nulls exactly the fields bind set, so the target holds no view references afterwards.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tv_rule = null;
    target.btn_commit = null;
    target.et_exchange_code = null;
  }
}
