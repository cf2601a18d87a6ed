/*
 * Lists the user's saved items. Each row shows an image, title, content and time from a
 * CollectInfo, with its views found once per inflated row and kept in a ViewHolder set as the
 * row's tag.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.CollectInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 我的收藏列表
 */
public class MyCollectLvAdapter extends BaseListAdapter<CollectInfo> {

	public MyCollectLvAdapter(Context context, List<CollectInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_info_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageIv = (ImageView) convertView.findViewById(R.id.collect_info_item_iv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.collect_info_item_title_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.collect_info_item_content_tv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.collect_info_item_date_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CollectInfo ci = list.get(position);
		viewHolder.titleTv.setText(ci.getTitle());
		viewHolder.contentTv.setText(ci.getContent());
		// CollectInfo keeps its time as a string, so it is parsed here and passed to the formatter
		// undivided; a null or non-numeric time throws NumberFormatException out of getView.
		viewHolder.dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(ci.getTime())));
		// image_url is reloaded on each bind, recycled rows included, with bkg_image_loading as
		// the placeholder resource.
		LoadImageUtil.displayImage(ci.getImage_url(), viewHolder.imageIv, context, R.drawable.bkg_image_loading);
		return convertView;
	}

	class ViewHolder {
		ImageView imageIv;
		TextView titleTv;
		TextView contentTv;
		TextView dateTv;
	}

}
