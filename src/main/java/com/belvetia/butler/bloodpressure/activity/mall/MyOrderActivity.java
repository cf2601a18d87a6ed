/*
 * Lists the user's orders in a list that supports pull-to-refresh and pull-to-load, and opens a
 * detail screen for a tapped order. Every fetch goes through getOrderFromServer, which requests
 * one page of getOrdersList and hands the result to a callback supplied by the caller. onResume
 * and onRefresh replace mList with page 1, while onLoadMore appends the next page. When the
 * starting intent carries an "id" extra, location searches mList for that order and scrolls to it,
 * and onResume and onLoadMore keep loading further pages until the order is found or a page comes
 * back empty.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.activity.OrderDetailActivity;
import com.belvetia.butler.bloodpressure.adapter.mall.NewOrderLvAdapter;
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetOrderInfoListTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Request code used when opening the order detail screen for a result.
     */
    public final static int MODE_BUY = 1001;
    private XListView order_lv;
    private ImageButton back_ib;
    /**
     * Last page requested; onResume and onRefresh reset it to 1 and onLoadMore raises it.
     */
    private int page = 1;
    private List<OrderInfo> mList = new ArrayList<OrderInfo>();
    private NewOrderLvAdapter adapter;
    private Intent mStartIntent;
    /**
     * Order to scroll to, read from the intent's "id" extra; location sets it to null once the
     * order is found, so later loads stop searching.
     */
    private String orderId;
    private BroadcastReceiver receiver;

    private final String TAG = getClass().getSimpleName();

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

        adapter = new NewOrderLvAdapter(this, mList);
        order_lv.setAdapter(adapter);
        //设置条目被点击的监听器
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtils.i(TAG,"订单被点击了！！！");
                // The whole OrderInfo is passed as the "orderinfo" extra, so putExtra only accepts
                // it if OrderInfo is Serializable or Parcelable.
                OrderInfo info = (OrderInfo) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderinfo", info);
                startActivityForResult(intent, MODE_BUY);
            }
        });
        // initData runs before any fetch, since the first fetch happens in onResume, so orderId is
        // ready when location is first called.
        initData();
    }

    private void initData() {
        mStartIntent = getIntent();
        orderId = mStartIntent.getStringExtra("id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the detail screen, so the list is
        // rebuilt from page 1 each time.
        page = 1;

        getOrderFromServer(1, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                GetOrderInfoListTask goilt = (GetOrderInfoListTask) task;
                // Only this path checks the response code; the list is used only when the code
                // equals "0000", and any other code shows the server's error message.
                if (goilt.getCode().equals("0000")) {
                    List<OrderInfo> list = goilt.getOrderInfoList();
                    mList.clear();
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // If the target order is not on page 1, onLoadMore fetches page 2 and
                    // continues from there.
                    if (!location(orderId)){
                        onLoadMore();
                    }
                } else {
                    String errorMessage = goilt.getErrorMessage();
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * 从服务器端获取数据的通用方法
     * @param page
     * @param callback
     */
    private void getOrderFromServer(int page, SessionTask.Callback callback){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        LogUtils.i(TAG,"加载第" + page + "页！");
        GetOrderInfoListTask getOrderInfoListTask = new GetOrderInfoListTask(this,"getOrdersList",map);
        //设置加载过程中的回调方法
        getOrderInfoListTask.setCallback(callback);
        // Every request, including pull-to-refresh and load-more, shows the task's progress
        // dialog.
        getOrderInfoListTask.setShowProgressDialog(true);
        getOrderInfoListTask.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;

        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtils.i(TAG,"onRefresh调用了！");
        page = 1;

        //从服务器获取第一页的数据
        getOrderFromServer(page, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                order_lv.stopRefresh();

                GetOrderInfoListTask getOrderInfoListTask = (GetOrderInfoListTask) task;
                List<OrderInfo> list = getOrderInfoListTask.getOrderInfoList();
                // An empty first page leaves the old list on screen and only shows a toast.
                if (list.size() > 0){
                    mList.clear();
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showToast(mContext, "没有更多数据了~", ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                order_lv.stopRefresh();
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * 加载更多(上拉加载)
     */
    @Override
    public void onLoadMore() {
        LogUtils.i(TAG,"onLoadMore调用了！");
        // The page is raised before the request, and onFail lowers it again so the next pull asks
        // for the same page.
        page += 1;

        //从服务器获取更多的数据
        getOrderFromServer(page, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                order_lv.stopLoadMore();

                GetOrderInfoListTask getOrderInfoListTask = (GetOrderInfoListTask) task;
                List<OrderInfo> list = getOrderInfoListTask.getOrderInfoList();

                if (list.size() > 0){
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // This calls onLoadMore again from the success callback until location finds
                    // the order or a page returns empty. For example, if the order is on page 3,
                    // page 2 arrives, location returns false, page 3 is requested, the order is
                    // found and orderId becomes null.
                    if (!location(orderId)){
                        onLoadMore();
                    }
                }else{
                    ToastUtils.showToast(mContext, "没有更多数据了~", ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                order_lv.stopLoadMore();
                page -= 1;
                ToastUtils.showToast(mContext,e.getMessage(),ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Returns true when there is no order to find or the order was found, and false only when
     * orderId is set but not in mList. On a match it scrolls the list to that row.
     */
    private boolean location(String orderId){
        boolean result = true;
        if (!TextUtils.isEmpty(orderId)){
            int count = mList.size();
            LogUtils.i(TAG,"要查找的订单列表：" + mList);
            LogUtils.i(TAG,"要查找的id：" + orderId);
            for (int i = 0; i < count ; i++){
                OrderInfo orderInfo = mList.get(i);
                if (orderInfo.orders_id.equals(orderId)){
                    order_lv.setSelectionAfterHeaderView();
                    order_lv.setSelection(i);
                    LogUtils.i(TAG,"找到对应条目:" + i);
                    // Clearing the field ends the search, so later refreshes and loads return true
                    // here without scanning.
                    this.orderId = null;
                    return result;
                }
            }
            result = false;
        }
        return result;
    }
}
