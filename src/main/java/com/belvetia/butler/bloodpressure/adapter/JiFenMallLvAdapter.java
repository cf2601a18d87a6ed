/*
 * Lists point-shop goods. getView inflates jifen_mall_lv_item only for a new row, keeps its image
 * and three text views in a ViewHolder set as the tag, then fills them from the GoodsInfo at the
 * position.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

/**
 * 积分商城商品列表
 */
public class JiFenMallLvAdapter extends BaseListAdapter<GoodsInfo> {

	public JiFenMallLvAdapter(Context context, List<GoodsInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jifen_mall_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goodsIv = (ImageView) convertView.findViewById(R.id.jifen_mall_item_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.jifen_mall_item_name_tv);
			viewHolder.summaryTv = (TextView) convertView.findViewById(R.id.jifen_mall_item_summary_tv);
			viewHolder.jifenTv = (TextView) convertView.findViewById(R.id.jifen_mall_item_jifen_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GoodsInfo gi = list.get(position);
		// Name and summary are set on every call, so a recycled row never keeps text from an
		// earlier item.
		viewHolder.nameTv.setText(gi.getGoods_name());
		viewHolder.summaryTv.setText(gi.getGoods_summary());
		// The unit is appended to the count, so a jifen_num of 200 shows as "200积分".
		viewHolder.jifenTv.setText(gi.getJifen_num() + "积分");
		// The small image is loaded again on every bind, recycled rows included, with
		// bkg_image_loading passed as the placeholder resource.
		LoadImageUtil.displayImage(gi.getSmall_image(), viewHolder.goodsIv, context, R.drawable.bkg_image_loading);
		return convertView;
	}

	class ViewHolder {
		ImageView goodsIv;
		TextView nameTv;
		TextView summaryTv;
		TextView jifenTv;
	}

}
