/*
 * Wires the measurement screen's layout into its activity: bind looks up each view by resource id
 * in the given source, casts it to the field's type and stores it on the target, and attaches
 * click handlers to the back and device-switch buttons. unbind clears the same nineteen view
 * fields afterwards. bind must run after the layout is inflated, because every lookup here is a
 * required one and throws when its id is absent.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.AutoBigCircleProgressBar;
import com.belvetia.butler.bloodpressure.view.AutoSmallCircleProgressBar;

/**
 * Generic over T so the same binder serves the activity or any subclass of it; it writes the
 * activity's fields directly, which is why those fields are package-visible rather than private.
 */
public class YuYueBluetoothMeasureActivity$$ViewBinder<T extends YuYueBluetoothMeasureActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in, here the activity itself through
   * ButterKnife.bind(this); the quoted string in each call names the field and is only used in the
   * error raised when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.one_layout, "field 'one_layout'");
    target.one_layout = (LinearLayout) finder.castView(view, R.id.one_layout, "field 'one_layout'");
    view = finder.findRequiredView(source, R.id.two_layout, "field 'two_layout'");
    target.two_layout = (LinearLayout) finder.castView(view, R.id.two_layout, "field 'two_layout'");
    view = finder.findRequiredView(source, R.id.big_progress_bar, "field 'big_progress_bar'");
    target.big_progress_bar = (AutoBigCircleProgressBar) finder.castView(view, R.id.big_progress_bar, "field 'big_progress_bar'");
    view = finder.findRequiredView(source, R.id.small_progress_bar, "field 'small_progress_bar'");
    target.small_progress_bar = (AutoSmallCircleProgressBar) finder.castView(view, R.id.small_progress_bar, "field 'small_progress_bar'");
    view = finder.findRequiredView(source, R.id.tv_bloodpressure, "field 'tv_bloodpressure'");
    target.tv_bloodpressure = (TextView) finder.castView(view, R.id.tv_bloodpressure, "field 'tv_bloodpressure'");
    view = finder.findRequiredView(source, R.id.iv_battery, "field 'iv_battery'");
    target.iv_battery = (ImageView) finder.castView(view, R.id.iv_battery, "field 'iv_battery'");
    view = finder.findRequiredView(source, R.id.bottom_two_iv, "field 'bottom_two_iv'");
    target.bottom_two_iv = (ImageView) finder.castView(view, R.id.bottom_two_iv, "field 'bottom_two_iv'");
    view = finder.findRequiredView(source, R.id.bottom_two_tv, "field 'bottom_two_tv'");
    target.bottom_two_tv = (TextView) finder.castView(view, R.id.bottom_two_tv, "field 'bottom_two_tv'");
    // The description also names onClick because this view gets a listener, so a missing back
    // button reports both the field and the handler.
    view = finder.findRequiredView(source, R.id.back_ib, "field 'back_ib' and method 'onClick'");
    target.back_ib = (ImageButton) finder.castView(view, R.id.back_ib, "field 'back_ib'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_three_tv, "field 'bottom_three_tv'");
    target.bottom_three_tv = (TextView) finder.castView(view, R.id.bottom_three_tv, "field 'bottom_three_tv'");
    // Same pattern as the back button: both buttons share the one onClick, which tells them apart
    // by view id.
    view = finder.findRequiredView(source, R.id.device_switch_ib, "field 'device_switch_ib' and method 'onClick'");
    target.device_switch_ib = (ImageButton) finder.castView(view, R.id.device_switch_ib, "field 'device_switch_ib'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.auto_viewpager, "field 'auto_viewpager'");
    target.auto_viewpager = (ViewPager) finder.castView(view, R.id.auto_viewpager, "field 'auto_viewpager'");
    view = finder.findRequiredView(source, R.id.auto_bt_state, "field 'auto_bt_state'");
    target.auto_bt_state = (ImageView) finder.castView(view, R.id.auto_bt_state, "field 'auto_bt_state'");
    view = finder.findRequiredView(source, R.id.bottom_one_tv, "field 'bottom_one_tv'");
    target.bottom_one_tv = (TextView) finder.castView(view, R.id.bottom_one_tv, "field 'bottom_one_tv'");
    view = finder.findRequiredView(source, R.id.point_layout, "field 'point_layout'");
    target.point_layout = (FrameLayout) finder.castView(view, R.id.point_layout, "field 'point_layout'");
    view = finder.findRequiredView(source, R.id.bottom_three_iv, "field 'bottom_three_iv'");
    target.bottom_three_iv = (ImageView) finder.castView(view, R.id.bottom_three_iv, "field 'bottom_three_iv'");
    view = finder.findRequiredView(source, R.id.bottom_point_one_layout, "field 'bottom_point_one_layout'");
    target.bottom_point_one_layout = (LinearLayout) finder.castView(view, R.id.bottom_point_one_layout, "field 'bottom_point_one_layout'");
    view = finder.findRequiredView(source, R.id.bottom_point_two_layout, "field 'bottom_point_two_layout'");
    target.bottom_point_two_layout = (LinearLayout) finder.castView(view, R.id.bottom_point_two_layout, "field 'bottom_point_two_layout'");
    view = finder.findRequiredView(source, R.id.tv_connect_status, "field 'tv_connect_status'");
    target.tv_connect_status = (TextView) finder.castView(view, R.id.tv_connect_status, "field 'tv_connect_status'");
  }

  /**
   * Only clears the field references so the activity no longer holds the views; the click
   * listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.one_layout = null;
    target.two_layout = null;
    target.big_progress_bar = null;
    target.small_progress_bar = null;
    target.tv_bloodpressure = null;
    target.iv_battery = null;
    target.bottom_two_iv = null;
    target.bottom_two_tv = null;
    target.back_ib = null;
    target.bottom_three_tv = null;
    target.device_switch_ib = null;
    target.auto_viewpager = null;
    target.auto_bt_state = null;
    target.bottom_one_tv = null;
    target.point_layout = null;
    target.bottom_three_iv = null;
    target.bottom_point_one_layout = null;
    target.bottom_point_two_layout = null;
    target.tv_connect_status = null;
  }
}
