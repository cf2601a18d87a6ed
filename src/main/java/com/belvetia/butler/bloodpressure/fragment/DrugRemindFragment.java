/*
 * Lists the user's medicine reminders in a pull-to-refresh XListView, starting from the list
 * cached in GlobalValueManager. GetRemindTask reloads the whole list on resume and on pull-down,
 * and at creation when the cache is empty. CommonTwoTask deletes the reminder chosen by long press
 * after a confirm dialog. Both tasks report to onSuccess or onFail, which tell them apart by type.
 * Tapping a row opens AddDrugRemindActivity in edit mode with that reminder.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.AddDrugRemindActivity;
import com.belvetia.butler.bloodpressure.adapter.RemindDrugLvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetRemindTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

public class DrugRemindFragment extends BaseFragment implements SessionTask.Callback,
		XListView.IXListViewListener {

	private List<MedicineRemind> mDrugList;
	private RemindDrugLvAdapter drugAdapter;
	private Context mContext;
	private XListView drugRemindLv;
	private GetRemindTask mGetMedicineRemindTask;
	private CommonTwoTask delMedicineRemindTask;
	/**
	 * Index into mDrugList of the reminder being deleted. It is set when the dialog is confirmed
	 * and read again in onSuccess, so it must stay unchanged while the delete runs.
	 */
	private int delId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_drug_remind, container,
				false);
		mContext = getActivity();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		drugRemindLv = (XListView) view.findViewById(R.id.drug_remind_lv);
		drugRemindLv.setXListViewListener(this);
		drugRemindLv.setPullRefreshEnable(true);
		// Load-more is off because the list is fetched in one request with no paging, and
		// onLoadMore is empty.
		drugRemindLv.setPullLoadEnable(false);

		mDrugList = GlobalValueManager.getInstance(mContext)
				.getDrugRemindList();

		drugAdapter = new RemindDrugLvAdapter(mContext, mDrugList);
		drugRemindLv.setAdapter(drugAdapter);

		drugRemindLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the list's first row is the pull-to-refresh header
						delId = position - 1;
						deleteMedicineRemind();
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage("确定要删除这条用药提醒？");
				builder.setPositiveButton("确定", listener);
				builder.setNegativeButton("取消", null);
				builder.show();
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		drugRemindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MedicineRemind mr = (MedicineRemind) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, AddDrugRemindActivity.class);
				intent.putExtra("mr", mr);
				intent.putExtra("mode", "edit");
				startActivity(intent);
			}
		});
		// The RUNNING check in getDrugRemind stops the onResume call that follows from starting a
		// second request while this one runs.
		if (mDrugList.size() == 0) {
			getDrugRemind();
		}
	}

	private void getDrugRemind() {
		// A new request starts only when none is running; a call made during a running load is
		// dropped. The map is sent empty.
		if (mGetMedicineRemindTask == null
				|| mGetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			HashMap<String, String> map = new HashMap<String, String>();
			mGetMedicineRemindTask = new GetRemindTask(mContext,
					"getRemind", map, "0");
			mGetMedicineRemindTask.setCallback(this);
			mGetMedicineRemindTask.setShowProgressDialog(true);
			mGetMedicineRemindTask.execute();
		}
	}

	private void deleteMedicineRemind() {
		// Uses the same guard as getDrugRemind. The reminder id is read from mDrugList at delId
		// before the request starts.
		if (delMedicineRemindTask == null
				|| delMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("remind_id", mDrugList.get(delId).remind_id);
			delMedicineRemindTask = new CommonTwoTask(mContext,
					"deleteRemind", map);
			delMedicineRemindTask.setCallback(this);
			delMedicineRemindTask.setShowProgressDialog(true);
			delMedicineRemindTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetRemindTask) {
			// Both pull indicators are stopped only for the list load, since a delete never starts
			// them.
			drugRemindLv.stopLoadMore();
			drugRemindLv.stopRefresh();
			List<MedicineRemind> list = mGetMedicineRemindTask.getMedicineRemindList();
			// Cleared and refilled in place so mDrugList keeps the reference given to the adapter.
			mDrugList.clear();
			mDrugList.addAll(list);
			GlobalValueManager.getInstance(mContext).setDrugRemindList(mContext);
			drugAdapter.notifyDataSetChanged();
		} else if (task instanceof CommonTwoTask) {
			// The alarm call comes before remove(delId) because it needs the reminder still at
			// delId.
			AlarmManagerUtil.enDrugRemindAlarm(mContext, mDrugList.get(delId), false);
			mDrugList.remove(delId);
			drugAdapter.notifyDataSetChanged();
			GlobalValueManager.getInstance(mContext).setDrugRemindList(mContext);
		}
	}

	@Override
	public void onResume() {
		// Reloads on every resume, for example after returning from AddDrugRemindActivity.
		getDrugRemind();
		super.onResume();
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Not-logged-in failures show no toast for either task.
		if (task instanceof GetRemindTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (!(e instanceof UserNotLoginException)) {
				Toast.makeText(mContext, "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (!(e instanceof UserNotLoginException)) {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		getDrugRemind();
	}

	@Override
	public void onLoadMore() {
	}

}
