/*
 * Shows a fixed layout with no data or tasks, and finish(View) gives the layout a click target
 * that closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;

import com.belvetia.BloodPressure.R;

public class ReferenceLinkingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reference_linking);
	}

	public void finish(View view) {
		finish();
	}
}
