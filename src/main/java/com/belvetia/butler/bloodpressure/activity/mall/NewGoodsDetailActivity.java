/*
 * Shows one shop item. It reads a GoodsInfo from the launching intent, fetches the full record by
 * goods_id through GetGoodsInfoByIDTask, and fills the header pager, the dot indicator, the text
 * fields and the introduction pictures. The task callback posts messages to the handler, which
 * builds the dots and follows page changes (init_dot, switch_page), fills the texts and the submit
 * action (set_data), and lays out the introduction images (show_introduce_picture). The callbacks
 * and the handler share goodsInfo, goodsDetailInfo and currentItem. A failed fetch hides the
 * content and shows an error panel whose reload button repeats the request. Submit opens
 * OrdersActivity with a quantity from 1 to 99 when logged in, and add-to-cart stores the item and
 * refreshes the floating cart count.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodsInfoByIDTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.CustomDialog;
import com.belvetia.butler.bloodpressure.view.ImageViewerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：商品详情界面。
 */
public class NewGoodsDetailActivity extends MallBaseActivity implements View.OnClickListener {

    /**
     * Log tag for this screen. getClass() gives the runtime class, so a subclass would log under
     * its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The bound fields are assigned by the generated ViewBinder during ButterKnife.bind in
     * onCreate. They are package-visible so that class can write them.
     */
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    @Bind(R.id.dot_container)
    LinearLayout dot_container;

    @Bind(R.id.goods_flag)
    ImageView goods_flag;

    @Bind(R.id.goods_name)
    TextView goods_name;
    @Bind(R.id.goods_company)
    TextView goods_company;

    @Bind(R.id.goods_tips)
    TextView goods_tips;
    @Bind(R.id.goods_price)
    TextView goods_price;
    @Bind(R.id.tv_old_goods_price)
    TextView tv_old_goods_price;
    @Bind(R.id.goods_jifen)
    TextView goods_jifen;
    @Bind(R.id.goods_delivery)
    TextView goods_delivery;
    @Bind(R.id.btn_submit)
    Button btn_submit;
    @Bind(R.id.btn_add_cart)
    Button btn_add_cart;
    @Bind(R.id.root)
    CoordinatorLayout root;
    @Bind(R.id.app_bar_layout)
    AppBarLayout app_bar_layout;
    @Bind(R.id.nested_scroll_view)
    NestedScrollView nested_scroll_view;
    @Bind(R.id.btn_reload)
    Button btn_reload;
    /**
     * onFail makes this panel visible while hiding the app bar, the scroll view and the bottom
     * bar. onSuccess hides it again.
     */
    @Bind(R.id.error_msg)
    RelativeLayout error_msg;
    /**
     * This toolbar appears only in the failure state. The normal content uses toolbar2 as the
     * support action bar.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.introduce_picture_container)
    LinearLayout introduce_picture_container;

    @Bind(R.id.toolbar2)
    Toolbar toolbar2;

    @Bind(R.id.collapsingtoolbarlayout)
    CollapsingToolbarLayout collapsingtoolbarlayout;

    @Bind(R.id.ll_bottom_bar)
    LinearLayout ll_bottom_bar;


    /**
     * Holds the first entry of the stored user list, and is set only when logged in. If that list
     * is null or empty, it stays null and the login flag is cleared.
     */
    private UserInfo mUserInfo;
    /**
     * Read once in onCreate, and nothing else in this class changes it. The submit button checks
     * this value.
     */
    private boolean isLogin;
    /**
     * Summary object from the intent extra "goodsinfo". onSuccess copies detail fields into it,
     * the submit path copies more before passing it to OrdersActivity, and add-to-cart stores it
     * as it stands.
     */
    private GoodsInfo goodsInfo;
    private InputMethodManager inputMethodManager;

    /**
     * Full record from the last successful fetch, and null until onSuccess assigns it. set_data
     * reads it, so set_data must be posted only after that assignment.
     */
    private GoodsInfo goodsDetailInfo;

    /**
     * These message codes go in handler.what. They are compile-time constants, which is what lets
     * them serve as switch case labels.
     */
    private final int switch_page = 0;
    private final int init_dot = 1;
    private final int set_data = 2;
    private final int show_introduce_picture = 3;


    /**
     * Captured when root attaches to its window, so it is null before that. onResume passes its
     * current value to the cart manager.
     */
    private IBinder windowToken;

