/*
 * Shows paged goods search results in a lazy grid. A search intent, in onCreate or onNewIntent,
 * goes to doSearchQuery. That method stores the keyword, records it in recent suggestions and the
 * database, and asks getDataFromServer for the current page. getDataFromServer runs a
 * SearchGoodsTask with this activity as callback, and onSuccess or onFail then appends to the grid
 * or switches to the empty/error layout. Scrolling to the bottom raises page and fetches the next
 * page, so page, queryString and allGoodsInfoList are shared across these paths. A floating cart
 * button is shown on attach and resume and hidden on pause.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.ContentProvider.SearchSuggestionSampleProvider;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.adapter.mall.MallGridViewBaseAdapter;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.task.SearchGoodsTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.LazyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchQueryResults extends BaseActivity implements SessionTask.Callback{
    private final String TAG = this.getClass().getSimpleName();
    private Resources resources;
    private LayoutInflater layoutInflater;
    private ActionBar supportActionBar;


    //用户个人信息
    private UserInfo mUserInfo;

    private MallGridViewBaseAdapter adapter;
    /**
     * Stays null until the grid is attached to a window. showCartButton passes it to the cart
     * manager.
     */
    private IBinder windowToken;

    /**
     * The adapter gets this same list, so every change to it is followed by notifyDataSetChanged.
     */
    List<GoodsInfo> allGoodsInfoList;
    /**
     * Page of the latest request. It starts at 1 for a fresh query, is raised by one at each
     * scroll to the bottom, and is sent to the server as a string.
     */
    private int page = 1;
    /**
     * Latest search keyword, reused for further pages and for retries.
     */
    private String queryString;

    @Bind(R.id.no_data_layout)
    RelativeLayout no_data_layout;
    @Bind(R.id.lgv_have_data_layout)
    LazyGridView lgv_have_data_layout;
    @Bind(R.id.error_msg)
    TextView error_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_query_results);
        // Fills the three @Bind fields, which every view call below relies on.
        ButterKnife.bind(this);

        lgv_have_data_layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // A window token only exists once the view is attached, so the cart button is
                // shown from here as well as from onResume.
                windowToken = v.getWindowToken();
                showCartButton();
            }
        });

        // 初始化商品列表
        allGoodsInfoList = new ArrayList<GoodsInfo>();
        // 是否登陆
        GlobalValueManager globalValueManager = GlobalValueManager.getInstance(mContext);
        if (globalValueManager.getBoolean(mContext, "key_is_login")) {
            // Takes the first stored user as the logged-in one, which requires the list to be
            // non-empty whenever the login flag is set.
            mUserInfo = GlobalValueManager.getInstance(mContext).getUserInfoList().get(0);
        }

        supportActionBar = getSupportActionBar();
        resources = getResources();
        layoutInflater = getLayoutInflater();

        Drawable background = resources.getDrawable(R.color.tab_blue);
        supportActionBar.setBackgroundDrawable(background);
        //设置actionBar显示title
        supportActionBar.setDisplayShowTitleEnabled(true);
        //设置标题
        supportActionBar.setTitle("搜索结果");
        //设置是否显示home logo,默认是显示
        supportActionBar.setDisplayShowHomeEnabled(true);
        //设置ActionBar左上角显示图标为可点击，默认是不可点击
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // 设置返回键图标
        supportActionBar.setHomeAsUpIndicator(R.drawable.back_ib_normal);

        adapter = new MallGridViewBaseAdapter(mContext, allGoodsInfoList);
        lgv_have_data_layout.setAdapter(adapter);

        lgv_have_data_layout.setOnScrollBottomListener(new LazyGridView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // Raised before the response arrives. For example, after page 1 this asks for page
                // 2 with the same keyword.
                page++;
                getDataFromServer(page + "", queryString);
            }
        });

        lgv_have_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    View view, int position, long id) {
                // 是否登陆
                GlobalValueManager globalValueManager = GlobalValueManager.getInstance(mContext);
                if (globalValueManager.getBoolean(mContext, "key_is_login")) {
                    GoodsInfo gi = (GoodsInfo) parent.getItemAtPosition(position);
                    Intent intent = new Intent(mContext, NewGoodsDetailActivity.class);
                    intent.putExtra("goodsinfo", gi);// 传递商品对象
                    // Re-read on each click, so a login made after onCreate still supplies points
                    // and balance to the detail screen.
                    mUserInfo = globalValueManager.getUserInfoList().get(0);
                    intent.putExtra("jifen", mUserInfo.points);// 传递积分
                    intent.putExtra("amount", mUserInfo.amount);// 传递余额
                    startActivity(intent);
                } else {
                    userLoginDialog("xxx");
                }

            }
        });

        // 获取Intent并判断是否发起搜索
        Intent intent = getIntent();
        final String action = intent.getAction();
        // Results are only loaded when the activity is started by a search action. Any other
        // action shows the empty layout.
        if (Intent.ACTION_SEARCH.equals(action)) {
            // The page counter and result list are not reset here; onNewIntent resets them before a
            // later query.
            doSearchQuery(intent,"onCreate()");
        } else {
            no_data_layout.setVisibility(View.VISIBLE);
            lgv_have_data_layout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG,this.getClass().getSimpleName() + "::onResume被调用了！！！");
        // Restores the cart button hidden in onPause and refreshes its count.
        showCartButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with showCartButton in onResume.
        ShoppingCartManager.getInstance(mContext).hide();
        LogUtils.i(TAG,this.getClass().getSimpleName() +"::onPause调用了！！");
    }

    //显示购物车按钮
    private void showCartButton(){
        // The displayed number sums commodity_count over all cart rows rather than counting rows.
        // For example, rows with counts 2 and 3 show "5".
        ShoppingCartManager.getInstance(mContext).show(windowToken);
        //从数据库获取购物车中的商品个数
        List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        int nu = 0;
        for(CartCommodityInfo cci : allCommodity){
            nu +=cci.commodity_count;
        }
        ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes later getIntent calls return this new search.
        setIntent(newIntent);
        //获取Intent 并判断是否发起搜索
        Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            // Reset before searching so the new keyword starts at page 1 and its results are not
            // appended to the previous keyword's list.
            page = 1;
            allGoodsInfoList.clear();
            adapter.notifyDataSetChanged();
            doSearchQuery(intent,"onNewIntent()");
        }else {
            no_data_layout.setVisibility(View.VISIBLE);
            lgv_have_data_layout.setVisibility(View.GONE);
        }
    }

    //接收intent并处理
    private void doSearchQuery(Intent intent,String entryPoint) {
        //从Intent中获取搜索的关键字
        queryString = intent.getStringExtra(SearchManager.QUERY);

        //根据关键字从服务器获取数据并显示
        getDataFromServer(page+"",queryString);

        // 记住搜索记录，方便建议搜索
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                this,
                "com.belvetia.butler.bloodpressure.SuggestionProvider",
                SearchSuggestionSampleProvider.MODE
        );
        // Runs right after the request is started, so the keyword is recorded whether or not the
        // server call succeeds.
        suggestions.saveRecentQuery(queryString, null);

        //讲正在搜索的内容放入数据库，以便显示搜索历史
        DataBaseManager.getInstance(mContext).addKeyWord(queryString);

        // 获取应用数据,自定义提供给搜索框的数据
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        if (appData != null) {
            appData.getString("demo_key");
        }
    }

    /**
     * 从服务器获取数据
     * @param page
     * @param queryString
     */
    private void getDataFromServer(String page,String queryString) {
        // 请求服务器，获取商品信息
        HashMap<String, String> map = new HashMap<>();
        // The task keeps this map, and onSuccess reads "page" back from it to tell a first page
        // from a later one.
        map.put("key", queryString);
        map.put("page", page);
        SearchGoodsTask searchGoodsTask = new SearchGoodsTask(mContext,
                "searchGoods", map);
        searchGoodsTask.setProgressDialogCancle(false);
        searchGoodsTask.setShowProgressDialog(true);
        // Results come back to onSuccess or onFail of this activity.
        searchGoodsTask.setCallback(this);
        searchGoodsTask.execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        SearchGoodsTask sgt = (SearchGoodsTask) task;
        // "0000" marks success. Any other code only shows the server's error text as a toast and
        // leaves the layouts unchanged.
        if(sgt.getCode().equals("0000")){
            //如果数据不为空，显示有数据布局
            no_data_layout.setVisibility(View.GONE);
            lgv_have_data_layout.setVisibility(View.VISIBLE);

            List<GoodsInfo> goodsInfoList = sgt.getGoodsInfoList();
            String page = sgt.getMap().get("page");
            //如果没有数据，显示无数据布局
            if(goodsInfoList.size() == 0 && page.equals("1")){
                no_data_layout.setVisibility(View.VISIBLE);
                error_msg.setText("您当前搜索的内容不存在");
                lgv_have_data_layout.setVisibility(View.GONE);
            }else if(goodsInfoList.size() == 0 && !page.equals("1")){
                Snackbar.make(lgv_have_data_layout,"没有更多数据了~",Snackbar.LENGTH_LONG)
                        .setAction("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }else {
                // Pages accumulate: page 2 results follow page 1 results in the same list.
                allGoodsInfoList.addAll(goodsInfoList);
                adapter.notifyDataSetChanged();
            }
            LogUtils.i(TAG,  "获取到的商品：" + goodsInfoList.toString());
        }else {
            String errorMessage = sgt.getErrorMessage();
            ToastUtils.showToast(mContext,errorMessage, ToastUtils.ToastTime.LENGTH_LONG);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        String message = e.getMessage();
        LogUtils.e(TAG,message,e);
        // The failure message becomes tap-to-retry text. A tap re-requests the current page value
        // with the same keyword, so a failed page 3 is asked for again as page 3.
        error_msg.setText(message+"\n\n点击重试");
        error_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(page + "", queryString);
            }
        });
        // This applies to any failure, including a later page, so the grid and its earlier results
        // stay hidden until a request succeeds.
        no_data_layout.setVisibility(View.VISIBLE);
        lgv_have_data_layout.setVisibility(View.GONE);
    }
}
