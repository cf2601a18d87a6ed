/*
 * Looks up each view that an OrderDetailActivity's layout must contain and stores it in the
 * matching activity field, then clears those fields again on unbind. bind resolves every id
 * through the Finder, which treats each view as required and reports the quoted field name when
 * one is missing, and then casts the view to the field's type. unbind nulls the same twenty-five
 * fields in the same order, so a field added to one method has to be added to the other.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

/**
 * Implements ButterKnife's ViewBinder for OrderDetailActivity and any subclass. It assigns the
 * target's fields directly from this same package, so each bound field in the activity must stay
 * non-private for this code to compile.
 */
public class OrderDetailActivity$$ViewBinder<T extends OrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches for views, such as the activity itself. The string
   * passed with each id is only a description of the field, used in the error when the view is
   * absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The single local is reused for every lookup. Each pair of lines first finds the view,
    // failing if the id is not in the layout, then casts it to the field's declared type, so a
    // layout view of an incompatible class fails at the cast instead of later at first use.
    view = finder.findRequiredView(source, R.id.ll_separate_line, "field 'll_separate_line'");
    target.ll_separate_line = finder.castView(view, R.id.ll_separate_line, "field 'll_separate_line'");
    // Both item lists are looked up on every bind, and so are both containers further down. The
    // layout therefore has to hold all of them, even though the activity shows only one list per
    // order.
    view = finder.findRequiredView(source, R.id.rv_37_commodity, "field 'rv_37_commodity'");
    target.rv_37_commodity = finder.castView(view, R.id.rv_37_commodity, "field 'rv_37_commodity'");
    view = finder.findRequiredView(source, R.id.rv_guo_commodity, "field 'rv_guo_commodity'");
    target.rv_guo_commodity = finder.castView(view, R.id.rv_guo_commodity, "field 'rv_guo_commodity'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ll_container_37, "field 'll_container_37'");
    target.ll_container_37 = finder.castView(view, R.id.ll_container_37, "field 'll_container_37'");
    view = finder.findRequiredView(source, R.id.ll_container_guo, "field 'll_container_guo'");
    target.ll_container_guo = finder.castView(view, R.id.ll_container_guo, "field 'll_container_guo'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'tv_phone_number'");
    target.tv_phone_number = finder.castView(view, R.id.tv_phone_number, "field 'tv_phone_number'");
    view = finder.findRequiredView(source, R.id.tv_detail_address, "field 'tv_detail_address'");
    target.tv_detail_address = finder.castView(view, R.id.tv_detail_address, "field 'tv_detail_address'");
    view = finder.findRequiredView(source, R.id.tv_order_status, "field 'tv_order_status'");
    target.tv_order_status = finder.castView(view, R.id.tv_order_status, "field 'tv_order_status'");
    view = finder.findRequiredView(source, R.id.tv_order_no, "field 'tv_order_no'");
    target.tv_order_no = finder.castView(view, R.id.tv_order_no, "field 'tv_order_no'");
    view = finder.findRequiredView(source, R.id.tv_pay_type, "field 'tv_pay_type'");
    target.tv_pay_type = finder.castView(view, R.id.tv_pay_type, "field 'tv_pay_type'");
    view = finder.findRequiredView(source, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    target.tv_totle_sum = finder.castView(view, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    view = finder.findRequiredView(source, R.id.tv_dixian, "field 'tv_dixian'");
    target.tv_dixian = finder.castView(view, R.id.tv_dixian, "field 'tv_dixian'");
    view = finder.findRequiredView(source, R.id.tv_postage, "field 'tv_postage'");
    target.tv_postage = finder.castView(view, R.id.tv_postage, "field 'tv_postage'");
    view = finder.findRequiredView(source, R.id.tv_order_generate_time, "field 'tv_order_generate_time'");
    target.tv_order_generate_time = finder.castView(view, R.id.tv_order_generate_time, "field 'tv_order_generate_time'");
    view = finder.findRequiredView(source, R.id.tv_actual_amount, "field 'tv_actual_amount'");
    target.tv_actual_amount = finder.castView(view, R.id.tv_actual_amount, "field 'tv_actual_amount'");
    view = finder.findRequiredView(source, R.id.tv_remain_pay_time, "field 'tv_remain_pay_time'");
    target.tv_remain_pay_time = finder.castView(view, R.id.tv_remain_pay_time, "field 'tv_remain_pay_time'");
    view = finder.findRequiredView(source, R.id.rl_bottom_bar, "field 'rl_bottom_bar'");
    target.rl_bottom_bar = finder.castView(view, R.id.rl_bottom_bar, "field 'rl_bottom_bar'");
    view = finder.findRequiredView(source, R.id.tv_order_action, "field 'tv_order_action'");
    target.tv_order_action = finder.castView(view, R.id.tv_order_action, "field 'tv_order_action'");
    view = finder.findRequiredView(source, R.id.tv_cancel_order, "field 'tv_cancel_order'");
    target.tv_cancel_order = finder.castView(view, R.id.tv_cancel_order, "field 'tv_cancel_order'");
    view = finder.findRequiredView(source, R.id.ll_remain_time, "field 'll_remain_time'");
    target.ll_remain_time = finder.castView(view, R.id.ll_remain_time, "field 'll_remain_time'");
    // The refresh view must be the support-library SwipeRefreshLayout or a subclass of it, because
    // that is the type of the field it is cast to.
    view = finder.findRequiredView(source, R.id.srl_refresh_status, "field 'srl_refresh_status'");
    target.srl_refresh_status = finder.castView(view, R.id.srl_refresh_status, "field 'srl_refresh_status'");
    view = finder.findRequiredView(source, R.id.tv_t_money, "field 'tv_t_money'");
    target.tv_t_money = finder.castView(view, R.id.tv_t_money, "field 'tv_t_money'");
    view = finder.findRequiredView(source, R.id.tv_di_coupon, "field 'tv_di_coupon'");
    target.tv_di_coupon = finder.castView(view, R.id.tv_di_coupon, "field 'tv_di_coupon'");
  }

  /**
   * Only the activity's references are dropped; the views themselves are left untouched. Any code
   * that reads one of these fields after unbind sees null, so it has to run before this call or
   * check for null.
   */
  @Override public void unbind(T target) {
    target.ll_separate_line = null;
    target.rv_37_commodity = null;
    target.rv_guo_commodity = null;
    target.toolbar = null;
    target.ll_container_37 = null;
    target.ll_container_guo = null;
    target.tv_name = null;
    target.tv_phone_number = null;
    target.tv_detail_address = null;
    target.tv_order_status = null;
    target.tv_order_no = null;
    target.tv_pay_type = null;
    target.tv_totle_sum = null;
    target.tv_dixian = null;
    target.tv_postage = null;
    target.tv_order_generate_time = null;
    target.tv_actual_amount = null;
    target.tv_remain_pay_time = null;
    target.rl_bottom_bar = null;
    target.tv_order_action = null;
    target.tv_cancel_order = null;
    target.ll_remain_time = null;
    target.srl_refresh_status = null;
    target.tv_t_money = null;
    target.tv_di_coupon = null;
  }
}
