/*
 * Lists messages with title, content, time and an unread marker. The four views are looked up once
 * per inflated row and reused through the row's tag.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

/**
 * 医圈消息列表
 */
public class MessageLvAdapter extends BaseListAdapter<BulterMessage> {

	public MessageLvAdapter(Context context, List<BulterMessage> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.message_item_title_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.message_item_content_tv);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.message_item_date_tv);
			viewHolder.tipsIv = (ImageView) convertView.findViewById(R.id.message_item_tips_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four views are set on every call, so a recycled row keeps nothing from its previous
		// message; any status other than "1" hides the marker, and a null status throws
		// NullPointerException.
		BulterMessage bm = list.get(position);
		viewHolder.titleTv.setText(bm.title);
		viewHolder.contentTv.setText(bm.content);
		// The time string is parsed and passed on as is, without GroupMessageLvAdapter's division
		// by 1000; a null or non-numeric time throws NumberFormatException.
		viewHolder.dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(bm.time)));
		// status "1"未读, 点击后置为"2"
		viewHolder.tipsIv.setVisibility(bm.status.equals("1") ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView titleTv;
		TextView contentTv;
		TextView dateTv;
		ImageView tipsIv;
	}

}
