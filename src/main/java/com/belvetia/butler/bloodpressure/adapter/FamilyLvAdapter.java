/*
 * Binds a list of FamilyInfo entries to rows showing a nickname and avatar, and lets the user
 * delete an entry through a server request. setFlag switches rows between the plain mode and an
 * edit mode that shows a delete button, but it does not refresh the list itself. Tapping delete
 * stores the row position in currentPosition and starts a CommonTwoTask named deleteRelatives
 * carrying that row's family_id, with this adapter as callback. onSuccess then removes the row at
 * the stored position and refreshes the list.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**   
 * @Description:家人页面适配器 
 */
public class FamilyLvAdapter extends BaseAdapter implements SessionTask.Callback
{
	private Context context;
	private List<FamilyInfo> list;
	/**
	 * Shared between the click handler and onSuccess, because the callback receives only the task;
	 * each tap overwrites it.
	 */
	private int currentPosition;
	private CommonTwoTask deleteTask;

	//主页面下显示 无删除按钮（flag=0）；编辑状态下显示 有删除按钮（flag=1）
	private int flag = 0;

	public FamilyLvAdapter(Context context, List<FamilyInfo> list)
	{
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// The list is held by reference and must be non-null; changes the caller makes to it show
		// after notifyDataSetChanged.
		return list.size();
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

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	@Override
	public View getView(final int position, View newView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and newView is ignored, so no state from an
		// earlier row carries over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_collect_lv_item, null);

		TextView titleTv = (TextView) view
				.findViewById(R.id.bp_knowledge_lv_item_content_tv);
		ImageView iv = (ImageView) view
				.findViewById(R.id.bp_knowledge_item_iv);
		ImageButton delete_ib = (ImageButton) view
				.findViewById(R.id.delete_ib);
		// Any flag value other than 1 hides the button, just as 0 does.
		if (flag == 1)
		{
			delete_ib.setVisibility(View.VISIBLE);
		}
		else
		{
			delete_ib.setVisibility(View.GONE);
		}
		final FamilyInfo fi = list.get(position);
		titleTv.setText(fi.pet_name);
		// A non-empty URL loads through the image loader with memory and disk caching, a
		// placeholder while loading and corners rounded by 20 pixels; a null or empty URL sets the
		// placeholder as background instead.
		if (!TextUtils.isEmpty(fi.head_portrait))
		{
			// The shared ImageLoader is initialised with default settings before each display
			// call.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.showImageOnLoading(R.drawable.personal_portrait);
			builder.displayer(new RoundedBitmapDisplayer(20));
			ImageLoader.getInstance().displayImage(fi.head_portrait, iv, builder.build());
		}
		else
		{
			iv.setBackgroundResource(R.drawable.personal_portrait);
		}

		delete_ib.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// position is captured when the row is built, so each button reports its own row.
				currentPosition = position;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("family_id", list.get(currentPosition).family_id);
				deleteTask = new CommonTwoTask(context, "deleteRelatives",
						map);
				deleteTask.setCallback(FamilyLvAdapter.this);
				deleteTask.setShowProgressDialog(true);
				deleteTask.execute();
			}
		});

		return view;
	}

	@Override
	public void onSuccess(SessionTask task)
	{
		// Only CommonTwoTask results count as a delete. For example, a tap on row 2 removes list
		// element 2 and shifts the later rows up by one.
		if (task instanceof CommonTwoTask)
		{
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			list.remove(currentPosition);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * On failure the list and rows are left unchanged.
	 */
	@Override
	public void onFail(SessionTask task, Exception e)
	{
	}
}
