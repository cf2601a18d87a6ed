/*
 * Binds a list of OrderInfo records into rows of the order_lv_item layout for an AdapterView.
 * getView inflates a row only when no recycled view is offered, and it caches that row's child
 * views in a ViewHolder stored as the view's tag. It then fills every field from the item at that
 * position. The status text comes from the numeric status combined with belong_to, and the price,
 * points and wallet lines are built from the order's string fields.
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
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class OrderLvAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds a reference to the caller's list, so changes to it show after notifyDataSetChanged.
	 */
	private List<OrderInfo> list;

	public OrderLvAdapter(Context context, List<OrderInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list != null ? list.size() : 0;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_lv_item, null);
			viewHolder = new ViewHolder();

			viewHolder.status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);// 状态
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.order_name_tv);// 商品名称
			viewHolder.count_tv = (TextView) convertView
					.findViewById(R.id.order_count_tv);// 商品数量
			viewHolder.summary_tv = (TextView) convertView
					.findViewById(R.id.summary_tv);
			viewHolder.source_price_tv = (TextView) convertView
					.findViewById(R.id.source_price_tv);
			viewHolder.jifen_tv = (TextView) convertView
					.findViewById(R.id.jifen_tv);
			viewHolder.amount_tv = (TextView) convertView
					.findViewById(R.id.amount_tv);
			viewHolder.total_price_tv = (TextView) convertView
					.findViewById(R.id.total_price_tv);
			viewHolder.huodong_tv = (TextView) convertView
					.findViewById(R.id.huodong_tv);
			viewHolder.goods_iv = (ImageView) convertView
					.findViewById(R.id.order_goodsinfo_iv);
			viewHolder.is_free_ship_iv = (ImageView) convertView
					.findViewById(R.id.is_free_ship_iv);

			// The holder is kept in the view's tag so that a recycled row can skip the
			// findViewById lookups above.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// status must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException. Each case from 0 to 6 picks one wording when belong_to is "0" and
		// another for any other belong_to. A status outside 0..6 matches no case and leaves
		// status_tv with the text it already had, which for a recycled row is the previous item's.
		switch (Integer.parseInt(list.get(position).status)) {

		case 0:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("未支付");
			} else {
				viewHolder.status_tv.setText("未提交");
			}
			break;

		case 1:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("已支付");
			} else {
				viewHolder.status_tv.setText("已提交");
			}
			break;

		case 2:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("已发货");
			} else {
				viewHolder.status_tv.setText("提交成功，处理中");
			}
			break;

		case 3:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("已收货，订单完成");
			} else {
				viewHolder.status_tv.setText("已完成");
			}
			break;

		case 4:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("订单失效");
			} else {
				viewHolder.status_tv.setText("已失效");
			}
			break;

		case 5:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("申请退款");
			} else {
				viewHolder.status_tv.setText("取消需求中");
			}
			break;

		case 6:
			if (list.get(position).belong_to.equals("0")) {
				viewHolder.status_tv.setText("已经退款");
			} else {
				viewHolder.status_tv.setText("已取消");
			}
			break;
		}
		viewHolder.name_tv.setText(list.get(position).goods_name);
		viewHolder.count_tv.setText("数量:" + list.get(position).buy_count);
		viewHolder.summary_tv.setText(list.get(position).goods_summary);

		viewHolder.source_price_tv.setText("原价:¥"
				+ list.get(position).total_amount);
		// points is parsed as a double and divided by 100 to give the cash offset. For example,
		// points "250" shows 2.5, and points must parse as a number.
		viewHolder.jifen_tv
				.setText("已使用积分" + list.get(position).points + ",抵现金"
						+ (Double.parseDouble(list.get(position).points)) / 100
						+ "元");
		viewHolder.amount_tv
				.setText("已使用钱包余额支付" + list.get(position).wallet_amount + "元");
		viewHolder.total_price_tv.setText(list.get(position).actual_amount);
		// Visibility is set in both branches so a recycled row never keeps the previous item's
		// state. Only the exact string "0" hides the activity label, and the same rule applies to
		// the free-shipping icon below.
		if(list.get(position).active_type.equals("0")){
			viewHolder.huodong_tv.setVisibility(View.GONE);
		}else{
			viewHolder.huodong_tv.setVisibility(View.VISIBLE);
		}
		if(list.get(position).free_shipping.equals("0")){
			viewHolder.is_free_ship_iv.setVisibility(View.GONE);
		}else{
			viewHolder.is_free_ship_iv.setVisibility(View.VISIBLE);
		}
		// Image loading is handed to LoadImageUtil, with bkg_image_loading as the placeholder.
		LoadImageUtil.displayImage(list.get(position).goods_image, viewHolder.goods_iv, context, R.drawable.bkg_image_loading);
		return convertView;
	}

	/**
	 * Caches the eleven child views of one row. It is created once per inflated view and reused
	 * for every later binding of that view.
	 */
	class ViewHolder {
		TextView status_tv;
		TextView name_tv;
		TextView count_tv;
		TextView summary_tv;
		TextView source_price_tv;
		TextView jifen_tv;
		TextView amount_tv;
		TextView total_price_tv;
		TextView huodong_tv;
		ImageView goods_iv;
		ImageView is_free_ship_iv;
	}
}
