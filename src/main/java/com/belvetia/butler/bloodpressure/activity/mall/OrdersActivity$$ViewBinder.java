/*
 * Connects the order screen's view fields to the views of its layout, and clears them again later.
 * bind looks up each view by resource id through the finder in the given source, casts it to the
 * field's widget type and stores it on the target; unbind sets the same 28 fields back to null.
 * Both methods list the same fields in the same order, so a view added to or removed from one must
 * also be changed in the other. bind has to run before the activity reads any of these fields,
 * because they hold null until then.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

/**
 * The type parameter is bounded to OrdersActivity, so bind and unbind write its fields directly.
 * This only compiles while those fields are not private and both classes share a package.
 */
public class OrdersActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.mall.OrdersActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up and then cast before the next view is touched, so bind stops at the
   * first id that is missing or has the wrong widget type. Any fields after that one are left
   * unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for every lookup, because each view is needed only until it has
    // been cast and assigned.
    View view;
    // The quoted text names the field, so a failed lookup or cast says which binding broke.
    view = finder.findRequiredView(source, R.id.ll_separate_line, "field 'll_separate_line'");
    // castView checks the found view against the declared field type. A layout that puts a
    // different widget under this id fails here, during binding, rather than later when the field
    // is used.
    target.ll_separate_line = (LinearLayout) finder.castView(view, R.id.ll_separate_line, "field 'll_separate_line'");
    view = finder.findRequiredView(source, R.id.rv_37_commodity, "field 'rv_37_commodity'");
    target.rv_37_commodity = (RecyclerView) finder.castView(view, R.id.rv_37_commodity, "field 'rv_37_commodity'");
    view = finder.findRequiredView(source, R.id.rv_guo_commodity, "field 'rv_guo_commodity'");
    target.rv_guo_commodity = (RecyclerView) finder.castView(view, R.id.rv_guo_commodity, "field 'rv_guo_commodity'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ll_container_37, "field 'll_container_37'");
    target.ll_container_37 = (LinearLayout) finder.castView(view, R.id.ll_container_37, "field 'll_container_37'");
    view = finder.findRequiredView(source, R.id.ll_container_guo, "field 'll_container_guo'");
    target.ll_container_guo = (LinearLayout) finder.castView(view, R.id.ll_container_guo, "field 'll_container_guo'");
    view = finder.findRequiredView(source, R.id.tv_sub_number_count_37, "field 'tv_sub_number_count_37'");
    target.tv_sub_number_count_37 = (TextView) finder.castView(view, R.id.tv_sub_number_count_37, "field 'tv_sub_number_count_37'");
    view = finder.findRequiredView(source, R.id.tv_sub_number_count_guo, "field 'tv_sub_number_count_guo'");
    target.tv_sub_number_count_guo = (TextView) finder.castView(view, R.id.tv_sub_number_count_guo, "field 'tv_sub_number_count_guo'");
    view = finder.findRequiredView(source, R.id.tv_sum_37, "field 'tv_sum_37'");
    target.tv_sum_37 = (TextView) finder.castView(view, R.id.tv_sum_37, "field 'tv_sum_37'");
    view = finder.findRequiredView(source, R.id.tv_sum_guo, "field 'tv_sum_guo'");
    target.tv_sum_guo = (TextView) finder.castView(view, R.id.tv_sum_guo, "field 'tv_sum_guo'");
    view = finder.findRequiredView(source, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    target.tv_totle_sum = (TextView) finder.castView(view, R.id.tv_totle_sum, "field 'tv_totle_sum'");
    view = finder.findRequiredView(source, R.id.tv_use_point, "field 'tv_use_point'");
    target.tv_use_point = (TextView) finder.castView(view, R.id.tv_use_point, "field 'tv_use_point'");
    view = finder.findRequiredView(source, R.id.tv_dixian, "field 'tv_dixian'");
    target.tv_dixian = (TextView) finder.castView(view, R.id.tv_dixian, "field 'tv_dixian'");
    // The toggle for using points is bound as a ToggleButton. Its checked state is later driven
    // from code, not only by the user's tap.
    view = finder.findRequiredView(source, R.id.tb_use_point, "field 'tb_use_point'");
    target.tb_use_point = (ToggleButton) finder.castView(view, R.id.tb_use_point, "field 'tb_use_point'");
    view = finder.findRequiredView(source, R.id.tv_guo_post_info, "field 'tv_guo_post_info'");
    target.tv_guo_post_info = (TextView) finder.castView(view, R.id.tv_guo_post_info, "field 'tv_guo_post_info'");
    view = finder.findRequiredView(source, R.id.tv_sum, "field 'tv_sum'");
    target.tv_sum = (TextView) finder.castView(view, R.id.tv_sum, "field 'tv_sum'");
    view = finder.findRequiredView(source, R.id.tv_postage_sum, "field 'tv_postage_sum'");
    target.tv_postage_sum = (TextView) finder.castView(view, R.id.tv_postage_sum, "field 'tv_postage_sum'");
    // The commit button is bound like the other views. The activity attaches its click listener
    // after binding.
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit'");
    target.btn_commit = (Button) finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    view = finder.findRequiredView(source, R.id.ll_post_address, "field 'll_post_address'");
    target.ll_post_address = (LinearLayout) finder.castView(view, R.id.ll_post_address, "field 'll_post_address'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (TextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'tv_phone_number'");
    target.tv_phone_number = (TextView) finder.castView(view, R.id.tv_phone_number, "field 'tv_phone_number'");
    view = finder.findRequiredView(source, R.id.tv_detail_address, "field 'tv_detail_address'");
    target.tv_detail_address = (TextView) finder.castView(view, R.id.tv_detail_address, "field 'tv_detail_address'");
    view = finder.findRequiredView(source, R.id.tv_no_address, "field 'tv_no_address'");
    target.tv_no_address = (TextView) finder.castView(view, R.id.tv_no_address, "field 'tv_no_address'");
    view = finder.findRequiredView(source, R.id.ll_have_address, "field 'll_have_address'");
    target.ll_have_address = (LinearLayout) finder.castView(view, R.id.ll_have_address, "field 'll_have_address'");
    // The remark box is an EditText, and its text is read only when the order is committed.
    view = finder.findRequiredView(source, R.id.et_remark, "field 'et_remark'");
    target.et_remark = (EditText) finder.castView(view, R.id.et_remark, "field 'et_remark'");
    view = finder.findRequiredView(source, R.id.rl_coupon, "field 'rl_coupon'");
    target.rl_coupon = (RelativeLayout) finder.castView(view, R.id.rl_coupon, "field 'rl_coupon'");
    view = finder.findRequiredView(source, R.id.tv_coupon, "field 'tv_coupon'");
    target.tv_coupon = (TextView) finder.castView(view, R.id.tv_coupon, "field 'tv_coupon'");
    view = finder.findRequiredView(source, R.id.tv_coupon_amount, "field 'tv_coupon_amount'");
    target.tv_coupon_amount = (TextView) finder.castView(view, R.id.tv_coupon_amount, "field 'tv_coupon_amount'");
  }

  /**
   * Drops every view reference that bind set, so the activity no longer holds its views after
   * unbinding. Only these fields are touched. Other activity state such as sums, flags and lists
   * stays as it is.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order bind assigned them, which makes a missing entry
    // easy to spot.
    target.ll_separate_line = null;
    target.rv_37_commodity = null;
    target.rv_guo_commodity = null;
    target.toolbar = null;
    target.ll_container_37 = null;
    target.ll_container_guo = null;
    target.tv_sub_number_count_37 = null;
    target.tv_sub_number_count_guo = null;
    target.tv_sum_37 = null;
    target.tv_sum_guo = null;
    target.tv_totle_sum = null;
    target.tv_use_point = null;
    target.tv_dixian = null;
    target.tb_use_point = null;
    target.tv_guo_post_info = null;
    target.tv_sum = null;
    target.tv_postage_sum = null;
    target.btn_commit = null;
    target.ll_post_address = null;
    target.tv_name = null;
    target.tv_phone_number = null;
    target.tv_detail_address = null;
    target.tv_no_address = null;
    target.ll_have_address = null;
    target.et_remark = null;
    target.rl_coupon = null;
    target.tv_coupon = null;
    target.tv_coupon_amount = null;
  }
}
