/*
 * Shows one member's blood pressure readings over a date range as two line charts (pressure and
 * heart rate) and as a scrollable list with normal and abnormal counts. initViews sets a default
 * range of the last seven days and calls setPressInfos. setPressInfos loads the readings from the
 * local database and passes them to drawChart, which builds both charts and then calls drawList. A
 * new range from the time-picker screen, a result from the detail screen, or a successful delete
 * each reload the current from/to range and redraw everything. The chart renderers, datasets and
 * chart views are inherited fields from LineChartBuilder, and they are replaced on every redraw.
 */
package com.belvetia.BloodPressure.ui.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.task.DeleteBloodPressTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.chart.LineChartBuilder;
import com.belvetia.BloodPressure.util.AESUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;

public class DataShowActivity extends LineChartBuilder implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, SessionTask.Callback {

	/**
	 * Request code for the time-range picker; onActivityResult matches it to read the new "from"
	 * and "to" extras.
	 */
	private static final int REQUEST_CODE_GET_TIME = 10001;
	/**
	 * Request code for the reading detail screen opened from a list row; on return, the data is
	 * reloaded only when that screen answers with result code 10012.
	 */
	private static final int RESULT_REMARK_URDATA = 10002;

	private LinearLayout llTubiao;
	private RelativeLayout svLiebiao;
	private LinearLayout llLiebiaoData;
	private LinearLayout linerShow;
	private TextView tvSelect;
	private TextView tvStatus1;
	private TextView tvStatus2;
	private TextView tvNormalNum;
	private TextView tvAbnormalNum;
	/**
	 * Readings currently shown; reassigned on every reload and reversed in place by drawList.
	 */
	public List<BloodPressInfo> pressInfos = null;
	/**
	 * Range bounds as "yyyy-MM-dd HH:mm:ss" strings; every reload reuses them, so they must stay
	 * set to the last chosen range.
	 */
	public String from = "";
	public String to = "";

	private RadioButton btnShowTubiao;

	private RadioGroup rgBtnGroup;

	/**
	 * Counts of list rows in normal and abnormal levels; drawList resets both to zero before each
	 * count so a redraw does not add to the old totals.
	 */
	private int normal = 0;

