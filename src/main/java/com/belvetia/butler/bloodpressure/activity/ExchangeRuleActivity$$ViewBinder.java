/*
 * Binds ExchangeRuleActivity's iv_rule_pic and toolbar fields to their views by id, with
 * ButterKnife reporting a missing required view as an error; unbind sets both fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class ExchangeRuleActivity$$ViewBinder<T extends ExchangeRuleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_rule_pic, "field 'iv_rule_pic'");
    target.iv_rule_pic = finder.castView(view, R.id.iv_rule_pic, "field 'iv_rule_pic'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * After unbind the activity must not use either field.
   */
  @Override public void unbind(T target) {
    target.iv_rule_pic = null;
    target.toolbar = null;
  }
}
