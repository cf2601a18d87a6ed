/*
 * Lists CommonText entries as rows with a title and, when present, the first of their image URLs,
 * loaded through the ImageLoader singleton. Each call inflates a fresh zuyu_lv_item row.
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
import com.belvetia.bloodpressure.rpc.CommonText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ZuyuLvAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommonText> mList;
	
	public ZuyuLvAdapter(Context mContext, List<CommonText> mList) {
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
		// getImg_url() is dereferenced below without a null check, so it must return a list, even
		// an empty one.
		CommonText commonText = mList.get(position);
		
		
		// convertView is replaced on every call, so rows are not recycled and the image view
		// starts from the layout on each bind.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.zuyu_lv_item, null);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_zuyu_name);
		ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_zuyu_img);

		tv_name.setText(commonText.getTitle());

		// An entry with no image URL is skipped, because get(0) on an empty list throws. Only
		// the first URL is shown.
		if (!commonText.getImg_url().isEmpty() && !TextUtils.isEmpty(commonText.getImg_url().get(0))) {
			
			// The loader is initialised with its default configuration on each bind, before the
			// image is displayed.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
			//初始化图片下载显示对象
			DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
			//显示图片对于任何情况下都开启缓存
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.loading);
			// Only caching and a loading drawable are set; scale type and displayer use the
			// library defaults, so these images get no rounded corners.
			ImageLoader.getInstance().displayImage(commonText.getImg_url().get(0), iv_img, builder.build());
		}
		
		return convertView;
	}

}
