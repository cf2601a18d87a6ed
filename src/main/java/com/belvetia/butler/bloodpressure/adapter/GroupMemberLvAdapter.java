/*
 * Lists group members with avatar and nickname. When setFlag(true) turns on edit mode, each row
 * also shows a checkbox for marking the member for removal. Checked rows are collected in
 * deleteList as positions in string form, which callers read through getDeleteList and map back to
 * the member list. Checking a member whose easemob_user_id equals the id stored under
 * key_easemob_id is refused with a toast, and the box is unchecked again. Row views are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.GroupMemberInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberLvAdapter extends BaseAdapter
{
	private Context context;
	private List<GroupMemberInfo> list;
	private boolean flag=false;
	//被删除的群成员集合
	private  List<String> deleteList=new ArrayList<String>();
	public GroupMemberLvAdapter(Context context,List<GroupMemberInfo> list)
	{
		this.context=context;
		this.list=list;
	}
	/**
	 * Returns the live list. Entries are positions such as "3", which match members only while the
	 * member list keeps its order.
	 */
	public List<String> getDeleteList()
	{
		return deleteList;
	}
	@Override
	public int getCount()
	{
		// A null list and an empty list both give 0.
		return list!=null&&list.size()>0 ? list.size() : 0;
	}
	public void setFlag(boolean flag)
	{
		this.flag=flag;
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
	public View getView(final int position, View newView, ViewGroup parent)
	{
		
		ViewHolder viewHolder;
		if (newView==null)
		{
			newView=LayoutInflater.from(context).inflate(R.layout.group_member_lv_item, null);
			viewHolder=new ViewHolder();
			viewHolder.name_tv=(TextView) newView.findViewById(R.id.name_tv);
			viewHolder.delete_btn=(CheckBox) newView.findViewById(R.id.delete_ib);
			viewHolder.head_iv=(ImageView) newView.findViewById(R.id.head_iv);
			newView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder) newView.getTag();
		}
		
		//成员名称
		viewHolder.name_tv.setText(list.get(position).pet_name);
		
		//成员头像
		if (list.get(position).head_portrait!=null&&list.get(position).head_portrait.length()>0)
		{
			// A non-empty avatar URL loads with corners rounded by 20 pixels, over the
			// placeholder.
			LoadImageUtil.displayRoundImage(list.get(position).head_portrait, viewHolder.head_iv, context,
					R.drawable.personal_portrait,20);
		}
		else
		{
			viewHolder.head_iv.setBackgroundResource(R.drawable.personal_portrait);
			// Clearing the drawable matters on recycled rows, where an earlier member's loaded
			// avatar would otherwise stay over the placeholder background.
			viewHolder.head_iv.setImageDrawable(null);
		}
		
		//判断是否开启删除按钮
		if (flag)
		{
			viewHolder.delete_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.delete_btn.setVisibility(View.GONE);
		}
		// Each bind replaces the previous listener, so the recycled checkbox reports for the
		// current position. Its checked state is restored from the delete list first.
		viewHolder.delete_btn.setOnCheckedChangeListener(null);
		viewHolder.delete_btn.setChecked(deleteList.contains(position+""));
		viewHolder.delete_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				
				if (isChecked)
				{
					//防止群主删除自己
					if (list.get(position).easemob_user_id.equals(GlobalValueManager
							.getInstance(context).getString(context, 
									"key_easemob_id")))
					{
						Toast.makeText(context, "群主不能删除自己", Toast.LENGTH_SHORT).show();
						// Unchecking here calls this listener again with isChecked false; the
						// position was never added, so the remove branch does nothing.
						buttonView.setChecked(false);
					}
					else
					{
						// The contains check keeps each position once; checking row 2 twice leaves
						// a single "2".
						if (!deleteList.contains(position+""))
						{
							deleteList.add(position+"");
						}
					}
				}
				else
				{
					if (deleteList.contains(position+""))
					{
						// The entry is a String, so remove(Object) is used. It removes the value
						// "2", not the element at index 2.
						deleteList.remove(position+"");
					}
				}
			}
		});
		return newView;
	}

	/**
	 * Caches a row's checkbox, name and avatar views for reuse by recycled rows.
	 */
	class ViewHolder
	{
		CheckBox delete_btn;
		TextView name_tv;
		ImageView head_iv;
	}
}
