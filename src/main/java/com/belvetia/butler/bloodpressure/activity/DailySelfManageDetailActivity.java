/*
 * Detail screen that sets its layout; finish(View) lets a layout onClick attribute close it.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvetia.BloodPressure.R;

public class DailySelfManageDetailActivity extends BaseFragmentActivity {

	private String data;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_self_manage_detail);
		initViews();
	}

	private void initViews() {
	}

	/**
	 * Matches the android:onClick signature so a layout button can call it.
	 */
	public void finish(View view) {
		finish();
	}
}
