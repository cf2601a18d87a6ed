/*
 * Shows the user's orders in a pull-to-refresh XListView, one page at a time. The page field holds
 * the last page requested. onCreate, onRefresh and onLoadMore each put that number into the shared
 * map and start a new GetOrderInfoListTask. onSuccess replaces the list for page 1 and appends for
 * later pages, and onFail rolls back a failed page step. Tapping an order opens its details with
 * the MODE_BUY request code.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.OrderLvAdapter;
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.task.CreateOrderTask;
import com.belvetia.butler.bloodpressure.task.GetOrderInfoListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description : 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, SessionTask.Callback {

	public static final int MODE_BUY = 1001;

	private ImageButton back_ib;
	private XListView order_lv;
	private OrderLvAdapter adapter;
	/**
	 * Pages count from 1, and 1 marks a full reload in onSuccess.
	 */
	private int page = 1;

	// 网络访问任务
	private GetOrderInfoListTask getOrderInfoListTask;

	/**
	 * The same map is reused for every request and is cleared first, so only the "page" key is
	 * sent.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private List<OrderInfo> mList = new ArrayList<OrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		DisplayUtil.initSystemBar(this);

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		order_lv = (XListView) findViewById(R.id.order_lv);
		order_lv.setXListViewListener(this);
		order_lv.setPullLoadEnable(true);
		order_lv.setPullRefreshEnable(true);

		map.clear();
		map.put("page", page + "");
		getOrderInfoListTask = new GetOrderInfoListTask(this,
				"getOrdersList", map);
		getOrderInfoListTask.setCallback(this);
		getOrderInfoListTask.setShowProgressDialog(true);
		getOrderInfoListTask.execute();

		order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderInfo info = (OrderInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(MyOrderActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("orderinfo", info);
				startActivityForResult(intent, MODE_BUY);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh starts again from the first page without a progress dialog, since the list
		// shows its own pull indicator.
		page = 1;
		map.clear();
		map.put("page", page + "");
		getOrderInfoListTask = new GetOrderInfoListTask(this,
				"getOrdersList", map);
		getOrderInfoListTask.setCallback(this);
		getOrderInfoListTask.setShowProgressDialog(false);
		getOrderInfoListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request. For example, with page 2 loaded, a load-more asks
		// for 3; if it fails, onFail sets page back to 2, so the next attempt asks for 3 again.
		page++;
		map.clear();
		map.put("page", page + "");
		getOrderInfoListTask = new GetOrderInfoListTask(this,
				"getOrdersList", map);
		getOrderInfoListTask.setCallback(this);
		getOrderInfoListTask.setShowProgressDialog(false);
		getOrderInfoListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators are stopped whichever gesture started the request.
		order_lv.stopLoadMore();
		order_lv.stopRefresh();
		if (task instanceof GetOrderInfoListTask) {
			List<OrderInfo> list = ((GetOrderInfoListTask) task).getOrderInfoList();
			// An empty page leaves the shown list unchanged.
			if (list != null && list.size() > 0) {
				// Page 1 builds a fresh adapter on mList. Later pages append to mList and notify
				// the existing adapter.
				if (page == 1) {
					mList.clear();
					mList.addAll(list);
					adapter = new OrderLvAdapter(this, mList);
					order_lv.setAdapter(adapter);
				} else {
					mList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		order_lv.stopLoadMore();
		order_lv.stopRefresh();
		// Only a failure of the most recent list task rolls the page back, and page never drops
		// below 1.
		if (task == getOrderInfoListTask && page > 1) {
			page--;
		}
		if (e instanceof UserNotLoginException) {
			userLoginDialog();
		}

		// A server message is shown only for a CreateOrderTask. Other failures show nothing beyond
		// the login dialog.
		if (task instanceof CreateOrderTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
