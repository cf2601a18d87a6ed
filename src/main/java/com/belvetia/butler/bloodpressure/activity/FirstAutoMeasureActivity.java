/*
 * Lets the user pick one of three automatic measuring modes: mhealth, GPRS or Bluetooth. Each pick
 * opens the matching activity, stores the mode in "key_auto_measure_flag" ("1", "2" or "3"), and
 * closes this screen. The mhealth and Bluetooth paths check the API level, because Bluetooth Low
 * Energy needs API 18 (Android 4.3).
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

public class FirstAutoMeasureActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton back_ib;

    private RelativeLayout mhealth_layout;
    private RelativeLayout yuyue_gprs_layout;
    /**
     * Filled by ButterKnife.bind through the generated ViewBinder, so it is only usable after bind
     * has run in onCreate.
     */
    @Bind(R.id.yuyue_bluetooth_layout)
    RelativeLayout yuyue_bluetooth_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_auto_measure);
        // Must run before initYuYueBluetoothLayout, which sets a listener on the field that bind
        // fills.
        ButterKnife.bind(this);
        DisplayUtil.initSystemBar(this);
        mhealth_layout = (RelativeLayout) this
                .findViewById(R.id.mhealth_layout);
        mhealth_layout.setOnClickListener(this);
        yuyue_gprs_layout = (RelativeLayout) this
                .findViewById(R.id.yuyue_gprs_layout);
        yuyue_gprs_layout.setOnClickListener(this);
        back_ib = (ImageButton) this.findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        initYuYueBluetoothLayout();
    }

    private void initYuYueBluetoothLayout() {
        yuyue_bluetooth_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches; only the branches that start an activity give it a
        // target class.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.back_ib:
            finish();
            break;
        case R.id.mhealth_layout:
            // Below API 18 the older AutoMeasureActivity is opened; from API 18 on,
            // SelectDeviceActivity is opened to choose a device. Both paths record mode "1".
            if (android.os.Build.VERSION.SDK_INT < 18) {
                intent.setClass(FirstAutoMeasureActivity.this,
                        AutoMeasureActivity.class);
                startActivity(intent);
                GlobalValueManager.getInstance(this).setString(
                        FirstAutoMeasureActivity.this,
                        "key_auto_measure_flag", "1");
            } else {
                intent.setClass(FirstAutoMeasureActivity.this,
                        SelectDeviceActivity.class);
                startActivity(intent);
                GlobalValueManager.getInstance(this).setString(
                        FirstAutoMeasureActivity.this,
                        "key_auto_measure_flag", "1");
            }

            // Each mode choice closes this chooser, so going back from the measuring screen does
            // not return here.
            finish();
            break;
        case R.id.yuyue_gprs_layout:
            intent.setClass(FirstAutoMeasureActivity.this,
                    GprsMeasureActivity.class);
            startActivity(intent);
            GlobalValueManager.getInstance(this).setString(
                    FirstAutoMeasureActivity.this, "key_auto_measure_flag",
                    "2");
            finish();
            break;
        case R.id.yuyue_bluetooth_layout:
            // Below API 18 only a long toast is shown and nothing is stored. The activity stays
            // open so another mode can be chosen.
            if (Build.VERSION.SDK_INT < 18) {
                ToastUtils.showToast(
                        mContext,
                        "您的Android系统低于4.3不支持蓝牙4.0，因此无法连接！",
                        ToastUtils.ToastTime.LENGTH_LONG);
            } else {
                intent.setClass(FirstAutoMeasureActivity.this,
                        YuYueBluetoothMeasureActivity.class);
                startActivity(intent);
                GlobalValueManager.getInstance(this).setString(
                        FirstAutoMeasureActivity.this,
                        "key_auto_measure_flag", "3");
                finish();
            }
            break;
        default:
            break;
        }

    }
}
