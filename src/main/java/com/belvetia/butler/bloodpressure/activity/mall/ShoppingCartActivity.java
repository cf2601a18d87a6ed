/*
 * Shows a shopping cart stored in a local database as a list in which goods with belong_to "0" and
 * "1" are sorted and given one title row per group, plus a grid of recommended goods fetched from
 * the server. In normal mode the check state lives in the database's selected column, and
 * refreshTBAndBottomBar derives the title checks, the total and the commit count from it. In edit
 * mode the selection is held only in the in-memory selectedCommodity set and is used for deletion.
 * Committing reloads each cart item from the server and counts the replies, then opens the order
 * screen once the last reply arrives.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.adapter.mall.MallGridViewBaseAdapter;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetRecommendGoodsTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetGoodsInfoByIDTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.util.Utility;
import com.belvetia.butler.bloodpressure.view.CustomDialog;
import com.belvetia.butler.bloodpressure.view.LazyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The activity itself is the callback for the recommended-goods task only, because each per-item
 * refresh task in GetGoodsInfo gets its own anonymous callback.
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

    private final String TAG = getClass().getSimpleName();
    @Bind(R.id.btn_go_shopping)
    ImageView btn_go_shopping;
    @Bind(R.id.ib_back)
    ImageButton ib_back;
    @Bind(R.id.login_tip)
    RelativeLayout login_tip;
    @Bind(R.id.iv_login_btn)
    ImageView iv_login_btn;
    @Bind(R.id.no_goods_layout)
    RelativeLayout no_goods_layout;

    @Bind(R.id.list_view)
    RecyclerView list_view;

    private LayoutInflater layoutInflater;

    @Bind(R.id.rl_edit_view)
    RelativeLayout rl_edit_bar;
    @Bind(R.id.tv_edit)
    TextView tv_edit;
    @Bind(R.id.btn_delete_commodity)
    Button btn_delete_commodity;
    @Bind(R.id.tb_select_all_edit)
    ToggleButton tb_select_all_edit;
    @Bind(R.id.rl_bottom_bar)
    RelativeLayout rl_bottom_bar;
    @Bind(R.id.tv_sum)
    TextView tv_sum;
    @Bind(R.id.btn_commit)
    Button btn_commit;
    @Bind(R.id.tb_select_all_normal)
    ToggleButton tb_select_all_normal;
    @Bind(R.id.lgv_suggest)
    LazyGridView lgv_suggest;
    @Bind(R.id.ll_commodity_suggest)
    LinearLayout ll_commodity_suggest;
    @Bind(R.id.srl_refresh_cart)
    SwipeRefreshLayout srl_refresh_cart;

    private List<GoodsInfo> suggest_goodsInfoList;
    private MallGridViewBaseAdapter lgv_adapter;

    /**
     * Holds goods rows (flag 0) mixed with title rows (flag 1) once processCommodityList has run.
     * The adapter indexes it directly, so every reassignment from the database must be followed by
     * processCommodityList and notifyDataSetChanged.
     */
    private List<CartCommodityInfo> allCommodity;
    /**
     * Chooses which of the two selection models the list rows, title toggles and select-all
     * buttons read and write.
     */
    private boolean edit_mode;
    private boolean flag_tb_select_all;// 编辑模式下全选按纽是否选中

    /**
     * Edit-mode selection, which is never written to the database and is cleared whenever edit
     * mode is entered or left.
     */
    private HashSet<CartCommodityInfo> selectedCommodity;// 编辑模式下，选中的Item列表
    private boolean title_37_selected;// 编辑模式下，37标题的勾选状态
    private boolean title_guo_selected;// 编辑模式下，果标题的勾选状态
    private boolean title_37_selected_normal;// 正常模式下，37标题的勾选状态
    private boolean title_guo_selected_normal;// 正常模式下，果标题的勾选状态
    private boolean title_all_selected_normal;// 正常模式下，全选按钮勾选状态
    private RecyclerView.Adapter adapter;

    private boolean isLogin;
    InputMethodManager inputMethodManager;

    /**
     * Number of cart rows in the current server refresh round. shouldFinish receives its own copy
     * of this value as the target count.
     */
    private int refreshCount;// 需要刷新的购物车数量
    private BroadcastReceiver receiver;
    /**
     * Quantity controls are shown only while this is true; switchToEdit clears it and
     * switchToNoneEdit sets it again.
     */
    private boolean isGoodsCountChangeLayoutEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // Must run after setContentView, because the @Bind fields are looked up in the inflated
        // layout and are null before this call.
        ButterKnife.bind(this);

        layoutInflater = getLayoutInflater();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created before any listener is installed, because the select-all, title and row toggles
        // all read this set.
        selectedCommodity = new HashSet<>();

        btn_go_shopping.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        iv_login_btn.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_delete_commodity.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        tb_select_all_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit-mode select-all button has no effect outside edit mode.
                if (edit_mode) {

                    // 全选

                    if (!flag_tb_select_all) {
                        flag_tb_select_all = true;
                        tb_select_all_edit.setChecked(flag_tb_select_all);

                        // 把所有商品加入选中列表
                        for (CartCommodityInfo each : allCommodity) {
                            // Only goods rows are added, so title rows never count toward the
                            // delete total shown by refreshDelButton.
                            if (each.flag == 0) {
                                selectedCommodity.add(each);
                            }
                        }

                        // 全部商品都勾上了，37和果店标题也勾上
                        title_guo_selected = true;
                        title_37_selected = true;

                        refreshDelButton();
                        adapter.notifyDataSetChanged();
                    } else {

                        flag_tb_select_all = false;
                        tb_select_all_edit.setChecked(flag_tb_select_all);
                        // Clearing drops the whole edit selection, so the delete button drops back
                        // to zero.
                        selectedCommodity.clear();

                        // 取消勾选37和果店标题
                        title_37_selected = false;
                        title_guo_selected = false;

                        refreshDelButton();
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        });

        // Mirrors every check change, including the programmatic ones from refreshTBAndBottomBar,
        // into title_all_selected_normal.
        tb_select_all_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                title_all_selected_normal = isChecked;
            }
        });

        // The normal-mode select-all reads the database rather than the button state. If any row
        // is unselected it selects all rows; otherwise it unselects them all.
        tb_select_all_normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否有未勾选数据库记录
                String whereClause = "selected = ?";
                String[] whereArgs = new String[]{"0"};
                Cursor cursor = DataBaseManager.getInstance(mContext).executeQuery(whereClause,
                        1, whereArgs);

                // Checks only whether a first matching row exists, meaning at least one cart row
                // has selected equal to 0. The cursor is closed right after this check.
                boolean b = cursor.moveToNext();
                cursor.close();

                if (b) {
                    // 数据库有未勾选记录

                    List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext)
                            .findAllCommodity();
                    for (CartCommodityInfo c : allCommodity) {
                        DataBaseManager.getInstance(mContext).markCommodityAsSelected(c, true);
                    }

                    // The check state is set explicitly because the click has already flipped the
                    // ToggleButton, and the database result decides the final state.
                    tb_select_all_normal.setChecked(true);

                } else {
                    List<CartCommodityInfo> allCommodity = DataBaseManager.getInstance(mContext)
                            .findAllCommodity();
                    for (CartCommodityInfo c : allCommodity) {
                        DataBaseManager.getInstance(mContext).markCommodityAsSelected(c, false);
                    }

                    tb_select_all_normal.setChecked(false);
                }

                // Recomputes the title checks, total and count from the rows just updated in the
                // database.
                refreshTBAndBottomBar();

                allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
                processCommodityList();
                adapter.notifyDataSetChanged();

            }
        });

        // Login state is read once here to show or hide the login prompt. The commit handler reads
        // it again at click time.
        isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
        if (isLogin) {
            login_tip.setVisibility(View.GONE);
        } else {
            login_tip.setVisibility(View.VISIBLE);
        }

        // 查询所有商品
        allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        processCommodityList();

        // View type 1 is a title row and 0 is a goods row. getItemViewType and onBindViewHolder
        // both decide by flag, so a position's holder type always matches its row.
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                View view;
                if (1 == viewType) {
                    view = layoutInflater.inflate(R.layout.title_layout, parent, false);
                    holder = new TitleViewHolder(view);
                } else {
                    view = layoutInflater.inflate(R.layout.cart_commodity_item_layout, parent,
                            false);
                    holder = new GoodsViewHolder(view);
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The holder cast relies on getItemViewType having chosen the same type for this
                // position from the same flag.
                CartCommodityInfo commodityInfo = allCommodity.get(position);
                if (commodityInfo.flag == 1) {
                    TitleViewHolder tvh = (TitleViewHolder) holder;
                    tvh.initViewHolder(commodityInfo);
                } else {
                    GoodsViewHolder gvh = (GoodsViewHolder) holder;
                    gvh.initViewHolder(commodityInfo);
                }
            }

            @Override
            public int getItemCount() {
                return allCommodity.size();
            }
            // 下面是类型id的实现

            @Override
            public int getItemViewType(int position) {
                CartCommodityInfo commodityInfo = allCommodity.get(position);
                if (commodityInfo.flag != 1) {
                    return 0;
                } else {
                    return 1;
                }
            }
        };

        // The list scrolls vertically and is not reversed.
        list_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        list_view.setAdapter(adapter);

        // 判断是否有购物车记录
        boolean isHaveCommodity = DataBaseManager.getInstance(mContext).isHaveCommodity();
        if (isHaveCommodity) {
            switchHaveGoods();
            refreshTBAndBottomBar();

        } else {
            switchNoGoods();
        }

        // The grid adapter shares this list object, so onSuccess must change it in place with
        // clear and addAll rather than replace it.
        suggest_goodsInfoList = new ArrayList<GoodsInfo>();
        lgv_adapter = new MallGridViewBaseAdapter(mContext, suggest_goodsInfoList);
        lgv_suggest.setAdapter(lgv_adapter);
        lgv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsInfo gi = suggest_goodsInfoList.get(position);
                Intent intent = new Intent(mContext, NewGoodsDetailActivity.class);
                intent.putExtra("goodsinfo", gi);
                startActivity(intent);
            }
        });
        // The grid height is set from its children here and again after new suggestions arrive in
        // onSuccess.
        Utility.setGridViewHeightBasedOnChildren(lgv_suggest);

        // Recommended goods are requested at startup. The reply arrives in onSuccess or onFail on
        // this activity.
        getSuggestCommodity();

        // When the cart-added broadcast arrives, re-checks whether the cart has goods and redraws
        // the totals.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Ignored during edit mode, so the list and selection are not rebuilt while the
                // user is editing.
                if (!edit_mode) {
                    boolean isHaveCommodity = DataBaseManager.getInstance(mContext)
                            .isHaveCommodity();
                    if (isHaveCommodity) {
                        switchHaveGoods();
                        refreshTBAndBottomBar();

                    } else {
                        switchNoGoods();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction("mall_shopping_cart_added_action");// 响应添加到购物车应用

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, filter);

        // 下拉刷新
        srl_refresh_cart.setColorSchemeResources(R.color.red, R.color.green, R.color.tab_blue);
        srl_refresh_cart.setOnRefreshListener(onRefreshListener);
        // Pull-to-refresh starts out disabled. The spinner is driven programmatically by the
        // commit flow through setRefreshing.
        srl_refresh_cart.setEnabled(false);
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshShoppingCart();
            getSuggestCommodity();
        }
    };
    private boolean canExit = true;

    /**
     * 刷新购物车（确保数据是新的）
     */
    private void refreshShoppingCart() {
        // While false, onBackPressed refuses to leave and shows a wait message until the refresh
        // round completes.
        canExit = false;
        LogUtils.i(TAG, "开始刷新购物车");
        List<CartCommodityInfo> all_c = DataBaseManager.getInstance(mContext).findAllCommodity();
        refreshCount = all_c.size();
        // With an empty cart no task is started and shouldFinish never runs. The spinner, exit
        // flag and commit button are therefore reset here instead.
        if (refreshCount == 0) {
            srl_refresh_cart.setRefreshing(false);
            canExit = true;
            btn_commit.setClickable(true);
        }
        for (CartCommodityInfo cci : all_c) {
            // Starts one task per cart row, each of which reports its completion through the
            // shared haveRefreshCount.
            GetGoodsInfo(cci, refreshCount);
        }
    }

    /**
     * Replies received in the current refresh round, shared by all task callbacks and reset to 0
     * when the round completes.
     */
    private int haveRefreshCount;

    /**
     * 按商品id获取商品信息，更新购物车中的商品
     */
    private void GetGoodsInfo(final CartCommodityInfo cci, final int refreshCount) {
        HashMap<String, String> argsMap = new HashMap<String, String>();
        final GetGoodsInfoByIDTask ggi;
        argsMap.put("goods_id", cci.commodity_id);
        ggi = new GetGoodsInfoByIDTask(mContext, argsMap);
        ggi.setShowProgressDialog(false);
        ggi.setProgressDialogCancle(false);
        ggi.setCallback(new SessionTask.Callback() {

            @Override
            public void onSuccess(SessionTask task) {
                // "0000" is the only code handled as success. Any other code removes the row and
                // toasts the server's message.
                if (ggi.getCode().equals("0000")) {
                    // 返回成功，更新数据库
                    writeToDB(ggi.getGoodsInfo());
                    shouldFinish();
                } else {
                    // 返回失败，删除数据库数据
                    removeFromDB(cci);
                    shouldFinish();
                    String errorMessage = ggi.getErrorMessage();
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            // Runs once per reply, whether success, error code or failure. Example: with
            // refreshCount 3, only the third call stops the spinner, recomputes totals, resets the
            // counter and then either opens OrdersActivity or toasts that nothing is selected.
            private void shouldFinish() {
                haveRefreshCount++;
                if (haveRefreshCount == refreshCount) {
                    // 停止刷新
                    srl_refresh_cart.setRefreshing(false);
                    LogUtils.i(TAG, "停止刷新，共刷新了" + haveRefreshCount + "个");

                    refreshTBAndBottomBar();

                    // Reset before the next round, because the counter is a field shared across
                    // rounds.
                    haveRefreshCount = 0;
                    canExit = true;
                    btn_commit.setClickable(true);

                    // The selected lists are fetched for belong_to "0" and "1". The order screen
                    // opens only if either of them is non-empty.
                    List<CartCommodityInfo> s7_selectedCommodityList = DataBaseManager.getInstance(
                            mContext).getSelectedCommodityList("0");
                    List<CartCommodityInfo> guo_selectedCommodityList = DataBaseManager
                            .getInstance(mContext).getSelectedCommodityList("1");
                    if (s7_selectedCommodityList.isEmpty() && guo_selectedCommodityList.isEmpty()) {

                        Toast.makeText(mContext, "您还没有选择商品哦~", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(mContext, OrdersActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // A network failure also counts toward the round, so the spinner and the commit
                // button are still released.
                shouldFinish();
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils
                        .showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        });

        ggi.execute();
    }

    private void removeFromDB(CartCommodityInfo cci) {
        // Passes true as removeCommodity's second argument, the same as the delete button and
        // unlike the minus button's false.
        DataBaseManager.getInstance(mContext).removeCommodity(cci.toGoodsInfo(), true);
    }

    private void writeToDB(GoodsInfo goodsInfo) {
        DataBaseManager.getInstance(mContext).updateCommodity(goodsInfo);
    }

    /**
     * 获取推荐商品
     */
    private void getSuggestCommodity() {
        // The recommend request sends an empty argument map. Its result is handled by this
        // activity's onSuccess and onFail.
        HashMap<String, String> map = new HashMap<String, String>();
        GetRecommendGoodsTask getRecommendGoodsTask = new GetRecommendGoodsTask(mContext,
                "getRecommendGoodsList", map);

        getRecommendGoodsTask.setShowProgressDialog(false);
        getRecommendGoodsTask.setProgressDialogCancle(false);
        getRecommendGoodsTask.setCallback(this);
        getRecommendGoodsTask.execute();
    }

    /**
     * Hides the list, the edit button and the bottom bar and shows the empty-cart layout. The edit
     * bar is left as it is; the delete path hides it through switchToNoneEdit.
     */
    private void switchNoGoods() {
        no_goods_layout.setVisibility(View.VISIBLE);
        list_view.setVisibility(View.GONE);
        rl_bottom_bar.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);
        rl_bottom_bar.setVisibility(View.GONE);
    }

    /**
     * Shows the list, the edit button and the bottom bar, but leaves the edit bar alone, so edit
     * mode is not changed here.
     */
    private void switchHaveGoods() {
        no_goods_layout.setVisibility(View.GONE);
        list_view.setVisibility(View.VISIBLE);
        rl_bottom_bar.setVisibility(View.VISIBLE);
        tv_edit.setVisibility(View.VISIBLE);

    }

    /**
     * Sorts allCommodity in place and inserts title rows, so it must only run on a freshly loaded
     * list; on an already processed list it would add extra headers.
     */
    private void processCommodityList() {

        Comparator<CartCommodityInfo> comparator = new Comparator<CartCommodityInfo>() {

            @Override
            public int compare(CartCommodityInfo lhs, CartCommodityInfo rhs) {

                // Orders by belong_to string first. Example: "0" against "1" gives a negative
                // value, so group "0" comes first.
                int compareTo = lhs.belong_to.compareTo(rhs.belong_to);
                switch (compareTo) {
                    case 0:
                        // Within a group the rows are ordered by ascending id. Subtracting the ids
                        // is only correct while their difference fits in an int.
                        compareTo = lhs.id - rhs.id;
                        break;
                }
                return compareTo;
            }
        };

        Collections.sort(allCommodity, comparator);

        // 加入标题
        int c = 0;
        // Because group "0" sorts first, any "0" row means the list starts with that group, so its
        // title is placed at index 0.
        while (c < allCommodity.size()) {
            if (allCommodity.get(c).belong_to.equals("0")) {
                CartCommodityInfo head = new CartCommodityInfo();
                head.belong_to = "0";
                head.flag = 1;// 标题

                allCommodity.add(0, head);
                break;

            }
            c++;
        }

        // Skips the "0" title and the "0" rows and inserts a "1" title before the first other row.
        // Example: [0a, 0b, 1c] becomes [H0, 0a, 0b, 1c] and then [H0, 0a, 0b, H1, 1c]. An empty
        // list gets no titles.
        int d = 0;
        while (d < allCommodity.size()) {
            if (allCommodity.get(d).belong_to.equals("0")) {
                d++;
                continue;
            }
            CartCommodityInfo cci = new CartCommodityInfo();
            cci.flag = 1;
            cci.belong_to = "1";
            allCommodity.add(d, cci);
            break;
        }
    }

    /**
     * Holds the views of one goods row. The sub-views are looked up once per holder instead of on
     * every bind.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goods_belong_to_iv = (ImageView) itemView.findViewById(R.id.goods_belong_to_iv);
            goods_picture_iv = (ImageView) itemView.findViewById(R.id.goods_picture_iv);
            goods_name = (TextView) itemView.findViewById(R.id.goods_name);
            goods_summary = (TextView) itemView.findViewById(R.id.goods_summary);
            goods_producers = (TextView) itemView.findViewById(R.id.goods_producers);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);
            tv_goods_count = (TextView) itemView.findViewById(R.id.tv_goods_count);
            ib_minus_goods = (ImageButton) itemView.findViewById(R.id.ib_minus_goods);
            ib_plus_goods = (ImageButton) itemView.findViewById(R.id.ib_plus_goods);
            tb_goods = (ToggleButton) itemView.findViewById(R.id.tb_goods);
            ll_change_goods_count = (LinearLayout) itemView.findViewById(R.id.ll_change_goods_count);
            item_content = (LinearLayout) itemView.findViewById(R.id.item_content);
            tv_old_goods_price = (TextView) itemView.findViewById(R.id.tv_old_goods_price);

        }

        private final ImageView goods_belong_to_iv;
        private final ImageView goods_picture_iv;
        private final TextView goods_name;
        private final TextView goods_summary;
        private final TextView goods_producers;
        private final TextView goods_price;
        private final TextView tv_goods_count;
        private final ImageButton ib_minus_goods;
        private final ImageButton ib_plus_goods;
        private final ToggleButton tb_goods;
        private final LinearLayout ll_change_goods_count;
        private final LinearLayout item_content;
        private final TextView tv_old_goods_price;


        /**
         * Installs every listener again on each bind because holders are recycled. Each listener
         * captures the commodityInfo of the row currently bound, so it must not be cached across
         * binds.
         */
        public void initViewHolder(final CartCommodityInfo commodityInfo) {
            // Rows whose belong_to is "0" get the 37 badge; every other value gets the guo badge.
            if (commodityInfo.belong_to.equals("0")) {
                goods_belong_to_iv.setBackgroundResource(R.drawable.drug_flag_37);
            } else {
                goods_belong_to_iv.setBackgroundResource(R.drawable.drug_flag_guo);
            }

            // 商品图片（网络拉取）
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).showImageOnLoading(R.drawable.bkg_image_loading)
                    .showImageOnFail(R.drawable.umeng_socialize_share_pic).build();
            ImageLoader.getInstance().displayImage(commodityInfo.image, goods_picture_iv, options);

            goods_name.setText(commodityInfo.name);
            goods_summary.setText(commodityInfo.summary);
            goods_producers.setText(commodityInfo.producers);
            goods_price.setText(commodityInfo.price);
            tv_goods_count.setText(commodityInfo.commodity_count + "");

            // 点击数量，弹出输入购买数量的对话框
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final CustomDialog dialog = new CustomDialog(mContext,
                            R.layout.target_step_dialog_layout, R.style.Theme_dialog);
                    dialog.tv_title.setText("请输入购买数量");
                    dialog.bt_cancel.setText("取消");
                    dialog.et_exchange.setHint(commodityInfo.commodity_count + "");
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
                            // The 1 is only a placeholder value, because every path that reaches
                            // the range check has assigned nu from parseInt.
                            int nu = 1;
                            try {
                                nu = Integer.parseInt(dialog.et_exchange.getText().toString()
                                        .trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "您输入的不是数字~",
                                        ToastUtils.ToastTime.LENGTH_LONG);
                                // Returns with the dialog still open, so the user can correct
                                // input that is empty or not a number.
                                return;
                            }
                            // Accepts 1 to 99. Example: "120" or "0" show a toast and keep the
                            // dialog open, while "5" stores 5 and closes it.
                            if (nu > 99) {
                                ToastUtils.showToast(mContext, "单个商品购买数量不能大于99",
                                        ToastUtils.ToastTime.LENGTH_LONG);
                            } else if (nu < 1) {
                                ToastUtils.showToast(mContext, "单个商品购买数量不能小于1",
                                        ToastUtils.ToastTime.LENGTH_LONG);
                            } else {
                                DataBaseManager.getInstance(mContext).setCommodityCount(
                                        commodityInfo, nu);
                                refreshTBAndBottomBar();

                                // Toggles the soft keyboard before the dialog closes, so it
                                // doesn't stay on screen.
                                inputMethodManager.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                dialog.cancel();
                            }

                        }
                    });
                    dialog.show();
                }
            };
            tv_goods_count.setOnClickListener(clickListener);

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.ib_minus_goods:
                            // The minus button passes false as removeCommodity's second argument,
                            // while whole-row deletion passes true; the totals are then recomputed
                            // from the database.
                            DataBaseManager.getInstance(mContext).removeCommodity(
                                    commodityInfo.toGoodsInfo(), false);
                            refreshTBAndBottomBar();

                            break;
                        case R.id.ib_plus_goods:
                            DataBaseManager.getInstance(mContext).addCommodity(
                                    commodityInfo.toGoodsInfo());
                            refreshTBAndBottomBar();

                            break;

                        default:
                            break;
                    }
                }
            };

            ib_minus_goods.setOnClickListener(onClickListener);
            ib_plus_goods.setOnClickListener(onClickListener);

            // In edit mode the row is checked by matching commodity_id against the set rather than
            // by set membership, so the check survives the list being rebuilt with new objects.
            if (edit_mode) {

                boolean isSelected = false;

                if (commodityInfo.flag == 0) {
                    Iterator<CartCommodityInfo> iterator = selectedCommodity.iterator();
                    CartCommodityInfo info;
                    while (iterator.hasNext()) {
                        info = iterator.next();
                        if (info.commodity_id.equals(commodityInfo.commodity_id)) {
                            isSelected = true;
                            break;
                        }
                    }
                }

                if (isSelected) {
                    tb_goods.setChecked(true);
                } else {
                    tb_goods.setChecked(false);
                }
            } else {
                // In normal mode the check state comes from the selected column loaded with the
                // row.
                if (commodityInfo.selected == 0) {

                    tb_goods.setChecked(false);
                } else {

                    tb_goods.setChecked(true);
                }
            }

            // toggle的点击事件
            tb_goods.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An edit-mode click only changes the in-memory set; the database is not
                    // touched until the delete button is pressed.
                    if (edit_mode) {

                        if (selectedCommodity.contains(commodityInfo)) {
                            // 包含,从选中列表移除

                            selectedCommodity.remove(commodityInfo);
                            refreshToggleButton(commodityInfo);
                            refreshDelButton();
                        } else {
                            // 不包含，添加到选中列表
                            selectedCommodity.add(commodityInfo);
                            refreshToggleButton(commodityInfo);

                            refreshDelButton();

                        }

                    } else {

                        // Reads the current state from the database instead of the row's loaded
                        // copy, which may be stale if other rows changed since the last reload.
                        boolean b = DataBaseManager.getInstance(mContext).isCommoditySelected(
                                commodityInfo);
                        if (b) {
                            // 商品已被选中，更改数据库，改为没选中
                            DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                    commodityInfo, false);
                            tb_goods.setChecked(false);

                            refreshTBAndBottomBar();

                        } else {

                            DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                    commodityInfo, true);
                            tb_goods.setChecked(true);

                            refreshTBAndBottomBar();
                        }

                    }
                }

                /**
                 * 点击ToggleButton时必定会执行的函数，用以刷新TB的勾选状态
                 */
                public void refreshToggleButton(CartCommodityInfo commodityInfo) {
                    String belong_to = commodityInfo.belong_to;

                    // 集合set用以判断该分组的商品是否全部勾选，全部勾选时标题也勾选
                    HashSet<CartCommodityInfo> set = new HashSet<CartCommodityInfo>();
                    for (CartCommodityInfo cci : allCommodity) {
                        if (cci.belong_to.equals(belong_to) && cci.flag != 1) {
                            set.add(cci);
                        }
                    }

                    if (selectedCommodity.containsAll(set)) {

                        if (belong_to.equals("0")) {
                            // 如果正在选中的是37的商品
                            title_37_selected = true;
                        } else if (belong_to.equals("1")) {

                            title_guo_selected = true;
                        }
                    } else {

                        if (belong_to.equals("0")) {
                            // 如果正在选中的是37的商品
                            title_37_selected = false;
                        } else if (belong_to.equals("1")) {

                            title_guo_selected = false;
                        }
                    }

                    // 集合t用以判断，如果全部商品都勾选，全选按钮也勾选
                    HashSet<CartCommodityInfo> t = new HashSet<CartCommodityInfo>();
                    for (CartCommodityInfo i : allCommodity) {
                        if (i.flag != 1) {
                            t.add(i);
                        }
                    }

                    if (selectedCommodity.containsAll(t)) {
                        tb_select_all_edit.setChecked(true);
                    } else {
                        tb_select_all_edit.setChecked(false);
                    }
                    // Keeps the flag in step with the button, so the next select-all click selects
                    // or clears as its state shows.
                    flag_tb_select_all = tb_select_all_edit.isChecked();

                    adapter.notifyDataSetChanged();
                }
            });

            // Quantity controls are hidden in edit mode so counts cannot change while rows are
            // being chosen for deletion.
            if (isGoodsCountChangeLayoutEnable) {
                ll_change_goods_count.setVisibility(View.VISIBLE);
            } else {
                ll_change_goods_count.setVisibility(View.GONE);
            }

            // 单击商品列表项的空白处，进入对应的商品详情
            item_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (edit_mode) {

                        ToastUtils.showToast(mContext, "编辑模式不能查看商品详情!",
                                ToastUtils.ToastTime.LENGTH_LONG);
                    } else {
                        GoodsInfo gi = commodityInfo.toGoodsInfo();
                        Intent intent = new Intent(mContext, NewGoodsDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // 传递商品信息
                        intent.putExtra("goodsinfo", gi);
                        startActivity(intent);
                    }

                }
            });

            // 在有老价格的时候显示
            if (!TextUtils.isEmpty(commodityInfo.old_price)) {
                tv_old_goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_old_goods_price.setText("￥" + commodityInfo.old_price);
            } else {
                tv_old_goods_price.setText("");
            }
        }

    }

    /**
     * Holds the views of one group title row. Its toggle selects or clears the whole group, using
     * the edit-mode or normal-mode model depending on the mode.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);
            tb_select = (ToggleButton) itemView.findViewById(R.id.tb_select);
            iv_belong_to = (ImageView) itemView.findViewById(R.id.iv_belong_to);
            tv_title_text = (TextView) itemView.findViewById(R.id.tv_title_text);

        }

        private final ToggleButton tb_select;
        private final ImageView iv_belong_to;
        private final TextView tv_title_text;

        /**
         * Title rows with belong_to "0" use the 37 badge and state fields, and all others use the
         * guo fields.
         */
        public void initViewHolder(final CartCommodityInfo commodityInfo) {
            if (commodityInfo.belong_to.equals("0")) {
                // 37标题
                iv_belong_to.setBackgroundResource(R.drawable.drug_flag_37);
                tv_title_text.setText("37清单");

                tb_select.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In edit mode the title adds or removes every goods row of group "0" in
                        // the set, and then syncs the select-all button and the delete count.
                        if (edit_mode) {
                            // 如果37标题批次当前的勾选状态为没选中
                            if (!title_37_selected) {
                                // 设置为选中状态
                                // 先把所有37的商品加入到selected列表中
                                for (CartCommodityInfo i : allCommodity) {
                                    if (i.belong_to.equals("0") && i.flag == 0) {
                                        selectedCommodity.add(i);
                                    }
                                }

                                // 设置37标题状态为选中
                                title_37_selected = true;
                                adapter.notifyDataSetChanged();
                            } else {
                                // 设置为没选中状态
                                // 先把37的所有商品从selected列表中移除，再重置勾选状态
                                for (CartCommodityInfo i : allCommodity) {
                                    if (i.belong_to.equals("0") && i.flag == 0) {
                                        selectedCommodity.remove(i);
                                    }
                                }
                                title_37_selected = false;
                                adapter.notifyDataSetChanged();
                            }

                            refreshTBSelectAll();
                            refreshDelButton();
                        } else {

                            // In normal mode the group's rows are collected first and each one is
                            // written to the database with the new state.
                            HashSet<CartCommodityInfo> set = new HashSet<CartCommodityInfo>();
                            for (CartCommodityInfo c : allCommodity) {
                                if (c.belong_to.equals("0") && c.flag == 0) {
                                    set.add(c);
                                }
                            }

                            // The toggle flips title_37_selected_normal, which
                            // refreshTBAndBottomBar last recomputed from the database, so the
                            // title acts on the stored state rather than the button's.
                            if (!title_37_selected_normal) {
                                title_37_selected_normal = true;
                                for (CartCommodityInfo c : set) {
                                    DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                            c, title_37_selected_normal);
                                }
                            } else {
                                title_37_selected_normal = false;
                                for (CartCommodityInfo c : set) {
                                    DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                            c, title_37_selected_normal);
                                }
                            }

                            // Recomputes every title check, the totals and the list from the
                            // database rows just written.
                            refreshTBAndBottomBar();
                        }
                    }
                });
                // The check is set after the listener is installed, from the mode's own flag, so a
                // recycled holder always shows the current group state.
                if (edit_mode) {
                    tb_select.setChecked(title_37_selected);
                } else {

                    tb_select.setChecked(title_37_selected_normal);
                }
            } else {
                // 果标题
                iv_belong_to.setBackgroundResource(R.drawable.drug_flag_guo);
                tv_title_text.setText("药品清单");

                // Mirrors the group "0" handling above, with belong_to "1" and the guo state
                // fields.
                tb_select.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (edit_mode) {

                            // 如果果药标题批次当前的勾选状态为没选中
                            if (!title_guo_selected) {
                                // 设置为选中状态
                                // 先把所有果药的商品加入到selected列表中
                                for (CartCommodityInfo i : allCommodity) {
                                    if (i.belong_to.equals("1") && i.flag == 0) {
                                        selectedCommodity.add(i);
                                    }
                                }

                                // 设置果药标题状态为选中
                                title_guo_selected = true;
                                adapter.notifyDataSetChanged();
                            } else {
                                // 设置为没选中状态
                                // 先把果药的所有商品从selected列表中移除，再重置勾选状态
                                for (CartCommodityInfo i : allCommodity) {
                                    if (i.belong_to.equals("1") && i.flag == 0) {
                                        selectedCommodity.remove(i);
                                    }
                                }
                                title_guo_selected = false;
                                adapter.notifyDataSetChanged();
                            }

                            refreshTBSelectAll();
                            refreshDelButton();
                        } else {

                            HashSet<CartCommodityInfo> set = new HashSet<CartCommodityInfo>();
                            for (CartCommodityInfo c : allCommodity) {
                                if (c.belong_to.equals("1") && c.flag == 0) {
                                    set.add(c);
                                }
                            }

                            if (!title_guo_selected_normal) {
                                title_guo_selected_normal = true;
                                for (CartCommodityInfo c : set) {
                                    DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                            c, title_guo_selected_normal);
                                }
                            } else {
                                title_guo_selected_normal = false;
                                for (CartCommodityInfo c : set) {
                                    DataBaseManager.getInstance(mContext).markCommodityAsSelected(
                                            c, title_guo_selected_normal);
                                }
                            }

                            refreshTBAndBottomBar();
                        }
                    }
                });
                if (edit_mode) {
                    tb_select.setChecked(title_guo_selected);
                } else {

                    tb_select.setChecked(title_guo_selected_normal);
                }
            }
        }

    }

    /**
     * 根据标题的勾选状态，刷新编辑模式下全选按钮的勾选状态
     */
    private void refreshTBSelectAll() {

        boolean have_37_tite = false;
        boolean have_guo_tite = false;
        for (CartCommodityInfo ci : allCommodity) {
            if (ci.belong_to.equals("0") && ci.flag == 1) {
                have_37_tite = true;
                break;
            }
        }
        for (CartCommodityInfo ci : allCommodity) {
            if (ci.belong_to.equals("1") && ci.flag == 1) {
                have_guo_tite = true;
                break;
            }
        }

        if (have_37_tite && title_37_selected && have_guo_tite && title_guo_selected) {
            tb_select_all_edit.setChecked(true);
        } else if (!have_37_tite && have_guo_tite && title_guo_selected) {

            tb_select_all_edit.setChecked(true);
        } else if (have_37_tite && title_37_selected && !have_guo_tite) {

            tb_select_all_edit.setChecked(true);
        } else {
            tb_select_all_edit.setChecked(false);

        }
        // The flag follows whatever state was just set, so the select-all click handler toggles
        // from the right state.
        flag_tb_select_all = tb_select_all_edit.isChecked();
    }

    private void refreshDelButton() {
        // The button label shows how many rows are currently chosen for deletion.
        btn_delete_commodity.setText("删除(" + selectedCommodity.size() + ")");
    }

    @Override
    public void onBackPressed() {

        // Leaving is refused while a refresh round is running, so no task callback fires after the
        // screen is gone.
        if (canExit) {
            super.onBackPressed();

        } else {
            ToastUtils.showToast(mContext, "请您稍等一下！购物车正在努力刷新哦~", ToastUtils.ToastTime.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 去购物
            case R.id.btn_go_shopping:
                Intent intent2 = new Intent(mContext, MainActivity.class);
                intent2.putExtra("flag", "mall");
                intent2.addFlags(intent2.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
                break;

            // 返回
            case R.id.ib_back:
                // Becomes unclickable only when exit is allowed, preventing repeat taps while the
                // screen closes. During a refresh it stays clickable, so each tap shows the wait
                // message.
                ib_back.setClickable(!canExit);// 防止重复点击
                onBackPressed();
                break;

            // 登录，跳转到用户登录界面
            case R.id.iv_login_btn:
                // The argument is passed as shown; its effect lies inside userLoginDialog.
                userLoginDialog("ss");
                break;

            // 提交订单
            case R.id.btn_commit:

                // Login is re-read at click time because it may have changed since onCreate read
                // it.
                boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
                if (isLogin) {

                    // The spinner is started by hand here because pull-to-refresh is disabled. It
                    // is stopped when the last reply arrives or at once for an empty cart.
                    srl_refresh_cart.setRefreshing(true);

                    // Turned back on only by shouldFinish or by the empty-cart branch of
                    // refreshShoppingCart.
                    btn_commit.setClickable(false);// 防止重复点击
                    refreshShoppingCart();
                } else {
                    userLoginDialog("  ");
                }
                break;

            // 删除商品
            case R.id.btn_delete_commodity:

                if (selectedCommodity.size() == 0) {

                    ToastUtils.showToast(mContext, "您还没有选择商品哦~", ToastUtils.ToastTime.LENGTH_LONG);
                } else {
                    // Each selected row is removed from the database with the full-removal flag,
                    // and the set is cleared afterwards so the loop never changes the set while
                    // iterating it.
                    for (CartCommodityInfo cci : selectedCommodity) {
                        DataBaseManager.getInstance(mContext).removeCommodity(cci.toGoodsInfo(),
                                true);
                    }
                    selectedCommodity.clear();
                    refreshDelButton();

                    // Reloads and re-titles the list so deleted rows and any title left with no
                    // goods disappear.
                    allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
                    processCommodityList();
                    adapter.notifyDataSetChanged();

                    boolean isHaveCommodity = DataBaseManager.getInstance(mContext)
                            .isHaveCommodity();
                    if (!isHaveCommodity) {
                        switchNoGoods();
                        // Leaves edit mode with the bottom bar hidden, because an empty cart has
                        // nothing to total.
                        switchToNoneEdit(View.GONE);
                    }
                }

                break;
            // 编辑和取消按纽
            case R.id.tv_edit:
                // The edit bar's visibility is used as the mode switch, so it must stay in step
                // with edit_mode.
                int visibility = rl_edit_bar.getVisibility();
                switch (visibility) {
                    case View.GONE:
                        switchToEdit();
                        break;
                    case View.VISIBLE:

                        switchToNoneEdit(View.VISIBLE);
                        break;
                }

                break;

        }
    }

    /**
     * Entering edit mode starts from an empty selection and an unchecked select-all, and hides the
     * suggestions and the bottom bar.
     */
    private void switchToEdit() {
        edit_mode = true;
        // Pull-to-refresh stays disabled, so no server refresh can start while editing.
        srl_refresh_cart.setEnabled(false);
        ll_commodity_suggest.setVisibility(View.GONE);
        rl_edit_bar.setVisibility(View.VISIBLE);
        rl_bottom_bar.setVisibility(View.GONE);

        tv_edit.setText("取消");

        tb_select_all_edit.setChecked(false);

        selectedCommodity.clear();

        isGoodsCountChangeLayoutEnable = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Leaving edit mode resets all edit selection state and recomputes normal-mode state from the
     * database. The caller chooses whether the bottom bar comes back.
     */
    private void switchToNoneEdit(int visibility) {
        edit_mode = false;
        ll_commodity_suggest.setVisibility(View.VISIBLE);
        rl_edit_bar.setVisibility(View.GONE);

        rl_bottom_bar.setVisibility(visibility);

        tv_edit.setText("编辑");

        tb_select_all_edit.setChecked(false);
        title_37_selected = false;
        title_guo_selected = false;

        selectedCommodity.clear();

        isGoodsCountChangeLayoutEnable = true;

        flag_tb_select_all = false;

        // Also rebuilds the list and notifies the adapter, so rows redraw with their stored check
        // states.
        refreshTBAndBottomBar();
    }

    /**
     * Recomputes the normal-mode title flags, the total price, the commit count and the select-all
     * check from the database, and reloads the list. Most data-changing actions end here.
     */
    private void refreshTBAndBottomBar() {

        // 37标题勾选状态
        String whereClause;
        String[] whereArgs;
        Cursor cursor;
        boolean b;
        // Each query only tests whether a matching row exists, that is an unselected row in the
        // given group.
        whereClause = "belong_to = ? and selected = ?";
        whereArgs = new String[]{"0", "0"};
        cursor = DataBaseManager.getInstance(mContext).executeQuery(whereClause,
                2, whereArgs);
        b = cursor.moveToNext();
        cursor.close();
        // A group with no unselected rows, including a group with no rows at all, counts as fully
        // selected.
        if (b) {
            // 37商品有没有勾选的项目
            title_37_selected_normal = false;
        } else {
            title_37_selected_normal = true;
        }

        // 果店标题勾选状态
        whereArgs = new String[]{"1", "0"};
        cursor = DataBaseManager.getInstance(mContext).executeQuery(whereClause,
                2, whereArgs);
        b = cursor.moveToNext();
        cursor.close();
        if (b) {
            // 果店有没有勾选的项目
            title_guo_selected_normal = false;
        } else {
            title_guo_selected_normal = true;
        }

        // The list is reloaded here so the sum below uses the counts and selection just stored.
        allCommodity = DataBaseManager.getInstance(mContext).findAllCommodity();
        processCommodityList();

        double sum = 0.00d;

        int count = 0;

        // Only selected goods rows count. Example: a price of "12.50" with count 2 plus "3.00"
        // with count 1 gives a sum of 28.00 and a count of 3.
        for (CartCommodityInfo commodityInfo : allCommodity) {

            if (commodityInfo.flag != 1 && commodityInfo.selected == 1) {
                sum += Double.parseDouble(commodityInfo.price) * commodityInfo.commodity_count;
            }
            if (commodityInfo.flag != 1 && commodityInfo.selected == 1) {
                count += commodityInfo.commodity_count;
            }
        }

        // The total is shown with two decimals, formatted in the device's default locale.
        tv_sum.setText(String.format("%.2f", sum));

        btn_commit.setText("提交(" + count + ")");

        // Select-all is checked only when no row in the whole cart is unselected, and an empty
        // cart counts as checked.
        whereClause = "selected = ?";
        whereArgs = new String[]{"0"};
        cursor = DataBaseManager.getInstance(mContext).executeQuery(whereClause,
                1, whereArgs);

        b = cursor.moveToNext();
        cursor.close();
        if (b) {
            // 数据库有未勾选记录

            tb_select_all_normal.setChecked(false);

        } else {

            tb_select_all_normal.setChecked(true);

        }

        // The adapter is notified last so title rows bind with the flags computed above.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    @Override
    public void onSuccess(SessionTask task) {
        // The cast holds because getSuggestCommodity is the only place that sets this activity as
        // a task callback.
        GetRecommendGoodsTask grgt = (GetRecommendGoodsTask) task;
        if (grgt.getCode().equals("0000")) {
            ll_commodity_suggest.setVisibility(View.VISIBLE);
            List<GoodsInfo> list = grgt.getList();
            // An empty reply keeps the suggestions already shown, although the section is made
            // visible first.
            if (list.size() == 0) {
                return;
            }
            suggest_goodsInfoList.clear();
            suggest_goodsInfoList.addAll(list);
            lgv_adapter.notifyDataSetChanged();
            Utility.setGridViewHeightBasedOnChildren(lgv_suggest);
        } else {
            // 返回失败
            String errorMessage = grgt.getErrorMessage();
            ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // A failed request hides the suggestion section; the error is only logged.
        ll_commodity_suggest.setVisibility(View.GONE);
        LogUtils.e(TAG, e.getMessage(), e);
    }
}
