/*
 * Base activity that tints the status bar, reports page start and end to the Umeng and Xiaomi
 * analytics SDKs, and closes itself when a broadcast arrives. onCreate sets up the status bar
 * once. onResume and onPause pair the analytics calls, while finishAppReceiver is registered in
 * onResume and unregistered in onDestroy. userLoginDialog shows a prompt that either opens
 * LoginActivity or, when called with no arguments, closes the activity on cancel.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class StepBaseFragmentActivity extends FragmentActivity {
    /**
     * Holds the activity itself so the anonymous dialog listener can build an Intent, because
     * inside the listener this refers to the listener.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar; the tint colour below is applied on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.tab_blue);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves other window flags untouched;
        // the change takes effect only once the attributes are passed back through setAttributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * params acts only as a switch: with no arguments, cancelling also finishes the activity, so a
     * screen that needs login closes; passing any value keeps it open.
     */
    public void userLoginDialog(final Object... params) {
        final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
        dialog.show();
        dialog.setMessage("需要登录才能进行此操作");
        dialog.bt_cancel.setText("以后再说");
        dialog.bt_confirm.setText("立即登录");
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two buttons are told apart by comparing the clicked view with the dialog's
                // button fields.
                if (v == dialog.bt_cancel) {
                    dialog.dismiss();
                    if (params.length == 0) {
                        finish();
                    }
                } else if (v == dialog.bt_confirm) {
                    // 跳转至登录页面
                    startActivity(new Intent(mContext, LoginActivity.class));
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 小米系统统计
        MiStatInterface.recordPageStart(this, this.getLocalClassName());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvetia.bloodpressure");
        // Any broadcast with action "com.belvetia.bloodpressure" finishes this activity through
        // finishAppReceiver.
        registerReceiver(finishAppReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 小米系统统计
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishAppReceiver);
    }

    /* 收到退出广播时关闭当前Activity */
    protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
