package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Emoji;

import java.util.List;

/**
 * 表情选择格子
 */
public class EmojiGvAdapter extends BaseAdapter {

	private Context context;
	private List<Emoji> list;

	public EmojiGvAdapter(Context context, List<Emoji> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_gv_item, parent, false);
		}
		ImageView emojiIv = (ImageView) convertView.findViewById(R.id.emoji_gv_item_iv);
		emojiIv.setImageResource(list.get(position).getId());
		return convertView;
	}

}
