/*
 * Attaches a YuYueBluetoothMeasureActivityBackup to its inflated layout. bind looks up each view
 * by resource id through the supplied Finder, casts it to the type of the matching field and
 * stores it on the target. It also hooks the back and device-switch buttons to the target's single
 * onClick. unbind sets the same nineteen fields back to null. The activity calls ButterKnife.bind
 * after setContentView, so every id listed here must exist in that layout.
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

public class YuYueBluetoothMeasureActivityBackup$$ViewBinder<T extends YuYueBluetoothMeasureActivityBackup>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local view variable is reused for each lookup. findRequiredView fails with the
        // quoted description when an id is absent from source, so a layout that drops one of these
        // ids breaks binding in onCreate instead of leaving a null field behind.
        View view;
        view = finder.findRequiredView(source, R.id.one_layout, "field 'one_layout'");
        target.one_layout = finder.castView(view, R.id.one_layout, "field 'one_layout'");
        view = finder.findRequiredView(source, R.id.two_layout, "field 'two_layout'");
        target.two_layout = finder.castView(view, R.id.two_layout, "field 'two_layout'");
        view = finder.findRequiredView(source, R.id.big_progress_bar, "field 'big_progress_bar'");
        target.big_progress_bar = finder.castView(view, R.id.big_progress_bar, "field 'big_progress_bar'");
        view = finder.findRequiredView(source, R.id.small_progress_bar, "field 'small_progress_bar'");
        target.small_progress_bar = finder.castView(view, R.id.small_progress_bar, "field 'small_progress_bar'");
        view = finder.findRequiredView(source, R.id.tv_bloodpressure, "field 'tv_bloodpressure'");
        target.tv_bloodpressure = finder.castView(view, R.id.tv_bloodpressure, "field 'tv_bloodpressure'");
        view = finder.findRequiredView(source, R.id.iv_battery, "field 'iv_battery'");
        target.iv_battery = finder.castView(view, R.id.iv_battery, "field 'iv_battery'");
        view = finder.findRequiredView(source, R.id.bottom_two_iv, "field 'bottom_two_iv'");
        target.bottom_two_iv = finder.castView(view, R.id.bottom_two_iv, "field 'bottom_two_iv'");
        view = finder.findRequiredView(source, R.id.bottom_two_tv, "field 'bottom_two_tv'");
        target.bottom_two_tv = finder.castView(view, R.id.bottom_two_tv, "field 'bottom_two_tv'");
        // The back button both fills a field and gets a click handler, so the description names
        // both uses and a missing view reports either one.
        view = finder.findRequiredView(source, R.id.back_ib, "field 'back_ib' and method 'onClick'");
        target.back_ib = finder.castView(view, R.id.back_ib, "field 'back_ib'");
        // DebouncingOnClickListener drops taps that follow one already being handled. It then
        // forwards the view to the shared onClick, which tells the buttons apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_three_tv, "field 'bottom_three_tv'");
        target.bottom_three_tv = finder.castView(view, R.id.bottom_three_tv, "field 'bottom_three_tv'");
        view = finder.findRequiredView(source, R.id.device_switch_ib, "field 'device_switch_ib' and method 'onClick'");
        target.device_switch_ib = finder.castView(view, R.id.device_switch_ib, "field 'device_switch_ib'");
        // Same forwarding as the back button; both clicks land in the one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.auto_viewpager, "field 'auto_viewpager'");
        target.auto_viewpager = finder.castView(view, R.id.auto_viewpager, "field 'auto_viewpager'");
        view = finder.findRequiredView(source, R.id.auto_bt_state, "field 'auto_bt_state'");
        target.auto_bt_state = finder.castView(view, R.id.auto_bt_state, "field 'auto_bt_state'");
        view = finder.findRequiredView(source, R.id.bottom_one_tv, "field 'bottom_one_tv'");
        target.bottom_one_tv = finder.castView(view, R.id.bottom_one_tv, "field 'bottom_one_tv'");
        view = finder.findRequiredView(source, R.id.point_layout, "field 'point_layout'");
        target.point_layout = finder.castView(view, R.id.point_layout, "field 'point_layout'");
        view = finder.findRequiredView(source, R.id.bottom_three_iv, "field 'bottom_three_iv'");
        target.bottom_three_iv = finder.castView(view, R.id.bottom_three_iv, "field 'bottom_three_iv'");
        view = finder.findRequiredView(source, R.id.bottom_point_one_layout, "field 'bottom_point_one_layout'");
        target.bottom_point_one_layout = finder.castView(view, R.id.bottom_point_one_layout, "field 'bottom_point_one_layout'");
        view = finder.findRequiredView(source, R.id.bottom_point_two_layout, "field 'bottom_point_two_layout'");
        target.bottom_point_two_layout = finder.castView(view, R.id.bottom_point_two_layout, "field 'bottom_point_two_layout'");
        view = finder.findRequiredView(source, R.id.tv_connect_status, "field 'tv_connect_status'");
        target.tv_connect_status = finder.castView(view, R.id.tv_connect_status, "field 'tv_connect_status'");
    }

    /**
     * Clears exactly the fields that bind set, so the target no longer holds the views. After
     * this, any access to these fields from the target gets null. The click listeners stay
     * attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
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
