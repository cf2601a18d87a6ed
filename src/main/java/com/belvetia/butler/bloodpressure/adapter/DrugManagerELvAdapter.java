/*
 * Shows each MedicineRecord as one group of an expandable list with exactly one child. The group
 * header shows the medication period, and the child shows name, frequency, dose, period and
 * remark. Both views are inflated fresh on every call, ignoring convertView. Stored begin and end
 * times are numeric strings converted through AESUtil.getDateToString, and a null or empty value
 * prints as blank.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

/**
 * 我的用药
 */
public class DrugManagerELvAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<MedicineRecord> mAllList;

	public DrugManagerELvAdapter(Context context,
			List<MedicineRecord> allList) {
		mContext = context;
		mAllList = allList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has a single child, so the child is the group's own record and childPosition
		// is not consulted.
		return mAllList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the recycled convertView is discarded.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.my_use_drug_lv_item, null);
		TextView nameTv = (TextView) convertView
				.findViewById(R.id.item_drug_name_tv);
		TextView pinLvTv = (TextView) convertView
				.findViewById(R.id.item_drug_pinlv_tv);
		TextView jiliangTv = (TextView) convertView
				.findViewById(R.id.item_drug_jiliang_tv);
		TextView dateTv = (TextView) convertView
				.findViewById(R.id.item_drug_date_tv);
		TextView remarkTv = (TextView) convertView
				.findViewById(R.id.item_drug_remark_tv);

		nameTv.setText(mAllList.get(groupPosition).getName());
		pinLvTv.setText(mAllList.get(groupPosition).getPinlv());
		jiliangTv.setText(mAllList.get(groupPosition).getJiliang());

		String beginTime = mAllList.get(groupPosition).getBegin_time();
		// A non-empty time must be a parseable long or Long.parseLong throws
		// NumberFormatException.
		if (beginTime != null && beginTime.length() > 0) {
			beginTime = AESUtil.getDateToString(Long.parseLong(beginTime));
		} else {
			beginTime = "";
		}
		String endTime = mAllList.get(groupPosition).getEnd_time();
		if (endTime != null && endTime.length() > 0) {
			endTime = AESUtil.getDateToString(Long.parseLong(endTime));
		} else {
			endTime = "";
		}
		// The child joins the two dates with a space, while the group header uses "-".
		dateTv.setText("服用周期:" + beginTime + " " + endTime);

		String remark = mAllList.get(groupPosition).getRemark();
		// The remark must be non-null; an empty remark shows "无备注".
		remark = remark.length() > 0 ? remark : "无备注";
		remarkTv.setText(remark);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every record has exactly one detail child, which matches getChild returning the group's
		// record.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAllList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mAllList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.mydrug_group_item, null);
		TextView tv_drug_title = (TextView)convertView.findViewById(R.id.tv_drug_title);
		String beginTime = mAllList.get(groupPosition).getBegin_time();
		if (beginTime != null && beginTime.length() > 0) {
			beginTime = AESUtil.getDateToString(Long.parseLong(beginTime));
		} else {
			beginTime = "";
		}
		String endTime = mAllList.get(groupPosition).getEnd_time();
		if (endTime != null && endTime.length() > 0) {
			endTime = AESUtil.getDateToString(Long.parseLong(endTime));
		} else {
			endTime = "";
		}
		tv_drug_title.setText("服用周期:" + beginTime + "-" + endTime);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable because they are positions, so the list can't keep expansion tied to
		// a record after the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
