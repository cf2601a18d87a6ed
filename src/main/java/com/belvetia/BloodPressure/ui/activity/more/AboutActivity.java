/*
 * Shows an about screen: onCreate inflates the layout from getLayout and then calls initViews,
 * which routes back-button clicks to onClick and fills the version label with "V" followed by the
 * name PackageUtil returns for this package.
 */
package com.belvetia.BloodPressure.ui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.util.PackageUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ibBack;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initViews();
	}

	protected int getLayout() {
		return R.layout.activity_about;
	}

	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.tv_version);
		// For a version name of 2.1 the label reads V2.1.
		tvVersion.setText("V" + PackageUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here.
		if (v == ibBack) {
			finish();
		}
	}
}
