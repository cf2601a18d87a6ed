/*
 * Lists chat groups, reusing recycled rows and a ViewHolder cached in each view's tag. Each row
 * shows the group name, its description, a member count as current/maximum and the icon. A flag
 * label is chosen from the group's sort value, and for sort 0 also from whether owner_id matches
 * the user id stored under key_user_id in GlobalValueManager.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class GroupLvAdapter extends BaseAdapter
{
	private Context context;
	private List<GroupInfo> list;

	public GroupLvAdapter(Context context, List<GroupInfo> list)
	{
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View newView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Inflation and view lookup happen only for new rows. Recycled rows reuse the holder from
		// the tag, so every field has to be set again on each bind.
		if (newView == null)
		{
			newView = LayoutInflater.from(context).inflate(
					R.layout.bp_group_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.group_item_iv = (ImageView) newView
					.findViewById(R.id.group_item_iv);
			viewHolder.group_name_tv = (TextView) newView
					.findViewById(R.id.group_name_tv);
			viewHolder.group_desc_tv = (TextView) newView
					.findViewById(R.id.group_desc_tv);
			viewHolder.group_count_tv = (TextView) newView
					.findViewById(R.id.group_count_tv);
			viewHolder.group_flag_tv = (TextView) newView
					.findViewById(R.id.group_flag_tv);
			newView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) newView.getTag();
		}

		//群名称
		viewHolder.group_name_tv.setText(list.get(position).name);

		//群描述
		viewHolder.group_desc_tv.setText(list.get(position).description);

		//群成员数
		viewHolder.group_count_tv
				.setText(list.get(position).affiliations_count + "/"
						+ list.get(position).maxusers);

		//群图标
		LoadImageUtil.displayImage(list.get(position).icon_url,
				viewHolder.group_item_iv, context, R.drawable.personal_portrait);

		//群标记
		
		//官方标记或者群主标记
		if (Integer.parseInt(list.get(position).sort) == 0)
		{
			//当前用户是群主时，标记为群主
			if (list.get(position).owner_id.equals(GlobalValueManager
					.getInstance(context)
					.getString(context, "key_user_id")))
			{
				// Sort 0 shows the "群主" label only when owner_id equals the stored user id;
				// otherwise the label is hidden.
				viewHolder.group_flag_tv.setVisibility(View.VISIBLE);
				viewHolder.group_flag_tv.setText("群主");
			}
			else
			{
				viewHolder.group_flag_tv.setVisibility(View.GONE);
			}
		}
		else if(Integer.parseInt(list.get(position).sort) > 0)
		{
			// Any positive sort shows "官方" whoever the owner is. sort must be an integer string,
			// or parseInt throws NumberFormatException.
			viewHolder.group_flag_tv.setVisibility(View.VISIBLE);
			viewHolder.group_flag_tv.setText("官方");
		}

		return newView;
	}

	/**
	 * Holds the five child views of a row so findViewById runs once per inflated view.
	 */
	class ViewHolder
	{
		ImageView group_item_iv;
		TextView group_name_tv;
		TextView group_desc_tv;
		TextView group_count_tv;
		//群标记
		TextView group_flag_tv;
	}
}
