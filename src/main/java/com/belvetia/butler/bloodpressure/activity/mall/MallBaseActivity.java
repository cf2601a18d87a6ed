/*
 * Base activity for the mall screens that supplies a shared context, analytics page tracking, a
 * close-on-broadcast receiver and a login prompt. onCreate stores the activity in mContext for
 * subclasses. onResume reports to the Umeng and Xiaomi statistics and registers finishAppReceiver
 * for the "com.belvetia.bloodpressure" action. onPause ends the statistics page, and onDestroy
 * unregisters the receiver.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class MallBaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate, so it is still null for any code that runs before super.onCreate returns.
     */
    protected Context mContext;

    /**
     * Any broadcast that matches the filter finishes the activity, whatever extras it carries.
     */
    protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

    }

    //setTranslucentStatus属性，仅4.4以上作用
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        //获取原窗口属性
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            //添加透明属性
            winParams.flags |= bits;
        } else {
            //去除透明属性
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * 提示用户需要登录以及提示是否登录
     */
    public void userLoginDialog(final Object... params) {
        final SimpleDialog dialog = new SimpleDialog(MallBaseActivity.this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
        dialog.show();
        dialog.setMessage("需要登录才能进行此操作");
        dialog.bt_cancel.setText("以后再说");
        dialog.bt_confirm.setText("立即登录");
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are compared by identity against the dialog's own buttons.
                if (v == dialog.bt_cancel) {
                    dialog.dismiss();
                    // 没有传入参数时关闭当前页面
                    if (params.length == 0) {
                        finish();
                    }
                } else if (v == dialog.bt_confirm) {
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

        // The local class name is used as the page name; recordPageEnd in onPause closes it.
        MiStatInterface.recordPageStart(this, getLocalClassName());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvetia.bloodpressure");
        // Registered on each resume and removed only in onDestroy.
        registerReceiver(finishAppReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        unregisterReceiver(finishAppReceiver);
    }
}
