/*
 * Builds one list row per chat entry in the caller's list, showing the doctor's name and hospital,
 * the entry's content text, an unread marker and the doctor's portrait. getView inflates a fresh
 * row on each call and reads everything from list.get(position). It hands the portrait URL to
 * Universal Image Loader, which fills the image view asynchronously. The list reference is kept as
 * given, so after the caller changes it, notifyDataSetChanged is needed to redraw the rows.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskHostoryLvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller, not copied; getCount and getView read it on every call.
	 */
	private List<ChatListInfo> list;

	public AskHostoryLvAdapter(Context context ,List<ChatListInfo> list){
		this.context= context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.ask_hostory_lv_item, null);
		ImageView iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_dot);//未读消息的图标
		// Any nonzero message count, including a negative one, shows the dot; only exactly 0 hides
		// it.
		if(list.get(position).getMessage_num() == 0){
			iv_red_dot.setVisibility(View.GONE);
		}else{
			iv_red_dot.setVisibility(View.VISIBLE);
		}
		TextView infoTv=(TextView) view.findViewById(R.id.ask_hostory_doctor_info);
		TextView chatHostoryTv=(TextView) view.findViewById(R.id.ask_hostory_chat_content);
		ImageView headIv = (ImageView) view.findViewById(R.id.ask_hostory_head_iv);
		// Name and hospital are joined by one space; a null on either side is printed as the text
		// null by string concatenation.
		infoTv.setText(list.get(position).getDinfo().getName() + " "+ list.get(position).getDinfo().getHospital_name());
		chatHostoryTv.setText(list.get(position).getContent());
		//更新图片
		if(!TextUtils.isEmpty(list.get(position).getDinfo().getHead_portrait())){
			// Reached only for a non-empty portrait URL; for an empty or null one headIv is left
			// as inflated. init runs on every such row before displayImage, which needs the loader
			// configured.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);//设置下载的图片是否缓存在内存中
			builder.cacheOnDisc(true);//设置下载的图片是缓存在SD卡中
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.showImageOnLoading(R.drawable.personal_portrait);
			// Corners are rounded with a radius of 10 pixels, and personal_portrait is shown while
			// the download is in progress.
			builder.displayer(new RoundedBitmapDisplayer(10));
			ImageLoader.getInstance().displayImage(list.get(position).getDinfo().getHead_portrait(), headIv  ,builder.build());
		}
		return view;
	}

}
