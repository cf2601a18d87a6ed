/*
 * Lets the user pick a date range and returns the medicine records that overlap it. onCreate
 * starts getdrughistory. When that succeeds, onSuccess converts the server records into beans in
 * allList and opens the date dialog. A range the dialog confirms passes checkDate and then search,
 * which refills mList, the list the adapter displays. The "flag" extra decides how the result goes
 * back: in MODE_HISTORY the confirm button returns the range and the filtered list, and in the
 * other two modes tapping a child row returns that one record.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.adapter.DrugManagerELvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.OperateMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 该Activity用于 搜索历史用药记录，用药保存时查看历史用药记录，用药提醒查看历史用药记录
 */
public class DrugHistorySearchActivity extends BaseActivity implements
		SessionTask.Callback {
	private OperateMedicineRecordTask mOperateMedicineRecordTask;
	private ExpandableListView searchLv;
	private DrugManagerELvAdapter dhAdapter;
	private List<MedicineRecord> allList = new ArrayList<MedicineRecord>();
	/**
	 * Empty strings mean no date has been chosen yet. The dialog opens with these values, and
	 * getTime replaces them only after checkDate accepts the new pair.
	 */
	private String date_from = "";
	private String date_to = "";
	private SimpleDateFormat formatter;
	private ImageButton mydrug_sure_ib;
	private String flag;
	private TextView tv_time_span;
	private RelativeLayout rl_time_span;
	/**
	 * This object is handed to the adapter, so search clears and refills it rather than replacing
	 * it; a new list assigned here would not be what the adapter shows.
	 */
	private ArrayList<MedicineRecord> mList = new ArrayList<MedicineRecord>();
	public static final String MODE_HISTORY = "mode_history";
	public static final String MODE_SEARCH = "mode_search";
	public static final String MODE_REMINDSEARCH = "mode_remindsearch";

	// 打开该界面的三种方式，用药记录查看历史用药，用药提醒查看历史用药，从网络服务器获取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drughistory_search);

		formatter = new SimpleDateFormat("yyyy-MM-dd");

		mydrug_sure_ib = (ImageButton) findViewById(R.id.mydrug_sure_ib);

		searchLv = (ExpandableListView) findViewById(R.id.search_drughistory_lv);
		dhAdapter = new DrugManagerELvAdapter(this, mList);
		searchLv.setAdapter(dhAdapter);

		// mode_history模式点击按钮返回结果，其余模式点击列表项选择用药记录
		flag = getIntent().getExtras().getString("flag");
		if (flag.equals(MODE_HISTORY)) {
			mydrug_sure_ib.setVisibility(View.VISIBLE);
			searchLv.setOnChildClickListener(null);
		} else if (flag.equals(MODE_SEARCH)) {
			mydrug_sure_ib.setVisibility(View.GONE);
			searchLv.setOnChildClickListener(listener);
		} else if (flag.equals(MODE_REMINDSEARCH)) {
			mydrug_sure_ib.setVisibility(View.GONE);
			searchLv.setOnChildClickListener(listener);
		}

		mydrug_sure_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (checkDate(date_from, date_to)) {
					selectDrugHistory();
				} else {
					Toast.makeText(getApplicationContext(), "开始日期或结束日期未填写",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_time_span = (TextView) findViewById(R.id.tv_time_span);

		rl_time_span = (RelativeLayout) findViewById(R.id.rl_time_span);
		rl_time_span.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showDialog();
			}
		});
		getdrughistory();
		allList = GlobalValueManager.getInstance(this).getmMyDrugList();

	}

	private void selectDrugHistory() {
		Intent intent = new Intent();
		intent.putExtra("btime", date_from);
		intent.putExtra("etime", date_to);

		intent.putExtra("data", mList);
		setResult(RESULT_OK, intent);
		finish();
	}

	
	private void showDialog() {
		final BpDataDateDialog dialog = new BpDataDateDialog(
				DrugHistorySearchActivity.this, date_from, date_to);
		dialog.setOnClickDateDialogListener(new BpDataDateDialog.OnClickDateDialogListener() {

			@Override
			public void getTime(String fromTime, String toTime) {
				// Only a range that checkDate accepts closes the dialog and starts filtering;
				// otherwise the dialog stays open behind the toast.
				if (checkDate(fromTime, toTime)) {
					dialog.dismiss();
					date_from = fromTime;
					date_to = toTime;
					search(date_from, date_to);
					tv_time_span.setText("从" + date_from + "到" + date_to);
				}

			}
		});
		dialog.setOnCancelClickListener(new BpDataDateDialog.OnCancelClickListener() {

			@Override
			public void onCancel(View view) {
				dialog.dismiss();
				// Cancelling before any search has matched records leaves nothing to return, so
				// the screen closes; if results are already listed, the user stays on them.
				if (mList.size() == 0) {
					finish();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Returns true only when both strings are non-null, both parse as yyyy-MM-dd and the start is
	 * strictly earlier than the end, so equal dates fail. Every false path shows a toast except a
	 * parse error, which is only printed.
	 */
	private boolean checkDate(String date_from2, String date_to2) {
		if (date_from2 != null && date_to2 != null) {
			if ("".equals(date_from2) && "".equals(date_to2)) {
				Toast.makeText(DrugHistorySearchActivity.this, "开始日期与结束日期至少要选取一个才能查询", Toast.LENGTH_SHORT).show();
			} else {
				try {
					long from = formatter.parse(date_from2).getTime();
					long to = formatter.parse(date_to2).getTime();
					if (from >= to) {
						Toast.makeText(DrugHistorySearchActivity.this, "结束日期应该大于开始日期", Toast.LENGTH_SHORT).show();
					} else {
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(DrugHistorySearchActivity.this, "请填写时间范围", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {

		public boolean onChildClick(ExpandableListView arg0, View arg1,
				int arg2, int arg3, long arg4) {
			// arg2 and arg3 are the group and child positions; the adapter's child object is
			// returned whole under "medicinerecord".
			MedicineRecord ct = (MedicineRecord) arg0.getExpandableListAdapter().getChild(arg2, arg3);
			Intent intent = new Intent();
			intent.putExtra("medicinerecord", ct);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
	};

	/**
	 * 按beigin_time来获取查询历史记录的查找范围 。
	 * 
	 * @param begin
	 *            用药开始时间
	 * @param end
	 *            用药结束时间
	 */
	private void search(String begin, String end) {
		mList.clear();
		try {
			// Bounds are in seconds (milliseconds divided by 1000), the unit the record times are
			// compared in. An empty start means no lower bound (0), and an empty end uses the
			// fixed upper bound below.
			long begintime = 0;
			if ("".equals(begin)) {
				begintime = 0;
			} else {
				begintime = (formatter.parse(begin).getTime()) / 1000;
			}
			long endtime = 0;
			if ("".equals(end)) {
				endtime = 4070880000L;
			} else {
				endtime = (formatter.parse(end).getTime()) / 1000;
			}

			// Keeps records whose span overlaps the range. With bounds 150..300, a record from 100
			// to 200 passes (100 < 300 and 200 > 150), while one that ends exactly at 150 does
			// not.
			for (int i = 0; i < allList.size(); i++) {
				if ((Long.parseLong(allList.get(i).getBegin_time()) < endtime)
						&& (Long.parseLong(allList.get(i).getEnd_time()) > begintime)) {
					mList.add(allList.get(i));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		dhAdapter.notifyDataSetChanged();
	}

	public void finish(View view) {
		finish();
	}

	public void getdrughistory() {
		// Skips the request while an earlier one is still running, so repeated calls never start
		// parallel fetches.
		if (mOperateMedicineRecordTask == null
				|| mOperateMedicineRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
			com.belvetia.bloodpressure.rpc.MedicineRecord m = new com.belvetia.bloodpressure.rpc.MedicineRecord();
			m.tflag = 0;// 获得所有用药记录
			mOperateMedicineRecordTask = new OperateMedicineRecordTask(this);
			mOperateMedicineRecordTask.setCallback(this);
			mOperateMedicineRecordTask.setShowProgressDialog(true);
			mOperateMedicineRecordTask.setProgressDialogCancle(false);
			mOperateMedicineRecordTask.setM(m);
			mOperateMedicineRecordTask
					.setType(4);
			mOperateMedicineRecordTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OperateMedicineRecordTask) {
			List<com.belvetia.bloodpressure.rpc.MedicineRecord> list = mOperateMedicineRecordTask
					.getmMedicineRecordList();
			// allList is cleared first, so each successful fetch replaces the records instead of
			// appending to them. The numeric id and times become strings through + "", and search
			// later reads the times back with Long.parseLong.
			allList.clear();
			for (com.belvetia.bloodpressure.rpc.MedicineRecord r : list) {
				MedicineRecord mr = new MedicineRecord();
				mr.setId(r.getId() + "");
				mr.setName(r.getName());
				mr.setBegin_time(r.getBegin_time() + "");
				mr.setEnd_time(r.getEnd_time() + "");
				mr.setPinlv(r.getPinlv());
				mr.setJiliang(r.getJiliang());
				mr.setRemark(r.getRemark());
				allList.add(mr);
			}
			GlobalValueManager.getInstance(this).setmMyDrugList(this);
			showDialog();
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException messages are shown for any task; the session and login checks
		// below apply only to the record task.
		if (e instanceof TException) {
			Toast.makeText(DrugHistorySearchActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {

			Toast.makeText(DrugHistorySearchActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();

		} else if (task instanceof OperateMedicineRecordTask) {
			if (e instanceof SessionExpiredException) {
				// 会话过期

				Toast.makeText(DrugHistorySearchActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// 用户没有登陆
				userLoginDialog();
			} else {
				Toast.makeText(DrugHistorySearchActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
