/*
 * Shows the user's medicine reminders in a pull-to-refresh list backed by a list held in
 * GlobalValueManager. initViews binds the views to the cached list. onCreate starts a server
 * fetch, and onResume starts another when the list is still empty. GetMedicineRemindTask results
 * come back through onSuccess or onFail, which refill the list in place, stop the refresh
 * indicator and store the list and update time back in the manager. Taps and add buttons open
 * DrugRemainDetailActivity for a result, a long press deletes after confirmation, and each row's
 * toggle flips and saves its reminder flag.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.DelMedicineRemindTask;
import com.belvetia.BloodPressure.task.EditMedicineRemindTask;
import com.belvetia.BloodPressure.task.GetMedicineRemindTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrugRemainActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, SessionTask.Callback,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Passed to startActivityForResult, and onActivityResult also compares the returned resultCode
	 * against it to pick the branch that refetches from the server.
	 */
	private static final int REQUEST_CODE_SET_REMAIN = 10001;

	private ImageButton ibMenu, ibAdd;
	private Button btnAddClock;
	private PullToRefreshListView lvDrugs;
	private LinearLayout llAddRemain;
	/**
	 * The adapter holds this same list object, so changes made in place show up after
	 * notifyDataSetChanged.
	 */
	private List<MedicineRemind> mList;
	private DrugsAdapter adapterDrugs;
	/**
	 * Task references are kept so a later call can check whether the previous task is still
	 * running.
	 */
	private DelMedicineRemindTask mDelMedicineRemindTask;
	private EditMedicineRemindTask mEditMedicineRemindTask;
	private GetMedicineRemindTask mGetMedicineRemindTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMedicineRemind();
	}

	@Override
	public void onResume() {
		if (mList.isEmpty()) {
			lvDrugs.setRefreshing();
			onRefresh(lvDrugs);
		}
		super.onResume();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_drug_remain;
	}

	/**
	 * Starts a fetch only when no earlier fetch is running, so onCreate and a pull-to-refresh
	 * cannot overlap. A new task is built each time because an AsyncTask can execute only once.
	 * The dialog is off because the list's refresh header shows progress.
	 */
	private void getMedicineRemind() {
		if (mGetMedicineRemindTask == null
				|| mGetMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMedicineRemindTask = new GetMedicineRemindTask(
					DrugRemainActivity.this);
			mGetMedicineRemindTask.setCallback(DrugRemainActivity.this);
			mGetMedicineRemindTask.setShowProgressDialog(false);
			mGetMedicineRemindTask.execute();
		}
	}

	/**
	 * Unlike fetch and edit, this has no running check: every call starts a new task and replaces
	 * the stored reference.
	 */
	private void delMedicineRemind(MedicineRemind mr) {
		mDelMedicineRemindTask = new DelMedicineRemindTask(
				DrugRemainActivity.this, mr.getId());
		mDelMedicineRemindTask.setCallback(DrugRemainActivity.this);
		mDelMedicineRemindTask.setShowProgressDialog(false);
		mDelMedicineRemindTask.execute();
	}

	/**
	 * Uses the same running guard as getMedicineRemind, so an edit requested while another is in
	 * flight is skipped.
	 */
	private void editMedicineRemind(MedicineRemind mr) {
		if (mEditMedicineRemindTask == null
				|| mEditMedicineRemindTask.getStatus() != AsyncTask.Status.RUNNING) {
			mEditMedicineRemindTask = new EditMedicineRemindTask(
					DrugRemainActivity.this, mr);
			mEditMedicineRemindTask.setCallback(DrugRemainActivity.this);
			mEditMedicineRemindTask.setShowProgressDialog(false);
			mEditMedicineRemindTask.execute();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Taken from the manager before the adapter is built, so the adapter and this activity
		// share one list object.
		mList = GlobalValueManager.getInstance(this).getDrugRemain();
		ibMenu = (ImageButton) findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		ibAdd = (ImageButton) findViewById(R.id.ib_add);
		ibAdd.setOnClickListener(this);
		btnAddClock = (Button) findViewById(R.id.btn_add_clock);
		btnAddClock.setOnClickListener(this);
		llAddRemain = (LinearLayout) findViewById(R.id.ll_drug_no_remain);
		llAddRemain.setOnClickListener(this);
		adapterDrugs = new DrugsAdapter(this, mList);
		lvDrugs = (PullToRefreshListView) findViewById(R.id.lv_drug_list);
		lvDrugs.setAdapter(adapterDrugs);
		// Restores the label text that onSuccess stores under this key.
		lvDrugs.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
				.getLastUpdate(this, "key_drugremind_last_update"));
		lvDrugs.setOnRefreshListener(this);
		lvDrugs.getRefreshableView().setOnItemClickListener(this);
		lvDrugs.getRefreshableView().setOnItemLongClickListener(this);
		// The empty-state panel is visible only when there are no reminders.
		if(mList.size() > 0){
			llAddRemain.setVisibility(View.GONE);
		}
		else{
			llAddRemain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each of the three add controls opens the detail screen with a blank reminder and
		// position -1, which marks a new entry rather than an edit.
		if (v == ibMenu) {
			finish();
		} else if (v == llAddRemain) {
			gotoRemainDetail(new MedicineRemind(), -1);
		} else if (v == ibAdd) {
			gotoRemainDetail(new MedicineRemind(), -1);
		} else if (v == btnAddClock) {
			gotoRemainDetail(new MedicineRemind(), -1);
		}
	}

	public void gotoRemainDetail(MedicineRemind medicineRemind, int position) {
		// When the profile type equals 4, the detail screen is not opened and a login dialog is
		// shown instead.
		if (ProfileManager.getInstance().getType(DrugRemainActivity.this) == 4) {
			userLoginDialog();
		} else {
			Intent intent = new Intent(DrugRemainActivity.this,
					DrugRemainDetailActivity.class);
			intent.putExtra("remain", medicineRemind);
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE_SET_REMAIN);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (parent == lvDrugs.getRefreshableView()) {
			// The ListView counts header views in position, so they are subtracted to index mList.
			// For example, with one header, position 1 maps to index 0.
			int i = position - lvDrugs.getRefreshableView()
					.getHeaderViewsCount();
			gotoRemainDetail(mList.get(i), i);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent == lvDrugs.getRefreshableView()) {
			int i = position - lvDrugs.getRefreshableView()
					.getHeaderViewsCount();
			// Declared final so that the dialog listener can capture it.
			final MedicineRemind remind = mList.get(i);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The entry is removed locally and the list is saved before the delete task
					// finishes, so the list updates without waiting for the server's reply.
					mList.remove(remind);
					delMedicineRemind(remind);
					GlobalValueManager.getInstance(DrugRemainActivity.this)
							.setDrugRemainList(DrugRemainActivity.this);
					adapterDrugs.notifyDataSetChanged();
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_hint));
			builder.setMessage("是否删除此项");
			builder.setPositiveButton(getString(R.string.dialog_yes), listener);
			builder.setNegativeButton(getString(R.string.dialog_no), null);
			builder.show();
		}
		// Returning true consumes the long press, so a click is not also delivered for the same
		// touch.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches reload the list from the manager and update the empty-state panel. Only
		// the first branch also fetches from the server.
		if(resultCode == REQUEST_CODE_SET_REMAIN) {
			mList = GlobalValueManager.getInstance(this).getDrugRemain();
			if(mList.size() > 0){
				llAddRemain.setVisibility(View.GONE);
			}
			else{
				llAddRemain.setVisibility(View.VISIBLE);
			}
			adapterDrugs.notifyDataSetChanged();
			getMedicineRemind();
		}else if(resultCode == RESULT_OK){
			mList = GlobalValueManager.getInstance(this).getDrugRemain();
			if(mList.size() > 0){
				llAddRemain.setVisibility(View.GONE);
			}
			else{
				llAddRemain.setVisibility(View.VISIBLE);
			}
			adapterDrugs.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetMedicineRemindTask) {
			// Ends the pull-to-refresh animation whether or not the fetch returned any items.
			lvDrugs.onRefreshComplete();
			// Reads from the field, which holds the task that just finished, because
			// getMedicineRemind starts a new task only after the previous one stops running.
			List<MedicineRemind> list = mGetMedicineRemindTask
					.getMedicineRemindList();
			// Clears and refills the list rather than reassigning it, so the adapter's reference
			// stays valid.
			mList.clear();
			mList.addAll(list);
			adapterDrugs.notifyDataSetChanged();
			if(mList.size() > 0){
				llAddRemain.setVisibility(View.GONE);
			}
			else{
				llAddRemain.setVisibility(View.VISIBLE);
			}
			// A single timestamp string serves both the visible label and the stored value that
			// initViews reads on the next launch.
			String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
					.format(new Date());
			lvDrugs.setLastUpdatedLabel("上次更新时间：" + time);
			GlobalValueManager.getInstance(this).setLastUpdate(this,
					"key_drugremind_last_update", time);
			GlobalValueManager.getInstance(this).setDrugRemainList(this);
		} else if (task instanceof DelMedicineRemindTask) {

		} else if (task instanceof EditMedicineRemindTask) {

		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// On failure only the refresh indicator stops. The list and the update time are left
		// unchanged.
		if (task instanceof GetMedicineRemindTask) {
			lvDrugs.onRefreshComplete();
		} else if (task instanceof DelMedicineRemindTask) {

		} else if (task instanceof EditMedicineRemindTask) {

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getMedicineRemind();
	}

	/**
	 * Reads count, items and row contents straight from the list reference it was given, so it
	 * reflects every in-place change to that list.
	 */
	private class DrugsAdapter extends BaseAdapter {
		private Context mContext;
		private List<MedicineRemind> mList;

		public DrugsAdapter(Context context, List<MedicineRemind> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The click handlers here locate items by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates a new row only when
			// convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_drug_remain, null);
			}
			final MedicineRemind medicineRemind = mList.get(position);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.tv_drug_remain_user_name);
			tvName.setText(medicineRemind.getName());

			TextView tvContent = (TextView) convertView
					.findViewById(R.id.tv_drug_remain_content);
			tvContent.setText(medicineRemind.getContent());

			TextView tvTime = (TextView) convertView
					.findViewById(R.id.tv_drug_remain_time);
			tvTime.setText(medicineRemind.getTime_remind());
			
			ToggleButton tbRemainSwitch = (ToggleButton)convertView.findViewById(R.id.tb_drug_remain_switch);
			// Detach the recycled view's listener so it does not alter the previous item
			tbRemainSwitch.setOnCheckedChangeListener(null);
			tbRemainSwitch.setChecked(medicineRemind.isIsRemind());
			// Writes the new state to the reminder captured for this row, then saves the whole
			// list through the manager. No server task is started here.
			tbRemainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						medicineRemind.setIsRemind(true);
					}
					else{
						medicineRemind.setIsRemind(false);
					}
					GlobalValueManager.getInstance(DrugRemainActivity.this).setDrugRemainList(DrugRemainActivity.this);
				}
			});
			
			return convertView;
		}
	}

}