    /**
     * The pager page selected last. switch_page and the tap listener on the pager images both read
     * it.
     */
    private int currentItem;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Messages from the task callbacks and the page listener therefore update
     * views there, in the order they were posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case switch_page:
                    // Scrolls to currentItem with animation. When onPageSelected triggers this,
                    // the pager is already on that page.
                    viewpager.setCurrentItem(currentItem, true);
                    //改变底部点的选中状态
                    int childCount = dot_container.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View each = dot_container.getChildAt(i);
                        each.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_normal));
                    }
                    // Skips the highlight when no dots exist yet. init_dot adds one dot per header
                    // url, so dot indices line up with page positions.
                    if (dot_container.getChildCount() > 0) {
                        View child = dot_container.getChildAt(currentItem);
                        child.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_focused));
                    }
                    break;
                case init_dot:
                    //初始化底部点
                    Bundle data = (Bundle) msg.obj;
                    // size is the number of header urls. For example, "a,b,c" gives three dots,
                    // with the first one focused.
                    int size = data.getInt("size");
                    for (int i = 0; i < size; i++) {
                        View v = new View(mContext);
                        // Each dot is a 5dp square with 6dp margins left and right. At density 2
                        // that is 10px with 12px margins.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5));
                        lp.setMargins(DisplayUtil.dip2px(mContext, 6), 0,
                                DisplayUtil.dip2px(mContext, 6), 0);
                        v.setLayoutParams(lp);
                        if (i == 0) {
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_focused));
                        } else {
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_normal));
                        }
                        dot_container.addView(v, i);
                    }
                    break;
                case set_data:
                    // belong_to "0" (flag_37) and "1" (flag_guo) pick the badge and the submit
                    // label. Any other value leaves both unchanged.
                    switch (goodsInfo.belong_to) {
                        case flag_37:
                            goods_flag.setBackgroundResource(R.drawable.drug_flag_37);
                            btn_submit.setText("提交购买");
                            break;
                        case flag_guo:
                            goods_flag.setBackgroundResource(R.drawable.drug_flag_guo);
                            btn_submit.setText("需求登记");
                            break;
                    }
                    // These texts come from the fetched record. The old price is read from
                    // goodsInfo, which onSuccess filled from the same record.
                    goods_name.setText(goodsDetailInfo.name);
                    goods_company.setText(goodsDetailInfo.producers);
                    goods_tips.setText(goodsDetailInfo.summary);
                    goods_price.setText(goodsDetailInfo.price);
                    // The strike-through flag is set only when an old price exists. Otherwise the
                    // text is cleared.
                    if (!TextUtils.isEmpty(goodsInfo.old_price)) {
                        tv_old_goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        tv_old_goods_price.setText("￥" + goodsInfo.old_price);
                    } else {
                        tv_old_goods_price.setText("");
                    }
                    // Points convert at 0.01 yuan each, and %,.2f groups thousands. For example,
                    // use_points "250" shows 250 and 2.50, and "150000" shows 1,500.00.
                    // Integer.valueOf throws NumberFormatException if use_points is not an integer
                    // string.
                    goods_jifen.setText("可使用" + goodsDetailInfo.use_points + "积分抵扣" + String.format("%,.2f", Integer.valueOf(goodsDetailInfo.use_points) * 0.01) + "元");
                    // free_shipping "1" shows free delivery and "0" shows delivery not free. Other
                    // values leave the text unchanged.
                    switch (goodsDetailInfo.free_shipping) {
                        case free_shopping:
                            goods_delivery.setText("快递：包邮");
                            break;
                        case non_free_shopping:
                            goods_delivery.setText("快递：不包邮");
                            break;
                    }
                    // This listener is attached only when set_data runs, so the submit button does
                    // nothing before the details have loaded.
                    btn_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isLogin) {
                                final CustomDialog dialog = new CustomDialog(mContext, R.layout.target_step_dialog_layout, R.style.Theme_dialog);
                                dialog.tv_title.setText("请输入数量");
                                dialog.bt_cancel.setText("取消");
                                // The quantity field starts at 1 with an empty hint.
                                dialog.et_exchange.setText("1");
                                dialog.et_exchange.setHint("");
                                dialog.bt_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.bt_confirm.setText("确定");
                                dialog.bt_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // Non-numeric or empty input shows a toast and returns,
                                        // and the dialog stays open.
                                        int nu = 1;
                                        try {
                                            nu = Integer.parseInt(dialog.et_exchange.getText().toString().trim());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            ToastUtils.showToast(mContext, "单个商品购买数量不能大于99", ToastUtils.ToastTime.LENGTH_LONG);
                                            return;
                                        }
                                        // Accepts 1 to 99 inclusive. For example, 100 or 0 shows a
                                        // toast and leaves the dialog open.
                                        if (nu > 99) {
                                            ToastUtils.showToast(mContext, "单个商品购买数量不能大于99", ToastUtils.ToastTime.LENGTH_LONG);
                                        } else if (nu < 1) {
                                            ToastUtils.showToast(mContext, "单个商品购买数量不能小于1", ToastUtils.ToastTime.LENGTH_LONG);
                                        } else {
                                            Intent intent = new Intent(mContext, OrdersActivity.class);
                                            // Copies shipping, minimum amount, postage, stock,
                                            // points and type from the fetched record.
                                            // OrdersActivity then gets all of them in the single
                                            // goodsInfo extra.
                                            goodsInfo.free_shipping = goodsDetailInfo.free_shipping;
                                            goodsInfo.minimum_amount = goodsDetailInfo.minimum_amount;
                                            goodsInfo.postage = goodsDetailInfo.postage;
                                            goodsInfo.stock = goodsDetailInfo.stock;
                                            goodsInfo.use_points = goodsDetailInfo.use_points;
                                            goodsInfo.type = goodsDetailInfo.type;
                                            intent.putExtra("goodsInfo", goodsInfo);
                                            intent.putExtra("commodity_count", nu);
                                            startActivity(intent);
                                            // Hides the keyboard using the quantity field's window
                                            // token, before cancel removes the dialog.
                                            inputMethodManager.hideSoftInputFromWindow(dialog.et_exchange.getWindowToken(), 0);
                                            dialog.cancel();
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                userLoginDialog("0");
                            }
                        }
                    });
                    break;
                case show_introduce_picture:
                    // msg.obj is the introduction url list posted by onSuccess.
                    final List<String> pic_urls = (List<String>) msg.obj;
                    introduce_picture_container.setBackgroundColor(Color.parseColor("#e7e8e7"));
                    // Adds one full-width image per url, in url order. The index stored as a tag
                    // lets a tap open the viewer at that picture.
                    for (int i = 0; i < pic_urls.size(); i++) {
                        String url = pic_urls.get(i);
                        ImageView imageView = new ImageView(mContext);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageView.setLayoutParams(ll);
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Adjusting bounds with no height cap lets each image keep its aspect
                        // ratio at full width.
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight(Integer.MAX_VALUE);

                        ImageLoader.getInstance().displayImage(url, imageView,
                                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bkg_image_loading)
                                        .showImageOnFail(R.drawable.def_pic).build());

                        // The bottom margin and padding both take the submit button's measured
                        // height, which is 0 if it has not been measured yet. This reserves that
                        // much space below the pictures. The same value is set again on each pass
                        // of the loop.
                        int measuredHeight = btn_submit.getMeasuredHeight();

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) introduce_picture_container.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, measuredHeight);
                        introduce_picture_container.setLayoutParams(layoutParams);

                        introduce_picture_container.setPadding(0, 0, 0, measuredHeight);

                        imageView.setTag(i);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer opens with the whole list and the tapped image's
                                // index, read back from its tag.
                                final ImageViewerDialog dialog = new ImageViewerDialog(mContext, pic_urls, (Integer) v.getTag());
                                dialog.show();
                            }
                        });
                        introduce_picture_container.addView(imageView);
                    }
                    break;
            }
        }
    };

    /**
     * These are compile-time constants so they can label the string switches in set_data.
     */
    private final String flag_37 = "0";
    private final String flag_guo = "1";

    /**
     * Values of free_shipping that the set_data switch recognises.
     */
    private final String free_shopping = "1";
    private final String non_free_shopping = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goods_detail_layout);
        // Must follow setContentView so the views exist to be bound. Every later use of the bound
        // fields depends on this call.
        ButterKnife.bind(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Reads the login flag from the global store. If the flag is set but the user list has no
        // first entry, the catch below clears the flag.
        isLogin = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login");

        if (isLogin) {
            List<UserInfo> userInfoList = GlobalValueManager.getInstance(this).getUserInfoList();
            try {
                mUserInfo = userInfoList.get(0);
            } catch (Exception e) {
                GlobalValueManager.getInstance(this).setBoolean(mContext, "key_is_login", false);
                e.printStackTrace();
            }
        }


        // The "goodsinfo" extra is required. Its goods_id is the only key sent in the detail
        // request.
        goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo");
        final String goods_id = goodsInfo.goods_id;
        GetGoodsInfo(goods_id);

        // Keeps up to four pages on each side of the current one alive, instead of recreating
        // their image views.
        viewpager.setOffscreenPageLimit(4);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page for switch_page and the image viewer, then posts the dot update.
                currentItem = position;
                handler.obtainMessage(switch_page).sendToTarget();

                // The adapter tags each page with its position, so this lookup finds the current
                // page's ImageView. If the view is missing, or its image is not yet a bitmap, the
                // colors are left as they are.
                ImageView childAt = (ImageView) viewpager.findViewWithTag(position);
                if (childAt == null || !(childAt.getDrawable() instanceof BitmapDrawable)) {
                    return;
                }
                BitmapDrawable drawable = (BitmapDrawable) childAt.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                // Palette works out the vibrant color in the background and calls back, using the
                // fallback color when none is found. The status bar and the scrim change only on
                // API 21 and above, because setStatusBarColor needs that level.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette p) {
                        int lightVibrantColor = p.getVibrantColor(Color.parseColor("#3cbff8"));
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().setStatusBarColor(lightVibrantColor);
                            collapsingtoolbarlayout.setContentScrimColor(lightVibrantColor);
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // toolbar2 becomes the action bar with its title hidden. The offset listener shows the
        // title only when the bar is collapsed, and onOptionsItemSelected handles the home arrow.
        toolbar2.setNavigationIcon(R.drawable.back_normal);
        setSupportActionBar(toolbar2);
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);

        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtils.i(TAG, "verticalOffset:" + verticalOffset);


                float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
                LogUtils.i(TAG, "v:" + v);

                int height = supportActionBar.getHeight();
                LogUtils.i(TAG, "height:" + height);

                // Collapsed offset in px: the 350dp header minus the action bar height. For
                // example, at density 3 with a 168px bar, this is 1050 - 168 = 882. The title
                // check below compares against the app bar's total scroll range.
                float sub = v - height;

                LogUtils.i(TAG, "sub:" + sub);


                // show the title only when the app bar is fully collapsed
                int abs = Math.abs(verticalOffset);
                // verticalOffset is 0 when fully expanded and becomes more negative as the bar
                // collapses, down to minus the total scroll range. For example, with a range of
                // 882, an offset of -882 shows the title and -500 hides it.
                if (abs >= appBarLayout.getTotalScrollRange()) {
                    supportActionBar.setTitle("商品详情");
                    collapsingtoolbarlayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
                    supportActionBar.setDisplayShowTitleEnabled(true);
                } else {
                    supportActionBar.setTitle("");
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    collapsingtoolbarlayout.setTitle("");
                }
            }
        });

        // The window token exists only once root is attached, so the cart overlay is shown here
        // with a real token. The earlier call in onResume can pass null on first launch.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                windowToken = v.getApplicationWindowToken();
                ShoppingCartManager.getInstance(mContext).show(windowToken);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        btn_add_cart.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cart overlay and recounts its badge every time the screen resumes, so cart
        // changes made on other screens appear.
        showCartButton();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay whenever the screen leaves the foreground. onResume shows it again.
        ShoppingCartManager.getInstance(mContext).hide();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The badge shows the sum of commodity_count over all cart rows, not the number of rows. For
     * example, rows of 2 and 3 show 5.
     */
    private void showCartButton() {
        ShoppingCartManager.getInstance(mContext)
                .show(windowToken);
        List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        int nu = 0;
        for (CartCommodityInfo cci : allCommodity) {
            nu += cci.commodity_count;
        }
        ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
    }


    /**
     * Builds the request from goods_id alone and runs it with a progress dialog that cannot be
     * cancelled. The reload button in onFail calls this again with the same id.
     */
    private void GetGoodsInfo(final String goods_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_id", goods_id);
        final GetGoodsInfoByIDTask getGoodsInfoByIDTask = new GetGoodsInfoByIDTask(mContext, map);
        getGoodsInfoByIDTask.setProgressDialogCancle(false);
        getGoodsInfoByIDTask.setShowProgressDialog(true);
        getGoodsInfoByIDTask.setCallback(new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                // Switches from the failure layout back to the content, undoing what onFail set.
                app_bar_layout.setVisibility(View.VISIBLE);
                nested_scroll_view.setVisibility(View.VISIBLE);
                ll_bottom_bar.setVisibility(View.VISIBLE);
                error_msg.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                GetGoodsInfoByIDTask gtask = (GetGoodsInfoByIDTask) task;
                goodsDetailInfo = gtask.getGoodsInfo();

                // Copies descriptive fields into the goodsInfo from the intent. set_data, the
                // order screen and the cart all read that object afterwards.
                goodsInfo.old_price = goodsDetailInfo.old_price;
                goodsInfo.spec = goodsDetailInfo.spec;
                goodsInfo.summary = goodsDetailInfo.summary;
                goodsInfo.producers = goodsDetailInfo.producers;

                List<Map<String, String>> picturesList = goodsDetailInfo.picturesList;

                // set_data is posted after this branch, so the name, price, delivery and submit
                // button are filled even with a null or empty picture list.
                if (picturesList != null && picturesList.size() > 0) {

                    try {

                        // The first entry's "image" value holds the header urls as one
                        // comma-separated string. For example, "a.jpg,b.jpg" gives two pages.
                        Map<String, String> imageMap = picturesList.get(0);

                        String[] url_array = imageMap.get("image").trim().split(",");

                        List<String> picturelist = Arrays.asList(url_array);

                        PagerAdapter pagerAdapter = new GoodsDetailPagerAdapter(picturelist);

                        viewpager.setAdapter(pagerAdapter);

                        Bundle bundle = new Bundle();
                        bundle.putInt("size", picturelist.size());
                        // The dot count is posted after the adapter is set. The handler builds the
                        // dots later, in message order.
                        handler.obtainMessage(init_dot, bundle).sendToTarget();

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                    try {

                        // The second entry's "introduce_image" value holds the introduction urls.
                        // With only one entry, the catch skips the introduction pictures.
                        Map<String, String> introduce_picture_map = picturesList.get(1);

                        String[] url_array = introduce_picture_map.get("introduce_image").trim().split(",");

                        List<String> intr_picturelist = Arrays.asList(url_array);

                        handler.obtainMessage(show_introduce_picture, intr_picturelist).sendToTarget();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                handler.obtainMessage(set_data).sendToTarget();
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // Hides the content and shows the separate toolbar with a title and a back arrow,
                // together with the error panel.
                app_bar_layout.setVisibility(View.GONE);
                nested_scroll_view.setVisibility(View.GONE);
                ll_bottom_bar.setVisibility(View.GONE);
                error_msg.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                toolbar.setTitle("商品详情");
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.back_ib_normal);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                btn_reload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reload repeats the request with the goods_id captured from the first
                        // call.
                        GetGoodsInfo(goods_id);
                    }
                });
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
        getGoodsInfoByIDTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_cart:
                actionAddCommodityAndRefreshCart();
                break;
        }
    }

    /**
     * Stores goodsInfo in the state it has reached so far. It then recounts all cart rows for the
     * badge, the same way showCartButton does.
     */
    private void actionAddCommodityAndRefreshCart() {
        DataBaseManager.getInstance(mContext).addCommodity(goodsInfo);
        List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        int nu = 0;
        for (CartCommodityInfo cci : allCommodity) {
            nu += cci.commodity_count;
        }
        ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
    }

    /**
     * Adapter for the header pager. It creates one ImageView per url on demand and removes it when
     * the pager drops that page.
     */
    class GoodsDetailPagerAdapter extends PagerAdapter {
        private final List<String> urls;

        public GoodsDetailPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The position tag lets onPageSelected find this view for color extraction.
            imageView.setTag(position);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(urls.get(position), imageView,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bkg_image_loading)
                            .showImageOnFail(R.drawable.def_pic).build());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer at currentItem, the last selected page, rather than at this
                    // view's own position.
                    final ImageViewerDialog dialog = new ImageViewerDialog(mContext, urls, currentItem);
                    dialog.show();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it undoes that add.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each view serves as its own key, matching what instantiateItem returns.
            return view == object;
        }
    }
}
