/*
 * Shows a plan's user comments in a ListView, each row numbered from 1 and showing the commenter's
 * name and the comment date.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.HealthPlanComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MethodCommentLvAdapter extends BaseAdapter {

	private Context mContext;
	private List<HealthPlanComment> mList;

	public MethodCommentLvAdapter(Context mContext, List<HealthPlanComment> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HealthPlanComment comment = mList.get(position); 
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.method_comment_lv_item, null);
		
		TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		TextView tv_comment_date = (TextView) view.findViewById(R.id.tv_comment_date);
		TextView tv_comment_user = (TextView) view.findViewById(R.id.tv_comment_user);
		
		RatingBar bar = (RatingBar) view.findViewById(R.id.ratingBar_comment_item);
		// Numbering is position + 1, so the first comment reads "1." followed by its content.
		tv_comment.setText(position + 1 + "." + comment.content);
		
		tv_comment_user.setText(comment.pet_name);
		
		// comment.time holds seconds since the epoch and is multiplied by 1000 into the
		// milliseconds Date expects; for example "86400" becomes 86400000 ms. A non-numeric value
		// makes parseLong throw. The pattern prints year, month and day followed by Chinese unit
		// characters.
		tv_comment_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(Long.parseLong(comment.time) * 1000)));
		
		return view;
	}

}
