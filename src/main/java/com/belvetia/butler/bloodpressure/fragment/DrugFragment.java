/*
 * Shows medicine categories as groups of an ExpandableListView and loads a category's medicines
 * only when its group is tapped. Each group is a map holding the category name under "category"
 * and its medicines under "childlist", which starts empty. A TYPE_PARENT_LIST task fills the
 * groups. A click on a group without children starts a TYPE_CHILD_LIST task that carries the group
 * position; onSuccess stores the result at that position and expands the group. Tapping a child
 * opens DrugDetailsActivity with that Medicine4.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.activity.DrugDetailsActivity;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.OperateMedicine4Task;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrugFragment extends BaseFragment implements SessionTask.Callback {

	private ExpandableListView exList;

	private ExAdapter adapter;

	/**
	 * Group data: each entry's "category" is a String and its "childlist" is an ArrayList of
	 * Medicine4, and the adapter and listeners cast them to those types.
	 */
	private List<Map<String, Object>> mList;
	
	/**
	 * Holds only the latest request; results are routed by the task passed to onSuccess, not by
	 * this field.
	 */
	private OperateMedicine4Task mOperateMedicine4Task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.drug_store_fragment, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		exList = (ExpandableListView) view
				.findViewById(R.id.drug_store_expandableListView);
		// The default indicator is removed because getGroupView draws its own expand icon.
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				Intent intent = new Intent(getActivity(), DrugDetailsActivity.class);
				// Takes the Medicine4 at the clicked child index of this group's "childlist" and
				// passes it as the "medicine" extra.
				intent.putExtra("medicine", (Serializable)((ArrayList<Medicine4>)mList.get(groupPosition).get("childlist")).get(childPosition));
				startActivity(intent);
				
				// Returning false leaves the click unmarked as handled.
				return false;
			}
		});
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int position, long id) {
				// Children not loaded yet: fetch them and consume the click; the group expands once they arrive
				boolean isCollapsed = true;
				// A category whose fetched list came back empty still has size 0, so every click
				// on it starts another fetch.
				if (((ArrayList<Medicine4>) mList.get(position).get("childlist")).size() > 0) {
					isCollapsed = false;
				} else {
					getChildList(position);
				}
				return isCollapsed;
			}

		});
		// Must be set before setAdapter, since the adapter reads mList for its group count as soon
		// as it is attached.
		mList = new ArrayList<Map<String, Object>>();
		adapter = new ExAdapter();
		exList.setAdapter(adapter);
		// Started last, once the adapter is attached, so the result has a list and adapter to
		// fill.
		getParentList();
	}

	private void getParentList() {
		mOperateMedicine4Task = new OperateMedicine4Task(getActivity());
		mOperateMedicine4Task.setType(OperateMedicine4Task.OperateMedicineType.TYPE_PARENT_LIST);
		mOperateMedicine4Task.setCallback(this);
		mOperateMedicine4Task.setShowProgressDialog(true);
		mOperateMedicine4Task.execute();
	}

	private void getChildList(int position) {
		mOperateMedicine4Task = new OperateMedicine4Task(getActivity());
		mOperateMedicine4Task.setType(OperateMedicine4Task.OperateMedicineType.TYPE_CHILD_LIST);
		// The request carries only the category name.
		Medicine4 m = new Medicine4();
		// The category name is read from the clicked group's map.
		m.setName((String) mList.get(position).get("category"));
		// The position travels with the task so onSuccess knows which group to fill. For example,
		// tapping the third category sends 2, and the returned medicines go into mList.get(2).
		mOperateMedicine4Task.setPositionInList(position);
		mOperateMedicine4Task.setM(m);
		mOperateMedicine4Task.setCallback(this);
		mOperateMedicine4Task.setShowProgressDialog(true);
		mOperateMedicine4Task.execute();
	}

	private class ExAdapter extends BaseExpandableListAdapter {

		public ExAdapter() {
			super();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
			View v = convertView;
			if (null == v) {
				LayoutInflater infalInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater.inflate(
						R.layout.drug_store_group_listview_item, null);
			}
			TextView title = (TextView) v.findViewById(R.id.group_name_tv);
			title.setText((String) map.get("category"));
			ImageView image = (ImageView) v.findViewById(R.id.group_iv);
			// isExpanded picks the expand_pre background for an open group and expand_nor for a
			// closed one.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.expand_pre);
			} else {
				image.setBackgroundResource(R.drawable.expand_nor);
			}
			return v;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are simply their positions.
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				LayoutInflater infalInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater.inflate(
						R.layout.drug_store_child_listview_item, null);
			}

			TextView title = (TextView) v.findViewById(R.id.child_name_tv);
			title.setText((((ArrayList<Medicine4>) mList.get(groupPosition)
					.get("childlist")).get(childPosition)).getName());
			return v;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList<Medicine4>) mList.get(groupPosition).get("childlist"))
					.get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((ArrayList<Medicine4>) mList.get(groupPosition).get("childlist"))
					.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof OperateMedicine4Task){
			// A parent result rebuilds every group with an empty child list, so children loaded
			// earlier are dropped.
			if (((OperateMedicine4Task)task).getType() == OperateMedicine4Task.OperateMedicineType.TYPE_PARENT_LIST) {
				List<Medicine4> list = ((OperateMedicine4Task)task).getDrugList();
				mList.clear();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("category", list.get(i).getName());
					map.put("childlist", new ArrayList<Medicine4>());
					mList.add(map);
				}
				adapter.notifyDataSetChanged();
			} else if (((OperateMedicine4Task)task).getType() == OperateMedicine4Task.OperateMedicineType.TYPE_CHILD_LIST) {
				List<Medicine4> list = ((OperateMedicine4Task)task).getDrugList();
				int position = ((OperateMedicine4Task)task).getPositionInList();
				// Replaces the group's empty placeholder and notifies the adapter before
				// expanding, so the group already has its children when it opens.
				mList.get(position).put("childlist", list);
				adapter.notifyDataSetChanged();
				exList.expandGroup(position);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof OperateMedicine4Task){
			// An expired session shows a toast, a missing login calls userLoginDialog, and any
			// other error shows a generic failure toast.
			if(e instanceof SessionExpiredException){
				Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else {
				if(e instanceof UserNotLoginException){
					userLoginDialog();
				}else {
					Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

}
