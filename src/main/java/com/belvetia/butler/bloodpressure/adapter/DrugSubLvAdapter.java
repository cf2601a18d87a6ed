/*
 * Lists Medicine4 drug entries, each row showing an image, name, producer and a market reference
 * price. A new row is inflated on every getView call, ignoring the recycled view. The image is
 * fetched through Universal Image Loader only when the item has an image URL.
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
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DrugSubLvAdapter extends BaseAdapter {

	private Context context;
	private List<Medicine4> list;

	public DrugSubLvAdapter(Context context, List<Medicine4> list) {
		super();
		this.context = context;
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
		// Inflating each time means no view reuse, so every row starts from the layout's own
		// default image.
		convertView = LayoutInflater.from(context).inflate(R.layout.drug_sub_list_lv_item, null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.drug_sub_item_iv);
		TextView nameTv = (TextView) convertView.findViewById(R.id.drug_sub_item_name_tv);
		TextView companyTv = (TextView) convertView.findViewById(R.id.drug_sub_item_company_tv);
		TextView priceTv = (TextView) convertView.findViewById(R.id.drug_sub_item_price_tv);

		nameTv.setText(list.get(position).getName());
		companyTv.setText(list.get(position).getProducers());

		// The price must be non-null. The string "0" means no known price and shows "暂无"; any
		// other value is appended as given.
		if (list.get(position).getPrice().equals("0")) {
			priceTv.setText("市场参考价:暂无");
		} else {
			priceTv.setText("市场参考价:" + list.get(position).getPrice());
		}
		// With no image URL, the ImageView keeps the default from the freshly inflated layout.
		if (!TextUtils.isEmpty(list.get(position).getImg_url())) {

			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.drug_icon);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			// A radius of 0 leaves the image corners square.
			builder.displayer(new RoundedBitmapDisplayer(0));

			ImageLoader.getInstance().displayImage(list.get(position).getImg_url(), iv, builder.build());
		}
		return convertView;
	}

}
