/*
 * Shows a paged grid of goods fetched from the server for the "type" and "sub_type" arguments.
 * onCreateView binds the views and wires three entry points: pull-to-refresh and the first load
 * ask for page 1 and replace the list, while scrolling to the bottom asks for the next page and
 * appends to it. A tap on an item opens the detail screen with that item. Every request goes
 * through getGoods, whose callback updates the shared list, pageNu and the swipe layout's
 * refreshing and enabled state.
 */
package com.belvetia.butler.bloodpressure.fragment.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.NewGoodsDetailActivity;
import com.belvetia.butler.bloodpressure.adapter.mall.MallGridViewBaseAdapter;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.fragment.BaseFragment;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodListTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.view.LazyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能: 全部商品
 */
public class AllGoodsFragment extends BaseFragment {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    @Bind(R.id.gridview)
    LazyGridView gridview;
    @Bind(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    private MallGridViewBaseAdapter adapter;
    /**
     * The adapter is built on this same list instance, so callbacks must change it in place with
     * clear and addAll and then call notifyDataSetChanged; assigning a new list would leave the
     * grid showing the old one.
     */
    private List<GoodsInfo> all_goodsInfoList;

    private FragmentActivity mContext;
    /**
     * These defaults are replaced in onCreate by the argument values, and Bundle.getString gives
     * null for a key that is absent.
     */
    private String sub_type = "0";
    private String type = "2";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; with none, the next line fails on
        // a null bundle.
        Bundle mBundle = getArguments();
        type = mBundle.getString("type");
        sub_type = mBundle.getString("sub_type");
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.drugs_items_layout, container, false);
        ButterKnife.bind(this, content);

        swipeRefreshLayout.setColorSchemeResources(R.color.tab_blue, R.color.deep_green, R.color.orange, R.color.red, R.color.purple);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabling the swipe gesture stops a second refresh while this one runs; both
                // onSuccess and onFail enable it again.
                swipeRefreshLayout.setEnabled(false);
                getGoods("1", REFRESH);
            }
        });

        all_goodsInfoList = new ArrayList<>();
        adapter = new MallGridViewBaseAdapter(getContext(), all_goodsInfoList);

        gridview.setAdapter(adapter);
        gridview.setOnScrollBottomListener(new LazyGridView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // pageNu moves forward before the request and is moved back on failure, but not on
                // an empty page. The next scroll to the bottom asks for the page after it.
                pageNu++;
                getGoods(pageNu + "", PULL_LOAD);
                swipeRefreshLayout.setRefreshing(true); //开启下拉刷新样式
                swipeRefreshLayout.setEnabled(false);
            }
        });
        // Asks the grid's parents not to intercept its touch events.
        gridview.requestDisallowInterceptTouchEvent(true);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning GoodsInfo items; the object travels to
                // the detail screen under the "goodsinfo" extra.
                GoodsInfo gi = (GoodsInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(getContext(), NewGoodsDetailActivity.class);
                intent.putExtra("goodsinfo", gi);
                startActivity(intent);
            }
        });

        // The first load runs as REFRESH, so page 1 replaces the empty list and pageNu is reset to
        // 1.
        getGoods("1", REFRESH);
        return content;
    }

    /**
     * REFRESH and PULL_LOAD tell getGoods and its callback whether to replace or append; pageNu
     * holds the last page asked for by scrolling.
     */
    private final int REFRESH = 1;
    private final int PULL_LOAD = 2;
    private int pageNu = 1;

    /**
     * 加载商品列表
     *
     * @param page 页码
     */
    private void getGoods(String page, final int what) {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("sub_type", sub_type);
        param.put("page", page);

        GetGoodListTask getGoodListTask = new GetGoodListTask(AllGoodsFragment.this.getContext(), "getGoodList", param);
        // Both cases turn the progress dialog off, so the request mode changes only what the
        // callback does with the result.
        switch (what) {
            case REFRESH: //重新加载
                getGoodListTask.setShowProgressDialog(false);
                break;
            case PULL_LOAD:
                getGoodListTask.setShowProgressDialog(false);
                break;
        }
        getGoodListTask.setProgressDialogCancle(false);

        getGoodListTask.setCallback(new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                final GetGoodListTask getGood_Task = ((GetGoodListTask) task);
                List<GoodsInfo> each_goodsInfoList = getGood_Task.getGoodsInfoList();
                int get_count = each_goodsInfoList.size();
                LogUtils.i(TAG, "获取的商品个数：" + get_count);
                switch (what) {
                    case REFRESH: //重新加载
                        all_goodsInfoList.clear();
                        // Resetting here means the next scroll to the bottom asks for page 2. For
                        // example, pageNu at 4 after three scrolls becomes 1 on refresh, and the
                        // next scroll requests "2".
                        pageNu = 1; //页码重新置为1
                        all_goodsInfoList.addAll(each_goodsInfoList);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                        adapter.notifyDataSetChanged();
                        break;
                    case PULL_LOAD: //滑动底部加载
                        if (each_goodsInfoList.size() > 0) {
                            all_goodsInfoList.addAll(each_goodsInfoList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(swipeRefreshLayout, "没有更多数据了...", Snackbar.LENGTH_SHORT)
                                    .setAction("知道了", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                        // Both outcomes of a page load, full or empty, end the refresh animation
                        // started in onScrollBottom and enable the swipe gesture again.
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onFail(SessionTask task, Exception ex) {
                LogUtils.e(TAG, ex.getMessage(), ex);
                // Only a failed load-more gives its page back, and never below 1. For example, a
                // failed request for page 3 sets pageNu to 2, so the next scroll asks for page 3
                // again.
                if (what == PULL_LOAD && pageNu > 1) {
                    pageNu--;
                }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                final String message = ex.getMessage();
                // The Snackbar is posted through the activity captured in onCreate; its retry
                // action reloads from page 1 as REFRESH instead of repeating the failed page.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                                .setAction("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getGoods("1", REFRESH);
                                    }
                                }).show();
                    }
                });
            }
        });
        getGoodListTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
