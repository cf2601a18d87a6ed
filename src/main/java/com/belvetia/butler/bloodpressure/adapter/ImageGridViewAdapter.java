/*
 * Shows one image per grid cell, loading each from the string at that position through
 * LoadImageUtil with bkg_image_loading as the placeholder.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 图片格子, 按地址加载每张图片
 */
public class ImageGridViewAdapter extends BaseListAdapter<String> {

	public ImageGridViewAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching keeps the parent's layout params, and a
			// recycled cell only has its image reloaded.
			convertView = LayoutInflater.from(context).inflate(R.layout.image_gv_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.image_gv_item_iv);
		LoadImageUtil.displayImage(list.get(position), iv, context, R.drawable.bkg_image_loading);
		return convertView;
	}

}
