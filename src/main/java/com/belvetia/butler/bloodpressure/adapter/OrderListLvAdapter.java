/*
 * Binds points-shop orders to recycled list rows. Each row has goods image, title, status text,
 * price and count, points spent, amount paid and up to two buttons. Row views are looked up once
 * per inflated row and kept in a ViewHolder tag. The promotion button opens HuoDongActivity with
 * the first promotion's URL. The detail button opens OrderDetailActivity with the whole order and
 * expects a result back in MyOrderActivity.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.OrdersInfo;
import com.belvetia.butler.bloodpressure.activity.HuoDongActivity;
import com.belvetia.butler.bloodpressure.activity.MyOrderActivity;
import com.belvetia.butler.bloodpressure.activity.OrderDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OrderListLvAdapter extends BaseAdapter{
	/**
	 * Typed as MyOrderActivity rather than a plain Context because it starts the detail screen for
	 * a result.
	 */
	private MyOrderActivity activity;
	private List<OrdersInfo> list;
	
	public OrderListLvAdapter(MyOrderActivity activity, List<OrdersInfo> list) {
		super();
		this.activity = activity;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and has its views looked up; a recycled row returns its
		// ViewHolder from the tag, so each field below must be set again on every bind.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.jifen_order_lv_item, null);
			holder = new ViewHolder();
			holder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
			holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
			holder.iv_order = (ImageView) convertView.findViewById(R.id.iv_order);
			holder.tv_order_content = (TextView) convertView.findViewById(R.id.tv_order_content);
			holder.tv_order_price_and_count = (TextView) convertView.findViewById(R.id.tv_order_price_and_count);
			holder.tv_jifen_used = (TextView) convertView.findViewById(R.id.tv_jifen_used);
			holder.tv_order_pay = (TextView) convertView.findViewById(R.id.tv_order_pay);
			holder.bt_check_detail = (Button) convertView.findViewById(R.id.bt_check_detail);
			holder.bt_huodong = (Button) convertView.findViewById(R.id.bt_huodong);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final OrdersInfo info = list.get(position);
		// Only the first promotion is used: its remark labels the button and its URL is sent as
		// the url extra.
		if(info.huodong.size()>0){
			holder.bt_huodong.setVisibility(View.VISIBLE);
			holder.bt_huodong.setText(info.huodong.get(0).remark);
			// The listener is replaced on every bind, so it captures this row's order rather than
			// a recycled row's.
			holder.bt_huodong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, HuoDongActivity.class);
					intent.putExtra("url", info.huodong.get(0).getHongdong_url());
					activity.startActivity(intent);
				}
			});
		}
		else{
			// INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
			// with or without a promotion.
			holder.bt_huodong.setVisibility(View.INVISIBLE);
		}
		
		holder.tv_order_title.setText(info.getGoods_name());
		// Status codes 0 to 6 run from unpaid through paid, shipped, received, expired and
		// refunding to refunded; any other code leaves the status text unchanged.
		switch (info.getStatus()) {
		case 0:
			holder.tv_order_status.setText("未支付");
			break;
		case 1:
			holder.tv_order_status.setText("已支付，处理中");
			break;
		case 2:
			holder.tv_order_status.setText("已发货");
			break;
		case 3:
			holder.tv_order_status.setText("已收货，订单完成");
			break;
		case 4:
			holder.tv_order_status.setText("订单失效");
			break;
		case 5:
			holder.tv_order_status.setText("正在处理退款");
			break;
		case 6:
			holder.tv_order_status.setText("已退款");
			break;

		default:
			break;
		}
		// Price and count sit on two lines: price 30 and count 2 give 30, then x2.
		holder.tv_order_price_and_count.setText(info.getPrice()+"\nx" +info.getBuy_count());
		
		// With no goods image URL, loading is skipped and the image view is cleared.
		if(!TextUtils.isEmpty(info.getGoods_img())){
			// The loader must be initialised before displayImage, so this is done on every bind
			// with the default configuration.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
			//初始化图片下载显示对象
			DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
			//显示图片对于任何情况下都开启缓存
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			//设置图片的显示比例
			builder.imageScaleType( ImageScaleType.EXACTLY_STRETCHED);
			builder.showImageOnLoading(R.drawable.loading);
			//设置边角弧度
			builder.displayer(new RoundedBitmapDisplayer(10));
			// Draws 10 px rounded corners and shows a loading drawable until the download
			// finishes.
			ImageLoader.getInstance().displayImage(info.getGoods_img(), holder.iv_order, builder.build());
		}
		else{
			if(ImageLoader.getInstance().isInited()){
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_order);
			}
			holder.iv_order.setImageDrawable(null);
		}
		
		// Points convert at 100 to one unit of money, so 250 points produce a discount figure of
		// 2.5.
		SpannableString ss = new SpannableString("已用"+info.getJifen_num()+"积分 抵"+(info.getJifen_num()/100F)+"元");
		// The colour span starts after the two-character prefix and covers exactly the digits: for
		// 250 it spans indices 2 to 5. Integer.toString counts a minus sign too, so a negative
		// number stays fully coloured.
		ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tab_blue)), 2, Integer.toString(info.getJifen_num()).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_jifen_used.setText(ss);
		// The goods count in this text is fixed at one, not taken from buy_count.
		holder.tv_order_pay.setText("共1件商品 实际支付"+info.getActual_amount()+"元");
		holder.tv_order_content.setText(info.getGoods_summary());
		
		holder.bt_check_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				// The compiler only accepts an object extra like this for Serializable or
				// Parcelable types. The result returns to the activity under request code MODE_BUY.
				intent.putExtra("orderinfo", info);
				activity.startActivityForResult(intent, MyOrderActivity.MODE_BUY);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_order_title;
		TextView tv_order_status;
		ImageView iv_order;
		TextView tv_order_content;
		TextView tv_order_price_and_count;
		TextView tv_jifen_used;
		TextView tv_order_pay;
		Button bt_check_detail;
		Button bt_huodong;
	}

}
