/*
 * Shows the user's current medicine records in a paged pull-to-refresh list, with buttons to add a
 * record and to open the history screen. Every load builds an OperateUseMedicineRecordTask for
 * "getCurrentMedicineRecord" with a page number: onResume and onRefresh ask for page 1, and
 * onLoadMore asks for the next page. onSuccess appends the records when the status code matches,
 * clearing the list first for page 1. onFail steps the page back so the same page is requested
 * again. The list comes from GlobalValueManager, cached rows are shown before the request
 * finishes, and setmMyDrugList is called after each first page.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.HistoryUseDrugActivity;
import com.belvetia.butler.bloodpressure.activity.InCreateMedicActivity;
import com.belvetia.butler.bloodpressure.adapter.MyUseDrugLvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.OperateUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

public class MyDrugFragment extends BaseFragment implements View.OnClickListener,
		SessionTask.Callback, XListView.IXListViewListener {

	private LinearLayout add_use_drug_layout;
	private LinearLayout history_use_drug_layout;
	private XListView mydrugLv;

	private MyUseDrugLvAdapter adapter;
	/**
	 * Taken from getmMyDrugList and changed only in place, so the adapter and later first-page
	 * saves work on the same list.
	 */
	private List<MedicineRecord> mAllList;

	/**
	 * Always the most recently started request; onFail compares against it so only that request's
	 * failure moves the page back.
	 */
	private OperateUseMedicineRecordTask operateUseMedicineRecordTask;

	/**
	 * The page last requested, counting from 1.
	 */
	private int page = 1;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mydrug_store, container,
				false);
		mContext = getActivity();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		mydrugLv = (XListView) view.findViewById(R.id.lv_mydrug);
		mydrugLv.setXListViewListener(this);
		mydrugLv.setPullLoadEnable(true);
		mydrugLv.setPullRefreshEnable(true);

		add_use_drug_layout = (LinearLayout) view
				.findViewById(R.id.add_use_drug_layout);
		add_use_drug_layout.setOnClickListener(this);
		history_use_drug_layout = (LinearLayout) view
				.findViewById(R.id.history_use_drug_layout);
		history_use_drug_layout.setOnClickListener(this);

		mAllList = GlobalValueManager.getInstance(mContext).getmMyDrugList();

		mydrugLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MedicineRecord mr = (MedicineRecord) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, InCreateMedicActivity.class);
				intent.putExtra("mr", mr);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {

		super.onResume();
		// This resets page to 1 so the first page replaces the list.
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		operateUseMedicineRecordTask = new OperateUseMedicineRecordTask(
				mContext, "getCurrentMedicineRecord", map);
		operateUseMedicineRecordTask.setCallback(this);
		// An empty cache shows a progress dialog; otherwise the cached rows are displayed at once
		// and the reload runs silently.
		if (mAllList.isEmpty()) {
			operateUseMedicineRecordTask.setShowProgressDialog(true);
		} else {
			adapter = new MyUseDrugLvAdapter(mContext, mAllList);
			mydrugLv.setAdapter(adapter);
			operateUseMedicineRecordTask.setShowProgressDialog(false);
		}
		operateUseMedicineRecordTask.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_use_drug_layout:
			startActivity(new Intent(mContext, InCreateMedicActivity.class));
			break;
		case R.id.history_use_drug_layout:
			startActivity(new Intent(mContext, HistoryUseDrugActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		mydrugLv.stopLoadMore();
		mydrugLv.stopRefresh();
		if (task instanceof OperateUseMedicineRecordTask) {
			CommonStruct cs = ((OperateUseMedicineRecordTask) task)
					.getRequestStatusResult();
			// Results are used only when the status is present and its code equals the expected
			// string; a null status or any other code leaves the list and page as they are.
			if (cs != null && cs.getCode().equals("0000")) {
				List<MedicineRecord> list = ((OperateUseMedicineRecordTask) task)
						.getmMedicineRecordList();
				if (list != null) {
					if (page == 1) {
						// Only page 1 decides whether load-more is offered, e.g. 7 records switch
						// it off and 10 or more switch it on.
						if (list.size() < 10) {
							mydrugLv.setPullLoadEnable(false);
						} else {
							mydrugLv.setPullLoadEnable(true);
						}

						// 将旧数据清一次空
						mAllList.clear();
					}
					// Later pages are appended after the rows already shown, e.g. page 2's records
					// follow page 1's.
					mAllList.addAll(list);
					if (adapter == null) {
						adapter = new MyUseDrugLvAdapter(mContext, mAllList);
						mydrugLv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Only a first page calls setmMyDrugList, so appended pages are not followed
					// by that call.
					if (page == 1) {
						GlobalValueManager.getInstance(mContext)
								.setmMyDrugList(mContext);
					}
				}
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Failures stop the pull indicators, leave the list as it is and step back a failed later page.
		mydrugLv.stopLoadMore();
		mydrugLv.stopRefresh();
		// For example, if onLoadMore raised page to 3 and that request fails, page returns to 2
		// and the next load-more asks for 3 again; page 1 is never lowered.
		if (task == operateUseMedicineRecordTask && page > 1) {
			page = page - 1;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 without a progress dialog, and onSuccess then clears the
		// list before adding the results.
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		operateUseMedicineRecordTask = new OperateUseMedicineRecordTask(
				mContext, "getCurrentMedicineRecord", map);
		operateUseMedicineRecordTask.setCallback(this);
		operateUseMedicineRecordTask.setShowProgressDialog(false);
		operateUseMedicineRecordTask.execute();

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent, and onFail undoes this if the request
		// fails.
		page = page + 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		operateUseMedicineRecordTask = new OperateUseMedicineRecordTask(
				mContext, "getCurrentMedicineRecord", map);
		operateUseMedicineRecordTask.setCallback(this);
		operateUseMedicineRecordTask.setShowProgressDialog(false);
		operateUseMedicineRecordTask.execute();
	}

}
