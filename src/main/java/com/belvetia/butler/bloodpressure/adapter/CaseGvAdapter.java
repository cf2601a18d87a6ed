/*
 * Fills a grid with one cell per medical record entry. Each cell holds an image sized to half the
 * window width and a caption made of the record type and its date. The width comes from the caller
 * through the constructor. Every getView call inflates a new cell, sets the image size, starts an
 * asynchronous image load when a URL is present and builds the caption from the entry's type code.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CaseGvAdapter extends BaseAdapter {

	private Context mContext;
	private List<BingLi> list;
	/**
	 * Width in pixels supplied by the caller; each cell's image side is half of it.
	 */
	private int windowWidth;
	public CaseGvAdapter(Context mContext,List<BingLi> list,int windowWidth ) {
		this.mContext = mContext;
		this.list = list;
		this.windowWidth = windowWidth;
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_bingli_layout, null);
		BingLi bingli = list.get(position);
		ImageView iv_bingli = (ImageView) view.findViewById(R.id.iv_bingli);
		TextView tv_bingli = (TextView) view.findViewById(R.id.tv_bingli);
		// Integer division sets the size: a width of 1080 gives a 540 by 540 image, and 1081 also
		// gives 540. These params replace whatever size the item layout gave the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowWidth/2, windowWidth/2);
		iv_bingli.setLayoutParams(params);
		
		// An empty or null URL skips loading and leaves the image as inflated; otherwise the
		// loader is initialised and the image is fetched with memory and disk caching.
		if(!TextUtils.isEmpty(bingli.getUrl())){
			//init ImageLoder 
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);//设置下载的图片是否缓存在内存中
			builder.cacheOnDisc(true);//设置下载的图片是缓存在SD卡中
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.showImageOnLoading(R.drawable.bkg_image_loading);
			// A radius of 0 keeps the corners square.
			builder.displayer(new RoundedBitmapDisplayer(0));
			ImageLoader.getInstance().displayImage(bingli.getUrl(), iv_bingli, builder.build());
		}
		// Type code 1 selects the prescription label and 2 the lab-report label; any other value,
		// including 0 or a negative one, selects the other-record label.
		String type = "";
		if(bingli.getType() == 1){
			type = "处方:";
		}else if(bingli.getType() == 2){
			type = "化验单:";
		}else{
			type = "其他病历:";
		}
		// Each label already ends in a colon, so the caption is the label followed directly by the
		// formatted date.
		tv_bingli.setText(type + AESUtil.getDateToString(bingli.getTime()));
		return view;
	}

}