	private int abnormal = 0;
	private ImageButton ibBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_show;
	}

	@Override
	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_menu);
		ibBack.setOnClickListener(this);
		// 图表
		llTubiao = (LinearLayout) findViewById(R.id.ll_tubiao);
		// 列表
		svLiebiao = (RelativeLayout) findViewById(R.id.sv_liebiao);
		llLiebiaoData = (LinearLayout) findViewById(R.id.ll_liebiao_data);
		tvStatus1 = (TextView) findViewById(R.id.tv_show_status1);
		tvStatus2 = (TextView) findViewById(R.id.tv_show_status2);

		tvNormalNum = (TextView) findViewById(R.id.tv_show_normal_num);
		tvAbnormalNum = (TextView) findViewById(R.id.tv_show_abnormal_num);
		linerShow = (LinearLayout) findViewById(R.id.liner_show_statistics);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		tvSelect.setOnClickListener(this);

		rgBtnGroup = (RadioGroup) findViewById(R.id.rg_group);
		rgBtnGroup.setOnCheckedChangeListener(this);

		btnShowTubiao = (RadioButton) findViewById(R.id.btn_show_tubiao);
		// Checking the chart button fires onCheckedChanged, so the chart view is visible and the
		// list and statistics are hidden from the start.
		btnShowTubiao.setChecked(true);

		Calendar calendarFrom = Calendar.getInstance();
		Calendar calendarTo = Calendar.getInstance();
		int mYear = calendarFrom.get(Calendar.YEAR);
		int mMonth = calendarFrom.get(Calendar.MONTH);
		int mDay = calendarFrom.get(Calendar.DAY_OF_MONTH);
		// 7 days × 24 h × 3600 s × 1000 ms = 604800000 ms, so "from" is exactly one week before
		// now, keeping the current time of day.
		long weekMillis = 604800000;
		calendarFrom.setTimeInMillis(calendarTo.getTimeInMillis() - weekMillis);
		// "to" is moved to the last second of today, so readings taken later today still fall
		// inside the range.
		calendarTo.set(mYear, mMonth, mDay, 23, 59, 59);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		from = dateFormat.format(calendarFrom.getTime()).toString();
		to = dateFormat.format(calendarTo.getTime()).toString();

		// The first 10 characters of the formatted string are the "yyyy-MM-dd" part, so the labels
		// show dates without times.
		tvStatus1.setText(from.subSequence(0, 10));
		tvStatus2.setText(to.subSequence(0, 10));

		setPressInfos(from, to);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		if (v == ibBack) {
			finish();
		}

		else if (v == tvSelect) {
			Intent intent = new Intent(DataShowActivity.this,
					DataShowSelectTimeDialogActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GET_TIME);
		}

	}

	/**
	 * Switches between the chart view and the list view; the normal/abnormal statistics bar
	 * appears only with the list.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == rgBtnGroup) {
			if (checkedId == R.id.btn_show_tubiao) {
				llTubiao.setVisibility(View.VISIBLE);
				svLiebiao.setVisibility(View.GONE);
				linerShow.setVisibility(View.GONE);
			} else if (checkedId == R.id.btn_show_liebiao) {
				svLiebiao.setVisibility(View.VISIBLE);
				llTubiao.setVisibility(View.GONE);
				linerShow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the picker finished with RESULT_OK; a cancelled picker leaves the
		// range and the data untouched.
		if (requestCode == REQUEST_CODE_GET_TIME
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (requestCode == REQUEST_CODE_GET_TIME) {
				String getFrom = extras.getString("from");
				String getTo = extras.getString("to");
				extras.getString("time");

				// An empty or missing bound keeps the previous range, but the data is still
				// reloaded with it below.
				if (!TextUtils.isEmpty(getFrom) && !TextUtils.isEmpty(getTo)) {
					from = getFrom;
					to = getTo;
					tvStatus1.setText(from.subSequence(0, 10));
					tvStatus2.setText(to.subSequence(0, 10));
				}
				setPressInfos(from, to);

			}
		} else if (requestCode == RESULT_REMARK_URDATA
				&& resultCode == 10012) {

			// The detail screen may have changed the reading, so the same range is queried again
			// and both the charts and the list are rebuilt.
			pressInfos = DataBaseManager.getInstance(DataShowActivity.this)
					.getBloodPressList(from, to,BloodPressureActivity.memberInfo.getId());
			drawChart(pressInfos);
		}
	}

	/**
	 * Loads the readings of the current member (BloodPressureActivity.memberInfo) between the two
	 * time strings and redraws all views from them.
	 */
	public void setPressInfos(String fromTime, String toTime) {
		pressInfos = DataBaseManager.getInstance(DataShowActivity.this)
				.getBloodPressList(fromTime, toTime,BloodPressureActivity.memberInfo.getId());
		
		drawChart(pressInfos);
	}

	/**
	 * 画图表
	 * 
	 */
	public void drawChart(List<BloodPressInfo> pressInfos) {
		// Creating time series renderer for the press line
		String pressLineTitle[] = new String[] { "低压", "高压" };
		// Index 0 is the low-pressure series and index 1 the high-pressure series, matching the
		// order of the titles and of the value lists passed to buildDateDataset1.
		int pressColors[] = new int[] { Color.BLUE, Color.GREEN };
		PointStyle[] pressStyles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.CIRCLE };
		mPressRenderer = buildRenderer(pressColors, pressStyles);

		List<Integer> date = getXlable(pressInfos);

		double xmin = 0;
		// The x axis uses one slot per reading plus one. The visible window is capped at 10 slots,
		// while panning and zoom can reach the full count; with 25 readings the view shows 0–10
		// and can pan up to 26.
		double xmax = pressInfos.size() + 1;
		double xPanMax = pressInfos.size() + 1;
		if (xmax > 10) {
			xmax = 10;
		}

		// Pressure values are drawn on a fixed y range of 30–290, and the pan and zoom limits lock
		// the y axis to that same range.
		setChartSettings(mPressRenderer, "", "", "", xmin, xmax, 30, 290,
				Color.GRAY, Color.BLACK, getXlableValue(pressInfos));
		mPressRenderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		mPressRenderer.getSeriesRendererAt(1).setDisplayChartValues(true);
		mPressRenderer.setPanLimits(new double[] { xmin, xPanMax, 30, 290 });
		mPressRenderer.setZoomLimits(new double[] { xmin, xPanMax, 30, 290 });
		mPressDataset = buildDateDataset1(pressLineTitle, date,
				getLowPress(pressInfos), getHighPress(pressInfos));

		// Creating time series renderer for the rate line
		String rateLineTitle[] = new String[] { "心率" };
		int rateColors[] = new int[] { Color.RED };
		PointStyle[] rateStyles = new PointStyle[] { PointStyle.CIRCLE };
		mRateRenderer = buildRenderer(rateColors, rateStyles);

		// The heart-rate chart shares the x layout of the pressure chart but uses a fixed y range
		// of 10–170.
		setChartSettings(mRateRenderer, "", "", "", xmin, xmax, 10, 170,
				Color.GRAY, Color.BLACK, getXlableValue(pressInfos));
		mRateRenderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		mRateRenderer.setPanLimits(new double[] { xmin, xPanMax, 10, 170 });
		mRateRenderer.setZoomLimits(new double[] { xmin, xPanMax, 10, 170 });
		mRateDataset = buildDateDataset1(rateLineTitle, date,
				getHeartRate(pressInfos));

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_chart_press);
		// The old chart views are removed first, so each redraw replaces the chart instead of
		// stacking a new one under it.
		layout.removeAllViews();
		mPressChartView = ChartFactory.getLineChartView(this, mPressDataset,
				mPressRenderer);
		layout.addView(mPressChartView, new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.ll_chart_rate);
		layout1.removeAllViews();
		mRateChartView = ChartFactory.getLineChartView(this, mRateDataset,
				mRateRenderer);
		layout1.addView(mRateChartView, new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// The list is built last because drawList reverses the same list in place; the datasets
		// above are built from the list before that reversal.
		drawList(pressInfos);

	}

	/**
	 * 画列表
	 */
	public void drawList(List<BloodPressInfo> pressInfos2) {
		// Clears the rows of the previous draw and reverses the passed list in place before adding
		// one row per reading.
		llLiebiaoData.removeAllViews();
		Collections.reverse(pressInfos2);
		abnormal = 0;
		normal = 0;
		for (final BloodPressInfo info : pressInfos2) {
			View mShowView = LayoutInflater.from(DataShowActivity.this)
					.inflate(R.layout.listitem_show, null);
			TextView tvMotion = (TextView) mShowView
					.findViewById(R.id.tv_motion);
			TextView tvShow = (TextView) mShowView
					.findViewById(R.id.tv_show_dotlevel);
			ImageView ivShow1 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel1);
			ImageView ivShow2 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel2);
			ImageView ivShow3 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel3);
			ImageView ivShow4 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel4);
			ImageView ivShow5 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel5);
			ImageView ivShow6 = (ImageView) mShowView
					.findViewById(R.id.iv_show_dotlevel6);
			// Levels 2 and 3 count as normal; levels 1, 4, 5 and 6 count as abnormal. A level
			// outside 1–6 gets no color or label and is left out of both counts, though its row is
			// still added.
			if (info.getLevel() == 1) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_1);
				ivShow1.setImageResource(R.drawable.dotlevel_1);
				tvShow.setText("  低血压");
				abnormal++;
			} else if (info.getLevel() == 2) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_2);
				ivShow2.setImageResource(R.drawable.dotlevel_2);
				tvShow.setText("  理想");
				normal++;
			} else if (info.getLevel() == 3) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_3);
				ivShow3.setImageResource(R.drawable.dotlevel_3);
				tvShow.setText("  正常高");
				normal++;
			} else if (info.getLevel() == 4) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_4);
				ivShow4.setImageResource(R.drawable.dotlevel_4);
				tvShow.setText("  轻度");
				abnormal++;
			} else if (info.getLevel() == 5) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_5);
				ivShow5.setImageResource(R.drawable.dotlevel_5);
				tvShow.setText("  中度");
				abnormal++;
			} else if (info.getLevel() == 6) {
				tvMotion.setBackgroundResource(R.drawable.bp_level_6);
				ivShow6.setImageResource(R.drawable.dotlevel_6);
				tvShow.setText("  重度");
				abnormal++;
			}

			TextView tvLowPressure = (TextView) mShowView
					.findViewById(R.id.tv_low_pressure);
			TextView tvHighPressure = (TextView) mShowView
					.findViewById(R.id.tv_high_pressure);
			TextView tvHeartRate = (TextView) mShowView
					.findViewById(R.id.tv_heart_rate);
			TextView tvDate = (TextView) mShowView.findViewById(R.id.tv_date);

			// These calls pass the reading's values to setText as they are, with no formatting or
			// unit added.
			tvLowPressure.setText(info.getLow_press());
			tvHighPressure.setText(info.getHigh_press());
			tvHeartRate.setText(info.getHeart_rate());
			tvDate.setText(info.getTime());

			final Button btnDelete = (Button) mShowView.findViewById(R.id.btn_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteBloodpress(info.getId());
				}
			});
			// The delete button starts hidden; a long press on the row toggles it, and a normal
			// tap hides it again before opening the detail screen.
			btnDelete.setVisibility(View.INVISIBLE);

			mShowView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (btnDelete.getVisibility() == View.INVISIBLE) {
						btnDelete.setVisibility(View.VISIBLE);
					} else {
						btnDelete.setVisibility(View.INVISIBLE);
					}
					return true;
				}
			});

			mShowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnDelete.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(DataShowActivity.this,
							ResultActivity.class);
					// The whole reading object is passed to the detail screen as the "info" extra,
					// and RESULT_REMARK_URDATA lets onActivityResult know to reload on return.
					intent.putExtra("info", info);
					startActivityForResult(intent, RESULT_REMARK_URDATA);
				}
			});

			llLiebiaoData.addView(mShowView);
		}

		// The counts shown are from this draw only, because both counters were reset at the start
		// of this method.
		tvAbnormalNum.setText(String.valueOf(abnormal));

		tvNormalNum.setText(String.valueOf(normal));

		llLiebiaoData.invalidate();
	}

	/**
	 * Wraps the single id in a list for DeleteBloodPressTask and runs it with a progress dialog;
	 * this activity receives the result through onSuccess or onFail.
	 */
	public void deleteBloodpress(Integer id) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		DeleteBloodPressTask mTask = null;
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new DeleteBloodPressTask(DataShowActivity.this, ids);
			mTask.setCallback(this);
			mTask.setShowProgressDialog(true);
			mTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof DeleteBloodPressTask) {
			// Only the first id of the task is removed from the local database; then the current
			// range is queried again, so the deleted row disappears from both the charts and the
			// list.
			if (((DeleteBloodPressTask) task).getIds().size() > 0) {
				DataBaseManager.getInstance(DataShowActivity.this)
						.deleteBloodPress(
								((Integer) ((DeleteBloodPressTask) task).getIds().get(0))
										.intValue());
			}
			pressInfos = DataBaseManager.getInstance(DataShowActivity.this)
					.getBloodPressList(from, to,BloodPressureActivity.memberInfo.getId());

			drawChart(pressInfos);
			// Sets the shared static flag AESUtil.bloodchange to record that the stored readings
			// have changed.
			AESUtil.bloodchange = true;
			
			Toast.makeText(DataShowActivity.this, "删除成功~", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// On failure nothing is removed or redrawn; only a toast is shown.
		if (task instanceof DeleteBloodPressTask) {
			Toast.makeText(DataShowActivity.this, "删除失败！！",
												Toast.LENGTH_SHORT).show();
		}
	}
}
