/*
 * Hosts two reminder pages in a ViewPager and keeps a RadioGroup tab bar in step with it both
 * ways: checking a tab moves the pager, and swiping a page checks the matching button. Page 0
 * holds the measurement-reminder fragment and page 1 the medication-reminder fragment. The tab
 * listener, the page listener and add() all hard-code this 0/1 order, so they must change
 * together.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.DrugRemindFragment;
import com.belvetia.butler.bloodpressure.fragment.MesRemindFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 提醒管理：测量提醒和用药提醒两个标签页，添加按钮按当前页面添加对应的提醒
 */
public class RemindManageActivity extends BaseFragmentActivity {

	private RadioGroup tabRg;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_manage);
		DisplayUtil.initSystemBar(this);

		tabRg = (RadioGroup) findViewById(R.id.remind_manage_rg);
		rbOne = (RadioButton) findViewById(R.id.rb_mes_remind);
		rbTwo = (RadioButton) findViewById(R.id.rb_drug_remind);
		mPager = (ViewPager) findViewById(R.id.vPager_remind_manage);

		// The order in which fragments are added fixes the page indexes that both listeners and
		// add() rely on.
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new MesRemindFragment());// 测量提醒
		fragmentsList.add(new DrugRemindFragment());// 用药提醒

		// 给ViewPager设置适配器
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
		// recreates either one.
		mPager.setOffscreenPageLimit(2);

		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked IDs other than the two tab buttons fall through and leave the current
				// page unchanged.
				switch (checkedId) {
				case R.id.rb_mes_remind:
					mPager.setCurrentItem(0);
					break;
				case R.id.rb_drug_remind:
					mPager.setCurrentItem(1);
					break;
				}
			}
		});
		// ViewPager翻页时，选中对应的RadioButton
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Any page other than 0 checks the second tab. Checking a button fires the
				// RadioGroup listener, which sets the pager to the page already showing, so the
				// two listeners do not loop.
				if (arg0 == 0) {
					rbOne.setChecked(true);
				} else {
					rbTwo.setChecked(true);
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
	 * Click handler that closes the screen.
	 */
	public void finish(View view) {
		finish();
	}

	/**
	 * 添加提醒：第0页添加测量提醒，第1页添加用药提醒
	 */
	public void add(View view) {
		if (mPager.getCurrentItem() == 0) {
			startActivity(new Intent(this, AddBpRemindActivity.class));
		} else {
			startActivity(new Intent(this, AddDrugRemindActivity.class));
		}
	}
}
