/*
 * Hosts two swipeable pages, a doctor list and the user's consultation history, with two radio
 * buttons kept in step with the current page. The theme is chosen before the layout is set, by
 * comparing the stored user id with the stored main id. Swiping moves the check mark through
 * onPageSelected, and tapping a radio button moves the pager and sets the check marks itself. An
 * analytics agent is told of each pause and resume.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.AskHostoryFragment;
import com.belvetia.butler.bloodpressure.fragment.DoctorFragment;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AskDoctorActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageButton backIb;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private RadioButton[] rbs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GlobalValueManager.getInstance(this)
				.getString(this, "key_user_id")
				.equals(GlobalValueManager.getInstance(this).getString(this,
						"key_main_id"))) {
			// setTheme must run before setContentView for the theme to apply to the inflated
			// layout.
			setTheme(R.style.self_top_theme);
		} else {
			setTheme(R.style.other_top_theme);
		}
		setContentView(R.layout.activity_ask_doctor);
		initViews();
	}

	@SuppressWarnings("deprecation")
	protected void initViews() {
		backIb = (ImageButton) findViewById(R.id.ask_doctor_back_ib);
		backIb.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.ask_doctor_pager_tips);
		fragmentsList = new ArrayList<Fragment>();
		Fragment docotorFragment = new DoctorFragment();
		Fragment askHostoryFragment = new AskHostoryFragment();
		fragmentsList.add(docotorFragment);
		fragmentsList.add(askHostoryFragment);
		mPager.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// A limit of 2 keeps both fragments alive while the other page is shown.
		mPager.setOffscreenPageLimit(2);
		rbOne = (RadioButton) findViewById(R.id.rb_recommand_doctor);
		rbOne.setOnClickListener(this);
		rbTwo = (RadioButton) findViewById(R.id.rb_ask_history);
		rbTwo.setOnClickListener(this);
		// Array index equals page index, which changeViewsState relies on.
		rbs = new RadioButton[] { rbOne, rbTwo };
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changeViewsState(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Checks only the button at position and unchecks the rest; a position outside 0..1 leaves
	 * every button unchecked.
	 */
	private void changeViewsState(int position) {
		for (int i = 0; i < rbs.length; i++) {
			if (i == position) {
				rbs[i].setChecked(true);
			} else {
				rbs[i].setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ask_doctor_back_ib:
			finish();
			break;
		case R.id.rb_recommand_doctor:
			mPager.setCurrentItem(0);
			// Called directly because onPageSelected does not fire when the pager is already on
			// that page.
			changeViewsState(0);
			break;
		case R.id.rb_ask_history:
			mPager.setCurrentItem(1);
			changeViewsState(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics agent can track time on this
		// screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
