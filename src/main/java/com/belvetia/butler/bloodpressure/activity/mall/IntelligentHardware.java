/*
 * Lists goods fetched from the server in a pull-to-refresh vertical list and opens a detail screen
 * when a row is tapped. It also refreshes the logged-in user's points and amount. onCreate sets up
 * the toolbar and the list, then loads goods with a progress dialog. A pull reloads them without
 * the dialog and disables the widget until a callback arrives. Both the goods request and the
 * account request report to this activity's onSuccess and onFail, which branch on the task type.
 * allList is the one list shared with an adapter that is created only when the first non-empty
 * result arrives.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodListTask;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntelligentHardware extends BaseActivity implements SessionTask.Callback {


    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.hardware_rv)
    RecyclerView hardwareRv;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;

    /**
     * Stays null until the first non-empty goods result; onSuccess uses that null check to choose
     * between creating the adapter and notifying it.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Kept as a field so getGoodsList can skip a new request while one is running; onSuccess also
     * reads the result from this field rather than from its task argument.
     */
    private GetGoodListTask getGoodListTask;
    /**
     * The backing list handed to the adapter; it is cleared and refilled but never replaced, so
     * the adapter keeps seeing it.
     */
    private List<GoodsInfo> allList = new ArrayList<>();
    private CommonTwoTask getAccountInfoTask;//获取用户的积分和金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_intelligent_hardware_layout);
        ButterKnife.bind(this);

        toolbar.setTitle("智能硬件");
        toolbar.setTitleTextColor(0xFFFFFFFF);//白色
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        //设置Item增加、移除动画
        hardwareRv.setItemAnimator(new DefaultItemAnimator());

        // The same color is passed five times, so the spinner never changes color.
        swipeRefreshWidget.setColorSchemeResources(R.color.tab_blue, R.color.tab_blue, R.color.tab_blue, R.color.tab_blue, R.color.tab_blue);
        // 设置布局管理器
        hardwareRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        hardwareRv.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 计算结果未被使用，item间距保持不变
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
            }
        });
        // The first load shows a progress dialog; later pulls pass false.
        getGoodsList(true);
        // 实现下拉刷新监听
        swipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The widget is disabled so no second pull can start; onSuccess or onFail enables
                // it again once refreshing has been stopped.
                swipeRefreshWidget.setEnabled(false);
                getGoodsList(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取用户的金额和积分
        if (getAccountInfoTask == null || getAccountInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> map = new HashMap<String, String>();
            getAccountInfoTask = new CommonTwoTask(this, "getAccountInfo", map);
            getAccountInfoTask.setCallback(this);
            getAccountInfoTask.setShowProgressDialog(true);
            getAccountInfoTask.execute();
        }
    }

    //请求网络获取商品列表
    private void getGoodsList(boolean showDialog) {
        // If a load is still running, a pull starts nothing, and that load's callback still ends
        // the refresh spinner.
        if (getGoodListTask == null || getGoodListTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The request filters are fixed values, so every load asks for the same goods.
            map.put("type", "1");
            map.put("sub_type", "0");
            getGoodListTask = new GetGoodListTask(this, "getGoodList", map);
            getGoodListTask.setCallback(this);
            getGoodListTask.setShowProgressDialog(showDialog);
            getGoodListTask.execute();
        }
    }


    // 为RecyclerView设置Adapter
    private void setRvAdapter() {
        mAdapter = new BaseRecyclerAdapter<GoodsInfo>(this, allList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.intelligent_hardware_rv_item;
            }

            @Override
            public void bindData(RecyclerView.ViewHolder holder, int position, GoodsInfo item) {
                // Rows are filled only when the holder is a RecyclerViewHolder; any other holder
                // is left as created.
                if (holder instanceof RecyclerViewHolder) {
                    ((RecyclerViewHolder) holder).getTextView(R.id.item_title_tv).setText(item.name);
                    // The loading drawable is shown until the remote image arrives.
                    LoadImageUtil.displayImage(item.image, ((RecyclerViewHolder) holder).getImageView(R.id.item_iv), IntelligentHardware.this, R.drawable.bkg_image_loading);
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        hardwareRv.setAdapter(mAdapter);
        ((BaseRecyclerAdapter) mAdapter).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The position indexes allList directly, which holds because the adapter is built
                // on that same list.
                GoodsInfo gi = allList.get(position);
                Intent intent = new Intent(IntelligentHardware.this, NewGoodsDetailActivity.class);
                intent.putExtra("goodsinfo", gi);
                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the home case reports the item as handled.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回
                onBackPressed();
                break;
            default:
                //交给父类处理
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    @Override
    public void onSuccess(SessionTask task) {
        // Ends the pull-to-refresh for either task type, and only when a pull is in progress.
        if (swipeRefreshWidget.isRefreshing()) {
            swipeRefreshWidget.setRefreshing(false);
            swipeRefreshWidget.setEnabled(true);
        }
        if (task instanceof GetGoodListTask) {
            List<GoodsInfo> list = getGoodListTask.getGoodsInfoList();
            // A null or empty result keeps the current rows; a non-empty result replaces all of
            // them.
            if (list != null && list.size() > 0) {
                allList.clear();
                allList.addAll(list);
                if (mAdapter == null) {
                    setRvAdapter();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof CommonTwoTask) {
            //更新用户的积分和金额
            Map<String, String> map = getAccountInfoTask.getCommonStruct().getCommonMap();
            // Values come from the account task's field, not from the callback argument, and
            // either one may be null if the key is absent.
            String points = map.get("points");
            String amount = map.get("amount");
            // The stored user is updated only while the login flag is true.
            if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
                List<UserInfo> list = GlobalValueManager.getInstance(this).getUserInfoList();
                // Takes the first stored user, so an empty list would throw
                // IndexOutOfBoundsException here.
                UserInfo ui = list.get(0);
                ui.amount = amount;
                ui.points = points;

                // The list is cut down to this single updated user, and then the whole list is
                // persisted.
                list.clear();
                list.add(ui);
                GlobalValueManager.getInstance(this).setUserInfoList(this);
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (swipeRefreshWidget.isRefreshing()) {
            swipeRefreshWidget.setRefreshing(false);
            swipeRefreshWidget.setEnabled(true);
        }
    }
}
