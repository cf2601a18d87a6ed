/*
 * Same image grid as ImageGridViewAdapter, adding no behaviour of its own.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import java.util.List;

/**
 * 图片格子, 与ImageGridViewAdapter相同
 */
public class ImageViewGridViewAdapter extends ImageGridViewAdapter {

	public ImageViewGridViewAdapter(Context context, List<String> list) {
		super(context, list);
	}

}
