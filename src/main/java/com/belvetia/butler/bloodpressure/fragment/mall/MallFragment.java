/*
 * Drives the mall home screen: an auto-advancing ad banner with indicator dots, a rotating search
 * hint, and two-column grids of weekly featured goods and hot goods. Cached lists from
 * GlobalValueManager are shown first, and then three network tasks replace them. onSuccess and
 * onFail mark each task done and re-enable pull-to-refresh only after all three have reported. A
 * single-thread scheduled executor advances currentItem, and the handler applies it to the pager,
 * the dots and the hint. The shopping cart button follows visibility: it is shown on attach,
 * resume or unhide, and hidden on pause or hide.
 */
package com.belvetia.butler.bloodpressure.fragment.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.IntelligentHardware;
import com.belvetia.butler.bloodpressure.activity.mall.MallDrugsActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MallGoodsSearchActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MallMoreActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.mall.GoodsRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.mall.RecyclerViewItemDecoration;
import com.belvetia.butler.bloodpressure.bean.AdInfo;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.fragment.BaseFragment;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.task.GetAdBannerListTask;
import com.belvetia.butler.bloodpressure.task.GetHotGoodListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodListTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MallFragment extends BaseFragment implements View.OnClickListener, SessionTask.Callback,
        ViewSwitcher.ViewFactory {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Host activity captured in onCreate, used for tasks, managers, window colours and view
     * creation.
     */
    private FragmentActivity mContext;
    private View view;
    private ViewPager mViewPager;

    /**
     * Shared by the pager adapter, rebuildDots and ViewPagerTask; onSuccess mutates this same list
     * in place rather than replacing it, so all three keep seeing one instance.
     */
    private List<AdInfo> banner;
    @Bind(R.id.intelligent_hardware)
    TextView intelligent_hardware;//智能硬件
    @Bind(R.id.drugs)
    TextView drugs;//药品列表
    @Bind(R.id.mall_more)
    TextView mall_more;//查看更多商品
    @Bind(R.id.dot_container)
    LinearLayout dot_container;//即viewPager下面的点的容器
    @Bind(android.support.design.R.id.title)
    TextView title;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.rv_hot_goods)
    RecyclerView rv_hot_goods;
    @Bind(R.id.rl_title)
    RelativeLayout rl_title;

    @Bind(R.id.tv_search_hint)
    TextSwitcher tv_search_hint;//商品搜索的文字提示（循环）
    @Bind(R.id.rv_week_jingxuan)
    RecyclerView rv_week_jingxuan;//每周精选
    @Bind(R.id.sv_container)
    ScrollView sv_container;
    /**
     * Grows by one on every handler tick; taken modulo split.length it picks the hint, e.g. with
     * three hints and hintIndex 4 the hint shown is split[1].
     */
    private int hintIndex = 0;
    /**
     * Null until a banner response carries non-empty search text; it is also handed to the search
     * screen on title click.
     */
    private String[] split;//热词


    /**
     * Runs once per ViewPagerTask tick, on the thread that created the fragment, and moves the
     * pager, dots and hint forward together.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(currentItem, true);
            int childCount = dot_container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View each = dot_container.getChildAt(i);
                // Every dot is reset first so that only the current one ends up focused.
                each.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_normal));
            }
            // Dots are built in onCreateView and rebuilt whenever a banner response replaces the
            // list. If currentItem passes the last dot, getChildAt returns null, and no dot
            // is highlighted for that tick.
            if (dot_container.getChildCount() > 0) {//当前如果有子view的情况下
                View child = dot_container.getChildAt(currentItem);
                if (child != null) {
                    child.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_focused));
                }
            }
            if (split != null) {
                tv_search_hint.setText(split[hintIndex % split.length]);
                hintIndex++;
            }
        }
    };
    /**
     * 当前轮播页
     */
    private int currentItem;

    /**
     * Created in onCreateView and notified from onSuccess when the banner list changes.
     */
    private AdViewPagerAdapter adViewPagerAdapter = null;

    /**
     * Recreated in onStart and, if shut down, in onResume; onPause shuts it down and onDestroy
     * stops it immediately.
     */
    private ScheduledExecutorService scheduledExecutorService;//单线程计划线程池
    private BaseRecyclerAdapter jxAdapter;//精选商品adapter
    private List<GoodsInfo> jxAllList;
    private BaseRecyclerAdapter hotAdapter;//热销商品
    private List<GoodsInfo> hotAllList;
    /**
     * Each of these three flags turns true when its task reports success or failure; all three
     * true means the refresh has finished.
     */
    private boolean jxGoodsLoaded = false;//标识精选商品列表是否请求完成
    private boolean hotGoodsLoaded = false;//标识热销商品列表是否请求完成
    private boolean bannerLoaded = false;//标识轮播图是否请求完成
    /**
     * Null until the view first attaches to a window; showCartButton passes it to the cart
     * overlay.
     */
    private IBinder mainWindowToken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner is read here, before onCreateView, because the adapter and rebuildDots in
        // onCreateView read it.
        mContext = getActivity();
        /**
         * 初始化数据
         */
        banner = GlobalValueManager.getInstance(mContext).getMallAdBannerList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mall_layout, container, false);
        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, view);
        // The pager is not a bound field and is looked up directly.
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        /**
         * 初始化adapter
         */
        adViewPagerAdapter = new AdViewPagerAdapter();
        mViewPager.setAdapter(adViewPagerAdapter);
        /**
         * 设置监听器，指示器
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem tags each page image with its position, so this finds the
                // selected page; it gives null when that page view is not currently instantiated.
                final ImageView childAt = (ImageView) mViewPager.findViewWithTag(position);
                if (childAt == null) {
                    return;
                }
                BitmapDrawable drawable = (BitmapDrawable) childAt.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                // Palette extracts colours asynchronously from the page bitmap, and the callback
                // tints the bars.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // The fixed blue is the fallback used when the bitmap has no vibrant
                        // swatch.
                        int lightVibrantColor = palette.getVibrantColor(Color.parseColor("#3cbff8"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // While hidden, the fragment keeps the default blue instead of
                            // recolouring the shared status bar.
                            if (isHidden()) {
                                mContext.getWindow().setStatusBarColor(Color.parseColor("#3cbff8"));
                            } else {
                                mContext.getWindow().setStatusBarColor(lightVibrantColor);
                                rl_title.setBackgroundColor(lightVibrantColor);
                            }
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Draws one dot per cached banner entry, with the first one focused.
        rebuildDots();
        intelligent_hardware.setOnClickListener(this);
        drugs.setOnClickListener(this);
        mall_more.setOnClickListener(this);
        rl_title.setOnClickListener(this);
        /**
         * 初始化精选商品列表
         */
        jxAllList = GlobalValueManager.getInstance(mContext).getJxGoodsInfosList();
        // A missing or empty cache is replaced with a fresh list, so the adapter always holds a
        // non-null list that onSuccess can clear and refill.
        if (jxAllList == null || jxAllList.size() <= 0)
            jxAllList = new ArrayList<GoodsInfo>();
        // Two-column grid; the hot-goods list below is set up the same way.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        rv_week_jingxuan.setLayoutManager(mLayoutManager);
        rv_week_jingxuan.addItemDecoration(new RecyclerViewItemDecoration(mContext, 1));
        jxAdapter = new GoodsRecyclerAdapter(mContext, jxAllList);
        rv_week_jingxuan.setAdapter(jxAdapter);
        /**
         * 初始化热销商品列表
         */
        hotAllList = GlobalValueManager.getInstance(mContext).getHotGoodsInfosList();
        if (hotAllList == null || hotAllList.size() <= 0)
            hotAllList = new ArrayList<GoodsInfo>();
        GridLayoutManager mGLM = new GridLayoutManager(mContext, 2);
        rv_hot_goods.setLayoutManager(mGLM);
        rv_hot_goods.addItemDecoration(new RecyclerViewItemDecoration(mContext, 1));
        hotAdapter = new GoodsRecyclerAdapter(mContext, hotAllList);
        rv_hot_goods.setAdapter(hotAdapter);
        /**
         * 标识精选商品，热销列表以及轮播图默认未加载完成
         */
        jxGoodsLoaded = false;
        hotGoodsLoaded = false;
        bannerLoaded = false;
        swipeRefreshLayout.setEnabled(false);
        /**
         * 获取精选商品、热销商品列表以及轮播图
         */
        getJingXuanGoodsList(false);
        getHotGoodsList(false);
        getBanner(false);
        /**
         * 设置进度条
         */
        swipeRefreshLayout.setColorSchemeResources(R.color.purple, R.color.deep_green, R.color.red, R.color.black);
        // A pull repeats the initial load: it clears the three flags, disables further pulls and
        // restarts all three requests.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * 标识是否请求完成
                 */
                jxGoodsLoaded = false;
                hotGoodsLoaded = false;
                bannerLoaded = false;
                swipeRefreshLayout.setEnabled(false);
                getJingXuanGoodsList(false);
                getHotGoodsList(false);
                getBanner(false);
            }
        });
        // The factory must be installed before the handler calls setText; makeView supplies the
        // TextViews.
        tv_search_hint.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        tv_search_hint.setInAnimation(in);
        tv_search_hint.setOutAnimation(out);
        /**
         * 获取binder
         */
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mainWindowToken = v.getApplicationWindowToken();
                //显示购物车按钮
                showCartButton();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        LogUtils.i(TAG, "MainActivity::MallFragment::onCreate调用了！！");
        return view;
    }

    /**
     * 显示购物车
     */
    private void showCartButton() {
        // After showing the overlay, the badge is set to the sum of commodity_count over all cart
        // rows, e.g. rows of 2 and 3 give "5", and an empty cart gives "0".
        ShoppingCartManager.getInstance(mContext).show(mainWindowToken);
        //从购物车数据库中查询是否有数据
        List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        int nu = 0;
        for (CartCommodityInfo cci : allCommodity) {
            nu += cci.commodity_count;
        }
        ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
    }

    /**
     * 管理器：主界面中fragment的显示与隐藏
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.i(TAG, "onHiddenChanged:" + hidden);
        if (hidden) {
            ShoppingCartManager.getInstance(mContext).hide();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContext.getWindow().setStatusBarColor(Color.parseColor("#3cbff8"));
            }
            // The title background is reset on every API level, but the status bar only from
            // Lollipop up.
            rl_title.setBackgroundColor(Color.parseColor("#3cbff8"));
        } else {
            showCartButton();
        }
        //滚动到顶部
        sv_container.smoothScrollTo(0, 0);
    }

    /**
     * 获取轮播广告图
     *
     * @param b
     */
    private void getBanner(boolean b) {
        // Parameters go as string pairs; this fragment is the callback and routes results by task
        // class, not by method name.
        HashMap<String, String> mm = new HashMap<String, String>();
        mm.put("module_type", "1");

        GetAdBannerListTask getAdBannerListTask = new GetAdBannerListTask(mContext, "getBanner", mm);
        getAdBannerListTask.setCallback(this);
        getAdBannerListTask.setShowProgressDialog(b);
        getAdBannerListTask.execute();
    }

    /**
     * 获取热销商品列表
     *
     * @param b
     */
    private void getHotGoodsList(boolean b) {
        // Uses the same "getGoodList" method as the featured list but a different task class and
        // type value; onSuccess tells the two apart by class. Only page 1 is requested.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "4");
        map.put("sub_type", "0");
        map.put("page", "1");

        GetHotGoodListTask getHotGoodListTask = new GetHotGoodListTask(mContext, "getGoodList", map);
        getHotGoodListTask.setCallback(this);
        getHotGoodListTask.setShowProgressDialog(b);
        getHotGoodListTask.execute();
    }

    /**
     * 获取精选商品列表
     *
     * @param b
     */
    private void getJingXuanGoodsList(boolean b) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "3");
        map.put("sub_type", "0");
        map.put("page", "1");

        // Each call builds a new task, so repeated refreshes never reuse a task object.
        GetGoodListTask getGoodListTask = new GetGoodListTask(mContext, "getGoodList", map);
        getGoodListTask.setCallback(this);
        getGoodListTask.setShowProgressDialog(b);
        getGoodListTask.execute();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first tick comes after 2 s and each later one 4 s after the previous run ends.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 4, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdown stops future ticks, so onResume then sees isShutdown and starts a new executor.
        scheduledExecutorService.shutdown();
        ShoppingCartManager.getInstance(mContext).hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume without a new start restarts the carousel that onPause shut down.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 4, TimeUnit.SECONDS);
        }
        // The cart is shown only while this fragment is the visible one.
        boolean hidden = isHidden();
        if (!hidden) {
            showCartButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow also interrupts a tick that is already running.
        scheduledExecutorService.shutdownNow();
        LogUtils.e(TAG, "MallFragment已经销毁！！！");
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Each branch marks its flag done even when the response code is an error, so a failed
        // request still ends the refresh.
        if (task instanceof GetAdBannerListTask) {
            bannerLoaded = true;
            GetAdBannerListTask getAdBannerListTask = (GetAdBannerListTask) task;
            if (getAdBannerListTask.getCode().equals("0000")) {
                String goods_search_text = getAdBannerListTask.getGoods_search_text();
                if (!TextUtils.isEmpty(goods_search_text)) {
                    // Hints are comma-separated, e.g. "a,b" gives two hints.
                    split = goods_search_text.split(",");
                }
                List<AdInfo> list = getAdBannerListTask.getAdBannerList();
                // A null or empty list keeps what is already shown.
                if (list != null && list.size() > 0) {
                    // The list is refilled in place, then the adapter is notified and the dots are
                    // rebuilt so that their count matches the new page count.
                    banner.clear();
                    banner.addAll(list);
                    GlobalValueManager.getInstance(mContext).setMallAdBannerList(mContext);
                    adViewPagerAdapter.notifyDataSetChanged();
                    rebuildDots();
                }
            } else {
                String errorMessage = getAdBannerListTask.getErrorMessage();
                ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, errorMessage);
            }
        } else if (task instanceof GetGoodListTask) {
            jxGoodsLoaded = true;
            GetGoodListTask getGoodListTask = (GetGoodListTask) task;
            if (getGoodListTask.getCode().equals("0000")) {
                List<GoodsInfo> list = getGoodListTask.getGoodsInfoList();
                if (list != null && list.size() > 0) {
                    GlobalValueManager.getInstance(mContext).setJxGoodsInfosList(list);
                    jxAllList.clear();
                    jxAllList.addAll(list);
                    jxAdapter.notifyDataSetChanged();
                }
            } else {
                String errorMessage = getGoodListTask.getErrorMessage();
                ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, errorMessage);
            }
        } else if (task instanceof GetHotGoodListTask) {
            hotGoodsLoaded = true;
            GetHotGoodListTask getHotGoodListTask = (GetHotGoodListTask) task;
            if (getHotGoodListTask.getCode().equals("0000")) {
                List<GoodsInfo> list = getHotGoodListTask.getGoodsInfoList();
                if (list != null && list.size() > 0) {
                    GlobalValueManager.getInstance(mContext).setHotGoodsInfosList(list);
                    hotAllList.clear();
                    hotAllList.addAll(list);
                    hotAdapter.notifyDataSetChanged();
                }
            } else {
                String errorMessage = getHotGoodListTask.getErrorMessage();
                ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, errorMessage);
            }
        }
        // Stays true while any of the three requests is pending; e.g. with the banner and featured
        // goods done and hot goods pending, the spinner keeps running and pulls stay disabled.
        boolean refreshing = !(jxGoodsLoaded && hotGoodsLoaded && bannerLoaded);
        swipeRefreshLayout.setRefreshing(refreshing);
        if (!refreshing)
            swipeRefreshLayout.setEnabled(refreshing ? false : true);
    }

    private void rebuildDots() {
        // Cleared first so that repeated calls never stack dots.
        dot_container.removeAllViews();
        for (int i = 0; i < banner.size(); i++) {
            View v = new View(getContext());
            // Each dot is 5 dp square with 6 dp side margins, converted to pixels for this screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 5),
                    DisplayUtil.dip2px(getContext(), 5));
            lp.setMargins(DisplayUtil.dip2px(getContext(), 6), 0, DisplayUtil.dip2px(getContext(), 6), 0);
            v.setLayoutParams(lp);
            if (i == 0) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_focused));
            } else {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_normal));
            }
            dot_container.addView(v, i);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetAdBannerListTask) {
            bannerLoaded = true;
            LogUtils.e(TAG, e.getMessage(), e);
            String message = e.getMessage();
            ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_SHORT);
        } else if (task instanceof GetGoodListTask) {
            jxGoodsLoaded = true;
            LogUtils.e(TAG, e.getMessage(), e);
            String message = e.getMessage();
            ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_SHORT);
        } else if (task instanceof GetHotGoodListTask) {
            hotGoodsLoaded = true;
            LogUtils.e(TAG, e.getMessage(), e);
            String message = e.getMessage();
            ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_SHORT);
        }
        boolean refreshing = !(jxGoodsLoaded && hotGoodsLoaded && bannerLoaded);
        swipeRefreshLayout.setRefreshing(refreshing);
        if (!refreshing)
            swipeRefreshLayout.setEnabled(refreshing ? false : true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view hierarchy is torn down.
        ButterKnife.unbind(this);
    }

    @Override
    public View makeView() {
        // Each hint line is white, fully opaque and horizontally centred.
        TextView t = new TextView(mContext);
        t.setTextColor(Color.WHITE);
        t.setAlpha(1.0f);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        return t;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar, the two category links and the "more" link are registered; any other
        // id does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.rl_title:
                Intent intent = new Intent(getContext(), MallGoodsSearchActivity.class);
                // split may still be null here if no hints have arrived yet.
                intent.putExtra("search_hint", split);
                startActivity(intent);
                break;
            case R.id.intelligent_hardware:
                startActivity(new Intent(getContext(), IntelligentHardware.class));
                break;
            case R.id.drugs:
                startActivity(new Intent(getContext(), MallDrugsActivity.class));
                break;
            case R.id.mall_more:
                startActivity(new Intent(getContext(), MallMoreActivity.class));
                break;
        }
    }

    /**
     * One ImageView per banner entry, loaded with memory and disk caching and a placeholder; the
     * page count tracks banner.size().
     */
    private class AdViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView iv = new ImageView(getContext());
            // The position tag is what onPageSelected looks up with findViewWithTag.
            iv.setTag(position);
            iv.setAdjustViewBounds(true);
            // With adjustViewBounds and no height cap, the image view can size itself to the
            // bitmap's aspect ratio.
            iv.setMaxHeight(Integer.MAX_VALUE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showImageOnLoading(R.drawable.bkg_image_loading);
            ImageLoader.getInstance().displayImage(banner.get(position).image_url, iv, builder.build());
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banner.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Runs on the executor thread and only advances the index and posts a message, leaving all
     * view work to the handler.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            int size = banner.size();
            if (size > 0) {
                // The index wraps, e.g. with 3 banners 2 becomes 0; with no banners it stays the
                // same, but the hint still rotates.
                currentItem = (currentItem + 1) % size;
            }
            // An empty message is enough, because handleMessage reads its state from the
            // currentItem, hintIndex and split fields.
            handler.obtainMessage().sendToTarget();
        }
    }
}
