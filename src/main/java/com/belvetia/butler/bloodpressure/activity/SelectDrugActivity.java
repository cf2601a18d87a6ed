/*
 * Lets the user pick medicines from a name list and returns the picks as one comma-joined string.
 * The full list starts from the copy kept in GlobalValueManager and is refreshed by
 * GetDrugNameListTask. The task's result is sorted by first letter so the list adapter can show
 * one letter header per group. Tapping a row adds it to the selected list, which a second adapter
 * shows with delete buttons; its height is pinned once it grows past a quarter of the screen. Both
 * the confirm button and the back key call submit, which sets RESULT_OK with the string and
 * finishes.
 */
package com.belvetia.butler.bloodpressure.activity;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.MedicineName;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetDrugNameListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择药品界面
 *
 */
public class SelectDrugActivity extends BaseActivity implements
		SessionTask.Callback, AdapterView.OnItemClickListener {

	/**
	 * Shared by reference with adapterDrugs, so onSuccess refills it in place rather than
	 * reassigning it.
	 */
	private List<MedicineName> mMedicineList; // 药品数据源
	/**
	 * Also the list behind adapterSelectDrugs; the delete buttons remove entries from this same
	 * list.
	 */
	private List<MedicineName> mSelectList; // 药品选择记录源

	private ListView lvDrugs, lvSelectedDrugs; // 所有药品listView 和已选药品listview
	private ImageButton sureIb;

	private DrugsAdapter adapterDrugs;
	private DrugsSelectAdapter adapterSelectDrugs;

	private GetDrugNameListTask mGetDrugNameListTask = null;

	/**
	 * Holds the selection count when the selected list's height was first pinned; 0 means it has
	 * not been pinned yet. It is never reset to 0, so later pinning keeps the first count.
	 */
	private int wrapContentNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_drug);
		
		sureIb = (ImageButton) findViewById(R.id.select_drug_sure_ib);
		sureIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit(mSelectList);
			}
		});

		mMedicineList = GlobalValueManager.getInstance(this).getDrugNameList();
		mSelectList = new ArrayList<MedicineName>();

		getMedicineName();

		adapterDrugs = new DrugsAdapter(this, mMedicineList);
		adapterSelectDrugs = new DrugsSelectAdapter(this, mSelectList);

		lvDrugs = (ListView) findViewById(R.id.lv_drug_list);
		lvSelectedDrugs = (ListView) findViewById(R.id.lv_selected_drug_list);

		lvDrugs.setAdapter(adapterDrugs);
		lvDrugs.setOnItemClickListener(this);

		lvSelectedDrugs.setAdapter(adapterSelectDrugs);
	}

	/**
	 * 获取药物名信息
	 */
	public void getMedicineName() {

		// The progress dialog is shown only when no cached list exists, so a cached list stays
		// usable while it refreshes.
		boolean isShow = true;
		if (mMedicineList.size() > 0) {
			isShow = false;
		}
		// Starts a new load only if no earlier one is still running.
		if (mGetDrugNameListTask == null
				|| mGetDrugNameListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetDrugNameListTask = new GetDrugNameListTask(this);
			mGetDrugNameListTask.setCallback(this);
			mGetDrugNameListTask.setShowProgressDialog(isShow);
			mGetDrugNameListTask.execute();
		}
	}

	/**
	 * 选择确定后，将所选药品列表作为结果返回
	 * @param medicineNames 所选药品名称列表
	 */
	public void submit(List<MedicineName> medicineNames) {
		// Each name is followed by a comma, so A and B give "A,B," and an empty selection gives an
		// empty string.
		String drugs = "";
		for (MedicineName name : medicineNames) {
			drugs += (name.getName() + ",");
		}
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putString("display", drugs);
		it.putExtras(b);
		setResult(RESULT_OK, it);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Pressing back also submits the current selection, so leaving by back still returns
		// RESULT_OK; the event is then passed on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			submit(mSelectList);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * AdapterView.OnItemClickListener接口方法 药品选择时的响应事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Duplicates are detected by getId, so tapping a drug that is already selected only shows
		// a toast.
		MedicineName medicineName = mMedicineList.get(position);
		for (MedicineName mName : mSelectList) {
			if (medicineName.getId() == mName.getId()) {
				Toast.makeText(this, "您已经选择了该药品~~", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		mSelectList.add(medicineName);
		adapterSelectDrugs.notifyDataSetChanged();

		int selectheight = lvSelectedDrugs.getHeight();
		int screenHright = DisplayUtil.getScreenHeight(getApplicationContext());
		System.out.println(selectheight + " " + screenHright);
		// For example, on a 1920-pixel screen the limit is 480. Once the list is taller than that,
		// its height is fixed at the measured value, so further rows scroll inside it instead of
		// pushing the layout.
		if (selectheight > (screenHright / 4)) {
			if (wrapContentNum == 0) {
				// Records the count only the first time; the delete handler compares against it.
				wrapContentNum = mSelectList.size();
			}
			lvSelectedDrugs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					selectheight));
		}
		// Scrolls so the newly added last row is visible.
		lvSelectedDrugs.setSelection(mSelectList.size() - 1);

	}

	public void onSuccess(SessionTask task) {
		if (task instanceof GetDrugNameListTask) {
			System.out.println(mGetDrugNameListTask + "lll");
			List<MedicineName> list = mGetDrugNameListTask.getDrugList();
			// Sorting by first letter is what lets DrugsAdapter hide repeated letter headers.
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return ((MedicineName) lhs).getFirst_letter().compareTo(
							((MedicineName) rhs).getFirst_letter());
				}
			});
			// Clearing and refilling keeps the same list object that the adapter holds.
			mMedicineList.clear();
			for (MedicineName mn : list) {
				mMedicineList.add(mn);
			}
			adapterDrugs.notifyDataSetChanged();

			/**
			 * 设置全局变量 保存药品列表
			 */
			GlobalValueManager.getInstance(this).setDrugNameList(this);
		}
	}

	/**
	 * A failed load leaves whatever list is already shown.
	 */
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetDrugNameListTask) {
		}
	}

	/**
	 * 所有药品名称ListView的Adapter
	 */
	private class DrugsAdapter extends BaseAdapter {

		private Context mContext;
		private List<MedicineName> mList; // 所有药品列表数据源

		public DrugsAdapter(Context context, List<MedicineName> list) {
			this.mContext = context;
			this.mList = list;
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
			// Every row reports id 0; onItemClick relies on position, not on this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_remind_select_drug, null);
			MedicineName medicineName = mList.get(position);

			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(medicineName.getName());

			TextView tvAlpha = (TextView) view.findViewById(R.id.tv_alpha);
			tvAlpha.setText(medicineName.getFirst_letter());

			// A letter header shows only on the first row of each letter. For example, with
			// Aspirin, Atenolol and Bisoprolol the headers appear on rows 0 and 2.
			if (position > 0) {
				MedicineName mlast = mList.get(position - 1);
				if (medicineName.getFirst_letter().equals(
						mlast.getFirst_letter())) {
					tvAlpha.setVisibility(View.GONE);
				}
			}
			return view;
		}

	}
	
	/**
	 * 已选药品ListView的Adapter
	 *
	 */
	private class DrugsSelectAdapter extends BaseAdapter {

		private Context mContext;
		private List<MedicineName> mList; //已选中的药品列表数据源

		public DrugsSelectAdapter(Context context, List<MedicineName> list) {
			this.mContext = context;
			this.mList = list;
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
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_drug_already_select, null);
			final MedicineName medicineName = mList.get(position);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(medicineName.getName());

			ImageButton btnDrug = (ImageButton) view
					.findViewById(R.id.btn_drug_delete);

			btnDrug.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes by the captured object, not by position, so it drops the first equal
					// entry even if rows have shifted.
					mSelectList.remove(medicineName);
					adapterSelectDrugs.notifyDataSetChanged();
					// Once the count drops below the count recorded when the height was pinned,
					// the list goes back to wrap_content height.
					if (wrapContentNum > mSelectList.size()) {
						lvSelectedDrugs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			});

			return view;
		}

	}
	

}
