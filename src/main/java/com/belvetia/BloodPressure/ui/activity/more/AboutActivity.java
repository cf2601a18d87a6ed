package com.belvetia.BloodPressure.ui.activity.more;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.util.PackageUtil;

public class AboutActivity extends BaseActivity {

	private ImageButton ibBack;
	private TextView tvVersion;

	@Override
	protected int getLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews() {
		super.initViews();

		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.tv_version);
		// Shows the version name prefixed with "V", so a version name of 2.1 is displayed as
		// "V2.1".
		tvVersion.setText("V" + PackageUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Only the back button is handled here; every click is first passed to the base class.
		if (v == ibBack) {
			finish();
		}
	}
}
