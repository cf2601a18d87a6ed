/*
 * Shows a two-column grid of goods, filled page by page from the getGoodList request:
 * pull-to-refresh reloads page 1, and scrolling to the end fetches the next page. Both paths go
 * through getGoodsList, whose callback either replaces or appends to all_goodsInfoList, the list
 * the adapter displays, and then resets the swipe widget. pageNu holds the last page asked for; it
 * is advanced before a load-more request and stepped back if that request fails. The shopping cart
 * overlay is shown with the window token captured once the swipe widget attaches, and it is hidden
 * on pause and on back.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.mall.GoodsRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.mall.RecyclerViewItemDecoration;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodListTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallMoreActivity extends MallBaseActivity {
    private final String TAG = getClass().getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recycler_view)
    RecyclerView recycler_view;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    private RecyclerView.Adapter adapter;
    /**
     * Values for the what argument of getGoodsList; the success callback switches on them to
     * choose between replacing and appending the results.
     */
    private final int refresh = 1;
    private final int load_more = 2;
    private int pageNu = 1;
    private List<GoodsInfo> all_goodsInfoList;
    /**
     * Set when the swipe widget attaches to a window and passed to the cart manager in onResume;
     * until then it holds null.
     */
    private IBinder windowToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mall_more);
        ButterKnife.bind(this);
        // Created before the adapter so that the adapter and the request callbacks share one
        // instance; later code only clears and refills it and never reassigns it.
        all_goodsInfoList = new ArrayList<>();
        toolbar.setTitle("更多");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        swipeRefreshWidget.setColorSchemeResources(R.color.tab_blue,R.color.red,R.color.green,R.color.purple,R.color.orange);
        swipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabling the widget blocks a second pull while this request is in flight; both
                // callbacks enable it again.
                swipeRefreshWidget.setEnabled(false);
                getGoodsList(false,refresh,1);
            }
        });
        GridLayoutManager mLayoutManager=new GridLayoutManager(mContext,2);
        recycler_view.setLayoutManager(mLayoutManager);
        adapter = new GoodsRecyclerAdapter(mContext,all_goodsInfoList);
        recycler_view.setAdapter(adapter);
        recycler_view.addItemDecoration(new RecyclerViewItemDecoration(mContext, 1));
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll from the grid manager so the idle check below can tell
            // whether the final item is fully on screen.
            private int lastCompletelyVisibleItemPosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogUtils.i(TAG,"onScrollStateChanged:adapter.getItemCount:"+adapter.getItemCount());
                // Loads the next page only when scrolling has stopped, the last item is completely
                // visible and no refresh is running. With 20 items the last index is 19, so 19 + 1
                // == 20 passes, pageNu goes from 1 to 2 and page 2 is requested. Setting
                // refreshing right after keeps isRefreshing true, so further idle events do not
                // request yet another page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastCompletelyVisibleItemPosition + 1 == adapter.getItemCount() && !swipeRefreshWidget.isRefreshing()) {
                    MallMoreActivity.this.pageNu = MallMoreActivity.this.pageNu+1;
                    MallMoreActivity.this.getGoodsList(false,load_more,MallMoreActivity.this.pageNu);
                    swipeRefreshWidget.setRefreshing(true);
                    swipeRefreshWidget.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                LogUtils.i(TAG,"onScrolled:lastCompletelyVisibleItemPosition:"+lastCompletelyVisibleItemPosition);
            }
        });

        // The first load shows the progress dialog; later loads pass false and rely on the swipe
        // indicator instead.
        getGoodsList(true,refresh,1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getApplicationWindowToken is null until the view is attached, so the cart overlay is
        // first shown from this callback rather than in onCreate.
        swipeRefreshWidget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                windowToken = v.getApplicationWindowToken();
                ShoppingCartManager.getInstance(mContext).show(windowToken);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected void onResume() {
        ShoppingCartManager.getInstance(mContext).show(windowToken);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ShoppingCartManager.getInstance(mContext).hide();
        super.onPause();
    }

    /**
     * Sends type and sub_type fixed at "0" with the given page and runs the task; flag only
     * controls the progress dialog, while what tells the callback whether to replace or append.
     */
    private void getGoodsList(boolean flag, final int what, int page){
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "0");
        map.put("sub_type", "0");
        map.put("page",String.valueOf(page));
        GetGoodListTask getGoodListTask = new GetGoodListTask(this,"getGoodList",map);
        getGoodListTask.setProgressDialogCancle(false);
        getGoodListTask.setCallback(new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                GetGoodListTask getGood = (GetGoodListTask)task;
                List<GoodsInfo> each_goodsInfoList = getGood.getGoodsInfoList();

                int size = each_goodsInfoList.size();
                LogUtils.i(TAG,"获取的商品个数："+size);
                switch (what){
                    case refresh:
                        // A refresh replaces the whole list and sets pageNu back to 1, so the next
                        // scroll to the end asks for page 2.
                        all_goodsInfoList.clear();
                        all_goodsInfoList.addAll(each_goodsInfoList);
                        swipeRefreshWidget.setRefreshing(false);
                        swipeRefreshWidget.setEnabled(true);
                        pageNu=1;
                        adapter.notifyDataSetChanged();
                        break;
                    case load_more:
                        if(each_goodsInfoList.size()>0) {
                            all_goodsInfoList.addAll(each_goodsInfoList);
                            adapter.notifyDataSetChanged();
                            swipeRefreshWidget.setRefreshing(false);
                            swipeRefreshWidget.setEnabled(true);
                        }else{
                            Snackbar.make(swipeRefreshWidget,"没有更多数据了...", Snackbar.LENGTH_SHORT)
                                    .setAction("知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                            swipeRefreshWidget.setRefreshing(false);
                            swipeRefreshWidget.setEnabled(true);
                        }
                        break;
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                LogUtils.e(TAG,e.getMessage(),e);
                // Undoes the increment made before a load-more request, so the next scroll to the
                // end asks for the same page again.
                if (what == load_more) {
                    pageNu = pageNu - 1;
                }
                swipeRefreshWidget.setRefreshing(false);
                swipeRefreshWidget.setEnabled(true);
                Snackbar.make(swipeRefreshWidget, e.getMessage(), Snackbar.LENGTH_LONG)
                        .setAction("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry action reloads from page 1 with the progress dialog,
                                // whichever kind of request failed.
                                getGoodsList(true,refresh,1);
                            }
                        }).show();
            }
        });
        getGoodListTask.setShowProgressDialog(flag);
        getGoodListTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Hides the cart overlay before leaving, including when the toolbar's up button reaches
        // here through onOptionsItemSelected.
        ShoppingCartManager.getInstance(mContext).hide();
        super.onBackPressed();
    }
}
