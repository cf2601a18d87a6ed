/*
 * Base for the app's fragments: it reports page start and page end to MobclickAgent analytics as
 * the fragment resumes and pauses, and it offers a two-button login prompt.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

	/**
	 * Only the number of params matters: with none, cancelling also finishes the host activity;
	 * confirm opens LoginActivity and then closes the dialog.
	 */
	public void userLoginDialog(final Object... params) {
		final SimpleDialog dialog = new SimpleDialog(getActivity(),
				R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
		dialog.show();
		dialog.setMessage("需要登录才能进行此操作");
		dialog.bt_cancel.setText("以后再说");
		dialog.bt_confirm.setText("立即登录");
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == dialog.bt_cancel) {
					dialog.dismiss();
					if (params.length == 0) {
						getActivity().finish();
					}
				} else if (v == dialog.bt_confirm) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					dialog.dismiss();
				}
			}
		});
	}
	
	public void onResume() {
	    super.onResume();
	    // onPageStart here and onPageEnd in onPause must stay paired under the same page name.
	    MobclickAgent.onPageStart("FragmentScreen"); //统计页面
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("FragmentScreen"); 
	}
}
