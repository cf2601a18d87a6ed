/*
 * Connects the detail screen's layout views to the activity's package-visible fields, and later
 * releases them. bind looks up each view by resource id in the given source, casts it to the
 * declared type of its field, and assigns it. unbind sets the same fields back to null. bind has
 * to run after the activity's layout is set, because every lookup is required and fails if its id
 * is absent.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.belvetia.BloodPressure.R;

/**
 * The class is generic over the activity type, so a subclass of the activity can be bound with the
 * same code. It writes only the fields declared on the activity itself.
 */
public class NewGoodsDetailActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.mall.NewGoodsDetailActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each found view is stored in its field before the next
    // lookup overwrites the local.
    View view;
    // findRequiredView fails the whole bind if the id is not in the source. The quoted text names
    // the field in that error, so the message points at the field to check.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    // castView converts the view to the field's declared type. If the view has another type, it
    // reports the id and the field name.
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.dot_container, "field 'dot_container'");
    target.dot_container = finder.castView(view, R.id.dot_container, "field 'dot_container'");
    view = finder.findRequiredView(source, R.id.goods_flag, "field 'goods_flag'");
    target.goods_flag = finder.castView(view, R.id.goods_flag, "field 'goods_flag'");
    view = finder.findRequiredView(source, R.id.goods_name, "field 'goods_name'");
    target.goods_name = finder.castView(view, R.id.goods_name, "field 'goods_name'");
    view = finder.findRequiredView(source, R.id.goods_company, "field 'goods_company'");
    target.goods_company = finder.castView(view, R.id.goods_company, "field 'goods_company'");
    view = finder.findRequiredView(source, R.id.goods_tips, "field 'goods_tips'");
    target.goods_tips = finder.castView(view, R.id.goods_tips, "field 'goods_tips'");
    view = finder.findRequiredView(source, R.id.goods_price, "field 'goods_price'");
    target.goods_price = finder.castView(view, R.id.goods_price, "field 'goods_price'");
    view = finder.findRequiredView(source, R.id.tv_old_goods_price, "field 'tv_old_goods_price'");
    target.tv_old_goods_price = finder.castView(view, R.id.tv_old_goods_price, "field 'tv_old_goods_price'");
    view = finder.findRequiredView(source, R.id.goods_jifen, "field 'goods_jifen'");
    target.goods_jifen = finder.castView(view, R.id.goods_jifen, "field 'goods_jifen'");
    view = finder.findRequiredView(source, R.id.goods_delivery, "field 'goods_delivery'");
    target.goods_delivery = finder.castView(view, R.id.goods_delivery, "field 'goods_delivery'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btn_submit'");
    target.btn_submit = finder.castView(view, R.id.btn_submit, "field 'btn_submit'");
    view = finder.findRequiredView(source, R.id.btn_add_cart, "field 'btn_add_cart'");
    target.btn_add_cart = finder.castView(view, R.id.btn_add_cart, "field 'btn_add_cart'");
    // root has to be bound here, because the activity attaches a window attach listener to it in
    // onCreate right after binding.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'app_bar_layout'");
    target.app_bar_layout = finder.castView(view, R.id.app_bar_layout, "field 'app_bar_layout'");
    view = finder.findRequiredView(source, R.id.nested_scroll_view, "field 'nested_scroll_view'");
    target.nested_scroll_view = finder.castView(view, R.id.nested_scroll_view, "field 'nested_scroll_view'");
    view = finder.findRequiredView(source, R.id.btn_reload, "field 'btn_reload'");
    target.btn_reload = finder.castView(view, R.id.btn_reload, "field 'btn_reload'");
    view = finder.findRequiredView(source, R.id.error_msg, "field 'error_msg'");
    target.error_msg = finder.castView(view, R.id.error_msg, "field 'error_msg'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.introduce_picture_container, "field 'introduce_picture_container'");
    target.introduce_picture_container = finder.castView(view, R.id.introduce_picture_container, "field 'introduce_picture_container'");
    view = finder.findRequiredView(source, R.id.toolbar2, "field 'toolbar2'");
    target.toolbar2 = finder.castView(view, R.id.toolbar2, "field 'toolbar2'");
    view = finder.findRequiredView(source, R.id.collapsingtoolbarlayout, "field 'collapsingtoolbarlayout'");
    target.collapsingtoolbarlayout = finder.castView(view, R.id.collapsingtoolbarlayout, "field 'collapsingtoolbarlayout'");
    view = finder.findRequiredView(source, R.id.ll_bottom_bar, "field 'll_bottom_bar'");
    target.ll_bottom_bar = finder.castView(view, R.id.ll_bottom_bar, "field 'll_bottom_bar'");
  }

  /**
   * Clears each field bound above so the activity stops referencing the views. Any use of these
   * fields after unbind sees null.
   */
  @Override
  public void unbind(T target) {
    target.viewpager = null;
    target.dot_container = null;
    target.goods_flag = null;
    target.goods_name = null;
    target.goods_company = null;
    target.goods_tips = null;
    target.goods_price = null;
    target.tv_old_goods_price = null;
    target.goods_jifen = null;
    target.goods_delivery = null;
    target.btn_submit = null;
    target.btn_add_cart = null;
    target.root = null;
    target.app_bar_layout = null;
    target.nested_scroll_view = null;
    target.btn_reload = null;
    target.error_msg = null;
    target.toolbar = null;
    target.introduce_picture_container = null;
    target.toolbar2 = null;
    target.collapsingtoolbarlayout = null;
    target.ll_bottom_bar = null;
  }
}
