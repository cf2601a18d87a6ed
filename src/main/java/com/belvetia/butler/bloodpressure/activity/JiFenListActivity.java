/*
 * Screen with two tabs, JiFenTaskFragment and JiFenDetailedFragment, shown as pages of a
 * ViewPager. The radio group and the pager are kept in step in both directions: checking a button
 * moves the pager, and swiping checks the matching button. Page 0 pairs with my_topic_rb and page
 * 1 with my_reply_rb.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.JiFenDetailedFragment;
import com.belvetia.butler.bloodpressure.fragment.JiFenTaskFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;

/**
 * It extends the fragment activity base so the pager adapter can get the support FragmentManager.
 */
public class JiFenListActivity extends BaseFragmentActivity {
	/**
	 * my_reply_rb
	 */
	private RadioButton my_reply_rb;
	/**
	 * my_topic_rb
	 */
	private RadioButton my_topic_rb;
	/**
	 * tabRg
	 */
	private RadioGroup tabRg;
	/**
	 * mPager
	 */
	private ViewPager mPager;
	/**
	 * fragmentsList
	 */
	private ArrayList<Fragment> fragmentsList;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen_list_activity);
		DisplayUtil.initSystemBar(this);
		tabRg = (RadioGroup) findViewById(R.id.my_topic_rg);
		my_topic_rb = (RadioButton) findViewById(R.id.my_topic_rb);
		my_reply_rb = (RadioButton) findViewById(R.id.my_reply_rb);
		mPager = (ViewPager) findViewById(R.id.vPager_my_topic);
		fragmentsList = new ArrayList<Fragment>();
		
		Fragment oneFragment = new JiFenTaskFragment();
		Fragment twoFragment = new JiFenDetailedFragment();

		// The order added here sets each fragment's page index, which the radio handlers below
		// rely on.
		fragmentsList.add(oneFragment);
		fragmentsList.add(twoFragment);


		// 给ViewPager设置适配器
		mPager.setAdapter(new CategoryFragmentPagerAdapter(this
				.getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		// With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
		mPager.setOffscreenPageLimit(2);
		// Tab ids are mapped by hand to page indexes, so a new tab needs a case here and a branch
		// in onPageSelected.
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.my_topic_rb:
					mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
					break;
				case R.id.my_reply_rb:
					mPager.setCurrentItem(1);// 设置当前显示标签页为第二页
					break;
				}
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Checking a button here fires onCheckedChanged, which asks for the page already
				// shown, so the two listeners do not loop.
				if (position == 0) {
					my_topic_rb.setChecked(true);
				} else if (position == 1) {
					my_reply_rb.setChecked(true);
				}
			}
		});

	}

	/**
	 * Same as finish(), but it takes a View so it can act as a click handler.
	 */
	public void finish(View view) {
		finish();
	}

	
}
