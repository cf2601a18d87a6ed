/*
 * Lists medication reminders in a pull-to-refresh list and lets the user edit or delete them. The
 * list comes from GlobalValueManager.getMesRemindList, is handed to the adapter, and is only
 * changed in place before notifyDataSetChanged. A GetRemindTask ("getRemind", with "1") replaces
 * its contents. A CommonTwoTask ("deleteRemind") removes one entry, after which onSuccess turns
 * that reminder's alarm off, and both paths then call setMesRemindList. A delete runs in two
 * steps: delId is set from a long-pressed row or a context-menu item, then deleteMedicineRemind
 * captures the reminder and sends its remind_id.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.AddBpRemindActivity;
import com.belvetia.butler.bloodpressure.adapter.RemindBpLvAdapter;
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

public class MesRemindFragment extends BaseFragment implements SessionTask.Callback,
		XListView.IXListViewListener {
	private XListView bpRemindLv;
	private Context mContext;
	/**
	 * Assigned once in initViews and afterwards changed only through clear, addAll and remove, so
	 * the adapter built on it needs only notifyDataSetChanged.
	 */
	private List<MedicineRemind> mBpList;
	private RemindBpLvAdapter bpAdapter;
	/**
	 * Kept so that a new fetch is skipped while the previous one is still RUNNING.
	 */
	private GetRemindTask mGetMedicineRemindTask;
	/**
	 * Kept for the same RUNNING check. If a delete is in flight, a second confirm changes delId
	 * but sends nothing, and delRemind still holds the first reminder.
	 */
	private CommonTwoTask delMedicineRemindTask;

	/**
	 * delId is an index into mBpList. It is set before a delete, and the row it points at is kept
	 * in delRemind so onSuccess finds the same reminder even if the list has changed.
	 */
	private int delId;
	private MedicineRemind delRemind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_blood_remind, container,
				false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		mContext = getActivity();
		bpRemindLv = (XListView) view.findViewById(R.id.bp_remind_lv);
		bpRemindLv.setXListViewListener(this);
		bpRemindLv.setPullRefreshEnable(true);
		bpRemindLv.setPullLoadEnable(false);
		mBpList = GlobalValueManager.getInstance(mContext).getMesRemindList();
		bpAdapter = new RemindBpLvAdapter(mContext, mBpList);
		bpRemindLv.setAdapter(bpAdapter);

		bpRemindLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clicked position is shifted down by one before it indexes mBpList,
						// e.g. position 3 deletes mBpList.get(2).
						delId = position - 1;
						deleteMedicineRemind();
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.dialog_title_hint));
				// Only the positive button starts the delete; the negative button has no listener
				// and just dismisses the dialog.
				builder.setMessage("确定要删除这条测量提醒？");
				builder.setPositiveButton("确定", listener);
				builder.setNegativeButton("取消", null);
				builder.show();
				// Returning true marks the long press as consumed, so the tap handler that opens
				// the edit screen does not also run.
				return true;
			}
		});

		bpRemindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MedicineRemind mr = (MedicineRemind) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, AddBpRemindActivity.class);
				// The tapped reminder is sent with mode "edit" to the same activity used for
				// reminders.
				intent.putExtra("mr", mr);
				intent.putExtra("mode", "edit");
				startActivity(intent);

			}
		});

		// The first fetch shows a progress dialog only when the shared list is empty. onResume
		// runs after this and calls getMesRemind(false), which is skipped while this request is
		// still RUNNING.
		if (mBpList.size() == 0) {
			getMesRemind(true);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getMesRemind(boolean showProgressDlg) {
		// An AsyncTask can execute only once, so a new task is built for each fetch, and only when
		// no earlier one is running.
		if (mGetMedicineRemindTask == null
				|| mGetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			HashMap<String, String> map = new HashMap<String, String>();
			mGetMedicineRemindTask = new GetRemindTask(mContext, "getRemind",
					map, "1");
			mGetMedicineRemindTask.setCallback(this);
			mGetMedicineRemindTask.setShowProgressDialog(showProgressDlg);
			mGetMedicineRemindTask.execute();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deleteMedicineRemind() {
		if (delMedicineRemindTask == null
				|| delMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			HashMap<String, String> map = new HashMap<String, String>();
			// delId must be a valid index; -1 or a value of at least size() makes get throw. The
			// reminder is captured here so onSuccess removes the one that was actually sent.
			delRemind = mBpList.get(delId);
			map.put("remind_id", delRemind.remind_id);
			delMedicineRemindTask = new CommonTwoTask(mContext, "deleteRemind",
					map);
			delMedicineRemindTask.setCallback(this);
			delMedicineRemindTask.setShowProgressDialog(true);
			delMedicineRemindTask.execute();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu item id is cast to int and used directly as the list index; -1 first goes to
		// the superclass.
		int id = (int) info.id;
		if (-1 == id) {
			// 父菜单项
			super.onContextItemSelected(item);
		}
		// Only group 0 deletes; items in other groups go straight on to the superclass.
		switch (item.getGroupId()) {
		case 0:
			delId = id;
			deleteMedicineRemind();
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {

		// The fetch starts before super.onResume and without a dialog, so returning to the screen
		// reloads the list silently.
		getMesRemind(false);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		getMesRemind(false);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetRemindTask) {
			bpRemindLv.stopLoadMore();
			bpRemindLv.stopRefresh();
			// The field holds the task that just finished, because a new fetch is started only
			// when the previous one is no longer running.
			List<MedicineRemind> list = mGetMedicineRemindTask
					.getMedicineRemindList();
			mBpList.clear();
			mBpList.addAll(list);
			GlobalValueManager.getInstance(mContext).setMesRemindList(mContext);
			bpAdapter.notifyDataSetChanged();
		} else if (task instanceof CommonTwoTask) {
			// 删除
			AlarmManagerUtil.enBpRemindAlarm(mContext, delRemind,
					false);
			// A match by identity or by equal remind_id still finds the entry if a fetch replaced
			// the objects in between; only the first match is removed.
			for (int i = 0; i < mBpList.size(); i++) {
				MedicineRemind mr = mBpList.get(i);
				if (mr == delRemind || (delRemind.remind_id != null
						&& delRemind.remind_id.equals(mr.remind_id))) {
					mBpList.remove(i);
					break;
				}
			}
			bpAdapter.notifyDataSetChanged();
			GlobalValueManager.getInstance(mContext).setMesRemindList(mContext);
			GlobalValueManager.getInstance(mContext).setMesRemindList(mContext);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// On failure the list is left unchanged; only the message depends on the task type and the
		// exception.
		if (task instanceof GetRemindTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
