/*
 * Shows an attention fragment and a recovery-plan fragment in a ViewPager driven by a two-button
 * RadioGroup, and opens DailySelfManageHistoryActivity from a text view. The tab listener moves
 * the pager and the page listener checks the matching button, so a swipe or a tap leaves both in
 * step. Page indexes come from the order fragments are added to fragmentsList.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.AttentionFragment;
import com.belvetia.butler.bloodpressure.fragment.RecoverPlanFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;

public class DailySelfManageActivity extends BaseFragmentActivity {

	private RadioGroup tabRg;
	private RadioButton attentionRb;
	private RadioButton recoverRb;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;
	private Fragment attentionFragment, recoverPlanFragment;
	private Context mContext;
	private TextView tv_history_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_self_manage_layout);
		DisplayUtil.initSystemBar(this);
		this.mContext = this;
		initViews();
	}

	private void initViews() {
		tv_history_record = (TextView) this.findViewById(R.id.tv_history_record);
		tv_history_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, DailySelfManageHistoryActivity.class);
				startActivity(intent);
			}
		});

		tabRg = (RadioGroup) findViewById(R.id.selfmanage_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_selfmanage);

		attentionRb = (RadioButton) findViewById(R.id.attention_rb);
		recoverRb = (RadioButton) findViewById(R.id.recover_rb);

		fragmentsList = new ArrayList<Fragment>();
		attentionFragment = new AttentionFragment();
		recoverPlanFragment = new RecoverPlanFragment();

		// Add order fixes page indexes: 0 is attention and 1 is recovery plan, as both listeners
		// below assume.
		fragmentsList.add(attentionFragment);
		fragmentsList.add(recoverPlanFragment);

		// ViewPager适配器
		mPager.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// A limit of 2 keeps both pages alive, so switching tabs does not rebuild either fragment.
		mPager.setOffscreenPageLimit(2);

		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.attention_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.recover_rb:
					mPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Any page other than 0 checks recoverRb, so a third page would need its own
				// branch here.
				if (arg0 == 0) {
					attentionRb.setChecked(true);
				} else {
					recoverRb.setChecked(true);
				}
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
	 * Takes a View so a layout onClick attribute can close the screen.
	 */
	public void finish(View view) {
		finish();
	}
}
