/*
 * A step-notification settings screen with two toggles, kept in the "step" preferences file.
 * Turning the persistent-notification toggle either way writes the flag, restarts StepService if
 * it is running and cancels its notification. The detail toggle only writes its own flag.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.List;

public class ShowStepPersistent extends BaseActivity implements View.OnClickListener{
    private ToggleButton persistent_notification,detail_steps;
    private ImageButton back_ib;
	private NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_persistent);
		DisplayUtil.initSystemBar(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		persistent_notification = (ToggleButton) findViewById(R.id.show_persistent_notification);
		detail_steps = (ToggleButton) findViewById(R.id.detail_steps);

		// Both flags default to false and are read from the "step" file in MODE_MULTI_PROCESS, the
		// same file and mode used by every write here.
		boolean togglePersistent = getSharedPreferences("step", Context.MODE_MULTI_PROCESS).getBoolean("IS_SHOW_STEP_NOTIFICATION",false);
		boolean toggleDetail = getSharedPreferences("step", Context.MODE_MULTI_PROCESS).getBoolean("IS_SHOW_STEP_NOTIFICATION_DETAIL",false);

		// The saved states are applied before the listeners are attached, so setting them does not
		// trigger a write or a service restart.
		persistent_notification.setChecked(togglePersistent);
		detail_steps.setChecked(toggleDetail);
        persistent_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// commit() writes synchronously, so the new flag is saved before the service
					// is stopped and started again.
					getSharedPreferences("step", Context.MODE_MULTI_PROCESS)
							.edit()
							.putBoolean("IS_SHOW_STEP_NOTIFICATION",true).commit();
					restartService("com.belvetia.butler.bloodpressure.service.StepService");
					// The current notification under StepService.NOTIFICATION_ID is cancelled
					// whether the toggle was turned on or off.
					mNotificationManager.cancel(StepService.NOTIFICATION_ID);
				}else{
					getSharedPreferences("step", Context.MODE_MULTI_PROCESS).edit().putBoolean("IS_SHOW_STEP_NOTIFICATION",false).commit();
					restartService("com.belvetia.butler.bloodpressure.service.StepService");
					mNotificationManager.cancel(StepService.NOTIFICATION_ID);
				}
            }
        });

		detail_steps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// This flag is only written; no service restart follows, unlike the other
					// toggle.
					getSharedPreferences("step", Context.MODE_MULTI_PROCESS).edit().putBoolean("IS_SHOW_STEP_NOTIFICATION_DETAIL",true).commit();
				}else{
						getSharedPreferences("step", Context.MODE_MULTI_PROCESS).edit().putBoolean("IS_SHOW_STEP_NOTIFICATION_DETAIL",false).commit();
				}
			}
		});
    }

	/**
	 * Looks through up to 1000 running services for an exact match on the full class name. Each
	 * match is stopped and started again with its own component. If the service is not running,
	 * nothing is started.
	 */
	private void restartService(String serName){
		//serName是要启动服务的完整名称（即包名+类名）
		ActivityManager myManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(1000);
		for(int i = 0 ; i<runningService.size();i++){
			String className=runningService.get(i).service.getClassName();
			if(className.equals(serName))
			{
				ComponentName mComponentName=runningService.get(i).service;
				Intent mIntent=new Intent();
				mIntent.setComponent(mComponentName);
				boolean stop=this.stopService(mIntent);
				LogUtils.i("SettingActivity","停止service：" + stop);
				startService(mIntent);
			}
		}
	}

	@Override
    public void onClick(View v) {
        // The back button is the only click handled here; the toggles use their change listeners.
        switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		default:
			break;
		}
    }


}
