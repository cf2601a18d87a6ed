/*
 * Shows a two-page pager of topic lists with a matching radio-button tab bar, plus buttons that
 * open the search and posting screens. onCreateView inflates the layout and calls initViews.
 * initViews finds the views, creates both child fragments and links tabs and pages in both
 * directions. Clicks on the two buttons come back to this fragment's onClick.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommunityReportActivity;
import com.belvetia.butler.bloodpressure.activity.CommunitySearchActivity;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 社区页面：最新话题和最热话题两个标签页，标题栏上可以搜索话题和发布话题
 */
public class CommunityFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set from getActivity() in onCreateView and used by onClick to build Intents; it is null
	 * until the view has been created.
	 */
	private Context mContext;

	private RadioGroup tabRg;//RadioGroup tab选项
	private ViewPager mPager;//ViewPager组件
	private RadioButton newTopicRb, hotTopicRb;//RadioButton tab选项
	/**
	 * A fragment's position in this list is its page index, which both the tab listener and the
	 * page listener hard-code as 0 and 1.
	 */
	private ArrayList<Fragment> fragmentsList;//fragments
	private Button searchBtn;//搜索话题
	private Button reportBtn;//发布话题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.community_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		searchBtn = (Button) view.findViewById(R.id.community_search_btn);
		searchBtn.setOnClickListener(this);
		reportBtn = (Button) view.findViewById(R.id.community_report_btn);
		reportBtn.setOnClickListener(this);

		tabRg = (RadioGroup) view.findViewById(R.id.community_tab_rg);
		newTopicRb = (RadioButton) view.findViewById(R.id.new_topic_rb);
		hotTopicRb = (RadioButton) view.findViewById(R.id.hot_topic_rb);
		mPager = (ViewPager) view.findViewById(R.id.vPager_community);

		// 第0页最新话题，第1页最热话题
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new NewTopicFragment());
		fragmentsList.add(new HotTopicFragment());
		// 子页面由本Fragment的子FragmentManager管理
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With two pages, a limit of 2 keeps both child fragments alive instead of destroying the
		// off-screen one.
		mPager.setOffscreenPageLimit(2);

		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab and page listeners call into each other, but setting a tab or page that
				// is already current fires nothing, so one round settles them.
				switch (checkedId) {
				case R.id.new_topic_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.hot_topic_rb:
					mPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		// 滑动翻页时选中对应的标签
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					newTopicRb.setChecked(true);
				} else {
					hotTopicRb.setChecked(true);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_search_btn:
			startActivity(new Intent(mContext, CommunitySearchActivity.class));
			break;
		case R.id.community_report_btn:
			// 发布页面在发送时自己检查登录
			startActivity(new Intent(mContext, CommunityReportActivity.class));
			break;
		default:
			break;
		}
	}
}
