/*
 * Shows past medicine records in an ExpandableListView and deletes one after a confirmation dialog
 * on long press. The host must be MedicManageActivity: it feeds records in through refreshData and
 * carries out the deletion. refreshData keeps only records whose end time, read as Unix seconds,
 * is already past. It refills the same list the adapter holds, so a notify is enough to redraw.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.MedicManageActivity;
import com.belvetia.butler.bloodpressure.adapter.DrugManagerELvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDrugFragment extends BaseFragment {
	/**
	 * Created once and handed to the adapter, then changed in place and never replaced, so the
	 * adapter keeps seeing current contents.
	 */
	private List<MedicineRecord> mAllList=new ArrayList<MedicineRecord>();
	private ExpandableListView mydrugLv;
	private DrugManagerELvAdapter adapter;
	private MedicManageActivity parentActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.history_drug_fragment, container, false);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		parentActivity=(MedicManageActivity) getActivity();
		adapter=new DrugManagerELvAdapter(getActivity(),mAllList);
		mydrugLv=(ExpandableListView) view.findViewById(R.id.lv_mydrug);
		mydrugLv.setAdapter(adapter);
		
		//长按lv中item弹出删除操作
		mydrugLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// The flat row index is turned into a packed position and then a group index. A
				// long press on a child row therefore targets its parent group's record.
				final int groupPos=ExpandableListView.getPackedPositionGroup(mydrugLv.getExpandableListPosition(arg2));
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//删除该条记录
						parentActivity.deleteMedicineRecord(Integer.parseInt(mAllList.get(groupPos).getId()));
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(getString(R.string.dialog_title_hint));
		        builder.setMessage("确定要删除这条用药记录？");
		        builder.setPositiveButton("确定", listener);
		        builder.setNegativeButton("取消", null);
		        builder.show();
				// Returning true consumes the long press so no normal click follows it.
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void refreshData(List<MedicineRecord> list){
		mAllList.clear();
		for (int i = 0; i < list.size(); i++) {
			// End time is in seconds, and current millis are divided by 1000 to match. Example:
			// end "1000" against now 2000000 ms (2000 s) is kept; a record ending later than the
			// current second is dropped.
			if(Long.parseLong(list.get(i).getEnd_time())<new Date().getTime()/1000){
				mAllList.add(list.get(i));
			}
		}
		// The adapter is null if this runs before onCreateView. The list is still filled, and the
		// adapter picks it up when created because it receives this same list.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

}
