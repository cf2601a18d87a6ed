package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 图片格子, 按地址加载每张图片
 */
public class ImageGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public ImageGridViewAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_gv_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.image_gv_item_iv);
		LoadImageUtil.displayImage(list.get(position), iv, context, R.drawable.bkg_image_loading);
		return convertView;
	}

}
