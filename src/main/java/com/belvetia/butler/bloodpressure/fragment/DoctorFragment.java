/*
 * Shows the user's doctor consultation records in a pull-to-refresh XListView and opens doctor
 * lists, a chat screen and a camera scanner. Records start from the list cached in
 * GlobalValueManager and are reloaded page by page through GetAskDoctorListTask, which calls back
 * onSuccess or onFail. The shared page counter and the reused map carry the page number into each
 * request. onSuccess replaces allList on page 1 and appends on later pages. currentPosition holds
 * the tapped row so that an Otto "comment" event can update that record, and while it is nonzero
 * onResume and refresh skip reloading.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorListActivity;
import com.belvetia.butler.bloodpressure.activity.CameraScanActivity;
import com.belvetia.butler.bloodpressure.activity.ChatListActivity;
import com.belvetia.butler.bloodpressure.activity.ExpertDoctorListActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyDoctorActivity;
import com.belvetia.butler.bloodpressure.adapter.AskRecordLvAdapter;
import com.belvetia.butler.bloodpressure.bean.AskRecordInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.otto.BusProvider;
import com.belvetia.butler.bloodpressure.otto.MessageEvent;
import com.belvetia.butler.bloodpressure.task.GetAskDoctorListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.XListView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class DoctorFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener, SessionTask.Callback {

	private ImageButton scan_ib;
	private LinearLayout expert_doctor_layout,no_record_layout;
	private RelativeLayout my_doctor_layout, bulter_doctor_layout;
	private XListView record_lv;
	private AskRecordLvAdapter adapter;
	/**
	 * Filled in place rather than replaced, so the reference taken from GlobalValueManager and
	 * handed to the adapter stays the same object.
	 */
	private List<AskRecordInfo> allList;
	private GetAskDoctorListTask getAskDoctorListTask;
	/**
	 * One request-parameter map reused for every load; only the "page" key is ever set, and each
	 * new task is given this same map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Page last requested: starts at 1, is reset to 1 by full reloads, is incremented by
	 * onLoadMore and is stepped back by onFail when a later page fails.
	 */
	private int page = 1;
	private Context mContext;
	/**
	 * Index into allList of the last tapped record. showEvent also resets it to 0 for any
	 * non-comment message, and onResume and refresh reload only when it is 0.
	 */
	private int currentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ask_doctor_fragment_layout,
				container, false);

		mContext = getActivity();
		// Registered here and unregistered in onDestroyView, so Otto events reach showEvent only
		// while the view exists.
		BusProvider.getInstance().register(this);

		expert_doctor_layout = (LinearLayout) view
				.findViewById(R.id.expert_doctor_layout);
		expert_doctor_layout.setOnClickListener(this);
		my_doctor_layout = (RelativeLayout) view
				.findViewById(R.id.my_doctor_layout);
		my_doctor_layout.setOnClickListener(this);
		bulter_doctor_layout = (RelativeLayout) view
				.findViewById(R.id.bulter_doctor_layout);
		bulter_doctor_layout.setOnClickListener(this);
		no_record_layout = (LinearLayout) view.findViewById(R.id.no_record_layout);

		record_lv = (XListView) view.findViewById(R.id.record_lv);
		record_lv.setXListViewListener(this);
		// Load-more starts enabled; onSuccess turns it off when page 1 returns fewer than 10
		// records.
		record_lv.setPullLoadEnable(true);
		record_lv.setPullRefreshEnable(true);

		scan_ib = (ImageButton) view.findViewById(R.id.scan_ib);
		scan_ib.setOnClickListener(this);

		allList = GlobalValueManager.getInstance(mContext)
				.getAskRecordInfoList();
		// With cached records the list is shown at once and refreshed without a progress dialog.
		// With none, the empty layout is shown and the first fetch shows a dialog.
		if (!allList.isEmpty()) {
			adapter = new AskRecordLvAdapter(mContext, allList);
			record_lv.setAdapter(adapter);
			map.clear();
			map.put("page", page + "");
			getAskDoctorListTask = new GetAskDoctorListTask(mContext,
					"getAskDoctorList", map);
			getAskDoctorListTask.setCallback(this);
			getAskDoctorListTask.setShowProgressDialog(false);
			getAskDoctorListTask.execute();
		} else {
			no_record_layout.setVisibility(View.VISIBLE);
			record_lv.setVisibility(View.GONE);
			map.clear();
			map.put("page", page + "");
			getAskDoctorListTask = new GetAskDoctorListTask(mContext,
					"getAskDoctorList", map);
			getAskDoctorListTask.setCallback(this);
			getAskDoctorListTask.setShowProgressDialog(true);
			getAskDoctorListTask.execute();
		}

		record_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's first row is the pull-to-refresh header
				currentPosition = position - 1;
				// getItemAtPosition takes the raw position, header included, while currentPosition
				// is the index into allList.
				AskRecordInfo ari = (AskRecordInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ChatListActivity.class);
				intent.putExtra("flag", "2");
				intent.putExtra("ask_id", ari.ask_id);
				intent.putExtra("doctor_url", ari.head_portrait);
				intent.putExtra("doctor_id", ari.doctor_id);
				intent.putExtra("name", ari.name);
				intent.putExtra("comment_status", ari.comment_status);
				intent.putExtra("status", ari.status);

				intent.putExtra("type", ari.type);
				intent.putExtra("end_time", ari.end_time);
				// Intake details are added only for records whose type is "1"; ari.type must be
				// non-null here or equals throws.
				if (ari.type.equals("1")) {
					intent.putExtra("how_long", ari.how_long);
					intent.putExtra("sleep", ari.sleep);
					intent.putExtra("diet", ari.diet);
					intent.putExtra("mental_stress", ari.mental_stress);
					intent.putExtra("other_disease", ari.other_disease);
					intent.putExtra("checks", ari.checks);
					intent.putExtra("cases_image", ari.cases_image);
					intent.putExtra("data_url", ari.data_url);
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the reload while a tapped record's index is held, so allList indices still match
		// currentPosition when showEvent uses it.
		if (currentPosition == 0) {
			map.clear();
			page = 1;
			map.put("page", page + "");
			getAskDoctorListTask = new GetAskDoctorListTask(mContext,
					"getAskDoctorList", map);
			getAskDoctorListTask.setCallback(this);
			getAskDoctorListTask.setShowProgressDialog(false);
			getAskDoctorListTask.execute();
		}
	}

	/**
	 * Public entry for forcing a first-page reload; it uses the same currentPosition guard as
	 * onResume.
	 */
	public void refresh() {
		if (currentPosition == 0) {
			map.clear();
			page = 1;
			map.put("page", page + "");
			getAskDoctorListTask = new GetAskDoctorListTask(mContext,
					"getAskDoctorList", map);
			getAskDoctorListTask.setCallback(this);
			getAskDoctorListTask.setShowProgressDialog(false);
			getAskDoctorListTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.scan_ib:
			// When canMakeSmores returns false the scanner opens directly. Otherwise storage and
			// camera permissions are requested, and onRequestPermissionsResult opens it.
			if (!PermissionUtil.canMakeSmores()) {
				intent = new Intent(mContext, CameraScanActivity.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 1);
			} else {
				String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.CAMERA" };
				requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
			}
			break;

		case R.id.my_doctor_layout:
			intent.setClass(mContext, MyDoctorActivity.class);
			startActivity(intent);
			break;
		case R.id.bulter_doctor_layout:
			intent.setClass(mContext, ButlerDoctorListActivity.class);
			startActivity(intent);
			break;
		case R.id.expert_doctor_layout:
			intent.setClass(mContext, ExpertDoctorListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		// Request code 1 opens the scanner once both permissions are granted.
		switch (permsRequestCode) {
		case PermissionUtil.Permission_CAMERA_REQUEST_CODE:
			// An empty result array, as when the request is interrupted, leaves the scanner
			// closed. A single denied permission does the same.
			if (grantResults.length == 0) {
				return;
			}
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			Intent intent = new Intent(mContext, CameraScanActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from page 1; unlike onResume it ignores currentPosition.
		map.clear();
		page = 1;
		map.put("page", page + "");
		getAskDoctorListTask = new GetAskDoctorListTask(mContext,
				"getAskDoctorList", map);
		getAskDoctorListTask.setCallback(this);
		getAskDoctorListTask.setShowProgressDialog(false);
		getAskDoctorListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// Only "page" is overwritten in the reused map. For example, after page 1 the next request
		// carries page=2.
		page++;
		map.put("page", page + "");
		getAskDoctorListTask = new GetAskDoctorListTask(mContext,
				"getAskDoctorList", map);
		getAskDoctorListTask.setCallback(this);
		getAskDoctorListTask.setShowProgressDialog(false);
		getAskDoctorListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both pull indicators are stopped first, whichever load finished.
		record_lv.stopLoadMore();
		record_lv.stopRefresh();

		if (task instanceof GetAskDoctorListTask) {
			// Reads the field, not task, so the result comes from the most recently created task.
			List<AskRecordInfo> list = getAskDoctorListTask
					.getAskRecordInfoList();
			// A null or empty result changes nothing: allList, the empty-view state and load-more
			// stay as they were, and page is not stepped back.
			if (list != null && list.size() > 0) {
				if (mContext instanceof MainActivity) {
					((MainActivity) mContext).refresh(2);
				}
				if (page == 1) {
					if (list != null && list.size() > 0) {
						no_record_layout.setVisibility(View.GONE);
						record_lv.setVisibility(View.VISIBLE);
						// Page 1 replaces the whole list in place. setAskRecordInfoList is called
						// only for page 1, so appended pages are not saved here.
						allList.clear();
						allList.addAll(list);
						GlobalValueManager.getInstance(mContext)
								.setAskRecordInfoList(mContext);
					} else {
						no_record_layout.setVisibility(View.VISIBLE);
						record_lv.setVisibility(View.GONE);
					}

					// A first page shorter than 10 rows means there is no next page. For example,
					// 7 rows turns load-more off; a full page turns it back on.
					record_lv.setPullLoadEnable(list.size() >= 10);
				} else {
					allList.addAll(list);
				}

				// adapter is still null only when onCreateView found no cached records.
				if (adapter == null) {
					adapter = new AskRecordLvAdapter(mContext, allList);
					record_lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (page == 1) {
					// Scrolls back to the top after a first-page load.
					record_lv.setSelection(0);
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (record_lv != null) {
			record_lv.stopLoadMore();
			record_lv.stopRefresh();
		}
		// Undoes the increment from onLoadMore so the next load-more asks for the same page again.
		// For example, a failed page 3 leaves page at 2.
		if (task instanceof GetAskDoctorListTask && page > 1) {
			page--;
		}

		// TException and AException toast their message for any task. The remaining cases are
		// handled only for GetAskDoctorListTask.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetAskDoctorListTask) {
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).refresh(2);
			}
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				Toast.makeText(mContext, "你尚未登录", Toast.LENGTH_SHORT).show();
				// Being not logged in also hides the list and shows the empty layout.
				no_record_layout.setVisibility(View.VISIBLE);
				record_lv.setVisibility(View.GONE);
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view is torn down, matching the register in onCreateView.
		BusProvider.getInstance().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void showEvent(MessageEvent event) {
		// A "comment" event marks the record at currentPosition as commented and subtracts its
		// unread count from the total stored under key_ask_record_tips. For example, a total of 5
		// and message_no "2" store 3 and set message_no to "0". Any other message clears
		// currentPosition so resume and refresh reload again.
		if (event.msg.equals("comment")) {
			// parseInt throws if the stored value is null or not a number.
			int tipsCount = Integer.parseInt(GlobalValueManager.getInstance(
					mContext).getString(mContext,
					"key_ask_record_tips"));

			allList.get(currentPosition).comment_status = "1";
			if (!allList.get(currentPosition).message_no.equals("0")) {
				tipsCount -= Integer.parseInt(allList.get(currentPosition).message_no);
				allList.get(currentPosition).message_no = "0";
				if (mContext instanceof MainActivity) {
					((MainActivity) mContext).refresh(2);
				}
			}
			GlobalValueManager.getInstance(mContext).setString(mContext,
					"key_ask_record_tips", tipsCount + "");
			adapter.notifyDataSetChanged();
		} else {
			currentPosition = 0;
		}
	}

}
