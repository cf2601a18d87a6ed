/*
 * Shows the signed-in user's blood pressure records for a date range as a vertical list, either
 * one row per reading or one averaged row per day. onResume reads local records for the range and
 * then starts GetBloodPressDataTask with the lowest and highest local record ids; onSuccess stores
 * any fetched records and rebuilds the list. The mode and date-range popups re-query and refill
 * allList, then refresh the adapter. timeOrDayFlag selects the mode and must match the adapter's
 * flag. Other buttons hand off to the chart, horizontal list and export screens.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BpDataVerticalLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetBloodPressDataTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectDayTimePopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能:竖屏历史数据界面
 *
 */
public class BpVerticalListActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback{

	private ImageButton backIb;
	private ListView seeBpLv;	
	private BpDataVerticalLvAdapter bpDataLvAdapter = null;
	private ImageButton bp_horizontal_show_ib;
	/**
	 * Request parameters for GetBloodPressDataTask, rebuilt before each fetch with only the keys
	 * max_id and min_id.
	 */
	private HashMap<String, String> bpMap = new HashMap<String, String>();
	private GetBloodPressDataTask getBloodPressDataTask;
	private TextView start_time_tv;
	private TextView end_time_tv;
	/**
	 * User id string from GlobalValueManager. Every query parses it with Integer.parseInt, and
	 * onResume opens the login dialog instead of querying when it is null or empty.
	 */
	private String allId;
	private RelativeLayout all_layout;
	/**
	 * Query bounds in "date time" text form. The initial "0" values are replaced in onCreate, and
	 * the date popups compare these strings lexically.
	 */
	private String startTimeStr = "0";
	private String endTimeStr = "0";
	private ImageButton export_icon_ib;
	private Calendar calendar;
	private int year;// 年
	private int month;// 月
	private int day;
	/**
	 * Rows currently shown, either raw readings or daily averages. It stays null until onResume
	 * runs with a user id.
	 */
	private List<BloodPressInfo> allList;
	/**
	 * Lowest id at index 0 and highest at index 1 for the user's local records. They are sent as
	 * min_id and max_id.
	 */
	private int[] minMaxs;
	private RelativeLayout day_or_time_layout;
	private TextView type_tv;
	/**
	 * 0 lists each reading, 1 lists daily averages. Item clicks open the editor only in mode 0.
	 */
	private int timeOrDayFlag = 0;
	/**
	 * Date-only parts of the range, shown in the two text views and used to seed the export popup.
	 */
	private String startTime;
	private String endTime;
	private ImageButton bp_chart_ib;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_vertical_list);
		DisplayUtil.initSystemBar(this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get the calendar month.
		month = calendar.get(Calendar.MONTH)+1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		all_layout = (RelativeLayout) findViewById(R.id.all_layout);
		type_tv = (TextView) findViewById(R.id.type_tv);
		backIb = (ImageButton) findViewById(R.id.back_ib);
		backIb.setOnClickListener(this);
		
		bp_horizontal_show_ib = (ImageButton) findViewById(R.id.bp_horizontal_show_ib);
		bp_horizontal_show_ib.setOnClickListener(this);
		
		start_time_tv = (TextView) findViewById(R.id.start_time_tv);
		start_time_tv.setOnClickListener(this);
		end_time_tv = (TextView) findViewById(R.id.end_time_tv);
		end_time_tv.setOnClickListener(this);
		
		export_icon_ib = (ImageButton) findViewById(R.id.export_icon_ib);
		export_icon_ib.setOnClickListener(this);
		
		bp_chart_ib = (ImageButton) findViewById(R.id.bp_chart_ib);
		bp_chart_ib.setOnClickListener(this);
		
		day_or_time_layout = (RelativeLayout) findViewById(R.id.day_or_time_layout);
		day_or_time_layout.setOnClickListener(this);
		// Month and day are zero-padded, so month 3 becomes "03", which keeps the lexical
		// comparisons in the date popups consistent.
		endTime = year +"-"+ (month<10?("0"+month):month)+"-"+(day<10?("0"+day):day);
		endTimeStr = endTime + " 23:59";
		// The start value is the end value minus 30*24*3600 = 2,592,000, which is thirty days when
		// counted in seconds. It is then used as a date and given 00:00 as its time.
		startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr)-30*24*3600);
		startTimeStr = startTime + " " + "00:00";
		start_time_tv.setText(startTime);
		end_time_tv.setText(endTime);
		seeBpLv = (ListView) findViewById(R.id.bp_data_lv);
		
		allId = GlobalValueManager.getInstance(this).getString(this, "key_user_id");
		
		seeBpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Per-day rows are averages built in getDay rather than stored records, so only
				// per-reading rows open BloodPressEditActivity.
				if(timeOrDayFlag == 0){
					BloodPressInfo bpInfo = (BloodPressInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent(BpVerticalListActivity.this,BloodPressEditActivity.class);
					intent.putExtra("bpInfo", bpInfo);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (allId != null && allId.length() > 0) {
			 // Queried on every resume so the fetch request reflects records added locally since
			 // the last visit.
			 minMaxs = DataBaseManager.getInstance(BpVerticalListActivity.this)
					.getMinAndMaxId(
							Integer.parseInt(allId));
			// Mode 1 rebuilds daily averages. Otherwise raw readings of category 0 are read
			// between the two converted timestamps.
			allList = timeOrDayFlag == 1 ? getDay() : DataBaseManager.getInstance(BpVerticalListActivity.this)
					.getBloodPressListByTimeAndCategory(
							AESUtil.getStringToDates(startTimeStr) + "",
							AESUtil.getStringToDates(endTimeStr) + "",
							Integer.parseInt(allId),0);
			// With local rows, the list is shown at once and the fetch runs without a progress
			// dialog. With none, the dialog is shown because the screen is empty until the fetch
			// returns. Both branches send the same ids.
			if(!allList.isEmpty()){
				bpDataLvAdapter = new BpDataVerticalLvAdapter(this, allList,timeOrDayFlag);
				seeBpLv.setAdapter(bpDataLvAdapter);
				// The adapter also receives scroll events from the list.
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				
				bpMap.clear();
				bpMap.put("max_id", minMaxs[1]+"");
				bpMap.put("min_id", minMaxs[0]+"");
				getBloodPressDataTask = new GetBloodPressDataTask(this,
						"getBloodPress", bpMap);
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(false);
				getBloodPressDataTask.execute();
			}else{
				bpMap.clear();
				bpMap.put("max_id", minMaxs[1]+"");
				bpMap.put("min_id", minMaxs[0]+"");
				getBloodPressDataTask = new GetBloodPressDataTask(this,
						"getBloodPress", bpMap);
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
			final SelectDayTimePopup popup = new SelectDayTimePopup(BpVerticalListActivity.this);
			popup.showPopup(all_layout);
			popup.setOnGetDataListener(new SelectDayTimePopup.OnGetDataListener() {
				
				@Override
				public void obtainMessage(int flag) {
					// If onResume found no rows, no adapter exists yet. One is created here so the
					// setFlag calls below have a target.
					if(bpDataLvAdapter==null){
						bpDataLvAdapter = new BpDataVerticalLvAdapter(BpVerticalListActivity.this, allList,0);
						seeBpLv.setAdapter(bpDataLvAdapter);
						seeBpLv.setOnScrollListener(bpDataLvAdapter);
					}
					// Each mode rereads the current range, refills allList in place, switches the
					// adapter flag and scrolls back to the top.
					if(flag == 0){
						type_tv.setText("次");
						timeOrDayFlag = 0;
						popup.dismiss();
						List<BloodPressInfo> list = DataBaseManager
								.getInstance(
										BpVerticalListActivity.this)
								.getBloodPressListByTimeAndCategory(
										AESUtil.getStringToDates(startTimeStr)
												+ "",
										AESUtil.getStringToDates(endTimeStr)
												+ "",
										Integer.parseInt(allId),0);
						allList.clear();
						allList.addAll(list);
						bpDataLvAdapter.setFlag(0);
						bpDataLvAdapter.notifyDataSetChanged();
						seeBpLv.setSelection(0);
					}else if(flag == 1){
						type_tv.setText("天");
						popup.dismiss();
						timeOrDayFlag = 1;
						List<BloodPressInfo> list = getDay();
						allList.clear();
						allList.addAll(list);
						bpDataLvAdapter.setFlag(1);
						bpDataLvAdapter.notifyDataSetChanged();
						seeBpLv.setSelection(0);
					}
				}
			});
			break;
		case R.id.start_time_tv:
			final InputYMDDatePopup datePopup = new InputYMDDatePopup(
					BpVerticalListActivity.this, this.year, this.month, this.day,0);
			datePopup.showPopup(all_layout);
			datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				
				@Override
				public void obtainMessage(String year, String month, String day) {
					datePopup.dismiss();
			
					// The picked day at 00:00 is compared lexically with the end bound. Because
					// the text starts with the date, a start on the same day as the end is
					// accepted: "00:00" sorts before "23:59" or "24:00".
					if((year + "-" + month + "-" + day + " " + "00:00").compareTo(endTimeStr)>0){
						Toast.makeText(BpVerticalListActivity.this, "开始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
					}else{
						startTime = year + "-" + month + "-" + day;
						start_time_tv.setText(startTime);
						startTimeStr = startTime + " " + "00:00";
						List<BloodPressInfo> list;
						// The list is reread in whichever mode is active, so the range change
						// keeps the current grouping.
						if(timeOrDayFlag == 0){
							list = DataBaseManager
									.getInstance(BpVerticalListActivity.this)
									.getBloodPressListByTimeAndCategory(
											AESUtil.getStringToDates(startTimeStr) + "",
											AESUtil.getStringToDates(endTimeStr) + "",
											Integer.parseInt(allId),0);
						}else{
							list = getDay();
						}
						allList.clear();
						allList.addAll(list);
						if(bpDataLvAdapter==null){
							bpDataLvAdapter = new BpDataVerticalLvAdapter(BpVerticalListActivity.this, allList,0);
							seeBpLv.setAdapter(bpDataLvAdapter);
							seeBpLv.setOnScrollListener(bpDataLvAdapter);
						}else{
							bpDataLvAdapter.notifyDataSetChanged();
						}
						seeBpLv.setSelection(0);
					}
				}
			});
			break;
		case R.id.end_time_tv:
			final InputYMDDatePopup datePopup1 = new InputYMDDatePopup(
					BpVerticalListActivity.this, this.year, this.month, this.day,0);
			datePopup1.showPopup(all_layout);
			datePopup1
					.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {

						@Override
						public void obtainMessage(String year, String month,
								String day) {
							datePopup1.dismiss();
							
							// The end day gets "24:00" appended before the comparison. Picking the
							// start day itself therefore passes, since its "00:00" start sorts
							// lower.
							if(startTimeStr.compareTo(year + "-" + month + "-" + day + " " + "24:00")>0){
								Toast.makeText(BpVerticalListActivity.this, "截止时间不能小于开始时间", Toast.LENGTH_SHORT).show();
							}else{
								endTime = year + "-" + month + "-" + day;
								end_time_tv.setText(endTime);
								// The new upper bound uses 24:00 rather than the 23:59 set in
								// onCreate.
								endTimeStr = endTime + " " + "24:00";
								List<BloodPressInfo> list;
								if(timeOrDayFlag == 0){
									list = DataBaseManager
											.getInstance(BpVerticalListActivity.this)
											.getBloodPressListByTimeAndCategory(
													AESUtil.getStringToDates(startTimeStr) + "",
													AESUtil.getStringToDates(endTimeStr) + "",
													Integer.parseInt(allId),0);
								}else{
									list = getDay();
								}
								allList.clear();
								allList.addAll(list);
								if(bpDataLvAdapter==null){
									bpDataLvAdapter = new BpDataVerticalLvAdapter(BpVerticalListActivity.this, allList,0);
									seeBpLv.setAdapter(bpDataLvAdapter);
									seeBpLv.setOnScrollListener(bpDataLvAdapter);
								}else{
									bpDataLvAdapter.notifyDataSetChanged();
								}
								seeBpLv.setSelection(0);
							}							
						}
					});

			break;
		// finish removes this screen, so the chart replaces it rather than stacking on top.
		case R.id.bp_chart_ib:
			startActivity(new Intent(this, BpChartViewActivity.class));
			finish();
			break;
			
		case R.id.bp_horizontal_show_ib:
			// Records that vertical display is off, then replaces this screen with the horizontal
			// list.
			GlobalValueManager.getInstance(this).setBoolean(this, "key_is_vertical_display", false);
			Intent intent = new Intent(this, BpHorizontalListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.export_icon_ib:
			// The export popup is seeded with the startTime and endTime fields, which are set in
			// onCreate and updated when dates are picked in the range popups.
			final SelectDatePopup dPopup = new SelectDatePopup(BpVerticalListActivity.this, startTime, endTime);

			dPopup.showPopup(all_layout);
			dPopup.setOnClickDateDialogListener(new SelectDatePopup.OnClickDateDialogListener() {

				@Override
				public void getTime(String startTime, String endTime) {
					Intent intent = new Intent(BpVerticalListActivity.this, ExportDataActivity.class);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					startActivity(intent);
					dPopup.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		
		if (task instanceof GetBloodPressDataTask) {
				List<BloodPressInfo> list = getBloodPressDataTask.getBloodPressList();
			// Fetched records are stored locally, then the selected range is reread. The adapter
			// is rebuilt for the current mode. An empty or null result leaves the list as it is.
			if (list != null && list.size() > 0) {
				DataBaseManager
						.getInstance(BpVerticalListActivity.this)
						.addBloodPress(list);
				allList = timeOrDayFlag == 1 ? getDay() : DataBaseManager
						.getInstance(BpVerticalListActivity.this)
						.getBloodPressListByTimeAndCategory(
								AESUtil.getStringToDates(startTimeStr) + "",
								AESUtil.getStringToDates(endTimeStr) + "",
								Integer.parseInt(allId),0);
				// A fresh adapter replaces the old one, so the rows and the mode flag both match
				// the reread data.
				bpDataLvAdapter = new BpDataVerticalLvAdapter(this, allList,timeOrDayFlag);
				seeBpLv.setAdapter(bpDataLvAdapter);
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
			}
		}
	
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A not-logged-in failure opens the login dialog. For the fetch task the failure toast is
		// shown as well.
		if (e instanceof UserNotLoginException)
		{
			userLoginDialog();
		}
		if (task instanceof GetBloodPressDataTask) {
			
			Toast.makeText(BpVerticalListActivity.this, "获取数据失败",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Groups the records in the selected range by day and averages the values of each day.
	 */
	private List<BloodPressInfo> getDay(){
		
		// Walks the records in query order and groups neighbouring records that share a day key
		// from getYMDTime. A group is emitted when the day changes or at the last record, so
		// same-day records must be adjacent or that day yields more than one row.
		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		
		String indexTime;
		String sourceTime;
		int high = 0;
		int low = 0;
		int hr = 0;
		
		double w = 0;
		
		int count = 0;
		int wCount = 0;
		List<BloodPressInfo> list = DataBaseManager
				.getInstance(BpVerticalListActivity.this)
				.getBloodPressListByTimeAndCategory(
						AESUtil.getStringToDates(startTimeStr) + "",
						AESUtil.getStringToDates(endTimeStr) + "",
						Integer.parseInt(allId),0);
		// No records in the range gives an empty list.
		if(!list.isEmpty()){
			indexTime = AESUtil.getYMDTime(list.get(0).getTime());
			sourceTime = list.get(0).getTime();
			for (int i = 0; i < list.size(); i++) {
				
				if(indexTime.equals(AESUtil.getYMDTime(list.get(i).getTime()))){
					high += Integer.parseInt(list.get(i).getHigh_press());
					low += Integer.parseInt(list.get(i).getLow_press());
					hr += Integer.parseInt(list.get(i).getHeart_rate());
					
					// Weight is averaged only over records with a non-empty weight. For example,
					// "70.0", "" and "71.0" give 141.0/2 = 70.5, and a day with no weights gets
					// "".
					if(list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0 ){
						w += Double.parseDouble(list.get(i).getWeight());
						wCount ++;
					}
					
					count ++;
					// The final record closes its group here, because no later record can trigger
					// the day-change branch.
					if( i == list.size() - 1){
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						// Averages use integer division, so highs of 120, 125 and 131 sum to 376
						// and give 125. The level is computed from the averaged low and high, and
						// the row keeps the time of the group's first record.
						bpInfo.setHigh_press(high/count+"");
						bpInfo.setLow_press(low/count+"");
						bpInfo.setHeart_rate(hr/count+"");
						if(wCount != 0){
							bpInfo.setWeight(w/wCount + "");
						}else{
							bpInfo.setWeight("");
						}
						bpInfo.setLevel(AESUtil.parse(low/count,high/count)+"");
						dayList.add(bpInfo);
					}
				}else{
					// The day changed, so the finished group is emitted. The current record then
					// starts the next group, which is why count restarts at 1 and the sums at its
					// own values rather than 0.
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press(high/count+"");
					bpInfo.setLow_press(low/count+"");
					bpInfo.setHeart_rate(hr/count+"");
					if(wCount != 0){
						bpInfo.setWeight(w/wCount + "");
					}else{
						bpInfo.setWeight("");
					}
					bpInfo.setLevel(AESUtil.parse(low/count,high/count)+"");
					dayList.add(bpInfo);
					indexTime = AESUtil.getYMDTime(list.get(i).getTime());
					sourceTime = list.get(i).getTime();
					count = 1;
					high = Integer.parseInt(list.get(i).getHigh_press());
					low = Integer.parseInt(list.get(i).getLow_press());
					hr = Integer.parseInt(list.get(i).getHeart_rate());
					if(list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0 ){
						w = Double.parseDouble(list.get(i).getWeight());
						wCount = 1;
					}else{
						w = 0;
						wCount = 0;
					}
					// A new group whose only record is the last one is emitted immediately, since
					// the loop ends before any later day change.
					if( i == list.size() - 1){
						BloodPressInfo bpInfo1 = new BloodPressInfo();
						bpInfo1.setTime(sourceTime);
						bpInfo1.setHigh_press(high/count+"");
						bpInfo1.setLow_press(low/count+"");
						bpInfo1.setHeart_rate(hr/count+"");
						if(wCount != 0){
							bpInfo1.setWeight(w/wCount + "");
						}else{
							bpInfo1.setWeight("");
						}
						bpInfo1.setLevel(AESUtil.parse(low/count,high/count)+"");
						dayList.add(bpInfo1);
					}
				}
			}			
		}
		return dayList;
	}

}
