/*
 * Builds chat conversation rows. getView inflates group_message_lv_item only for a new row and
 * keeps its five views in a ViewHolder set as the tag. It then fills them from the Message at the
 * position, choosing the title by chat kind and marking unread entries.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Message;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 聊天会话列表
 */
public class GroupMessageLvAdapter extends BaseListAdapter<Message> {

	public GroupMessageLvAdapter(Context context, List<Message> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_message_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headIv = (ImageView) convertView.findViewById(R.id.group_message_item_head_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.group_message_item_name_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.group_message_item_content_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.group_message_item_time_tv);
			viewHolder.tipsIv = (ImageView) convertView.findViewById(R.id.group_message_item_tips_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any isGroup other than "1", "0" or an empty string included, shows user_pet_name instead
		// of group_name, and a null isGroup throws NullPointerException.
		Message msg = list.get(position);
		// 群消息显示群名, 单聊显示对方昵称
		viewHolder.nameTv.setText(msg.isGroup.equals("1") ? msg.group_name : msg.user_pet_name);
		// The time set next is parsed and divided by 1000 before formatting, so "1500000000000"
		// reaches the formatter as 1500000000; a null or non-numeric time throws
		// NumberFormatException out of getView.
		viewHolder.contentTv.setText(msg.content);
		// time为毫秒
		viewHolder.timeTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(msg.time) / 1000));
		// Image and unread marker are reset on every call, so a recycled row sheds its old state;
		// only isRead "0" shows the marker, and GONE lets the row close the gap.
		LoadImageUtil.displayRoundImage(msg.user_head_portrait, viewHolder.headIv, context,
				R.drawable.personal_portrait, 20);
		// 未读显示提示点
		viewHolder.tipsIv.setVisibility(msg.isRead.equals("0") ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView headIv;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		ImageView tipsIv;
	}

}
