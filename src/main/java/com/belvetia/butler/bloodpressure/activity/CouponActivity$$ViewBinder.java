/*
 * Connects CouponActivity's six annotated view fields to views looked up by id in the given
 * source, and clears them again on unbind.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class CouponActivity$$ViewBinder<T extends CouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent. castView then
    // converts each view to the field's declared type, such as ViewPager for vp_coupon.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.vp_coupon, "field 'vp_coupon'");
    target.vp_coupon = finder.castView(view, R.id.vp_coupon, "field 'vp_coupon'");
    view = finder.findRequiredView(source, R.id.tv_new_coupon, "field 'tv_new_coupon'");
    target.tv_new_coupon = finder.castView(view, R.id.tv_new_coupon, "field 'tv_new_coupon'");
    view = finder.findRequiredView(source, R.id.rg_RadioGroup, "field 'rg_RadioGroup'");
    target.rg_RadioGroup = finder.castView(view, R.id.rg_RadioGroup, "field 'rg_RadioGroup'");
    view = finder.findRequiredView(source, R.id.rb_can_use, "field 'rb_can_use'");
    target.rb_can_use = finder.castView(view, R.id.rb_can_use, "field 'rb_can_use'");
    view = finder.findRequiredView(source, R.id.rb_expire, "field 'rb_expire'");
    target.rb_expire = finder.castView(view, R.id.rb_expire, "field 'rb_expire'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each field releases the activity's references to the bound views.
    target.toolbar = null;
    target.vp_coupon = null;
    target.tv_new_coupon = null;
    target.rg_RadioGroup = null;
    target.rb_can_use = null;
    target.rb_expire = null;
  }
}
