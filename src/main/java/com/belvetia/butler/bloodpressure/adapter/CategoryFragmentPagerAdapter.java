/*
 * Pages a fixed, caller-built list of fragments. The page count is the list size and each position
 * returns the fragment at that index, so the list order sets the page order.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 分类页面的ViewPager适配器, 每页为列表中的一个Fragment
 */
public class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public CategoryFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

}
