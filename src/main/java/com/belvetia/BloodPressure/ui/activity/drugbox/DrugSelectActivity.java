/*
 * Lets the user pick one or more drugs from a name list and returns them to the caller as one
 * comma-separated string. The list starts from the globally cached drug names and is refreshed by
 * GetDrugNameListTask, whose result is sorted by first letter and copied into the same list object
 * the adapter shows. Tapping a row adds that drug to a second, selected list unless its id is
 * already there, and each selected row has a delete button. The menu button or the back key sends
 * the selection back with RESULT_OK, while the on-screen back button closes without a result.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetDrugNameListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MedicineName;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 药品选择activity,其中adapterDrugs,mMedicineList为所有药品的adapter与对应list；adapterSelectDrugs,mSelectList
 * 为已选择药品的adapter对应list
 */
public class DrugSelectActivity extends BaseActivity implements SessionTask.Callback {
	private ListView lvDrugs;
	private ListView lvSelectedDrugs;
	private ImageButton ibMenu;
	private ImageButton ibBack;
	private List<MedicineName> mMedicineList;
	private DrugsAdapter adapterDrugs;
	private List<MedicineName> mSelectList;
	private DrugsSelectAdapter adapterSelectDrugs;
	private GetDrugNameListTask mGetDrugNameListTask = null;
	/**
	 * Selection size at the moment the selected list's height was first capped; 0 means the cap
	 * has not been applied yet.
	 */
	private int wrapContentNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mMedicineList = GlobalValueManager.getInstance(this).getDrugNameList();
		mSelectList = new ArrayList<MedicineName>();
		super.onCreate(savedInstanceState);
		// The refresh runs even when cached names exist, so the list may change after it is first
		// shown.
		getMedicineName();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected int getLayout() {
		return R.layout.activity_drug_select;
	}

	protected void initViews() {
		super.initViews();
		ibMenu = (ImageButton) findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		adapterDrugs = new DrugsAdapter(this, mMedicineList);
		adapterSelectDrugs = new DrugsSelectAdapter(this, mSelectList);
		lvDrugs = (ListView) findViewById(R.id.lv_drug_list);
		lvSelectedDrugs = (ListView) findViewById(R.id.lv_selected_drug_list);
		lvDrugs.setAdapter(adapterDrugs);
		lvDrugs.setOnItemClickListener(this);
		lvSelectedDrugs.setAdapter(adapterSelectDrugs);
	}

	/**
	 * 调用task获取药品列表
	 */
	public void getMedicineName() {
		boolean show = true;
		// The progress dialog is shown only when there is no cached list to display in the
		// meantime.
		if (mMedicineList.size() > 0) {
			show = false;
		}
		// A new task is made for each call and skipped while one is still running.
		if (mGetDrugNameListTask == null
				|| mGetDrugNameListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetDrugNameListTask = new GetDrugNameListTask(this);
			mGetDrugNameListTask.setCallback(this);
			mGetDrugNameListTask.setShowProgressDialog(show);
			mGetDrugNameListTask.execute();
		}
	}

	/**
	 * 向activity传送消息
	 */
	public void submit(List<MedicineName> mList) {

		// Names are joined with a comma after each one, e.g. "A,B,". An empty selection gives "",
		// which DrugRemainDetailActivity ignores.
		String s = "";
		for (MedicineName mn : mList) {
			s += mn.getName() + ",";
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("display", s);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v == ibMenu) {
			submit(mSelectList);
		} else if (v == ibBack) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key submits the current selection on key down, so leaving this way returns
		// RESULT_OK; super still handles the event afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				submit(mSelectList);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		MedicineName medicineName = mMedicineList.get(position);
		// Duplicates are detected by drug id, not by object identity.
		for (MedicineName mName : mSelectList) {
			if (medicineName.getId() == mName.getId()) {
				Toast.makeText(this, "您已经选择了该药品~~", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		mSelectList.add(medicineName);
		adapterSelectDrugs.notifyDataSetChanged();
		// The height is read before the new row is laid out, so it reflects the previous item
		// count. Once it exceeds a quarter of the screen (over 480 px on a 1920 px screen), the
		// list is fixed at that height, so further items scroll instead of growing it.
		int selectheight = lvSelectedDrugs.getHeight();
		int screenHright = DisplayUtil.getScreenHeight(this);
		System.out.println(selectheight + " " + screenHright);
		if (selectheight > screenHright / 4) {
			if (wrapContentNum == 0) {
				wrapContentNum = mSelectList.size();
			}
			lvSelectedDrugs.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, selectheight));
		}
		// Scrolls to the newest selection.
		lvSelectedDrugs.setSelection(mSelectList.size() - 1);
	}

	private class DrugsAdapter extends BaseAdapter {

		private Context mContext;
		private List<MedicineName> mList;

		public DrugsAdapter(Context context, List<MedicineName> mList) {
			mContext = context;
			this.mList = mList;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_remind_select_drug, null);

			final MedicineName medicineName = mList.get(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(medicineName.getName());
			TextView tvAlpha = (TextView) convertView
					.findViewById(R.id.tv_alpha);
			tvAlpha.setText(medicineName.getFirst_letter());
			// The letter heading is hidden when it matches the previous row; this groups correctly
			// only because onSuccess sorts by first letter.
			if (position > 0) {
				MedicineName mlast = mList.get(position - 1);
				if (medicineName.getFirst_letter().equals(
						mlast.getFirst_letter())) {
					tvAlpha.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	private class DrugsSelectAdapter extends BaseAdapter {
		private Context mContext;
		private List<MedicineName> mList;

		public DrugsSelectAdapter(Context context, List<MedicineName> mList) {
			mContext = context;
			this.mList = mList;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_drug_already_select, null);
			final MedicineName medicineName = mList.get(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(medicineName.getName());
			Button btnDelete = (Button) convertView
					.findViewById(R.id.btn_drug_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing items until fewer remain than wrapContentNum lets the list size
					// itself to its content again.
					mSelectList.remove(medicineName);
					adapterSelectDrugs.notifyDataSetChanged();
					if (wrapContentNum > mSelectList.size()) {
						lvSelectedDrugs.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetDrugNameListTask) {

			System.out.println(mGetDrugNameListTask + "lll");
			List<MedicineName> list = mGetDrugNameListTask.getDrugList();
			// Sorted by the first_letter string; Collections.sort is stable, so drugs sharing a
			// letter keep the server's order.
			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return ((MedicineName) lhs).getFirst_letter().compareTo(
							((MedicineName) rhs).getFirst_letter());
				}

			});

			// Refilled in place rather than replaced, because adapterDrugs holds this same list
			// object.
			mMedicineList.clear();
			for (MedicineName m : list) {
				mMedicineList.add(m);
			}
			adapterDrugs.notifyDataSetChanged();
			// Saves the refreshed list to the global manager.
			GlobalValueManager.getInstance(this).setDrugNameList(this);
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// On failure, the list that is already shown stays unchanged.
		if (task instanceof GetDrugNameListTask)
			System.out.println("fffaail");
	}
}
