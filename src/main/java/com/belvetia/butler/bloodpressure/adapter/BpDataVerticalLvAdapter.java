/*
 * Renders a list of blood pressure readings as rows, grouped by day with a date header above the
 * first row of each day. The row's label shows the reading's time, or a fixed label when flag is
 * nonzero. The adapter also serves PinnedHeaderListView in two ways: onScroll hands it the first
 * visible position, and getPinnedHeaderState tells it whether the pinned header shows or is pushed
 * up. Both needTitle and isMove compare day strings from AESUtil.getYMDTime on neighbouring rows,
 * so the list must be ordered by day for each day to get one header.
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

public class BpDataVerticalLvAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Kept as the given reference and read on every call, so the caller must call
	 * notifyDataSetChanged after changing it.
	 */
	private List<BloodPressInfo> list;
	private Context context;
	/**
	 * 为0时显示测量时间，否则显示平均值
	 */
	private int flag;

	/**
	 * flag takes the same meaning as the field; setFlag changes it later, but rows already shown
	 * keep their old label until they are rebound.
	 */
	public BpDataVerticalLvAdapter(Context context, List<BloodPressInfo> list,
			int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so every field below
		// starts from the layout's defaults.
		View view = LayoutInflater.from(context).inflate(
				R.layout.bp_data_lv_vertical_item, null);
		TextView dateTv = (TextView) view
				.findViewById(R.id.bp_data_item_date);
		TextView hpTv = (TextView) view.findViewById(R.id.bp_data_item_hp);
		TextView lpTv = (TextView) view.findViewById(R.id.bp_data_item_lp);
		TextView hrTv = (TextView) view.findViewById(R.id.bp_data_item_hr);
		TextView levelTv = (TextView) view.findViewById(R.id.bp_data_item_level);
		TextView differentTv = (TextView) view
				.findViewById(R.id.bp_data_item_different);
		TextView weightTv = (TextView) view
				.findViewById(R.id.bp_data_item_weight);
		TextView remarkTv = (TextView) view
				.findViewById(R.id.bp_data_item_remark);

		LinearLayout indexLayout = (LinearLayout) view
				.findViewById(R.id.lvItemLayout);
		TextView indexTv = (TextView) view
				.findViewById(R.id.bp_data_item_index);

		BloodPressInfo info = list.get(position);
		if (flag == 0) {
			dateTv.setText(AESUtil.getHHmmTime(info.getTime()));
		} else {
			dateTv.setText("平均值");
		}
		lpTv.setText(info.getLow_press());
		hpTv.setText(info.getHigh_press());
		hrTv.setText(info.getHeart_rate());
		// The pulse pressure is high minus low, for example "135" and "85" give "50"; both strings
		// must parse as integers or parseInt throws NumberFormatException.
		differentTv.setText(""
				+ (Integer.parseInt(info.getHigh_press()) - Integer
						.parseInt(info.getLow_press())));

		weightTv.setText(info.getWeight());

		remarkTv.setText(info.getRemark());
		// The level codes do not follow the colour order: code 4 takes bp_1_level, codes 1 to 3
		// take bp_2 to bp_4, and codes 5 to 7 take bp_5 to bp_7. A code outside 1 to 7 keeps the
		// layout's text and colour.
		int level = Integer.parseInt(info.getLevel());
		if (level == 4) {
			levelTv.setText("低血压");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_1_level));
		} else if (level == 1) {
			levelTv.setText("理想");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_2_level));
		} else if (level == 2) {
			levelTv.setText("正常");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_3_level));
		} else if (level == 3) {
			levelTv.setText("正常高");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_4_level));
		} else if (level == 5) {
			levelTv.setText("轻度");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_5_level));
		} else if (level == 6) {
			levelTv.setText("中度");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_6_level));
		} else if (level == 7) {
			levelTv.setText("重度");
			levelTv.setTextColor(context.getResources().getColor(
					R.color.bp_7_level));
		}

		// The header carries the full date, while dateTv carries only the hour and minute, so the
		// two together give the whole timestamp.
		if (needTitle(position)) {
			indexTv.setText(AESUtil.getYMDTime(info.getTime()));
			indexLayout.setVisibility(View.VISIBLE);
		} else {
			indexLayout.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0：隐藏，1：显示，2：被下一组顶起
		if (getCount() == 0 || position < 0) {
			// With an empty list or a negative position, which can arise before any row is laid
			// out, the pinned header is hidden.
			return 0;

		}
		// Example: rows 0 to 2 fall on one day and row 3 on the next. At position 2, isMove is
		// true, so the state is 2 and the header is pushed up by the next group. At positions 0
		// and 1 the state is 1.
		return isMove(position) ? 2 : 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.controlPinnedHeader(firstVisibleItem);
		}
	}

	/**
	 * Returns true when the row starts a new day. A null entry or a null date string counts as the
	 * same day, so no header is drawn.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {// position为0，一定返回true
			return true;
		}
		if ((position < 0)) {// position小于0，返回false
			return false;
		}
		BloodPressInfo currentInfo = list.get(position);
		BloodPressInfo previousInfo = list.get(position - 1);
		if ((currentInfo == null) || (previousInfo == null)) {
			return false;
		}
		String currentIndex = AESUtil.getYMDTime(currentInfo.getTime());
		String preIndex = AESUtil.getYMDTime(previousInfo.getTime());
		if ((preIndex == null) || (currentIndex == null)) {
			return false;
		}
		// 比较前一个item和当前item的日期，不同就返回true,否则，返回false;
		return !currentIndex.equals(preIndex);
	}

	/**
	 * Returns true when the next row belongs to a different day. The last row always returns
	 * false, because there is no next row to push its header.
	 */
	private boolean isMove(int position) {
		boolean flag = false;
		if (position + 1 >= list.size()) {
			return false;
		}
		BloodPressInfo currentInfo = list.get(position);
		BloodPressInfo nextInfo = list.get(position + 1);
		if ((currentInfo == null) || (nextInfo == null)) {
			return false;
		}
		String currentIndex = AESUtil.getYMDTime(currentInfo.getTime());
		String nextIndex = AESUtil.getYMDTime(nextInfo.getTime());
		if ((currentIndex == null) || (nextIndex == null)) {
			return false;
		}
		flag = !currentIndex.equals(nextIndex);
		return flag;
	}
}
