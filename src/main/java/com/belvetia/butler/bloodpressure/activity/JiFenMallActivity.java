/*
 * Shows the points-store goods list, the user's points balance and a button that opens an external
 * store page through a signed URL. The list starts from a cached goods list held by
 * GlobalValueManager. If that cache is empty, the first page is fetched with a progress dialog;
 * otherwise the cache is shown at once and refreshed quietly. All three background tasks report to
 * this activity's onSuccess and onFail, which branch on the task's type. The `page` field links
 * pull-to-refresh, load-more and failure handling: refresh resets it to 1, load-more increments
 * it, and a failed load steps it back.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.butler.bloodpressure.adapter.JiFenMallLvAdapter;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetDuibaSignUrlTask;
import com.belvetia.butler.bloodpressure.task.GetStoreGoodsTask;
import com.belvetia.butler.bloodpressure.task.GetTaskJiFenTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.Serializable;
import java.util.List;

/**
 * 积分商城
 */
public class JiFenMallActivity extends BaseActivity implements XListView.IXListViewListener,
        SessionTask.Callback {

    /**
     * Request code passed when GoodsDetailActivity is started, so onActivityResult can tell that
     * screen's result apart from others.
     */
    private static final int VIEW_GOODSINFO = 1001;

    private GetDuibaSignUrlTask getDuibaSignUrlTask;

    private GetStoreGoodsTask getStoreGoodsTask;

    private GetTaskJiFenTask getTaskJiFenTask;

    /**
     * Page number of the next goods request; it starts at 1, and page 1 replaces the list while
     * later pages append to it.
     */
    private int page = 1;

    private JiFenMallLvAdapter adapter;

    /**
     * List object shared with the adapter; it is cleared and appended in place so the adapter
     * keeps seeing the same instance.
     */
    private List<GoodsInfo> mList;

    private XListView lv_jifen_mall;

    private TextView tv_getjifen;

    private TextView tv_jifen_count;

    private TextView tv_all_goods;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_mall_layout);
        initViews();
        // mContext is set after initViews, but the click handlers created there only read it when
        // tapped, after onCreate has returned.
        mContext = getApplicationContext();
    }

    private void initViews() {
        lv_jifen_mall = (XListView) findViewById(R.id.integral_mall_lv);
        lv_jifen_mall.setXListViewListener(this);
        lv_jifen_mall.setPullRefreshEnable(true);
        lv_jifen_mall.setPullLoadEnable(false);
        mList = GlobalValueManager.getInstance(this).getJiFenMallGoodsList();
        // With an empty cache a progress dialog is shown while the first page loads; with cached
        // goods they are shown immediately and refreshed without a dialog.
        if(mList.isEmpty()) {
            getStoreGoodsTask(true);
        }else {
            adapter = new JiFenMallLvAdapter(this, mList);
            lv_jifen_mall.setAdapter(adapter);
            getStoreGoodsTask(false);
        }
        lv_jifen_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // position minus one assumes that one header row precedes the goods in the list,
                // so row 1 maps to mList index 0.
                intent.putExtra("goodsinfo", (Serializable) mList.get(position - 1));
                startActivityForResult(intent, VIEW_GOODSINFO);
            }
        });
        tv_getjifen = (TextView) findViewById(R.id.tv_getjifen);
        tv_getjifen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JiFenActivity.class));
            }
        });
        tv_jifen_count = (TextView) findViewById(R.id.tv_jifen_count);
        // Shows the last stored balance until GetTaskJiFenTask reports a fresh value.
        tv_jifen_count.setText(GlobalValueManager.getInstance(this).getString(this, "key_jifen"));

        // --------------- 所有商品，链接兑吧 ---------------//
        tv_all_goods = (TextView) findViewById(R.id.tv_all_goods);
        tv_all_goods.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new sign-URL task is started only when none is running, so repeated taps while
                // one is in flight do not start another.
                if(getDuibaSignUrlTask == null || getDuibaSignUrlTask.getStatus() != AsyncTask.Status.RUNNING) {
                    getDuibaSignUrlTask = new GetDuibaSignUrlTask(JiFenMallActivity.this);
                    getDuibaSignUrlTask.setCallback(JiFenMallActivity.this);
                    getDuibaSignUrlTask.setShowProgressDialog(true);
                    getDuibaSignUrlTask.execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded on every resume, so it is current again after the user returns
        // from another screen.
        getTaskJiFenTask = new GetTaskJiFenTask(mContext);
        getTaskJiFenTask.setCallback(this);
        getTaskJiFenTask.setShowProgressDialog(false);
        getTaskJiFenTask.execute();
    }

    /**
     * Builds a new task on each call because an AsyncTask instance can execute only once; flag
     * decides whether a progress dialog shows.
     */
    private void getStoreGoodsTask(boolean flag) {
        getStoreGoodsTask = new GetStoreGoodsTask(this, page);
        getStoreGoodsTask.setShowProgressDialog(flag);
        getStoreGoodsTask.setCallback(this);
        getStoreGoodsTask.execute();
    }

    public void finish(View view) {
        this.finish();
    }

    /**
     * 我的订单
     * 
     * @param view
     */
    public void myOrder(View view) {
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getStoreGoodsTask(false);
    }

    @Override
    public void onLoadMore() {
        page++;
        getStoreGoodsTask(false);
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both list indicators are stopped for any successful task, not only for goods loads.
        lv_jifen_mall.stopLoadMore();
        lv_jifen_mall.stopRefresh();
        if(task instanceof GetStoreGoodsTask) {
            List<GoodsInfo> list = ((GetStoreGoodsTask) task).getGoodsInfos();
            // On page 1 the list is cleared before the new goods are added; for page 2 onward they
            // are appended after the existing rows.
            if(mList != null) {
                if(page == 1)
                    mList.clear();
                mList.addAll(list);
                GlobalValueManager.getInstance(this).setJiFenMallGoodsList(this);
                if(adapter == null) {
                    adapter = new JiFenMallLvAdapter(this, mList);
                    lv_jifen_mall.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }else if(task instanceof GetDuibaSignUrlTask) {
            // Reads the result from the field rather than the task argument; the field holds the
            // task most recently started from the click handler.
            CommonStruct cs = getDuibaSignUrlTask.getCommonStruct();
            Intent intent = new Intent();
            intent.setClass(this, CreditActivity.class);
            intent.putExtra("navColor", "#6ea1f2");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", cs.getCommonMap().get("url"));
            startActivity(intent);
        } else if (task instanceof GetTaskJiFenTask) {
            JiFenData jf = getTaskJiFenTask.getJiFenData();
            if(jf != null) {
                GlobalValueManager.getInstance(mContext).setString(mContext, "key_jifen", jf.jifen + "");
                tv_jifen_count.setText(jf.jifen + "");
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Only goods-load failures are handled; failures of the sign-URL and points tasks produce
        // no message.
        if(task instanceof GetStoreGoodsTask) {
            lv_jifen_mall.stopLoadMore();
            lv_jifen_mall.stopRefresh();
            // Example: if loading page 3 fails, page goes back to 2, so the next onLoadMore asks
            // for page 3 again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == VIEW_GOODSINFO) {
            // When the detail screen reports success, the order list opens, with the trade number
            // from the returned intent if one was supplied.
            if(resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, MyOrderActivity.class);
                if (data != null) {
                    intent.putExtra("trade_no", data.getStringExtra("trade_no"));
                }
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
