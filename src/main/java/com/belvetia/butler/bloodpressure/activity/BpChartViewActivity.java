/*
 * Shows blood-pressure and heart-rate trend charts for the logged-in user, built from readings in
 * the local database. On the first resume it draws day-averaged charts for the last seven days if
 * anything is stored, then starts a GetBloodPressDataTask with the stored id range; onSuccess
 * saves the returned readings and redraws. The date pickers and the day/per-reading toggle each
 * rebuild both charts by clearing the two containers and adding a new BloodPressureDiagram and
 * HeartRateDiagram over one shared list. The two scroll views mirror each other's position, and
 * isFirst gates the one-time scroll and the fetch in onResume.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.chart.BloodPressureDiagram;
import com.belvetia.butler.bloodpressure.chart.HeartRateDiagram;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetBloodPressDataTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;
import com.belvetia.butler.bloodpressure.view.ObservableScrollView;
import com.belvetia.butler.bloodpressure.view.ScrollViewListener;
import com.belvetia.butler.bloodpressure.view.SelectDayTimePopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 血压趋势图
 */
public class BpChartViewActivity extends BaseActivity implements ScrollViewListener, View.OnClickListener, SessionTask.Callback {
	/**
	 * Kept as a field because onSuccess reads the fetched readings back from this instance rather
	 * than from the task argument.
	 */
	private GetBloodPressDataTask getBloodPressDataTask;
	/**
	 * Request parameters for the fetch, cleared and refilled with "max_id" and "min_id" before
	 * each new task.
	 */
	private HashMap<String, String> bpMap = new HashMap<>();
	private Calendar calendar;
	private int year,month,day;
	/**
	 * Both bounds are strings built as date plus " HH:mm"; the pickers compare them as strings and
	 * getDay converts them with AESUtil.getStringToDates.
	 */
	private String startTimeStr = "0";// 开始查询的时间
	private String endTimeStr = "0";// 结束查询的时间
	private ObservableScrollView bp_hsv,hr_hsv;
	private LinearLayout bp_chart_view_layout,hr_chart_view_layout,date_one_layout,date_two_layout,hr_all_layout,all_layout;
	private List<BloodPressInfo> allList;
	/**
	 * Taken from hr_all_layout's left padding in onCreate and passed to every diagram so both
	 * charts share the same left offset.
	 */
	private int leftPadding;
	private RelativeLayout day_or_time_layout;
	private TextView type_tv;
	private TextView slect_time_tv,end_time_tv,start_time_tv;
	private String startTime,endTime,allId;
	/**
	 * True until the first fetch and first scroll have run; every picker callback sets it back to
	 * true, so the next onResume fetches and redraws again.
	 */
	private boolean isFirst=true;
	private ImageButton bp_data_lv_ib;
	/**
	 * Index 0 holds the minimum id and index 1 the maximum id, sent to the server as "min_id" and
	 * "max_id".
	 */
	private int[] minMaxs;
	private ImageButton back_ib;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_chart_view);
		DisplayUtil.initSystemBar(this);

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get the month number used in the date
		// strings.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		allId = GlobalValueManager.getInstance(BpChartViewActivity.this).getString(
				BpChartViewActivity.this, "key_user_id");

		back_ib=(ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		
		bp_data_lv_ib=(ImageButton)findViewById(R.id.bp_data_lv_ib);
		bp_data_lv_ib.setOnClickListener(this);
		
		// Month and day are zero-padded, e.g. month 3 and day 7 give "-03-07", so these strings
		// compare correctly as text; this field keeps today's date and is not changed by the
		// pickers, whose own endTime variables shadow it.
		endTime = (year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day));
		endTimeStr = endTime + " 23:59";
		// Subtracts six days' worth of seconds (518400) from the end time, so the default range
		// covers seven calendar days including today.
		startTime=AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr)-6*24*3600l);
		startTimeStr = startTime + " 00:00";

		hr_all_layout=(LinearLayout)findViewById(R.id.hr_all_layout);

		bp_chart_view_layout = (LinearLayout) findViewById(R.id.bp_chart_view_layout);
		hr_chart_view_layout = (LinearLayout) findViewById(R.id.hr_chart_view_layout);
		date_one_layout = (LinearLayout) findViewById(R.id.date_one_layout);
		date_two_layout = (LinearLayout) findViewById(R.id.date_two_layout);

		bp_hsv=(ObservableScrollView)findViewById(R.id.bp_hsv);
		hr_hsv=(ObservableScrollView)findViewById(R.id.hr_hsv);

		bp_hsv.setScrollViewListener(this);
		hr_hsv.setScrollViewListener(this);

		start_time_tv=(TextView)findViewById(R.id.start_time_tv);
		start_time_tv.setOnClickListener(this);

		end_time_tv=(TextView)findViewById(R.id.end_time_tv);
		end_time_tv.setOnClickListener(this);

		start_time_tv.setText(startTime);
		end_time_tv.setText(endTime);

		slect_time_tv=(TextView)findViewById(R.id.slect_time_tv);
		slect_time_tv.setOnClickListener(this);
		slect_time_tv.setText(endTime);

		day_or_time_layout=(RelativeLayout)findViewById(R.id.day_or_time_layout);
		day_or_time_layout.setOnClickListener(this);
		
		type_tv=(TextView)findViewById(R.id.type_tv);

		all_layout=(LinearLayout)findViewById(R.id.all_layout);

		leftPadding = hr_all_layout.getPaddingLeft();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once after layout, when the chart width is known; scrolling the heart-rate view to
		// the chart width shows its right end, and onScrollChanged then moves the blood-pressure
		// view to match.
		if (isFirst) {
			hr_hsv.scrollTo(bp_chart_view_layout.getWidth(), 0);
			isFirst = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reads the user id again here because it may have been set by a login since onCreate.
		if (isFirst) {
			allId = GlobalValueManager.getInstance(BpChartViewActivity.this).getString(
					BpChartViewActivity.this, "key_user_id");
			//用户没有登陆的提示
			if (allId == null || allId.length() <= 0) {
				userLoginDialog();
				// Returns with isFirst still true, so the check and fetch repeat on the next
				// resume.
				return;
			}
			
			// allId must be numeric; Integer.parseInt throws NumberFormatException otherwise.
			minMaxs = DataBaseManager.getInstance(BpChartViewActivity.this).getMinAndMaxId(Integer.parseInt(allId));
			allList = DataBaseManager.getInstance(BpChartViewActivity.this).getBloodPressList(Integer.parseInt(allId));

			// With local data the charts are drawn at once and the fetch runs without a progress
			// dialog; with none, the dialog is shown because there is nothing on screen yet.
			if (!allList.isEmpty()) {
				List<BloodPressInfo> list = getDay();
				bp_chart_view_layout.removeAllViews();
				BloodPressureDiagram bpd = new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 1);
				bp_chart_view_layout.addView(bpd);
				hr_chart_view_layout.removeAllViews();
				HeartRateDiagram hrd = new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding,1);
				hr_chart_view_layout.addView(hrd);

				bpMap.clear();
				bpMap.put("max_id", minMaxs[1] + "");
				bpMap.put("min_id", minMaxs[0] + "");
				getBloodPressDataTask = new GetBloodPressDataTask(this, "getBloodPress", bpMap);
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(false);
				getBloodPressDataTask.execute();
			} else {
				bpMap.clear();
				bpMap.put("max_id", minMaxs[1] + "");
				bpMap.put("min_id", minMaxs[0] + "");
				getBloodPressDataTask = new GetBloodPressDataTask(this, "getBloodPress", bpMap);
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(true);
				getBloodPressDataTask.execute();
			}
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
		// Copies each scroll position to the other view; View.scrollTo only reports a change when
		// the position actually moves, so the mirrored call does not bounce back without end.
		if (scrollView == bp_hsv) {
			hr_hsv.scrollTo(x, y);
		} else if (scrollView == hr_hsv) {
			bp_hsv.scrollTo(x, y);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.bp_data_lv_ib:
			// When the "key_is_vertical_display" preference is false the horizontal list opens,
			// otherwise the vertical one.
			if (!GlobalValueManager.getInstance(BpChartViewActivity.this).getBoolean(BpChartViewActivity.this, "key_is_vertical_display")) {
				startActivity(new Intent(BpChartViewActivity.this,BpHorizontalListActivity.class));
			}else{
				startActivity(new Intent(BpChartViewActivity.this,BpVerticalListActivity.class));
			}
		break;
		case R.id.start_time_tv:
			// The picker is seeded with today's year, month and day, not with the currently chosen
			// start date.
			final InputYMDDatePopup datePopup=new InputYMDDatePopup(BpChartViewActivity.this, year, month, day, 0);
			datePopup.showPopup(all_layout);
			datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				@Override
				public void obtainMessage(String year, String month, String day) {
					isFirst = true;
					String startTime = year + "-" + month + "-" + day;
					datePopup.dismiss();
					// String comparison matches date order only while both strings share the same
					// zero-padded layout; a start later than the end shows a toast and keeps the
					// previous start.
					if((startTime + " 00:00").compareTo(endTimeStr)>0){
						Toast.makeText(BpChartViewActivity.this, "开始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
						return;
					}else{
						start_time_tv.setText(startTime);
						startTimeStr = startTime + " 00:00";
						List<BloodPressInfo> list = getDay();
						bp_chart_view_layout.removeAllViews();
						BloodPressureDiagram bpd=new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						bp_chart_view_layout.addView(bpd);
						hr_chart_view_layout.removeAllViews();
						HeartRateDiagram hrd=new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						hr_chart_view_layout.addView(hrd);
					}
				}
			});
			break;
		case R.id.end_time_tv:
			final InputYMDDatePopup datePopup1=new InputYMDDatePopup(BpChartViewActivity.this, year, month, day, 0);
			datePopup1.showPopup(all_layout);
			datePopup1.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				@Override
				public void obtainMessage(String year, String month, String day) {
					isFirst = true;
					datePopup1.dismiss();
					String endTime = year + "-" + month + "-" + day;
					// The end bound gets " 24:00" here, while onCreate uses " 23:59"; both sort
					// after any " 00:00" start on the same day.
					if(startTimeStr.compareTo(endTime + " 24:00")>0){
						Toast.makeText(BpChartViewActivity.this, "截止时间不能小于开始时间", Toast.LENGTH_SHORT).show();
						return;
					}else{
						end_time_tv.setText(endTime);
						endTimeStr = endTime + " 24:00";
						List<BloodPressInfo> list = getDay();
						bp_chart_view_layout.removeAllViews();
						BloodPressureDiagram bpd=new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						bp_chart_view_layout.addView(bpd);
						hr_chart_view_layout.removeAllViews();
						HeartRateDiagram hrd=new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						hr_chart_view_layout.addView(hrd);
					}
				}
			});
			break;
		// Single-day mode: plots every reading of the chosen day as its own point instead of daily
		// averages.
		case R.id.slect_time_tv:
			final InputYMDDatePopup datePopup2=new InputYMDDatePopup(BpChartViewActivity.this, year, month, day, 0);
			datePopup2.showPopup(all_layout);
			datePopup2.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				@Override
				public void obtainMessage(String year, String month, String day) {
					isFirst = true;
					datePopup2.dismiss();
					String endTime = year + "-" + month + "-" + day;
					slect_time_tv.setText(endTime);

					String timeStartString=endTime+" 00:00";
					String timeEndStr=endTime+" 24:00";
					if(timeStartString.compareTo(timeEndStr)>0){
						Toast.makeText(BpChartViewActivity.this, "截止时间不能小于开始时间", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// Queries the readings between the start and end of that day for this
						// user, sorted ascending, and passes mode 0 to the diagrams, the same mode
						// the per-reading toggle uses.
						List<BloodPressInfo> list = DataBaseManager.getInstance(BpChartViewActivity.this).getBloodPressListByTimeAndCategoryAsc(AESUtil.getStringToDates(timeStartString)+"", AESUtil.getStringToDates(timeEndStr)+"", Integer.parseInt(allId), 0);
						bp_chart_view_layout.removeAllViews();
						BloodPressureDiagram bpd=new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 0);
						bp_chart_view_layout.addView(bpd);
						hr_chart_view_layout.removeAllViews();
						HeartRateDiagram hrd=new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding, 0);
						hr_chart_view_layout.addView(hrd);
					}
				}
			});
			break;
		// Flag 0 switches to per-reading mode for today and shows the single-date row; flag 1
		// switches back to day-average mode over the start/end range and shows the two-date row.
		case R.id.day_or_time_layout:
			final SelectDayTimePopup popup=new SelectDayTimePopup(BpChartViewActivity.this);
			popup.showPopup(all_layout);
			popup.setOnGetDataListener(new SelectDayTimePopup.OnGetDataListener() {
				@Override
				public void obtainMessage(int flag) {
					isFirst = true;
					if (flag == 0) {
						date_two_layout.setVisibility(View.GONE);
						date_one_layout.setVisibility(View.VISIBLE);
						type_tv.setText("次");
						// Uses the endTime field, which always holds today's date from onCreate,
						// so this mode always resets to today.
						slect_time_tv.setText(endTime);
						popup.dismiss();
						String timeStartString=endTime+" 00:00";
						String timeEndStr=endTime+" 24:00";
						List<BloodPressInfo> list = DataBaseManager.getInstance(BpChartViewActivity.this).getBloodPressListByTimeAndCategoryAsc(AESUtil.getStringToDates(timeStartString)+"", AESUtil.getStringToDates(timeEndStr)+"", Integer.parseInt(allId), 0);
						bp_chart_view_layout.removeAllViews();
						BloodPressureDiagram bpd=new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 0);
						bp_chart_view_layout.addView(bpd);
						hr_chart_view_layout.removeAllViews();
						HeartRateDiagram hrd=new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding, 0);
						hr_chart_view_layout.addView(hrd);
					}else if (flag == 1) {
						type_tv.setText("天");
						date_two_layout.setVisibility(View.VISIBLE);
						date_one_layout.setVisibility(View.GONE);
						popup.dismiss();
						List<BloodPressInfo> list = getDay();
						bp_chart_view_layout.removeAllViews();
						BloodPressureDiagram bpd=new BloodPressureDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						bp_chart_view_layout.addView(bpd);
						hr_chart_view_layout.removeAllViews();
						HeartRateDiagram hrd=new HeartRateDiagram(BpChartViewActivity.this, list, leftPadding, 1);
						hr_chart_view_layout.addView(hrd);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	// Averages the readings of each day in the selected range into one entry per day
	private List<BloodPressInfo> getDay(){
		// Readings come sorted by time, so all readings of one day are contiguous; each day is
		// written out when the next day starts or the list ends, and its entry keeps the time of
		// that day's first reading.
		List<BloodPressInfo> dayList=new ArrayList<>();
		
		List<BloodPressInfo> list = DataBaseManager.getInstance(BpChartViewActivity.this).getBloodPressListByTimeAndCategoryAsc(AESUtil.getStringToDates(startTimeStr)+"", AESUtil.getStringToDates(endTimeStr)+"", Integer.parseInt(allId), 0);
		
		// An empty query result returns an empty list, and the diagrams are then built with no
		// points.
		if (!list.isEmpty()) {
			String indexTime=AESUtil.getYMDTime(list.get(0).getTime());
			String sourceTime=list.get(0).getTime();
			// Running sums and counts for the current day; wCount counts only readings that have a
			// weight, so weight is averaged over those alone.
			int high=0,low=0,hr=0,count=0,wCount=0;
			double w=0.0;
			for (int i = 0; i < list.size(); i++) {
				// Days are told apart by AESUtil.getYMDTime of each reading's time; the first
				// reading always matches because indexTime was seeded from it.
				if (indexTime.equals(AESUtil.getYMDTime(list.get(i).getTime()))) {
					high+=Integer.parseInt(list.get(i).getHigh_press());
					low+=Integer.parseInt(list.get(i).getLow_press());
					hr+=Integer.parseInt(list.get(i).getHeart_rate());
					if (list.get(i).getWeight()!=null && list.get(i).getWeight().length()>0) {
						w+=Double.parseDouble(list.get(i).getWeight());
						wCount++;
					}
					count++;
					// The last reading of the list closes its day here, since no later reading
					// will trigger the else branch.
					if (i==list.size()-1) {
						BloodPressInfo bpInfo=new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						// Integer division truncates, e.g. systolic 120 and 125 give 245/2 = 122.
						bpInfo.setHigh_press(high/count+"");
						bpInfo.setLow_press(low/count+"");
						bpInfo.setHeart_rate(hr/count+"");
						if (wCount!=0) {
							bpInfo.setWeight(w/wCount+"");
						}else{
							bpInfo.setWeight("");
						}
						// The level is computed from the averaged low and high values, not from
						// any single reading.
						bpInfo.setLevel(AESUtil.parse(low/count, high/count)+"");
						dayList.add(bpInfo);
					}
				}else{
					
					// A new day has begun: the previous day's totals are written out first; count
					// is at least 1 here because the first reading always goes through the
					// matching branch.
					BloodPressInfo bpInfo=new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press(high/count+"");
					bpInfo.setLow_press(low/count+"");
					bpInfo.setHeart_rate(hr/count+"");
					if (wCount!=0) {
						bpInfo.setWeight(w/wCount+"");
					}else{
						bpInfo.setWeight("");
					}
					bpInfo.setLevel(AESUtil.parse(low/count, high/count)+"");
					dayList.add(bpInfo);
					
					indexTime=AESUtil.getYMDTime(list.get(i).getTime());
					sourceTime=list.get(i).getTime();
					// Resets the sums, then adds the current reading as the first of the new day,
					// e.g. day A 120/80 and 130/90 followed by day B 140/95 gives entries 125/85
					// and 140/95.
					high= 0; low= 0; hr= 0;  w= 0.0; count= 0;wCount=0;
					high+=Integer.parseInt(list.get(i).getHigh_press());
					low+=Integer.parseInt(list.get(i).getLow_press());
					hr+=Integer.parseInt(list.get(i).getHeart_rate());
					if (list.get(i).getWeight()!=null && list.get(i).getWeight().length()>0) {
						w+=Double.parseDouble(list.get(i).getWeight());
						wCount++;
					}
					count++;
					// A new day whose first reading is also the last in the list becomes a
					// one-reading entry here.
					if (i==list.size()-1) {
						BloodPressInfo bpInfo1=new BloodPressInfo();
						bpInfo1.setTime(sourceTime);
						bpInfo1.setHigh_press(high/count+"");
						bpInfo1.setLow_press(low/count+"");
						bpInfo1.setHeart_rate(hr/count+"");
						if (wCount!=0) {
							bpInfo1.setWeight(w/wCount+"");
						}else{
							bpInfo1.setWeight("");
						}
						bpInfo1.setLevel(AESUtil.parse(low/count, high/count)+"");
						dayList.add(bpInfo1);
					}
				}
			}
		}
		return dayList;
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		// Saves any fetched readings to the database, then redraws from the database with getDay,
		// so the charts show stored and fetched data together in day-average mode over the current
		// range.
		if (task instanceof GetBloodPressDataTask) {
			List<BloodPressInfo> list=getBloodPressDataTask.getBloodPressList();
			if (list!=null && list.size()>0) {
				DataBaseManager.getInstance(BpChartViewActivity.this).addBloodPress(list);
			}
			List<BloodPressInfo> newlist = getDay();
			
			bp_chart_view_layout.removeAllViews();
			BloodPressureDiagram bpd = new BloodPressureDiagram(BpChartViewActivity.this, newlist, leftPadding, 1);
			bp_chart_view_layout.addView(bpd);
			hr_chart_view_layout.removeAllViews();
			HeartRateDiagram hrd = new HeartRateDiagram(BpChartViewActivity.this, newlist, leftPadding,1);
			hr_chart_view_layout.addView(hrd);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A not-logged-in failure of this task shows both the login dialog and the failure toast.
		if (e instanceof UserNotLoginException) {
			userLoginDialog();
		}
		if (task instanceof GetBloodPressDataTask) {
			Toast.makeText(BpChartViewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}
	
}
