/*
 * Passes a list of page views to ViewPagerAdapter and adds nothing.
 */
package com.belvetia.butler.bloodpressure.view;

import android.view.View;

import com.belvetia.butler.bloodpressure.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 看图对话框的翻页适配器：每页是一张已建好的图片页面。
 */
public class MyPagerAdapter extends ViewPagerAdapter {

	public MyPagerAdapter(ArrayList<View> pages) {
		super(pages);
	}
}
