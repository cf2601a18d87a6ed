/*
 * Lists a user's stored blood-pressure readings and lets them be filtered by date range and time
 * of day, or grouped into daily averages. The list is rebuilt from the local database in onResume
 * and after each filter change. A GetBloodPressTask is then started, and its onSuccess callback
 * writes the fetched readings into the database and rebuilds the list again. The fields oneKey,
 * threeKey, startTimeStr and endTimeStr hold the current filter and are reused by every query.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.adapter.BpDataCategoryLvAdapter;
import com.belvetia.butler.bloodpressure.adapter.BpDataLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog.OnCancelClickListener;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog.OnClickDateDialogListener;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetBloodPressTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.view.PinnedHeaderListView;
import com.belvetia.butler.bloodpressure.view.PinnedHeaderListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

// 血压列表视图
public class BpListViewActivity extends BaseActivity implements
		SessionTask.Callback, IXListViewListener {
	private PinnedHeaderListView seeBpLv;
	private BpDataLvAdapter bpDataLvAdapter = null;
	private GetBloodPressTask getBloodPressTask;
	private String allId;
	/**
	 * Backing list for bpDataLvAdapter; the filter handlers replace its contents in place rather
	 * than building a new adapter.
	 */
	private List<BloodPressInfo> allList;
	private TextView categoryOne, categoryTwo, categoryThree;
	private String keyOne;
	private String keyTwo;
	private String keyThree;
	/**
	 * "0" in either bound means no date range has been picked yet; selectCategoryTwo checks for
	 * this before opening the dialog.
	 */
	private String startTimeStr = "0";
	private String endTimeStr = "0";
	/**
	 * 0 shows one row per reading ("次"), 1 shows one averaged row per day ("天") built by getDay.
	 */
	private int oneKey = 0;
	/**
	 * Time-of-day filter passed to every query: 0 for "全部", and 1, 2 or 3 for "上午", "下午" and "晚上".
	 */
	private int threeKey = 0;
	private View popupWindowView;
	private PopupWindow popupWindow;
	/**
	 * Two values from getMinAndMaxId; elements 0 and 1 are passed as the range arguments of every
	 * GetBloodPressTask.
	 */
	private int[] minMaxs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_list_view);

		seeBpLv = (PinnedHeaderListView) findViewById(R.id.bp_data_lv);
		seeBpLv.setXListViewListener(this);
		seeBpLv.setPullLoadEnable(false);
		categoryOne = (TextView) findViewById(R.id.bp_listview_category_one);
		categoryTwo = (TextView) findViewById(R.id.bp_listview_category_two);
		categoryThree = (TextView) findViewById(R.id.bp_listview_category_three);
		keyOne = "次";
		keyTwo = "时间段";
		keyThree = "全部";
		categoryOne.setText(keyOne);
		categoryTwo.setText(keyTwo);
		categoryThree.setText(keyThree);
		// An empty or missing id makes onResume ask the user to log in instead of loading data.
		allId = GlobalValueManager.getInstance(this).getString(this,
				"key_main_id");
		seeBpLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Daily rows are averages built in memory, so only per-reading rows are opened in
				// the edit screen.
				if (oneKey == 0) {
					BloodPressInfo bpInfo = (BloodPressInfo) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(BpListViewActivity.this,
							BloodPressEditActivity.class);
					intent.putExtra("bpInfo", bpInfo);
					startActivity(intent);
				} else {
					Toast.makeText(BpListViewActivity.this, "此查询条件状态下不可点", Toast.LENGTH_SHORT).show();
				}
				

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Integer.parseInt(allId) below throws NumberFormatException if the stored id is not
		// numeric.
		if (allId != null && allId.length() > 0) {
			minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(
					Integer.parseInt(allId));
			allList = oneKey == 1 ? getDay() : DataBaseManager.getInstance(this)
					.getBloodPressListByTimeAndCategory(startTimeStr,
							endTimeStr, Integer.parseInt(allId), threeKey);
			// The two branches differ only in the progress dialog: it is shown only when the
			// database has nothing to display yet.
			if (!allList.isEmpty()) {
				bpDataLvAdapter = new BpDataLvAdapter(this, allList, oneKey);
				seeBpLv.setAdapter(bpDataLvAdapter);
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				getBloodPressTask = new GetBloodPressTask(this, minMaxs[0],
						minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(this);
				getBloodPressTask.setShowProgressDialog(false);
				getBloodPressTask.execute();
			} else {
				bpDataLvAdapter = new BpDataLvAdapter(this, allList, oneKey);
				seeBpLv.setAdapter(bpDataLvAdapter);
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				getBloodPressTask = new GetBloodPressTask(this, minMaxs[0],
						minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(this);
				getBloodPressTask.setShowProgressDialog(true);
				getBloodPressTask.execute();
			}
		} else {
			userLoginDialog();
		}
	}

	public void changeScreen(View view) {
		Intent intent = new Intent(this, BpListViewVerticalActivity.class);
		this.startActivity(intent);
		// Saves the vertical-display choice before finishing, so it is kept after this screen
		// closes.
		GlobalValueManager.getInstance(this).setBoolean(this,
				"key_is_vertical_display", true);
		finish();
	}

	public void change(View view) {
		Intent intent = new Intent(this, BpChartViewActivity.class);
		this.startActivity(intent);
		finish();
	}

	public void selectCategoryOne(View view) {
		// The grouping filter can only be chosen while the time-of-day filter is "全部", because
		// getDay groups the same filtered query.
		if (threeKey == 0) {
			showPopupWindow(categoryOne, 1);
		} else {
			Toast.makeText(this, "不可选", Toast.LENGTH_SHORT).show();
		}
	}

	public void selectCategoryTwo(View view) {
		// select a time range with the date dialog
		BpDataDateDialog dialog = null;
		// With no range chosen, the dialog gets empty strings instead of the "0" marker.
		if (startTimeStr.equals("0") || endTimeStr.equals("0")) {
			dialog = new BpDataDateDialog(this, "", "");
		} else {
			dialog = new BpDataDateDialog(this, startTimeStr, endTimeStr);
		}
		final BpDataDateDialog dialog1 = dialog;
		dialog.setOnClickDateDialogListener(new OnClickDateDialogListener() {

			@Override
			public void getTime(String startTime, String endTime) {
				categoryTwo.setText(startTime + "至" + endTime);
				// Appending " 00:00" and " 24:00" makes the chosen dates cover whole days in the
				// query, e.g. start "2015-03-01 00:00".
				startTimeStr = startTime + " 00:00";
				endTimeStr = endTime + " 24:00";
				// Respects the current grouping mode, so a date change while showing daily rows
				// keeps showing daily rows.
				List<BloodPressInfo> list = oneKey == 1 ? getDay()
						: DataBaseManager.getInstance(
						BpListViewActivity.this)
						.getBloodPressListByTimeAndCategory(startTimeStr,
								endTimeStr, Integer.parseInt(allId), threeKey);
				// Clearing and refilling allList keeps the list object the adapter was built with,
				// so notifyDataSetChanged is enough without a new adapter.
				allList.clear();
				allList.addAll(list);
				bpDataLvAdapter.notifyDataSetChanged();
				seeBpLv.setSelection(0);
				dialog1.dismiss();
			}
		});

		dialog.setOnCancelClickListener(new OnCancelClickListener() {

			@Override
			public void onCancel(View view) {
				dialog1.dismiss();
			}
		});
		dialog.show();
	}

	public void selectCategoryThree(View view) {
		// Mirror of selectCategoryOne: the time-of-day filter is blocked while rows are grouped by
		// day.
		if (oneKey == 0) {
			showPopupWindow(categoryThree, 3);
		} else {
			Toast.makeText(this, "不可选", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressWarnings("deprecation")
	private void showPopupWindow(TextView tv, final int flag) {
		this.popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.bp_data_popup_window, null);
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.bp_data_popup_window_lv);
		List<String> list = null;
		// flag 1 fills the popup with the grouping options and flag 3 with the time-of-day
		// options; any other value leaves the list null.
		if (flag == 1) {
			list = getCategoryOneList();
		} else if (flag == 3) {
			list = getCategoryThreeList();
		}
		BpDataCategoryLvAdapter adapter = new BpDataCategoryLvAdapter(this,
				list);
		categoryLv.setAdapter(adapter);
		// The popup is as wide as the tapped category label and drops down directly beneath it.
		popupWindow = new PopupWindow(popupWindowView, tv.getWidth(),
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(tv, 0, 0);
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.update(); // 刷新状态
		categoryLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String str = (String) parent.getItemAtPosition(position);
				if (flag == 1) {
					keyOne = str;
					categoryOne.setText(keyOne);
					// Picking "次" re-enables the time-of-day selector and reloads raw readings;
					// any other choice ("天") disables that selector and switches to getDay's
					// averages.
					if (keyOne.equals("次")) {
						oneKey = 0;
						categoryThree.setEnabled(true);
						categoryThree.setClickable(true);
						categoryThree.setText("全部");
						List<BloodPressInfo> list = DataBaseManager.getInstance(
								BpListViewActivity.this)
								.getBloodPressListByTimeAndCategory(
										startTimeStr, endTimeStr,
										Integer.parseInt(allId), threeKey);
						allList.clear();
						allList.addAll(list);
						// setFlag tells the existing adapter which row type allList now holds.
						bpDataLvAdapter.setFlag(0);
						bpDataLvAdapter.notifyDataSetChanged();
						seeBpLv.setSelection(0);
					} else {
						oneKey = 1;
						categoryThree.setEnabled(false);
						categoryThree.setClickable(false);
						categoryThree.setText("全部");
						List<BloodPressInfo> list = getDay();
						allList.clear();
						allList.addAll(list);
						bpDataLvAdapter.setFlag(1);
						bpDataLvAdapter.notifyDataSetChanged();
						seeBpLv.setSelection(0);
					}
				} else if (flag == 3) {
					keyThree = str;
					categoryThree.setText(keyThree);
					// Any non-"全部" time filter disables the grouping selector and resets its label
					// to "次", keeping the two filters mutually exclusive.
					if (keyThree.equals("上午")) {
						threeKey = 1;
						categoryOne.setEnabled(false);
						categoryOne.setClickable(false);
						categoryOne.setText("次");
					} else if (keyThree.equals("下午")) {
						threeKey = 2;
						categoryOne.setEnabled(false);
						categoryOne.setClickable(false);
						categoryOne.setText("次");
					} else if (keyThree.equals("晚上")) {
						categoryOne.setEnabled(false);
						categoryOne.setClickable(false);
						categoryOne.setText("次");
						threeKey = 3;
					} else {
						threeKey = 0;
						categoryOne.setEnabled(true);
						categoryOne.setClickable(true);
						categoryOne.setText("次");
					}
					// Every time-of-day choice reloads per-reading rows, because grouping is
					// always "次" while this selector is usable.
					List<BloodPressInfo> list = DataBaseManager.getInstance(
							BpListViewActivity.this)
							.getBloodPressListByTimeAndCategory(startTimeStr,
									endTimeStr, Integer.parseInt(allId),
									threeKey);
					allList.clear();
					allList.addAll(list);
					bpDataLvAdapter.setFlag(0);
					bpDataLvAdapter.notifyDataSetChanged();
					seeBpLv.setSelection(0);
				}
				popupWindow.dismiss();
			}
		});

		// 设置触屏监听
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the popup's content view closes it.
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return true;
					}
				});
	}

	private List<String> getCategoryOneList() {
		List<String> list = new ArrayList<String>();
		list.add("次");
		list.add("天");
		return list;
	}

	private List<String> getCategoryThreeList() {
		List<String> list = new ArrayList<String>();
		list.add("全部");
		list.add("上午");
		list.add("下午");
		list.add("晚上");
		return list;
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the id range read in onResume, so onResume must have run before
		// this.
		getBloodPressTask = new GetBloodPressTask(this, minMaxs[0], minMaxs[1],
				Integer.parseInt(allId));
		getBloodPressTask.setCallback(this);
		getBloodPressTask.setShowProgressDialog(false);
		getBloodPressTask.execute();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onSuccess(SessionTask task) {
		// Stops the pull-to-refresh indicator whichever task completed.
		seeBpLv.stopRefresh();
		if (task instanceof GetBloodPressTask) {

			// store the fetched data and reload the list
			List<BloodPressInfo> list = ((GetBloodPressTask) task).getBloodPressList();
			// Fetched readings are stored first, then the list is re-queried, so it shows the
			// local database merged with the server data under the current filters.
			DataBaseManager.getInstance(this).addBloodPress(list);
			allList = oneKey == 1 ? getDay() : DataBaseManager.getInstance(this)
					.getBloodPressListByTimeAndCategory(startTimeStr,
							endTimeStr, Integer.parseInt(allId), threeKey);
			// A new adapter is created because allList was just replaced with a new list object.
			bpDataLvAdapter = new BpDataLvAdapter(this, allList, oneKey);
			seeBpLv.setAdapter(bpDataLvAdapter);
			seeBpLv.setOnScrollListener(bpDataLvAdapter);
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		seeBpLv.stopRefresh();
		// Transport and application errors show their message for any task; session and login
		// handling applies only to GetBloodPressTask.
		if (e instanceof TException) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetBloodPressTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// A missing login sends the user to the login dialog instead of showing a toast.
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Collapses readings into one averaged row per date key from AESUtil.getYMDTime. Only adjacent
	 * readings are merged, so the query's ordering decides the grouping. Each row takes the time
	 * of its group's first reading.
	 */
	private List<BloodPressInfo> getDay() {
		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		List<BloodPressInfo> list = DataBaseManager.getInstance(this)
				.getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr,
						Integer.parseInt(allId), threeKey);
		// An empty query returns an empty list without touching the loop state.
		if (!list.isEmpty()) {
			String indexTime = AESUtil.getYMDTime(list.get(0).getTime());
			String sourceTime = list.get(0).getTime();
			int high = 0;
			int low = 0;
			int hr = 0;
			double w = 0;
			int count = 0;
			int wCount = 0;
			// Sums are gathered while the date key stays the same; a new key first emits the
			// previous group and then starts new sums from the current reading.
			for (int i = 0; i < list.size(); i++) {
				if (indexTime.equals(AESUtil
						.getYMDTime(list.get(i).getTime()))) {
					high += Integer.parseInt(list.get(i).getHigh_press());
					low += Integer.parseInt(list.get(i).getLow_press());
					hr += Integer.parseInt(list.get(i).getHeart_rate());
					// Weight is optional: only readings with a non-empty weight count toward
					// wCount, so the weight average ignores readings that have none.
					if (list.get(i).getWeight() != null
							&& list.get(i).getWeight().length() > 0) {
						w += Double.parseDouble(list.get(i).getWeight());
						wCount++;
					}
					count++;
					// The last reading has no later key change to trigger output, so its group is
					// emitted here.
					if (i == list.size() - 1) {
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						// Averages use integer division, so the remainder is dropped: readings
						// 130/85 and 121/80 on one day give 251/2 = 125 and 165/2 = 82.
						bpInfo.setHigh_press(String.valueOf(high / count));
						bpInfo.setLow_press(String.valueOf(low / count));
						bpInfo.setHeart_rate(String.valueOf(hr / count));
						if (wCount != 0) {
							// The weight average stays a double, e.g. 70.0 and 71.0 give "70.5";
							// with no weights the row gets an empty string.
							bpInfo.setWeight(String.valueOf(w / wCount));
						} else {
							bpInfo.setWeight("");
						}
						// The level is recomputed from the averaged low and high values, not taken
						// from the stored readings.
						bpInfo.setLevel(AESUtil.parse(low / count, high / count) + "");
						dayList.add(bpInfo);
					}
				} else {
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press(String.valueOf(high / count));
					bpInfo.setLow_press(String.valueOf(low / count));
					bpInfo.setHeart_rate(String.valueOf(hr / count));
					if (wCount != 0) {
						bpInfo.setWeight(String.valueOf(w / wCount));
					} else {
						bpInfo.setWeight("");
					}
					bpInfo.setLevel(AESUtil.parse(low / count, high / count) + "");
					dayList.add(bpInfo);
					indexTime = AESUtil.getYMDTime(list.get(i).getTime());
					sourceTime = list.get(i).getTime();
					// The current reading becomes the first member of the new group, so the counts
					// and sums restart from its values rather than from zero.
					count = 1;
					high = Integer.parseInt(list.get(i).getHigh_press());
					low = Integer.parseInt(list.get(i).getLow_press());
					hr = Integer.parseInt(list.get(i).getHeart_rate());
					w = 0;
					wCount = 0;
					if (list.get(i).getWeight() != null
							&& list.get(i).getWeight().length() > 0) {
						w = Double.parseDouble(list.get(i).getWeight());
						wCount = 1;
					}
					// If the reading that starts a new group is also the last one, that
					// one-reading group is emitted here. Otherwise it would be lost, as in the
					// list A, A, B, which yields one row for A and one for B.
					if (i == list.size() - 1) {
						BloodPressInfo bpInfo1 = new BloodPressInfo();
						bpInfo1.setTime(sourceTime);
						bpInfo1.setHigh_press(String.valueOf(high / count));
						bpInfo1.setLow_press(String.valueOf(low / count));
						bpInfo1.setHeart_rate(String.valueOf(hr / count));
						if (wCount != 0) {
							bpInfo1.setWeight(String.valueOf(w / wCount));
						} else {
							bpInfo1.setWeight("");
						}
						bpInfo1.setLevel(AESUtil.parse(low / count, high
								/ count) + "");
						dayList.add(bpInfo1);
					}
				}
			}
		}
		return dayList;
	}
}
