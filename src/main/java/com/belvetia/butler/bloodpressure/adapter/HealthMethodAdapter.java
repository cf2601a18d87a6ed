/*
 * Binds HealthPlan entries to grid cells showing a cover image, title, summary, use count and
 * comment count. Each call inflates a fresh health_method_gv_item cell. When a cover URL exists,
 * the cell hands the image to the ImageLoader singleton, which loads it in the background.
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
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HealthMethodAdapter extends BaseAdapter {
	private Context mContext;
	private List<HealthPlan> mList;

	public HealthMethodAdapter(Context mContext, List<HealthPlan> mList) {
		super();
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
		HealthPlan plan = mList.get(position);

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.health_method_gv_item, null);

		TextView tv_comment = (TextView) convertView
				.findViewById(R.id.tv_comment);
		TextView tv_used = (TextView) convertView.findViewById(R.id.tv_used_count);
		TextView tv_summary = (TextView) convertView
				.findViewById(R.id.tv_method_summary);
		TextView tv_title = (TextView) convertView
				.findViewById(R.id.tv_method_title);
		ImageView iv_method = (ImageView) convertView
				.findViewById(R.id.iv_method_img);

		// The maximum height is given in pixels, not dp, so the cap looks different on screens of
		// different density.
		iv_method.setMaxHeight(100);
		tv_title.setText(plan.getTitle());
		tv_summary.setText(plan.getSummary());
		// The counts are concatenated onto an empty string because setText(int) would treat the
		// number as a string resource id.
		tv_used.setText(""+plan.getUse_num());
		tv_comment.setText(""+plan.getComment_num());

		// Without a cover URL nothing is loaded, and the layout's own image stays.
		if (!TextUtils.isEmpty(plan.getCover_image())) {
			// displayImage needs an initialised loader, so it is initialised with the default
			// configuration before each display.
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(mContext));
			// 初始化图片下载显示对象
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// 显示图片对于任何情况下都开启缓存
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			// 设置图片的显示比例
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			// Shows the portrait drawable while the cover downloads; the displayer below uses a
			// corner radius of 0, so covers keep square corners.
			builder.showImageOnLoading(R.drawable.personal_portrait);
			// 设置边角弧度
			builder.displayer(new RoundedBitmapDisplayer(0));
			ImageLoader.getInstance().displayImage(plan.getCover_image(),
					iv_method, builder.build());
		}

		return convertView;
	}

}
