/*
 * Binds GoodsInfo records into grid cells of product_list_gv_item and reuses recycled cells
 * through a ViewHolder kept in the view's tag. Each binding resizes the product image to a square
 * sized from the screen width and loads its picture. It then shows or hides the free-shipping
 * badge and fills in the name, summary and price.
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
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class ProductListGvAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsInfo> list;

	public ProductListGvAdapter(Context context, List<GoodsInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		// Returns list.size(). Both branches of the ternary give the same value, since a size is
		// never negative.
		return list.size() > 0 ? list.size() : 0;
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
					R.layout.product_list_gv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.gv_item_iv = (ImageView) convertView
					.findViewById(R.id.gv_item_iv);// 商品照片
			viewHolder.free_shippinp_iv = (ImageView)convertView.findViewById(R.id.gv_item_free_shipping_iv);
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.gv_item_product_name_tv);// 名字
			viewHolder.summary_tv = (TextView) convertView
					.findViewById(R.id.gv_item_product_summary_tv);// 描述
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.gv_item_product_price_tv);// 价格
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recomputed on every binding. The square's side is (screenWidth - 30) / 2 with integer
		// division, so a screen width of 1080 gives (1080 - 30) / 2 = 525 for both height and
		// width.
		ViewGroup.LayoutParams params = viewHolder.gv_item_iv.getLayoutParams();
		params.height = (DisplayUtil.getScreenWidth(context)-30)/2;
		params.width = (DisplayUtil.getScreenWidth(context)-30)/2;
		viewHolder.gv_item_iv.setLayoutParams(params);
		LoadImageUtil.displayImage(list.get(position).image, viewHolder.gv_item_iv, context, R.drawable.bkg_image_loading);
		// Only the exact string "1" shows the badge, and any other value hides it. Both branches
		// set visibility so a recycled cell drops the previous item's badge.
		if(list.get(position).free_shipping.equals("1")){
			viewHolder.free_shippinp_iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.free_shippinp_iv.setVisibility(View.GONE);
		}
		viewHolder.name_tv.setText(list.get(position).name);
		viewHolder.summary_tv.setText(list.get(position).summary);
		// The price string is shown as stored, with a currency sign in front.
		viewHolder.price_tv.setText("¥" + list.get(position).price);
		return convertView;
	}

	/**
	 * Holds one cell's image, badge and three text views, filled once when the cell is inflated.
	 */
	public class ViewHolder {
		ImageView gv_item_iv;
		ImageView free_shippinp_iv;
		TextView name_tv;
		TextView summary_tv;
		TextView price_tv;
	}

}
