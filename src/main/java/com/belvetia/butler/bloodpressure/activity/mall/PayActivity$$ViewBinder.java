/*
 * Wires PayActivity's eight view fields to their layout views and releases them again. bind
 * receives the activity and a source to search. For each id it asks the Finder for a required
 * view, then casts that view to the type of the matching field. unbind sets the same eight fields
 * back to null, so the activity no longer holds those views.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class PayActivity$$ViewBinder<T extends PayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error, so a layout lacking any of these ids stops binding at that id.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    target.tv_totle_sum = finder.castView(view, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    view = finder.findRequiredView(source, R.id.rl_weixin_pay, "field 'rl_weixin_pay'");
    target.rl_weixin_pay = finder.castView(view, R.id.rl_weixin_pay, "field 'rl_weixin_pay'");
    view = finder.findRequiredView(source, R.id.rl_alipay_pay, "field 'rl_alipay_pay'");
    target.rl_alipay_pay = finder.castView(view, R.id.rl_alipay_pay, "field 'rl_alipay_pay'");
    view = finder.findRequiredView(source, R.id.rl_yinlian_pay, "field 'rl_yinlian_pay'");
    target.rl_yinlian_pay = finder.castView(view, R.id.rl_yinlian_pay, "field 'rl_yinlian_pay'");
    // castView takes its type from the assignment, so the wallet row is cast to the field's
    // LinearLayout while the other three payment rows are RelativeLayouts.
    view = finder.findRequiredView(source, R.id.rl_wallet_pay, "field 'rl_wallet_pay'");
    target.rl_wallet_pay = finder.castView(view, R.id.rl_wallet_pay, "field 'rl_wallet_pay'");
    view = finder.findRequiredView(source, R.id.tv_wallet_money, "field 'tv_wallet_money'");
    target.tv_wallet_money = finder.castView(view, R.id.tv_wallet_money, "field 'tv_wallet_money'");
    view = finder.findRequiredView(source, R.id.tv_pay_info, "field 'tv_pay_info'");
    target.tv_pay_info = finder.castView(view, R.id.tv_pay_info, "field 'tv_pay_info'");
  }

  /**
   * Clears exactly the fields bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tv_totle_sum = null;
    target.rl_weixin_pay = null;
    target.rl_alipay_pay = null;
    target.rl_yinlian_pay = null;
    target.rl_wallet_pay = null;
    target.tv_wallet_money = null;
    target.tv_pay_info = null;
  }
}
