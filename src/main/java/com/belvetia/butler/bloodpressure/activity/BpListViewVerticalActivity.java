/*
 * Shows a user's blood pressure records from the local database in a vertical list. Three header
 * labels filter the list: per-record or per-day mode (oneKey), a date range
 * (startTimeStr/endTimeStr) and a time of day (threeKey). Each time the screen resumes it loads
 * the local list for the logged-in id, then starts a GetBloodPressTask with the local min and max
 * ids; on success the fetched records are stored and the list is rebuilt. Filter changes re-query
 * the database using this shared state and refill allList in place. Per-day mode and the
 * time-of-day filter exclude each other: each can be chosen only while the other is at its
 * default.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.adapter.BpDataCategoryLvAdapter;
import com.belvetia.butler.bloodpressure.adapter.BpDataVerticalLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetBloodPressTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

public class BpListViewVerticalActivity extends BaseActivity implements SessionTask.Callback{

	private ListView seeBpLv; // 血压值ListView
	private BpDataVerticalLvAdapter bpDataLvAdapter = null; // ListView适配器
	private TextView categoryOne; // 第一个分类标签
	private TextView categoryTwo; // 第二个分类标签
	private TextView categoryThree; // 第三个分类标签
	private String keyOne; // 记录categoryOne当前值的String变量
	private String keyTwo; // 记录categoryTwo当前值的String变量
	private String keyThree; // 记录categoryThree当前值的String变量
	private View popupWindowView; // 弹出窗口的contentView
	private PopupWindow popupWindow; // 弹出窗口
	/**
	 * The value "0" marks that no range has been picked yet; selectCategoryTwo checks for it, and
	 * the queries receive it as is.
	 */
	private String startTimeStr = "0"; // 用于显示当前时间段的字符串（开始时间）
	private String endTimeStr = "0"; // 用于显示当前时间段的字符串（结束时间）
	/**
	 * Filter handlers clear and refill this same list object and then notify the adapter built on
	 * it; onResume and onSuccess instead replace it and build a new adapter.
	 */
	private List<BloodPressInfo> allList; // 数据库查询结果的集合
	private String allId; // 当前在线用户id
	
	private GetBloodPressTask getBloodPressTask; // 获取血压记录任务
	/**
	 * Index 0 and index 1 are passed as the first two arguments of GetBloodPressTask.
	 */
	private int[] minMaxs; // 本地最小和最大血压id

	/**
	 * 0 lists single records and allows opening one for editing; 1 lists per-day averages from
	 * getDay. The value is also handed to the adapter as its flag.
	 */
	private int oneKey = 0;
	/**
	 * Time-of-day value passed to every database query: 0 for 全部, 1 for 上午, 2 for 下午, 3 for 晚上. It
	 * is set only from the category three popup.
	 */
	private int threeKey = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_list_view_vertical);
		
		// findViewById
		seeBpLv = (ListView) findViewById(R.id.bp_data_lv_vertical);
		categoryOne = (TextView) findViewById(R.id.bp_listview_category_one);
		categoryTwo = (TextView) findViewById(R.id.bp_listview_category_two);
		categoryThree = (TextView) findViewById(R.id.bp_listview_category_three);

		// 分类标签初始值
		keyOne = "次"; // keyOne初始值
		keyTwo = "时间段"; // keyTwo初始值
		keyThree = "全部"; // keyThree初始值
		categoryOne.setText(keyOne);
		categoryTwo.setText(keyTwo);
		categoryThree.setText(keyThree);
		
		// A missing or empty id makes onResume show the login dialog instead of loading anything.
		// Otherwise the id must parse as an int, because every query calls Integer.parseInt on it.
		allId = GlobalValueManager.getInstance(this).getString(this, "key_main_id");
		
		// listView条目点击
		seeBpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only single records map to a stored entry. In per-day mode the rows are averages
				// built by getDay, so editing is refused with a toast.
				if (oneKey == 0) {
					BloodPressInfo bpInfo = (BloodPressInfo) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(BpListViewVerticalActivity.this, BloodPressEditActivity.class);
					intent.putExtra("bpInfo", bpInfo);
					startActivity(intent);
				}else {
					Toast.makeText(BpListViewVerticalActivity.this, "此查询条件状态下不可点", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate also refreshes the list after returning from
		// BloodPressEditActivity.
		if (allId != null && allId.length() > 0) {
			// 从本地数据库获取最大值和最小值id
			minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(Integer.parseInt(allId));
			
			// 从本地数据库查询全部血压列表
			allList = oneKey == 0 ? DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey) : getDay();
			
			// Both branches set up the same adapter and task. The only difference is that the
			// progress dialog is shown when there is nothing local to display while the fetch
			// runs.
			if (!allList.isEmpty()) { // 本地有血压数据
				bpDataLvAdapter = new BpDataVerticalLvAdapter(this, allList, oneKey);
				seeBpLv.setAdapter(bpDataLvAdapter);// 为listview指定对应适配器
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				
				getBloodPressTask = new GetBloodPressTask(this, minMaxs[0], minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(this);
				getBloodPressTask.setShowProgressDialog(false);
				getBloodPressTask.execute();
				
			}else { // 本地没有血压数据
				bpDataLvAdapter = new BpDataVerticalLvAdapter(this, allList, oneKey);
				seeBpLv.setAdapter(bpDataLvAdapter);// 为listview指定对应适配器
				seeBpLv.setOnScrollListener(bpDataLvAdapter);
				getBloodPressTask = new GetBloodPressTask(this, minMaxs[0], minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(this);
				getBloodPressTask.setShowProgressDialog(true);
				getBloodPressTask.execute();
			}
		}else {
			userLoginDialog();
		}
	}
	
	/**
	 * 更换当前Activity的点击方法
	 * @param view
	 */
	public void changeScreen(View view) {
		Intent intent = new Intent(this, BpListViewActivity.class);
		startActivity(intent);
		GlobalValueManager.getInstance(this).setBoolean(this, "key_is_vertical_display", false);
		finish();
	}
	
	/**
	 * 切换图表与列表的点击方法
	 * @param view
	 */
	public void change(View view) {
		Intent intent = new Intent(this, BpChartViewActivity.class);
		startActivity(intent);
		finish(); // 当前Activity关闭
	}

	/**
	 * 选择分类一的点击事件
	 * @param view
	 */
	public void selectCategoryOne(View view) {
		// Switching between per-record and per-day mode is offered only while threeKey is 0 (全部).
		if (threeKey == 0) {
			showPopupWindow(categoryOne, 1);
		}else {
			Toast.makeText(this, "不可选", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择分类二的点击事件
	 * @param view
	 */
	public void selectCategoryTwo(View view) {

		BpDataDateDialog dialog;
		final BpDataDateDialog dialog1;
		// Once a range is stored it is passed back to the dialog with the appended times; while
		// both values are still "0" the dialog gets blank strings.
		if (!startTimeStr.equals("0") && !endTimeStr.equals("0")) {
			dialog = new BpDataDateDialog(this,
					startTimeStr, endTimeStr);
		} else {
			dialog = new BpDataDateDialog(this, "", "");
		}
		// The anonymous listeners below need a final reference to dismiss the dialog, so the
		// dialog is copied into dialog1.
		dialog1 = dialog;
		dialog.setOnClickDateDialogListener(new BpDataDateDialog.OnClickDateDialogListener() {

			@Override
			public void getTime(String startTime, String endTime) {

				categoryTwo.setText(startTime + "至" + endTime);
				// The picked dates are widened to whole days, so a pick of A to B queries from "A
				// 00:00" to "B 24:00". The label shows only the plain dates.
				startTimeStr = startTime + " 00:00";
				endTimeStr = endTime + " 24:00";

				// Runs whichever query the current mode uses and keeps the time-of-day filter.
				List<BloodPressInfo> list = oneKey == 0 ? DataBaseManager.getInstance(BpListViewVerticalActivity.this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey) : getDay();
				allList.clear();
				allList.addAll(list);
				
				bpDataLvAdapter.notifyDataSetChanged();
				seeBpLv.setSelection(0);

				dialog1.dismiss();
			}
		});
		dialog.setOnCancelClickListener(new BpDataDateDialog.OnCancelClickListener() {
			
			@Override
			public void onCancel(View view) {
				dialog1.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 选择分类三的点击事件
	 * @param view
	 */
	public void selectCategoryThree(View view) {
		// The time-of-day filter is offered only in per-record mode (oneKey 0).
		if (oneKey == 0) {
			showPopupWindow(categoryThree, 3);
		}else {
			Toast.makeText(this, "不可选", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 展示弹出窗口，显示在标签下方
	 * @param tv
	 * 				标签
	 * @param flag
	 * 				标识表示是分类一flag1还是分类三flag3
	 */
	private void showPopupWindow(final TextView tv, final int flag) {

		// 获取自定义布局文件bp_data_popup_window.xml的视图
		popupWindowView = LayoutInflater.from(BpListViewVerticalActivity.this)
				.inflate(R.layout.bp_data_popup_window, null);

		// 获取自定义弹出窗口内部的列表
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.bp_data_popup_window_lv);

		List<String> list = null;
		if (flag == 1) { // 分类一
			list = getCategoryOneList();
		} else if (flag == 3) { // 分类三
			list = getCategoryThreeList();
		}

		BpDataCategoryLvAdapter adapter = new BpDataCategoryLvAdapter(
				BpListViewVerticalActivity.this, list);
		categoryLv.setAdapter(adapter);

		// The width follows the tapped label so the dropdown lines up under it. The window is
		// created unfocusable and made focusable after it is shown, and update() applies that
		// change to the open window.
		popupWindow = new PopupWindow(popupWindowView, tv.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);

		// 显示弹出窗口
		popupWindow.showAsDropDown(tv, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.update();

		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String category = (String) parent
								.getItemAtPosition(position);

						// Choosing 次 restores per-record mode and the plain query. Any other entry
						// (only 天 is offered) switches to per-day averages and disables the
						// time-of-day label. threeKey is not reset in either case, because this
						// popup opens only while threeKey is 0.
						if (flag == 1) {
							keyOne = category;
							categoryOne.setText(keyOne);
							if (keyOne.equals("次")) {
								oneKey = 0;
								categoryThree.setEnabled(true);
								categoryThree.setClickable(true);
								categoryThree.setText("全部");
								List<BloodPressInfo> list = DataBaseManager.getInstance(BpListViewVerticalActivity.this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey);
								allList.clear();
								allList.addAll(list);
								
								// The adapter flag mirrors oneKey, so it must change together with
								// the refilled list.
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
							keyThree = category;
							categoryThree.setText(keyThree);

							// Any time-of-day choice locks category one at 次. The final else
							// covers 全部: it sets threeKey back to 0 and unlocks category one.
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
							}else {
								threeKey = 0;
								categoryOne.setEnabled(true);
								categoryOne.setClickable(true);
								categoryOne.setText("次");
							}
							
							List<BloodPressInfo> list = DataBaseManager.getInstance(BpListViewVerticalActivity.this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey);
							allList.clear();
							allList.addAll(list);
							// Flag 0 is set because this popup can only be opened in per-record
							// mode.
							bpDataLvAdapter.setFlag(0);
							bpDataLvAdapter.notifyDataSetChanged();
							seeBpLv.setSelection(0);
		
						}
						
						popupWindow.dismiss();
					}
				});

		// A touch that reaches the popup's content view itself closes the window and clears its
		// focus.
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return true;
					}
				});
	}

	/**
	 * 得到categoryOne的数据项
	 * @return
	 */
	private List<String> getCategoryOneList() {
		List<String> list = new ArrayList<String>();
		list.add("次");
		list.add("天");
		return list;
	}

	/**
	 * 得到categoryThree的数据项
	 * @return
	 */
	private List<String> getCategoryThreeList() {
		List<String> list = new ArrayList<String>();
		list.add("全部");
		list.add("上午");
		list.add("下午");
		list.add("晚上");
		return list;
	}
	
	/**
	 * 关闭当前Activity
	 * @param view
	 */
	public void finish(View view) {
		finish();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Fetched records are saved first, then the list is reloaded with the current date and
		// time-of-day filters in the current per-record or per-day mode (flag oneKey).
		if (task instanceof GetBloodPressTask) {
			// 获取网络数据
			List<BloodPressInfo> list = ((GetBloodPressTask) task).getBloodPressList();
			DataBaseManager.getInstance(this).addBloodPress(list); // 添加到本地数据库
			
			allList = oneKey == 0 ? DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey) : getDay();
			// allList now refers to a new list object, so a fresh adapter and scroll listener are
			// attached instead of notifying the old adapter.
			bpDataLvAdapter = new BpDataVerticalLvAdapter(this, allList, oneKey);
			seeBpLv.setAdapter(bpDataLvAdapter);// 为listview指定对应适配器
			seeBpLv.setOnScrollListener(bpDataLvAdapter);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are shown by message for any task. The session cases apply
		// only to GetBloodPressTask, and other task types with other exceptions are ignored.
		// Subclasses of the first two types never reach the later branches.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetBloodPressTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 当点击按天查询时，得到数据
	 */
	private List<BloodPressInfo> getDay() {
		
		// Merges each run of consecutive records that share a calendar day, as given by
		// AESUtil.getYMDTime, into one averaged entry. A day's records must therefore be adjacent
		// in the query result to form a single row. The merged entry takes the time of the run's
		// first record. Pressures and heart rate use integer division: highs of 131 and 124 give
		// (131+124)/2 = 127. The level is computed from the averaged low and high.
		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		
		List<BloodPressInfo> list = DataBaseManager.getInstance(BpListViewVerticalActivity.this).getBloodPressListByTimeAndCategory(startTimeStr, endTimeStr, Integer.parseInt(allId), threeKey);
		if (!list.isEmpty()) {

			// Seeding from the first record means index 0 always matches, so count is at least 1
			// before any division.
			String indexTime = AESUtil.getYMDTime(list.get(0).getTime());
			String sourceTime = list.get(0).getTime();
			int high = 0;
			int low = 0;
			int hr = 0;
			double w = 0.0;
			int count = 0; // 记录次数
			int wCount = 0;
			for (int i = 0; i < list.size(); i++) {
				if (indexTime.equals(AESUtil.getYMDTime(list.get(i).getTime()))) { // 同一天,取平均值
					high = high
							+ Integer.parseInt(list.get(i).getHigh_press());
					low = low + Integer.parseInt(list.get(i).getLow_press());
					hr = hr + Integer.parseInt(list.get(i).getHeart_rate());
					// Weight is averaged only over records that have one. For example, weights
					// 70.0 and blank over two records give 70.0 / 1. A day with no weight at all
					// gets a blank weight.
					if (list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0) {
						w = w + Double.parseDouble(list.get(i).getWeight());
						wCount++;
					}
					count++;

					// The last record closes its run here, because no later record remains to
					// trigger the day-change branch.
					if (i == list.size() - 1) { // 最后一个内容不能保证也在该天
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						bpInfo.setHigh_press(high / count + "");
						bpInfo.setLow_press(low / count + "");
						bpInfo.setHeart_rate(hr / count + "");
						if (wCount != 0) {
							bpInfo.setWeight(w / wCount + "");
						}else {
							bpInfo.setWeight("");
						}
						bpInfo.setLevel(AESUtil.parse(low / count, high / count) + "");
						dayList.add(bpInfo);
					}
				} else { // 更换天了
					// A day change first emits the finished run, then restarts every accumulator
					// from the current record, so count is 1 and never 0 at the next division.
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press(high / count + "");
					bpInfo.setLow_press(low / count + "");
					bpInfo.setHeart_rate(hr / count + "");
					if (wCount != 0) {
						bpInfo.setWeight(w / wCount + "");
					}else {
						bpInfo.setWeight("");
					}
					bpInfo.setLevel(AESUtil.parse(low / count, high / count) + "");
					dayList.add(bpInfo);
					
					indexTime = AESUtil.getYMDTime(list.get(i).getTime());
					sourceTime = list.get(i).getTime();
					count = 1;
					high = Integer.parseInt(list.get(i).getHigh_press());
					low = Integer.parseInt(list.get(i).getLow_press());
					hr = Integer.parseInt(list.get(i).getHeart_rate());
					if (list.get(i).getWeight() != null && list.get(i).getWeight().length() > 0) {
						w = Double.parseDouble(list.get(i).getWeight());
						wCount = 1;
					} else { // 新的一天没有体重数据，不沿用前一天的值
						w = 0.0;
						wCount = 0;
					}
					
					// If the record that changed the day is also the last one, it forms a
					// one-record day that has to be emitted now.
					if (i == list.size() - 1) { // 最后一个内容不能保证也在该天
						BloodPressInfo bpInfo2 = new BloodPressInfo();
						bpInfo2.setTime(sourceTime);
						bpInfo2.setHigh_press(high / count + "");
						bpInfo2.setLow_press(low / count + "");
						bpInfo2.setHeart_rate(hr / count + "");
						if (wCount != 0) {
							bpInfo2.setWeight(w / wCount + "");
						}else {
							bpInfo2.setWeight("");
						}
						bpInfo2.setLevel(AESUtil.parse(low / count, high / count) + "");
						dayList.add(bpInfo2);
					}
				}
			}
			
		}
		return dayList;
	}
}
