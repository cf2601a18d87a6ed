/*
 * Shows one line of text per item. getView inflates text_lv_item only for a new row, keeps its
 * TextView in a ViewHolder set as the tag, and sets the string the subclass's text returns for the
 * item at the position.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.List;

/**
 * 文字选项列表, 每行显示一条数据的文字, 子类给出显示的文字
 */
public abstract class TextLvAdapter<T> extends BaseListAdapter<T> {

	public TextLvAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Called on every getView, so it should stay cheap; a null result leaves the row's text empty.
	 */
	protected abstract String text(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textTv = (TextView) convertView.findViewById(R.id.text_lv_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textTv.setText(text(list.get(position)));
		return convertView;
	}

	class ViewHolder {
		TextView textTv;
	}

}
