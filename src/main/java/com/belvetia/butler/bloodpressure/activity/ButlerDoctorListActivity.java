/*
 * Lists doctors in a paged, pull-to-refresh XListView, with a fixed butler-doctor header row on
 * top. The rows start from the doctor list held by GlobalValueManager. If that list is empty, a
 * getDoctorList request runs behind a progress dialog; otherwise the cached rows show at once and
 * the same request refreshes them quietly. onRefresh and onLoadMore rebuild the shared request map
 * with the current page and start a new task, and onSuccess either replaces the rows (page 1) or
 * appends to them. Tapping a doctor either opens its profile or, when a relationship already
 * exists, uploads a consultation and then opens the chat screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ButlerDoctorLvAdapter;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetButlerDoctorListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadInquiryInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class ButlerDoctorListActivity extends BaseActivity implements XListView.IXListViewListener, SessionTask.Callback{
	
	private ImageButton back_ib;
	private XListView butler_doctor_lv;
	private ButlerDoctorLvAdapter adapter;
	private GetButlerDoctorListTask getDoctorListTask;
	/**
	 * Parameters shared by every getDoctorList call; they are refilled before each call with the
	 * same fixed type, sortType and empty location fields, and only page changes.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Rows shown by the adapter; the same list object is cleared and refilled, so
	 * notifyDataSetChanged picks up the new data.
	 */
	private List<DoctorInfo> allList;
	/**
	 * Page of the latest list request, counting from 1; onLoadMore raises it and onFail rolls it
	 * back.
	 */
	private int page = 1;
	private View headerView;
	private UploadInquiryInfoTask uploadInquiryInfoTask;
	/**
	 * Image list sent with the consultation upload; nothing is ever added to it here, so the
	 * upload goes out without images.
	 */
	private List<Map<String, ByteBuffer>> img = new ArrayList<Map<String,ByteBuffer>>();
	/**
	 * Doctor last tapped, kept so onSuccess can pass it on to the chat screen.
	 */
	private DoctorInfo di;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_butler_doctor_list);
		DisplayUtil.initSystemBar(this);
		// The header reuses the list item layout with a default icon and a fixed name; it is not
		// part of allList.
		headerView = LayoutInflater.from(this).inflate(R.layout.butler_doctor_lv_item, null);
		((ImageView)headerView.findViewById(R.id.item_doctor_iv)).setImageResource(R.drawable.bulter_doctor_default_icon);
		((TextView)headerView.findViewById(R.id.item_doctor_name)).setText("管家医师");
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		butler_doctor_lv = (XListView) findViewById(R.id.butler_doctor_lv);
		butler_doctor_lv.setXListViewListener(this);
		butler_doctor_lv.setPullLoadEnable(true);
		butler_doctor_lv.setPullRefreshEnable(true);
		butler_doctor_lv.addHeaderView(headerView);
		allList = GlobalValueManager.getInstance(this).getButlerDoctorInfoList();

		map.put("page", page + "");
		map.put("type", "0");
		map.put("sortType", "4");
		map.put("province", "");
		map.put("latitude", "");
		map.put("longitude", "");
		// Empty cache: the user waits on the request behind a progress dialog. Non-empty cache:
		// the cached rows appear now and the request refreshes them in the background.
		if (allList.isEmpty()) {
			getDoctorListTask = new GetButlerDoctorListTask(this, "getDoctorList", map);
			getDoctorListTask.setCallback(this);
			getDoctorListTask.setShowProgressDialog(true);
			getDoctorListTask.execute();
		} else {
			adapter = new ButlerDoctorLvAdapter(this, allList);
			butler_doctor_lv.setAdapter(adapter);
			// 后台访问
			getDoctorListTask = new GetButlerDoctorListTask(this, "getDoctorList", map);
			getDoctorListTask.setCallback(this); 
			getDoctorListTask.setShowProgressDialog(false); 
			getDoctorListTask.execute();
		}
		
		butler_doctor_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code treats position 1 as the header row added above, which opens the
				// inquiry form with flag 0; other positions are doctor rows read back through
				// parent.getItemAtPosition.
				if (position == 1) {
					Intent intent = new Intent(ButlerDoctorListActivity.this, WriteInquiryInfoActivity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
				}else{
					// Doctor rows need a login, checked through the stored "key_is_login" flag.
					if (GlobalValueManager.getInstance(ButlerDoctorListActivity.this).getBoolean(ButlerDoctorListActivity.this, "key_is_login")) {
						di = (DoctorInfo) parent.getItemAtPosition(position);
						if (di.getRelation().equals("0")) {//未建立医患关系
							Intent intent = new Intent(ButlerDoctorListActivity.this, ButlerDoctorInfoActivity.class);
							intent.putExtra("di", di);
							intent.putExtra("flag", 0);
							startActivity(intent);
						}else {
							// When a relationship exists, the uploaded inquiry has every field
							// empty except doctor_id; the chat screen opens only after the upload
							// succeeds.
							List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("type", "");
							dataMap.put("name", "");
							dataMap.put("gender", "");
							dataMap.put("age", "");
							dataMap.put("weight", "");
							dataMap.put("history", "");
							dataMap.put("data_begin_time", "");
							dataMap.put("data_end_time", "");
							dataMap.put("content","");
							dataMap.put("doctor_id", di.getDoctor_id());
							dataList.add(dataMap);

							uploadInquiryInfoTask = new UploadInquiryInfoTask(ButlerDoctorListActivity.this, 
									"uploadAskDoctor", dataList, img);
							uploadInquiryInfoTask.setCallback(ButlerDoctorListActivity.this);
							uploadInquiryInfoTask.setShowProgressDialog(true);
							uploadInquiryInfoTask.execute();

						}
						
					}else {
						userLoginDialog(1);  //未登录 弹出登陆对话框
					}
				}
			}
		});
		
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh restarts at page 1, so onSuccess replaces the rows instead of
		// appending.
		page = 1;
		map.clear();
		map.put("page", page + "");
		map.put("type", "0");
		map.put("sortType", "4");
		map.put("province", "");
		map.put("latitude", "");
		map.put("longitude", "");
		getDoctorListTask = new GetButlerDoctorListTask(this, "getDoctorList", map);
		getDoctorListTask.setCallback(this);
		getDoctorListTask.setShowProgressDialog(false);
		getDoctorListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// Example: with pages 1 and 2 loaded, this asks for page 3; if that request fails, onFail
		// sets page back to 2, so the next pull asks for 3 again.
		page++;
		map.clear();
		map.put("page", page + "");
		map.put("sortType", "4");
		map.put("type", "0");
		map.put("province", "");
		map.put("latitude", "");
		map.put("longitude", "");
		getDoctorListTask = new GetButlerDoctorListTask(this, "getDoctorList", map);
		getDoctorListTask.setCallback(this);
		getDoctorListTask.setShowProgressDialog(false);
		getDoctorListTask.execute();
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators are stopped for every result, because the result does not say which
		// gesture started the request.
		butler_doctor_lv.stopLoadMore();
		butler_doctor_lv.stopRefresh();
		// Compared by identity, so only the newest list task updates the rows; an older list task
		// that finishes after a newer one has started falls through both branches and is ignored.
		if (task == getDoctorListTask) {
			List<DoctorInfo> list = getDoctorListTask.getDoctorList();
			if (list != null) {
				// Page 1 replaces the rows and calls setButlerDoctorInfoList; later pages are
				// appended. A null list leaves the rows as they were but still creates or
				// refreshes the adapter.
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(this).setButlerDoctorInfoList(this);
				} else {
					allList.addAll(list);
				}
			}
			if (adapter == null) {
				adapter = new ButlerDoctorLvAdapter(this, allList);
				butler_doctor_lv.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
		}else if (task instanceof UploadInquiryInfoTask) {
			if (task instanceof UploadInquiryInfoTask) {
				Intent intent = new Intent(this, ChatListActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("flagType", 2);
				// ask_id comes from the upload response's common map; the chat list and the tapped
				// doctor go with it to ChatListActivity.
				intent.putExtra("ask_id", uploadInquiryInfoTask.getCommonStruct().getCommonMap().get("ask_id"));
				intent.putExtra("chatList",(Serializable)uploadInquiryInfoTask.getChatList());
				intent.putExtra("di", di);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception ex) {
		butler_doctor_lv.stopLoadMore();
		butler_doctor_lv.stopRefresh();
		// Only a failed list request past the first page is rolled back, so a failed load of page
		// 3 sets page to 2 while page 1 stays 1.
		if (task == getDoctorListTask && page > 1) {
			page--;
		}
		// Transport and service errors show their message for any task; session and login errors
		// are handled only for list tasks, so for any other task those remaining failures show
		// nothing.
		if(ex instanceof TException) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(ex instanceof AException) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}else if (task instanceof GetButlerDoctorListTask) {
			if (ex instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (ex instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	
	}
}
