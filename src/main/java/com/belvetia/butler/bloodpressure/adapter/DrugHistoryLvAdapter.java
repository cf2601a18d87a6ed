/*
 * Feeds a list view with medicine records, inflating a row per position and filling in the drug
 * name, an optional image, start and end dates, frequency, dose and remark. Each row has an icon
 * that shows or hides that row's detail section. Images load asynchronously through Universal
 * Image Loader, cached in memory and on disk and drawn with rounded corners.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 药物记录列表Adapter
 *
 */
public class DrugHistoryLvAdapter extends BaseAdapter {

	private Context context;
	private List<MedicineRecord> list;

	public DrugHistoryLvAdapter(Context context, List<MedicineRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count comes straight from the list given to the constructor, so that list must be
		// non-null and must not change without the adapter being notified.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in convertView is not reused, so the
		// listener and field values below are always set on a fresh view.
		convertView = LayoutInflater.from(context).inflate(R.layout.mydrug_store_listview_item, null);
		MedicineRecord mr = list.get(position);
		
		//展开图标
		final LinearLayout ll_expand = (LinearLayout) convertView.findViewById(R.id.ll_expand);
		final ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
		// Each click flips this row's detail section: if it is visible it becomes gone and the
		// icon becomes expand_pre, otherwise it becomes visible with expand_nor. The state lives
		// only in the view, so it is lost when the row is rebuilt.
		iv_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_expand.getVisibility() == View.VISIBLE) {
					iv_expand.setImageResource(R.drawable.expand_pre);
					ll_expand.setVisibility(View.GONE);
				}else{
					iv_expand.setImageResource(R.drawable.expand_nor);
					ll_expand.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//药物标题
		TextView tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_title);
		tv_drug_name.setText(mr.name);
		
		//药物图片
		ImageView iv_drug = (ImageView) convertView.findViewById(R.id.iv_drug);
		// TextUtils.isEmpty treats null as empty, so records without a URL simply hide the image
		// view.
		if (!TextUtils.isEmpty(mr.getUrl())) {
			iv_drug.setVisibility(View.VISIBLE);
			//使用universal-image-loader开源框架异步加载图片
			// 创建默认的ImageLoader配置参数
		    ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		    //初始化ImageLoader单例
		    ImageLoader.getInstance().init(configuration);
		    
			 // 显示图片的配置
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			// The corner radius passed here is 10 pixels.
			builder.displayer(new RoundedBitmapDisplayer(10));//设置圆角
			DisplayImageOptions options = builder.build();
			ImageLoader.getInstance().displayImage(mr.getUrl(), iv_drug, options);
			
		}else {
			iv_drug.setVisibility(View.GONE);
		}
		//服药起始日期
		TextView tv_btime = (TextView) convertView.findViewById(R.id.tv_btime);
		// Times are treated as seconds since the epoch and multiplied by 1000L, which makes the
		// product a long. For example, 86400 becomes 86400000 ms, which is 1970-01-02 in UTC and
		// is shown in the device's default time zone. A value of 0 shows an empty string.
		tv_btime.setText(mr.getBegin_time() == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(mr.getBegin_time() * 1000L)));
		//服药结束日期
		TextView tv_etime = (TextView) convertView.findViewById(R.id.tv_etime);
		// The end date uses the same seconds-to-date rule, and 0 again means no date is shown.
		tv_etime.setText(mr.getEnd_time() == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(mr.getEnd_time() * 1000L)));
		//频率
		TextView tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
		tv_rate.setText(mr.getPinlv());
		//剂量
		TextView tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
		tv_amount.setText(mr.getJiliang());
		//备注
		TextView tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
		tv_remark.setText(mr.getRemark());
		return convertView;
	}
	
}
