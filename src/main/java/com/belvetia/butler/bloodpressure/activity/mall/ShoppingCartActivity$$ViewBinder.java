/*
 * Binds the shopping cart screen's view fields from the layout and clears them again. bind looks
 * up each view id in the given source through the finder and casts it to the field's declared
 * type, and unbind sets every field that bind fills back to null. The finder's findRequiredView
 * fails when an id is missing from the source, so each of these views must exist in the layout.
 * The quoted field names in the description strings only appear in that failure message.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.LazyGridView;

/**
 * The type parameter lets the same binder fill any ShoppingCartActivity subclass, since only the
 * activity's package-visible fields are written.
 */
public class ShoppingCartActivity$$ViewBinder<T extends ShoppingCartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The fields are filled in a fixed sequence, and one shared local holds each found view until it
   * is cast and stored.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // ButterKnife's findRequiredView takes the description string only to name the field in its
    // error when the id is absent.
    view = finder.findRequiredView(source, R.id.btn_go_shopping, "field 'btn_go_shopping'");
    target.btn_go_shopping = finder.castView(view, R.id.btn_go_shopping, "field 'btn_go_shopping'");
    view = finder.findRequiredView(source, R.id.ib_back, "field 'ib_back'");
    target.ib_back = finder.castView(view, R.id.ib_back, "field 'ib_back'");
    view = finder.findRequiredView(source, R.id.login_tip, "field 'login_tip'");
    target.login_tip = finder.castView(view, R.id.login_tip, "field 'login_tip'");
    view = finder.findRequiredView(source, R.id.iv_login_btn, "field 'iv_login_btn'");
    target.iv_login_btn = finder.castView(view, R.id.iv_login_btn, "field 'iv_login_btn'");
    view = finder.findRequiredView(source, R.id.no_goods_layout, "field 'no_goods_layout'");
    target.no_goods_layout = finder.castView(view, R.id.no_goods_layout, "field 'no_goods_layout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'list_view'");
    target.list_view = finder.castView(view, R.id.list_view, "field 'list_view'");
    // The field rl_edit_bar is bound from the id rl_edit_view, so renaming either side must keep
    // this pairing in step with the activity's @Bind annotation.
    view = finder.findRequiredView(source, R.id.rl_edit_view, "field 'rl_edit_bar'");
    target.rl_edit_bar = finder.castView(view, R.id.rl_edit_view, "field 'rl_edit_bar'");
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'tv_edit'");
    target.tv_edit = finder.castView(view, R.id.tv_edit, "field 'tv_edit'");
    view = finder.findRequiredView(source, R.id.btn_delete_commodity, "field 'btn_delete_commodity'");
    target.btn_delete_commodity = finder.castView(view, R.id.btn_delete_commodity, "field 'btn_delete_commodity'");
    view = finder.findRequiredView(source, R.id.tb_select_all_edit, "field 'tb_select_all_edit'");
    target.tb_select_all_edit = finder.castView(view, R.id.tb_select_all_edit, "field 'tb_select_all_edit'");
    view = finder.findRequiredView(source, R.id.rl_bottom_bar, "field 'rl_bottom_bar'");
    target.rl_bottom_bar = finder.castView(view, R.id.rl_bottom_bar, "field 'rl_bottom_bar'");
    view = finder.findRequiredView(source, R.id.tv_sum, "field 'tv_sum'");
    target.tv_sum = finder.castView(view, R.id.tv_sum, "field 'tv_sum'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit'");
    target.btn_commit = finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    view = finder.findRequiredView(source, R.id.tb_select_all_normal, "field 'tb_select_all_normal'");
    target.tb_select_all_normal = finder.castView(view, R.id.tb_select_all_normal, "field 'tb_select_all_normal'");
    view = finder.findRequiredView(source, R.id.lgv_suggest, "field 'lgv_suggest'");
    target.lgv_suggest = finder.castView(view, R.id.lgv_suggest, "field 'lgv_suggest'");
    view = finder.findRequiredView(source, R.id.ll_commodity_suggest, "field 'll_commodity_suggest'");
    target.ll_commodity_suggest = finder.castView(view, R.id.ll_commodity_suggest, "field 'll_commodity_suggest'");
    view = finder.findRequiredView(source, R.id.srl_refresh_cart, "field 'srl_refresh_cart'");
    target.srl_refresh_cart = finder.castView(view, R.id.srl_refresh_cart, "field 'srl_refresh_cart'");
  }

  /**
   * Drops the activity's references to all seventeen views so they are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.btn_go_shopping = null;
    target.ib_back = null;
    target.login_tip = null;
    target.iv_login_btn = null;
    target.no_goods_layout = null;
    target.list_view = null;
    target.rl_edit_bar = null;
    target.tv_edit = null;
    target.btn_delete_commodity = null;
    target.tb_select_all_edit = null;
    target.rl_bottom_bar = null;
    target.tv_sum = null;
    target.btn_commit = null;
    target.tb_select_all_normal = null;
    target.lgv_suggest = null;
    target.ll_commodity_suggest = null;
    target.srl_refresh_cart = null;
  }
}
