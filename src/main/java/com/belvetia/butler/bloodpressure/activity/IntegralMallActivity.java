/*
 * Builds the points-store screen: the user's points, a grid of goods, and links to the order list
 * and the points history. Goods come first from the list held by GlobalValueManager and are then
 * refreshed by a GetGoodListTask. Every onResume starts a CommonTwoTask for "getAccountInfo" to
 * refresh points and amount. Both tasks report back through onSuccess and onFail, which tell them
 * apart by task type. Results are read from the task fields rather than from the callback
 * argument, so those fields must still point to the task that finished.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ProductListGvAdapter;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetGoodListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * @Description : 积分商城
 * 
 */
public class IntegralMallActivity extends BaseActivity implements
		SessionTask.Callback, View.OnClickListener {
	private ImageButton back_ib;
	private TextView my_order_tv;
	private TextView score_tv;
	private RelativeLayout jifen_list_layout;
	private GridView product_list_gv;
	private ProductListGvAdapter adapter;

	// 网络访问任务
	private GetGoodListTask getGoodListTask;
	private CommonTwoTask getAccountInfoTask;

	private UserInfo mUserInfo;

	// GridView相关
	private List<GoodsInfo> allList; // 商品数据列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mall);
		DisplayUtil.initSystemBar(this);

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		my_order_tv = (TextView) findViewById(R.id.my_order_tv);
		my_order_tv.setOnClickListener(this);
		score_tv = (TextView) findViewById(R.id.score_tv);

		// mUserInfo is set only when logged in and stays null otherwise, which the item click
		// handler checks. get(0) needs at least one cached UserInfo whenever the login flag is
		// true.
		if (GlobalValueManager.getInstance(this).getBoolean(this,
				"key_is_login")) {
			mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList()
					.get(0);
			score_tv.setText(mUserInfo.points);
		}

		jifen_list_layout = (RelativeLayout) findViewById(R.id.jifen_list_layout);
		jifen_list_layout.setOnClickListener(this);
		product_list_gv = (GridView) findViewById(R.id.product_list_gv);

		allList = GlobalValueManager.getInstance(this).getGoodsInfosList();
		// With cached goods the grid is filled at once and the refresh runs without a progress
		// dialog. With an empty cache there is nothing to show, so the dialog is turned on.
		if (!allList.isEmpty()) {
			adapter = new ProductListGvAdapter(this, allList);

			product_list_gv.setAdapter(adapter);

			HashMap<String, String> map = new HashMap<String, String>();
			getGoodListTask = new GetGoodListTask(this, "getGoodList",
					map);
			getGoodListTask.setCallback(this);
			getGoodListTask.setShowProgressDialog(false);
			getGoodListTask.execute();

		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			getGoodListTask = new GetGoodListTask(this, "getGoodList",
					map);
			getGoodListTask.setCallback(this);
			getGoodListTask.setShowProgressDialog(true);
			getGoodListTask.execute();
		}

		product_list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped GoodsInfo always goes to the detail screen. Points and amount are
				// added only when a user is loaded.
				GoodsInfo gi = (GoodsInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(IntegralMallActivity.this,
						GoodsDetailActivity.class);
				intent.putExtra("goodsinfo", gi);
				// 未登录时没有用户信息
				if (mUserInfo != null) {
					intent.putExtra("jifen", mUserInfo.points);
					intent.putExtra("amount", mUserInfo.amount);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume also runs right after onCreate and on every return from another screen,
		// the points shown are fetched again each time this screen comes back to the front.
		HashMap<String, String> map = new HashMap<String, String>();
		getAccountInfoTask = new CommonTwoTask(this,
				"getAccountInfo", map);
		getAccountInfoTask.setCallback(this);
		getAccountInfoTask.setShowProgressDialog(true);
		getAccountInfoTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetGoodListTask) {
			List<GoodsInfo> list = getGoodListTask.getGoodsInfoList();
			// A null or empty result leaves the grid and the cached goods as they were.
			if (list != null && list.size() > 0) {
				// allList is refilled in place rather than replaced, because the adapter built in
				// onCreate holds this same list.
				allList.clear();
				allList.addAll(list);
                 
				GlobalValueManager.getInstance(this).setGoodsInfosList(this);

				// adapter is null only when the cache was empty in onCreate. In that case a new
				// adapter is built on the fresh list and is not kept in the field.
				if (adapter == null) {
					product_list_gv
							.setAdapter(new ProductListGvAdapter(this, list));
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (task instanceof CommonTwoTask) {
			Map<String, String> map = getAccountInfoTask.getCommonStruct()
					.getCommonMap();
			// These values are shown at once, even when no user is logged in.
			String points = map.get("points");
			String amount = map.get("amount");

			score_tv.setText(points);
			
			// The fresh values are written into the first cached UserInfo. The list is then
			// cleared and that one entry is added back before it is saved.
			if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")){
				List<UserInfo> list = GlobalValueManager.getInstance(this).getUserInfoList();
				UserInfo ui = list.get(0);
				ui.amount = amount;
				ui.points = points;
				list.clear();
				list.add(ui);
				GlobalValueManager.getInstance(this).setUserInfoList(this);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are handled first, for either task. The per-task branches
		// below only see other exceptions: an expired session gives a toast, a missing login opens
		// the login dialog, and anything else shows its message.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof GetGoodListTask){
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.my_order_tv:
			Intent intent1 = new Intent(this, MyOrderActivity.class);
			startActivity(intent1);
			break;
		case R.id.jifen_list_layout:
			Intent intent2 = new Intent(this, JiFenListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
