/*
 * Shows the user's exchange records in a pull-to-refresh, load-more XListView, paging the server
 * with GetExchangeListTask. Refresh resets page to 1 and load-more increments it. Every request
 * uses the shared map and the single getExchangeListTask field. onSuccess replaces and caches the
 * list for page 1 and appends for later pages, while onFail restores the page counter.
 * mExchangeList comes from GlobalValueManager and is filled in place.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ExchangeRecordLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Exchange;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetExchangeListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class ExchangeRecordFragment extends BaseFragment implements XListView.IXListViewListener, SessionTask.Callback {
	private XListView exchangeRecordLv;
	private ExchangeRecordLvAdapter adapter = null;
	private int page = 1;
	private Context mContext;
	/**
	 * Reused by every request and cleared before each one, so it holds only the page key.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private GetExchangeListTask getExchangeListTask;
	private List<Exchange> mExchangeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.exchange_record_fragment_layout, container,
				false);
		
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		exchangeRecordLv = (XListView) view.findViewById(R.id.lv_exchange_record);
		exchangeRecordLv.setXListViewListener(this);
		exchangeRecordLv.setPullLoadEnable(true); // 设置允许加载更多
		exchangeRecordLv.setPullRefreshEnable(true); // 设置允许刷新
		mExchangeList = GlobalValueManager.getInstance(mContext).getExchangeRecordList();
		// A cached list is shown at once and refreshed without a dialog; with no cache the request
		// shows a progress dialog. Either way page 1 is requested.
		if (mExchangeList != null && !mExchangeList.isEmpty()) {
			if (adapter == null) {
				adapter = new ExchangeRecordLvAdapter(mContext, mExchangeList);
				exchangeRecordLv.setAdapter(adapter);
			}
			map.clear();
			map.put("page", page + "");
			getExchangeListTask = new GetExchangeListTask(mContext, map);
			getExchangeListTask.setCallback(ExchangeRecordFragment.this);
			getExchangeListTask.setShowProgressDialog(false);
			getExchangeListTask.execute();
		} else {
			map.clear();
			map.put("page", page + "");
			getExchangeListTask = new GetExchangeListTask(mContext, map);
			getExchangeListTask.setCallback(ExchangeRecordFragment.this);
			getExchangeListTask.setShowProgressDialog(true);
			getExchangeListTask.execute();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, so onSuccess replaces the list rather than
		// appending to it.
		page = 1;
		map.clear();
		map.put("page", page + "");
		getExchangeListTask = new GetExchangeListTask(mContext, map);
		getExchangeListTask.setCallback(ExchangeRecordFragment.this);
		getExchangeListTask.setShowProgressDialog(false);
		getExchangeListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// page moves forward before the request and steps back if the request fails.
		page++;
		map.clear();
		map.put("page", page + "");
		getExchangeListTask = new GetExchangeListTask(mContext, map);
		getExchangeListTask.setCallback(ExchangeRecordFragment.this);
		getExchangeListTask.setShowProgressDialog(false);
		getExchangeListTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both the refresh header and the load-more footer are stopped whichever request finished,
		// since either gesture may have started it.
		exchangeRecordLv.stopLoadMore();
		exchangeRecordLv.stopRefresh();
		// Only the most recently started task is applied; a reply from an earlier request that was
		// overtaken by a newer one is dropped.
		if (task instanceof GetExchangeListTask && task == getExchangeListTask) {
			List<Exchange> list = getExchangeListTask.getExchangeList();
			if(list != null){
				// Fewer than 10 items marks the last page (7 items disables load-more). A full
				// page turns it back on.
				exchangeRecordLv.setPullLoadEnable(list.size() >= 10);
				// Page 1 replaces the contents and is the only case that calls
				// setExchangeRecordList. Later pages only append.
				if (page == 1) {
					mExchangeList.clear();
					mExchangeList.addAll(list);
					GlobalValueManager.getInstance(mContext).setExchangeRecordList(mContext);
					if (adapter == null) {
						adapter = new ExchangeRecordLvAdapter(mContext, mExchangeList);
						exchangeRecordLv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					mExchangeList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		exchangeRecordLv.stopLoadMore();
		exchangeRecordLv.stopRefresh();
		// For example, load-more moves page from 2 to 3 and the request fails; page returns to 2,
		// so the next pull asks for page 3 again. A failed page 1 request stays at 1.
		if (task == getExchangeListTask && page > 1) {
			page--;
		}
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetExchangeListTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// Here a missing login shows a toast, whereas the other two fragments call
				// userLoginDialog.
				Toast.makeText(mContext, "请登录", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
