/*
 * Lists blood pressure readings grouped by day, with a floating date header driven through
 * PinnedHeaderListView. getView fills each row with pressures, heart rate, their difference,
 * weight and a coloured level, and reveals an inline date header when the reading's day differs
 * from the previous row's. As scroll listener, the adapter passes the first visible position to
 * controlPinnedHeader, and getPinnedHeaderState reports 0, 1 or 2 from the same day comparison
 * against the next row. Readings must arrive ordered so that equal days are adjacent; otherwise
 * one day gets several headers.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.view.PinnedHeaderListView;

import java.util.List;

public class BpDataLvAdapter extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderListView.PinnedHeaderAdapter{
	private Context context;
	private List<BloodPressInfo> list;
	/**
	 * 0 shows each reading's time and remark; any other value labels the row as an average and
	 * leaves the remark unset.
	 */
	private int flag=0;
	
	public BpDataLvAdapter(Context context,List<BloodPressInfo> list,int flag){
		this.context=context;
		this.list=list;
		this.flag=flag;
	}
	
	
	/**
	 * Affects only rows drawn afterwards; visible rows change after notifyDataSetChanged.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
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
		// A new row is inflated every call, so each field is set explicitly below.
		convertView=LayoutInflater.from(context).inflate(R.layout.bp_data_lv_item, null);
		TextView date_tv=(TextView)convertView.findViewById(R.id.bp_data_item_date);
		TextView hp_tv=(TextView)convertView.findViewById(R.id.bp_data_item_hp);
		TextView lp_tv=(TextView)convertView.findViewById(R.id.bp_data_item_lp);
		TextView hr_tv=(TextView)convertView.findViewById(R.id.bp_data_item_hr);
		TextView level_tv=(TextView)convertView.findViewById(R.id.bp_data_item_level);
		TextView different_tv=(TextView)convertView.findViewById(R.id.bp_data_item_different);
		TextView weight_tv=(TextView)convertView.findViewById(R.id.bp_data_item_weight);
		TextView remark_tv=(TextView)convertView.findViewById(R.id.bp_data_item_remark);
		final LinearLayout lvItemLayout = (LinearLayout) convertView.findViewById(R.id.lvItemLayout);
		final TextView tvItemIndex = (TextView) convertView.findViewById(R.id.bp_data_item_index); 
	
		BloodPressInfo item = list.get(position);
		if (flag == 0) {
			date_tv.setText(AESUtil.getHHmmTime(item.getTime()));
			remark_tv.setText(list.get(position).getRemark());
		}else{
			date_tv.setText("平均值");
		}
		
		lp_tv.setText(item.getLow_press());
		hp_tv.setText(item.getHigh_press());
		hr_tv.setText(item.getHeart_rate());
		
		
		// High minus low, parsed as integers: 130 and 85 display 45; a non-numeric string throws
		// NumberFormatException.
		different_tv.setText(Integer.parseInt(item.getHigh_press())-Integer.parseInt(item.getLow_press())+"");
		weight_tv.setText(item.getWeight());
		
		// Level codes are not in severity order: 4 is low blood pressure, 1 to 3 run ideal to
		// high-normal, and 5 to 7 mild to severe; any other value keeps the layout's default text
		// and colour.
		int level=Integer.parseInt(item.getLevel());
		if(level==4){
			level_tv.setText("低血压");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_1_level));
		}else if(level==1){
			level_tv.setText("理想");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_2_level));
		}else if(level==2){
			level_tv.setText("正常");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_3_level));
		}else if(level==3){
			level_tv.setText("正常高");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_4_level));
		}else if(level==5){
			level_tv.setText("轻度");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_5_level));
		}else if(level==6){
			level_tv.setText("中度");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_6_level));
		}else if(level==7){
			level_tv.setText("重度");
			level_tv.setTextColor(context.getResources().getColor(R.color.bp_7_level));
		}
		
		// The inline header carries the full date, while date_tv shows only the time when flag is
		// 0.
		if (needTitle(position)) {
			tvItemIndex.setText(AESUtil.getYMDTime(item.getTime()));
			lvItemLayout.setVisibility(View.VISIBLE);
		} else {
			lvItemLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			// 列表为空时不显示悬浮标题
			return 0;
		}

		if (isMove(position)) {
			// 下一项日期不同，悬浮标题被推上去
			return 2;
		}
		// 其他情况悬浮标题正常显示
		return 1;
	}

	/**
	 * Left empty, so the header's content and the alpha value are not applied by this adapter.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView host is told to update its floating header; other lists get
		// no header handling.
		if(view instanceof PinnedHeaderListView) {
	           ((PinnedHeaderListView)view).controlPinnedHeader(firstVisibleItem);
	       }
	}
	
	/**
	 * 返回该position处的item是否需要显示日期标题
	 *
	 * @param position
	 * @return true表示需要，反之不需要。
	 */
	private boolean needTitle(int position) {
		// The first row always gets a header; later rows compare their formatted day with the
		// previous row's.
		if (position == 0) {
			return true;
		} else if (position < 0) {
			return false;
		} else {
			BloodPressInfo currentInfo = list.get(position);
			BloodPressInfo previousInfo = list.get(position - 1);
			// A null record or a null formatted date suppresses the header instead of throwing.
			if (null == currentInfo || null == previousInfo) {
				return false;
			}
			
			String currentIndex =AESUtil.getYMDTime(currentInfo.getTime());
			String previousIndex = AESUtil.getYMDTime(previousInfo.getTime());
			
			if (null == previousIndex || null == currentIndex) {
				return false;
			}
			
			if (!currentIndex.equals(previousIndex)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 判断是否是悬浮View移动的范围
	 *
	 * @return true表明悬浮View需要移动，反之不需要。
	 */
	private boolean isMove(int position) {
		// 最后一项没有下一项
		if (position + 1 >= list.size()) {
			return false;
		}
		// True only for the last reading of a day: readings at 23:50 on one date and 08:00 the
		// next give true for the 23:50 row, so the floating header is pushed as the next day's
		// header arrives.
		BloodPressInfo currentInfo = list.get(position);
		BloodPressInfo nextInfo = list.get(position + 1);
		if (null == currentInfo || null == nextInfo) {
			return false;
		}
		String currentIndex =AESUtil.getYMDTime(currentInfo.getTime());
		String nextIndex =AESUtil.getYMDTime(nextInfo.getTime());
		if (null == currentIndex ||null == nextIndex) {
			return false;
		}
		if (!currentIndex.equals(nextIndex)) {
			return true;
		}
		return false;
	}
}
