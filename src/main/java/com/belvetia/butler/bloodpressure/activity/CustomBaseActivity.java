/*
 * Applies the animation_in_left_bottom/hold transition pair before BaseActivity's onCreate, for
 * every activity that extends this class.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;

import com.belvetia.BloodPressure.R;

public class CustomBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.animation_in_left_bottom,R.anim.hold);
		super.onCreate(savedInstanceState);
	}
}
