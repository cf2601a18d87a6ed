/*
 * Shows one user's blood-pressure readings for a chosen date range in a pinned-header list, either
 * one row per reading or one averaged row per day. Each resume first fills the list from the local
 * database through DataBaseManager, then runs GetBloodPressDataTask with the local minimum and
 * maximum record ids. When the task succeeds it stores the fetched rows and requeries. The range
 * fields and timeOrDayFlag are shared by onResume, the date dialogs, the mode dialog and the
 * server callback, and each of them rebuilds allList from them. Other buttons open the chart,
 * vertical-list or export screens.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BpDataLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.dialog.SelectDateDialog;
import com.belvetia.butler.bloodpressure.dialog.SelectDayOrTimeDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetBloodPressDataTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.PinnedHeaderListView;
import com.belvetia.butler.bloodpressure.view.SelectDatePopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BpHorizontalListActivity extends BaseActivity implements View.OnClickListener, SelectDateDialog.SelectDateOnClickListener, PinnedHeaderListView.IXListViewListener, SessionTask.Callback {
	
	private PinnedHeaderListView seeBpLv;
	private BpDataLvAdapter bpDataLvAdapter = null;
	private TextView type_tv,start_time_tv, end_time_tv;
	private ImageButton backIb, bp_vertical_show_ib, bp_chart_ib, export_data_ib;
	private RelativeLayout day_or_time_layout;
	private LinearLayout all_layout;
	
	/**
	 * Read from GlobalValueManager under "key_user_id" in onCreate; it is parsed with
	 * Integer.parseInt at every query, and onResume opens the login dialog instead of loading when
	 * it is null or empty.
	 */
	private String allId; //用户登录成 功后的id

	private List<BloodPressInfo> allList;
	private HashMap<String, String> bpMap = new HashMap<String, String>();
	private GetBloodPressDataTask getBloodPressDataTask; //根据用户获取血压数据异步类
	
	/**
	 * startTimeStr and endTimeStr carry a time suffix and feed every database query, while
	 * startTime and endTime below hold only the date part shown in the two text views and passed
	 * to the export popup.
	 */
	private String startTimeStr = "0";
	private String endTimeStr = "0";
	private String startTime, endTime;
	
	private int year;
	private int month;
	private int day;
	/**
	 * Chooses both the query shape (getDay or the raw list) and the adapter's row type, and it
	 * gates the item click.
	 */
	private int timeOrDayFlag = 0; //次：时间0；天：1
	/**
	 * Filled in onResume from getMinAndMaxId; index 0 is sent as min_id and index 1 as max_id.
	 */
	private int[] minMaxs;
	private Calendar calendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_horizontal_list);
	
		DisplayUtil.initSystemBar(this);
		
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		type_tv = (TextView)findViewById(R.id.type_tv);
		backIb = (ImageButton)findViewById(R.id.back_ib);
		backIb.setOnClickListener(this);
		
		bp_vertical_show_ib = (ImageButton)findViewById(R.id.bp_vertical_show_ib);
		bp_vertical_show_ib.setOnClickListener(this);
		
		bp_chart_ib = (ImageButton)findViewById(R.id.bp_chart_ib);
		bp_chart_ib.setOnClickListener(this);
		
		start_time_tv = (TextView)findViewById(R.id.start_time_tv);
		start_time_tv.setOnClickListener(this);
		
		end_time_tv = (TextView)findViewById(R.id.end_time_tv);
		end_time_tv.setOnClickListener(this);
		
		export_data_ib = (ImageButton)findViewById(R.id.export_data_ib);
		export_data_ib.setOnClickListener(this);
		
		day_or_time_layout = (RelativeLayout)findViewById(R.id.day_or_time_layout);
		day_or_time_layout.setOnClickListener(this);
		
		all_layout = (LinearLayout)findViewById(R.id.all_layout);
		
		// Zero-pads month and day so the string matches the fixed-width form the range strings
		// use; for example month 3 and day 12 give "-03-12".
		endTime = year + "-" + (month < 10 ? ("0" + month) : month) + "-"
				+ (day < 10 ? ("0" + day) : day);
		endTimeStr = endTime + " 23:59";

		// The start date is derived by subtracting the fixed offset 2592000 from the parsed end
		// time and formatting the result back to a date string.
		startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr) - 2592000L);
		startTimeStr = startTime + " 00:00";
		start_time_tv.setText(startTime);
		end_time_tv.setText(endTime);
		
		seeBpLv = (PinnedHeaderListView)findViewById(R.id.bp_data_lv);
		seeBpLv.setXListViewListener(this);
		// Pull refresh and load-more are both switched off, which is why onRefresh and onLoadMore
		// are left empty.
		seeBpLv.setPullLoadEnable(false);
		seeBpLv.setPullRefreshEnable(false);
		
		allId = GlobalValueManager.getInstance(BpHorizontalListActivity.this)
				.getString(BpHorizontalListActivity.this, "key_user_id");
		
		seeBpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only per-reading rows open the edit screen; in day mode each row is an average
				// built by getDay and has no single stored reading behind it.
				if (timeOrDayFlag == 0) { //次
					BloodPressInfo bpInfo = (BloodPressInfo)parent.getItemAtPosition(position);
					Intent intent = new Intent(BpHorizontalListActivity.this, BloodPressEditActivity.class);
					intent.putExtra("bpInfo", bpInfo);
					startActivity(intent);
				}
			}		
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(allId != null && allId.length() > 0)
		{
			// Runs on every resume, so returning from the edit screen or the server fetch reloads
			// the list for the current range and mode.
			minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(Integer.parseInt(allId));
			allList = timeOrDayFlag == 1 ? getDay() : DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(
					(AESUtil.getStringToDates(startTimeStr)) + "", 
					(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
			
			// Both branches start the same server fetch; the only difference is that the progress
			// dialog is shown only when there is nothing local to display yet.
			if (!allList.isEmpty()) {
				bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, timeOrDayFlag);
				seeBpLv.setAdapter(bpDataLvAdapter);
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				bpMap.clear();
				bpMap.put("max_id", "" + minMaxs[1]);
				bpMap.put("min_id", "" + minMaxs[0]);
				getBloodPressDataTask = new GetBloodPressDataTask(this, "getBloodPress", bpMap);
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(false);
				getBloodPressDataTask.execute();
			} else {
				bpMap.clear();
				bpMap.put("max_id", "" + minMaxs[1]);
				bpMap.put("min_id", "" + minMaxs[0]);
				getBloodPressDataTask = new GetBloodPressDataTask(this, "getBloodPress", bpMap);
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(true);
				getBloodPressDataTask.execute();
			}
		} else {
			userLoginDialog();
		}
	}

	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.back_ib:
		  finish();
		  break;
	  case R.id.day_or_time_layout:
		  SelectDayOrTimeDialog dtDialog = new SelectDayOrTimeDialog(this);
		  dtDialog.show();
		  // The listener is attached after show(); the chosen flag updates the header label and
		  // timeOrDayFlag, then refills allList in place for that mode.
		  dtDialog.setOnGetFlagListener(new SelectDayOrTimeDialog.OnGetFlagListener() {
			  @Override
			public void sendFlag(int flag) {
				if (flag == 0) { //次
					type_tv.setText("次");
					timeOrDayFlag = 0;
					List<BloodPressInfo> list = DataBaseManager.getInstance(BpHorizontalListActivity.this).getBloodPressListByTimeAndCategory(
							(AESUtil.getStringToDates(startTimeStr)) + "", 
							(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
					allList.clear();
					allList.addAll(list);
					// An adapter exists only once some list was non-empty, so it is created here
					// on demand and otherwise just switched to the new flag and notified.
					if (bpDataLvAdapter == null) {
						bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, 0);
						seeBpLv.setAdapter(bpDataLvAdapter);
						seeBpLv.setOnScrollListener(bpDataLvAdapter);
					}
					bpDataLvAdapter.setFlag(0);
					bpDataLvAdapter.notifyDataSetChanged();
					// Jumps back to the top, since row positions from the old mode no longer match
					// the new list.
					seeBpLv.setSelection(0);
				} else if (flag == 1) { //天
					type_tv.setText("天");
					timeOrDayFlag = 1;
					List<BloodPressInfo> list = getDay();
					allList.clear();
					allList.addAll(list);
					if (bpDataLvAdapter == null) {
						bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, 1);
						seeBpLv.setAdapter(bpDataLvAdapter);
						seeBpLv.setOnScrollListener(bpDataLvAdapter);
					}
					bpDataLvAdapter.setFlag(1);
					bpDataLvAdapter.notifyDataSetChanged();
					seeBpLv.setSelection(0);
				}
			}		
		  });
		  break;
	  case R.id.start_time_tv:
		  // The last argument tells SelectDateDialog which end of the range is being picked, and
		  // it comes back unchanged as the flag in obtainMessage.
		  SelectDateDialog dialog = new SelectDateDialog(BpHorizontalListActivity.this, year, month, day, 0);
		  dialog.setOnSelectDateListener(this);	
		  dialog.show();
		  break;
	  case R.id.end_time_tv:
		  SelectDateDialog eDialog = new SelectDateDialog(BpHorizontalListActivity.this, year, month, day, 1);
		  eDialog.setOnSelectDateListener(this);	
		  eDialog.show();
		  break;
	  case R.id.bp_chart_ib:
		  startActivity(new Intent(BpHorizontalListActivity.this, BpChartViewActivity.class));
		  // The chart and vertical-list buttons both finish this activity, so it does not stay on
		  // the back stack.
		  finish();
		  break;
	  case R.id.bp_vertical_show_ib:
		  // Stores the vertical-display preference before switching, so the vertical list is
		  // recorded as the chosen layout.
		  GlobalValueManager.getInstance(BpHorizontalListActivity.this).setBoolean(
					BpHorizontalListActivity.this, "key_is_vertical_display", true);
		  startActivity(new Intent(BpHorizontalListActivity.this, BpVerticalListActivity.class));
		  finish();
		  break;
	  case R.id.export_data_ib:
		  // Opens with the current range, but ExportDataActivity gets whatever range the user
		  // confirms in the popup, not necessarily this one.
		  final SelectDatePopup dPopup = new SelectDatePopup(BpHorizontalListActivity.this, startTime, endTime);
		  dPopup.showPopup(all_layout);
		  dPopup.setOnClickDateDialogListener(new SelectDatePopup.OnClickDateDialogListener() {
			@Override
			public void getTime(String startTime, String endTime) {
				Intent intent = new Intent(BpHorizontalListActivity.this, ExportDataActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				startActivity(intent);
				dPopup.dismiss();
			}			  
		  });
		  break;
	  }
	}

	@Override
	public void obtainMessage(String year, String month, String day, int flag) {
		if (flag == 0) {
			// The check compares strings, so the order holds only when the year, month and day
			// strings have the same widths as those in endTimeStr.
			if ((year + "-" + month + "-" + day + " 00:00").compareTo(endTimeStr) > 0) {
				Toast.makeText(this, "开始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
			} else {
				// The chosen start takes the suffix " 00:00" so the whole first day is included in
				// the query.
				startTime = year + "-" + month + "-" + day ;
				start_time_tv.setText(startTime);
				startTimeStr = startTime + " 00:00";
				List<BloodPressInfo> list;
				if (timeOrDayFlag == 0) { //次
					list = DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(
							(AESUtil.getStringToDates(startTimeStr)) + "", 
							(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
				} else { //天
					list = getDay();
				}
				allList.clear();
				allList.addAll(list);
				if (bpDataLvAdapter == null) {
					bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, 0);
					seeBpLv.setAdapter(bpDataLvAdapter);
					seeBpLv.setOnScrollListener(bpDataLvAdapter);
				} else {
					bpDataLvAdapter.notifyDataSetChanged();
				}
				seeBpLv.setSelection(0);
			}
		} else if (flag == 1) {
			if (startTimeStr.compareTo(year + "-" + month + "-" + day + " 24:00") > 0) {
				Toast.makeText(this, "截止时间不能小于开始时间", Toast.LENGTH_SHORT).show();
			} else {
				endTime = year + "-" + month + "-" + day;
				end_time_tv.setText(endTime);
				// The chosen end takes the suffix " 24:00", unlike the " 23:59" set in onCreate.
				endTimeStr = endTime + " 24:00";
				List<BloodPressInfo> list;
				if (timeOrDayFlag == 0) { //次
					list = DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(
							(AESUtil.getStringToDates(startTimeStr)) + "", 
							(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
				} else { //天
					list = getDay();
				}
				allList.clear();
				allList.addAll(list);
				if (bpDataLvAdapter == null) {
					bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, 0);
					seeBpLv.setAdapter(bpDataLvAdapter);
					seeBpLv.setOnScrollListener(bpDataLvAdapter);
				} else {
					bpDataLvAdapter.notifyDataSetChanged();
				}
				seeBpLv.setSelection(0);
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Stops the list's refresh state first, whatever kind of task finished.
		seeBpLv.stopRefresh();
		if(task instanceof GetBloodPressDataTask) {
			List<BloodPressInfo> list = getBloodPressDataTask.getBloodPressList();
			// Fetched rows are written into the local database and the list is rebuilt from there
			// with a new adapter; an empty or null result leaves the current list as it is.
			if(list != null && list.size() > 0) {
				DataBaseManager.getInstance(BpHorizontalListActivity.this).addBloodPress(list);
				allList = timeOrDayFlag == 1 ? getDay() : DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(
						(AESUtil.getStringToDates(startTimeStr)) + "", 
						(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
				bpDataLvAdapter = new BpDataLvAdapter(BpHorizontalListActivity.this, allList, timeOrDayFlag);
				seeBpLv.setAdapter(bpDataLvAdapter);
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A not-logged-in error shows the login dialog; if it came from the blood-pressure task,
		// the failure toast is shown as well, since the two checks are independent.
		if(e instanceof UserNotLoginException) {
			userLoginDialog();
		}
		if(task instanceof GetBloodPressDataTask) {
			Toast.makeText(BpHorizontalListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Averages the readings in the selected range per calendar day
	private List<BloodPressInfo> getDay() {
		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		List<BloodPressInfo> list = DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(
				(AESUtil.getStringToDates(startTimeStr)) + "", 
				(AESUtil.getStringToDates(endTimeStr)) + "", Integer.parseInt(allId), 0);
		if (!list.isEmpty()) {
			// Seeds the first group; each group's row keeps the full time of its first reading
			// (sourceTime), not a midnight time.
			String indexTime = AESUtil.getYMDTime(list.get(0).getTime());
			String sourceTime = list.get(0).getTime();
			// The sums are ints and the averages use integer division; for example highs 121 and
			// 130 on one day give 251 / 2 = 125.
			int count = 0, high = 0, low = 0 , hr = 0;
			double w = 0;
			int wCount = 0;
			for (int i = 0; i < list.size(); i++) {	
				if (indexTime.equals(AESUtil.getYMDTime(list.get(i).getTime()))) {
					high += Integer.parseInt(list.get(i).getHigh_press());
					low += Integer.parseInt(list.get(i).getLow_press());
					hr += Integer.parseInt(list.get(i).getHeart_rate());
					// Weight is averaged only over readings that have a non-empty weight, so its
					// count wCount can be smaller than count; with no weights the row gets an
					// empty string.
					if (list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0) {
						w += Double.parseDouble(list.get(i).getWeight());
						wCount ++;
					}
					count ++;
					// The final reading closes its group here, because the loop ends without
					// another day change to trigger the flush.
					if (i == list.size() - 1) {
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						bpInfo.setHigh_press(((high / count) + "")); //高压
						bpInfo.setLow_press(((low / count) + "")); //低压
						bpInfo.setHeart_rate(((hr / count) + "")); //脉率
						if(wCount != 0)
							bpInfo.setWeight(((w / wCount) + "")); //体重
						else
							bpInfo.setWeight("");
						// The level comes from AESUtil.parse applied to the averaged low and high
						// values, not to the individual readings.
						bpInfo.setLevel((AESUtil.parse((low / count), (high / count))) + ""); 
						dayList.add(bpInfo);
					} 
				} else {
					// A new day closes the previous group first, and the current reading then
					// starts the next group with count 1.
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press(((high / count) + "")); //高压
					bpInfo.setLow_press(((low / count) + "")); //低压
					bpInfo.setHeart_rate(((hr / count) + "")); //脉率
					if(wCount != 0)
						bpInfo.setWeight(((w / wCount) + "")); //体重
					else
						bpInfo.setWeight("");
					bpInfo.setLevel((AESUtil.parse((low / count), (high / count))) + ""); 
					dayList.add(bpInfo);
					indexTime = AESUtil.getYMDTime(list.get(i).getTime());
					sourceTime = list.get(i).getTime();
					count = 1;
					high = Integer.parseInt(list.get(i).getHigh_press());
					low = Integer.parseInt(list.get(i).getLow_press());
					hr = Integer.parseInt(list.get(i).getHeart_rate());
					w = 0;
					wCount = 0;
					if (list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0) {
						w = Double.parseDouble(list.get(i).getWeight());
						wCount = 1;
					}
					// When the last reading starts a new day, that one-reading group is closed
					// here too; for example readings on day A, A, B give two rows, with B's
					// averages equal to its own values.
					if (i == list.size() - 1) {
						BloodPressInfo bpInfo1 = new BloodPressInfo();
						bpInfo1.setTime(sourceTime);
						bpInfo1.setHigh_press(((high / count) + "")); //高压
						bpInfo1.setLow_press(((low / count) + "")); //低压
						bpInfo1.setHeart_rate(((hr / count) + "")); //脉率
						if(wCount != 0)
							bpInfo1.setWeight(((w / wCount) + "")); //体重
						else
							bpInfo1.setWeight("");
						bpInfo1.setLevel((AESUtil.parse((low / count), (high / count))) + ""); 
						dayList.add(bpInfo1);
					} 
				}
			}
		}
		// Returns an empty list, never null, when the range has no readings.
		return dayList;
	}
}
