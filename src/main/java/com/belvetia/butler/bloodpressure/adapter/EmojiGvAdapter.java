/*
 * Fills a grid with one emoji image per cell, using each Emoji's id directly as the drawable
 * resource to show.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Emoji;

import java.util.List;

/**
 * 表情选择格子
 */
public class EmojiGvAdapter extends BaseListAdapter<Emoji> {

	public EmojiGvAdapter(Context context, List<Emoji> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the cell the parent's layout params
			// without adding it, since the grid attaches the returned view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_gv_item, parent, false);
		}
		ImageView emojiIv = (ImageView) convertView.findViewById(R.id.emoji_gv_item_iv);
		emojiIv.setImageResource(list.get(position).getId());
		return convertView;
	}

}
