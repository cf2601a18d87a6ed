/*
 * Shows one mall order's details and the actions its status allows, branching throughout on
 * whether belong_to is "0" or "1". onCreate takes the OrderInfo from the starting intent, draws
 * the screen from it with initView, and then asks the server for the full order. Each successful
 * reply refills the item list, replaces order_info and calls initView again. initView recomputes
 * every label, picks which item list to show, and wires the bottom-bar buttons by status; for
 * status "0" it also starts a one-second countdown driven by mHandler and computeTime through
 * remain_second. The cancel, refund, confirm-receipt and delete actions each confirm through a
 * two-button dialog and send an order request, and on success they either refetch the order or
 * close the screen.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.OrderManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.DelOrderTask;
import com.belvetia.butler.bloodpressure.task.mall.GetOrdersItemTask;
import com.belvetia.butler.bloodpressure.task.mall.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderDetailActivity extends BaseActivity {
    /**
     * The log tag comes from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();
    @Bind(R.id.ll_separate_line) LinearLayout ll_separate_line;
    @Bind(R.id.rv_37_commodity) RecyclerView rv_37_commodity;
    @Bind(R.id.rv_guo_commodity) RecyclerView rv_guo_commodity;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.ll_container_37) LinearLayout ll_container_37;
    @Bind(R.id.ll_container_guo) LinearLayout ll_container_guo;
    @Bind(R.id.tv_name) TextView tv_name;
    @Bind(R.id.tv_phone_number) TextView tv_phone_number;
    @Bind(R.id.tv_detail_address) TextView tv_detail_address;
    @Bind(R.id.tv_order_status) TextView tv_order_status;
    @Bind(R.id.tv_order_no) TextView tv_order_no;
    @Bind(R.id.tv_pay_type) TextView tv_pay_type;
    @Bind(R.id.tv_totle_sum) TextView tv_totle_sum;
    @Bind(R.id.tv_dixian) TextView tv_dixian;
    @Bind(R.id.tv_postage) TextView tv_postage;
    @Bind(R.id.tv_order_generate_time) TextView tv_order_generate_time;
    @Bind(R.id.tv_actual_amount) TextView tv_actual_amount;
    @Bind(R.id.tv_remain_pay_time) TextView tv_remain_pay_time;
    @Bind(R.id.rl_bottom_bar) RelativeLayout rl_bottom_bar;
    @Bind(R.id.tv_order_action) TextView tv_order_action;
    //  只有“待付款”状态可以取消订单
    @Bind(R.id.tv_cancel_order) TextView tv_cancel_order;
    //  只有“待付款”状态显示倒计时
    @Bind(R.id.ll_remain_time) LinearLayout ll_remain_time;
    @Bind(R.id.srl_refresh_status) SwipeRefreshLayout srl_refresh_status;
    @Bind(R.id.tv_t_money) TextView tv_t_money;
    @Bind(R.id.tv_di_coupon) TextView tv_di_coupon;   //  抵用劵

    /**
     * Cached in onCreate before initView runs, because initView loads the separator drawables
     * through it.
     */
    private Resources resources;
    private int heightPixels;
    /**
     * The screen width in pixels. initView divides it by the block image width to decide how many
     * separator blocks to add.
     */
    private int widthPixels;
    private Intent mStartIntent;

    /**
     * Starts as the intent's serialized copy and is replaced by the server's copy after each
     * successful fetch. Every view and action method reads this field rather than a local copy, so
     * its value at call time is what counts.
     */
    private OrderInfo order_info;
    /**
     * Reassigned by initCommodityList each time initView runs. The fetch callback notifies
     * whichever adapter was created last.
     */
    private BaseRecyclerAdapter<CartCommodityInfo> adapter;
    /**
     * Each list is created once and handed by reference to the adapter. The fetch callback clears
     * and refills it in place, so the adapter keeps seeing the same list object.
     */
    private List<CartCommodityInfo> s7_commodity_list;
    private List<CartCommodityInfo> guo_commodity_list;
    /**
     * Seconds left before the payment deadline. It is set in initView for status "0" and
     * decremented once per tick by computeTime.
     */
    private long remain_second; //  x秒后 订单超时

    //  订单详情界面，显示订单的各种信息
    @Override protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. Views must be bound before initToolbar uses the
        // toolbar, resources and widthPixels must be set before initView draws the separator, and
        // initData must run before initView because initView reads order_info. The first draw
        // therefore uses the intent's copy with empty item lists, and the server fetch then
        // redraws the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        initToolbar();

        resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;

        mStartIntent = getIntent();

        initData();

        initView();

        // Precondition: the starting intent must carry an OrderInfo under "order_info". Otherwise
        // order_info is null, and initView above already dereferences it.
        getOrderDetailFromServer(order_info.orders_id);
    }

    private void initToolbar() {
        // getSupportActionBar returns the toolbar's action bar only after this call, which is why
        // the call comes first.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The up arrow this enables is handled as android.R.id.home in onOptionsItemSelected,
        // which goes back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void getOrderDetailFromServer(String order_id) {
        // The request sends the id under the key "order_id". The other order requests in this
        // class use "orders_id" or "id".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        GetOrdersItemTask goit = new GetOrdersItemTask(mContext, map);
        // Shows a blocking progress dialog that the user cannot dismiss while the request runs.
        goit.setProgressDialogCancle(false);
        goit.setShowProgressDialog(true);
        goit.setCallback(new SessionTask.Callback() {
            @Override public void onSuccess(SessionTask task) {
                GetOrdersItemTask goit = (GetOrdersItemTask) task;
                // Only the code "0000" counts as success. Any other code shows the server's error
                // message, and the screen keeps its current data.
                if (goit.getCode().equals("0000")) {
                    List<CartCommodityInfo> list = goit.getList();
                    // A null or empty item list leaves the previously shown items in place, while
                    // order_info is still replaced below.
                    if (list != null && list.size() > 0) {
                        if (order_info.belong_to.equals("0")) {
                            s7_commodity_list.clear();
                            s7_commodity_list.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else if (order_info.belong_to.equals("1")) {
                            guo_commodity_list.clear();
                            guo_commodity_list.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // The reply's OrderInfo replaces the whole field, so every later read,
                    // including the ids used by the actions, comes from the server's copy.
                    order_info = goit.getOrderInfo();   //  服务器上传回来的，填充order_info

                    // Redraws everything from the new order_info. This rebuilds the separator,
                    // creates a new adapter over the same list, and rewires every button listener.
                    initView();
                } else {
                    String errorMessage = goit.getErrorMessage();
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);
                }

                // The refresh spinner is stopped for both the success and error codes, so a
                // pull-to-refresh never stays spinning after a reply.
                srl_refresh_status.setRefreshing(false);
            }

            // A failed request only stops the spinner, logs and shows the exception message.
            // order_info and the lists stay as they were.
            @Override public void onFail(SessionTask task, Exception e) {
                srl_refresh_status.setRefreshing(false);
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        });
        goit.execute();
    }

    private void initData() {
        s7_commodity_list = new ArrayList<>();
        guo_commodity_list = new ArrayList<>();
        // The cast assumes the extra is an OrderInfo. The same object is later replaced by the
        // server's copy, not updated in place.
        order_info = (OrderInfo) mStartIntent.getSerializableExtra("order_info");
    }

    private void initView() {
        //  绘制分割线
        ll_separate_line.removeAllViews();
        // The red block's intrinsic width sets the block size for both colours. A width of -1
        // means the drawable has no intrinsic size, in which case the separator is left empty.
        BitmapDrawable bd = (BitmapDrawable) resources.getDrawable(R.drawable.red_block);
        int intrinsicWidth = bd.getIntrinsicWidth();// 源图片宽度
        if (intrinsicWidth != -1) {
            // The loop runs from 0 to block_number inclusive, so it adds one block more than fit
            // whole. For example, a width of 1080 with 50-pixel blocks gives 21, which makes 22
            // blocks covering 1100 pixels and so spans the remainder. Even positions get the blue
            // block and odd positions the red one.
            int block_number = widthPixels / intrinsicWidth;
            for (int i = 0; i <= block_number; i++) {
                if (i % 2 == 0) {
                    bd = (BitmapDrawable) resources.getDrawable(R.drawable.blue_block);
                } else {
                    bd = (BitmapDrawable) resources.getDrawable(R.drawable.red_block);
                }
                ImageView imageView = new ImageView(mContext);
                imageView.setImageDrawable(bd);
                ll_separate_line.addView(imageView);
            }
        }
        //  填充界面
        //  收货人姓名
        tv_name.setText(order_info.consignee);
        //  手机号码
        tv_phone_number.setText(order_info.phone_num);

        //  地址
        String da = new StringBuilder().append(order_info.province).append(order_info.city).append(order_info.spec_addr).toString();
        // The address parts are joined with no separator. A null part would appear as the text
        // "null", since StringBuilder appends it that way. The order number shown just below is
        // trade_no_37 for both belong_to values.
        tv_detail_address.setText(da);
        //  订单号
        tv_order_no.setText(order_info.trade_no_37);
        //  订单状态  0：等待付款，1：已支付，2：已发货，3：订单完成，4：交易关闭
        String order_status = "未知状态";
        // The label starts as the unknown-status text, so a belong_to other than "0" or "1", or a
        // status outside "0" to "7", shows that text. A switch on a String throws if status is
        // null.
        if (order_info.belong_to.equals("0")) {
            //  37订单
            switch (order_info.status) {
                case "0":
                    order_status = "等待付款";
                    break;
                case "1":
                    order_status = "已支付";
                    break;
                case "2":
                    order_status = "已发货";
                    break;
                case "3":
                    order_status = "订单完成";
                    break;
                case "4":
                    order_status = "交易关闭";
                    break;
                case "5":
                    order_status = "退款中";
                    break;
                case "6":
                    order_status = "已退款";
                    break;
                case "7":
                    order_status = "退款失败";
                    break;
                default:
                    order_status = "未知状态";
                    break;
            }
        } else if (order_info.belong_to.equals("1")) {
            //  国药订单
            switch (order_info.status) {
                case "0":
                    order_status = "未提交";
                    break;
                case "1":
                    order_status = "已提交";
                    break;
                case "2":
                    order_status = "提交成功，处理中";
                    break;
                case "3":
                    order_status = "已完成";
                    break;
                case "4":
                    order_status = "已失效";
                    break;
                case "5":
                    order_status = "取消需求中";
                    break;
                case "6":
                    order_status = "已取消";
                    break;
                case "7":
                    order_status = "取消需求失败";
                    break;
                default:
                    order_status = "未知状态";
                    break;
            }
        }
        // The same status codes map to different labels depending on belong_to, so the label text
        // alone does not reveal the code.
        tv_order_status.setText(order_status);

        //  商品
        if (order_info.belong_to.equals("0")) {
            // Only the container that matches belong_to is made visible here; the other keeps the
            // visibility the layout gives it. The list passed in is the one the fetch callback
            // fills for this belong_to.
            ll_container_37.setVisibility(View.VISIBLE);
            initCommodityList(rv_37_commodity, s7_commodity_list);
        } else if (order_info.belong_to.equals("1")) {
            ll_container_guo.setVisibility(View.VISIBLE);
            initCommodityList(rv_guo_commodity, guo_commodity_list);
        }
        //  支付方式  0：支付宝，1：银联，2：微信
        getPayTypeString();
        // The pay type row shows one fixed label for every order, whatever pay_type holds.
        tv_pay_type.setText("在线支付");
        //  总额
        double ta = Double.parseDouble(order_info.total_amount);
        // total_amount, postage, points, time and actual_amount must be numeric strings.
        // parseDouble, parseInt and parseLong throw on null or malformed text, and nothing here
        // catches that.
        LogUtils.i(TAG, String.format("total_amount:%.2f", ta));
        //  运费
        double ptt = Double.parseDouble(order_info.postage);
        LogUtils.i(TAG, String.format("postage:%.2f", ptt));
        // The goods sum is the total minus postage. For example, total "105.00" and postage "5.00"
        // are shown as "100.00".
        tv_totle_sum.setText(String.format("%.2f", ta - ptt));
        //  积分抵现
        tv_dixian.setText(String.format("%.2f", Integer.parseInt(order_info.points) * 0.01));
        //  运费
        tv_postage.setText(String.format("%.2f", Double.parseDouble(order_info.postage)));
        //  下单时间
        long l_second = Long.parseLong(order_info.time) * 1000l;
        // The order time is stored in seconds and multiplied by 1000 because Date takes
        // milliseconds. It is then formatted with the device's default locale and time zone.
        Date date = new Date(l_second);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        tv_order_generate_time.setText(sdf.format(date));
        //  实付款
        double aa = Double.parseDouble(order_info.actual_amount);
        LogUtils.i(TAG, String.format("actual_amount:%.2f", aa));
        // The amount actually paid is shown as it is, with two decimals, and is not derived from
        // the other amounts.
        tv_actual_amount.setText(String.format("%.2f", aa));
        //  订单状态  0：等待付款，1：已支付，2：已发货，3：订单完成，4：交易关闭
        //  待支付可以去付款，剩余付款时间为下单时间加上order_info.validate_time与此刻时间的差
        rl_bottom_bar.setVisibility(View.VISIBLE);
        // The bottom bar is made visible first because some branches below hide it, and an earlier
        // initView may already have hidden it. The else branch handles every belong_to other than
        // "0", not only "1".
        if (order_info.belong_to.equals("0")) {
            switch (order_info.status) {
                case "0":
                    //  去支付
                    tv_order_action.setText("去支付");
                    // Pressing the action opens the pay screen, which also closes this one.
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            //  去支付
                            goToPay();
                        }
                    });
                    // The deadline is the order time plus validate_time, both in seconds, and the
                    // remaining time is that deadline minus the current time. For example,
                    // validate_time 1800 with 600 seconds already gone gives 1200. If the deadline
                    // has already passed, the value is negative and the countdown shows zeros.
                    long vt = Long.parseLong(order_info.validate_time);
                    LogUtils.i(TAG, "订单支付时间：" + vt / (60l) + "分");
                    //  秒
                    remain_second = Long.parseLong(order_info.time) + vt;
                    long current_second = System.currentTimeMillis() / 1000l;
                    remain_second = remain_second - current_second;

                    // The pending tick from an earlier initView is removed so that two countdown
                    // chains never run at once. Message 0 then starts a fresh chain through
                    // handleMessage and computeTime.
                    mHandler.removeCallbacks(runnable);
                    mHandler.obtainMessage(0).sendToTarget();
                    tv_cancel_order.setText("取消订单");
                    tv_t_money.setText("应付款：￥");
                    // Only this status, and status "0" in the other branch, wires the cancel
                    // button; every other status hides it or leaves it as it was.
                    设置取消订单按钮的点击事件();
                    break;
                case "1":
                    //  退款
                    //  已支付    显示退款
                    tv_order_action.setText(" 退款 ");
                    // The refund goes through the same two-button dialog pattern as the other
                    // actions, and nothing is sent unless the confirm button is pressed.
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                            simpleDialog.setMessage("真的要 退款 吗？");
                            simpleDialog.setClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_cancel:
                                            simpleDialog.dismiss();
                                            break;
                                        case R.id.dialog_confirm:
                                            refundOrder(order_info);
                                            simpleDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            simpleDialog.show();
                        }
                    });
                    // With this status neither the countdown nor the cancel button applies, so
                    // both are hidden, leaving only the refund action.
                    ll_remain_time.setVisibility(View.GONE);    //  隐藏剩余时间文本控件
                    tv_cancel_order.setVisibility(View.GONE);
                    break;
                case "2":
                    //  确认收货
                    tv_cancel_order.setVisibility(View.GONE);
                    ll_remain_time.setVisibility(View.GONE);
                    // The message asks the user to confirm receipt only after actually receiving
                    // the goods. Confirming calls confirmReceipt, which refetches the order on
                    // success.
                    tv_order_action.setText("确认收货");
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                            simpleDialog.setMessage("请您在真的收到了货物后在确认收货！\n真的要确认收货吗？");
                            simpleDialog.setClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_cancel:
                                            simpleDialog.dismiss();
                                            break;
                                        case R.id.dialog_confirm:
                                            confirmReceipt(order_info);
                                            simpleDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            simpleDialog.show();
                        }
                    });
                    break;
                case "3":
                    // Statuses "3", "4" and "6" all turn the action into a delete. deleteOrder
                    // also hides the countdown and installs the delete dialog as the action's
                    // listener.
                    tv_order_action.setText("删除");
                    tv_cancel_order.setVisibility(View.GONE);
                    deleteOrder();
                    break;
                case "4":
                    tv_cancel_order.setVisibility(View.GONE);
                    tv_order_action.setText("删除");
                    deleteOrder();
                    break;
                case "5":
                    // The whole bottom bar is hidden, so this status offers no action at all.
                    rl_bottom_bar.setVisibility(View.GONE);
                    ll_remain_time.setVisibility(View.GONE);
                    break;
                case "6":
                    tv_order_action.setText("删除");
                    tv_cancel_order.setVisibility(View.GONE);
                    deleteOrder();
                    break;
                case "7":
                    // Only the countdown is hidden here. The action and cancel views keep whatever
                    // text and listeners they already had from the layout or from an earlier
                    // initView.
                    ll_remain_time.setVisibility(View.GONE);
                    break;
                default:    //  出现预期外的状态
                    // Any status outside "0" to "7" hides the bar and offers no action.
                    rl_bottom_bar.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (order_info.status) {
                case "0":
                    //  去提交
                    tv_order_action.setText("去提交");
                    // Same flow as status "0" above, with different labels. It uses the same pay
                    // screen and the same countdown setup.
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            //  去支付
                            goToPay();
                        }
                    });
                    // The same deadline arithmetic as in the "0" branch: order time plus
                    // validate_time, minus the current second.
                    long vt = Long.parseLong(order_info.validate_time);
                    LogUtils.i(TAG, "订单支付时间：" + vt / (60l) + "分");
                    //  秒
                    remain_second = Long.parseLong(order_info.time) + vt;
                    long current_second = System.currentTimeMillis() / 1000l;
                    remain_second = remain_second - current_second;

                    mHandler.removeCallbacks(runnable);
                    mHandler.obtainMessage(0).sendToTarget();
                    tv_cancel_order.setText("取消提交");
                    tv_t_money.setText("应付款：￥");
                    设置取消订单按钮的点击事件();
                    break;
                case "1":
                    //  取消需求
                    //  已提交    显示取消需求
                    tv_order_action.setText("取消需求");
                    // The cancel-demand action calls refundOrder, the same request that the refund
                    // action in the "0" branch sends.
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                            simpleDialog.setMessage("真的要取消需求吗？");
                            simpleDialog.setClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_cancel:
                                            simpleDialog.dismiss();
                                            break;
                                        case R.id.dialog_confirm:
                                            refundOrder(order_info);
                                            simpleDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            simpleDialog.show();
                        }
                    });
                    ll_remain_time.setVisibility(View.GONE);    //  隐藏剩余时间文本控件
                    tv_cancel_order.setVisibility(View.GONE);
                    break;
                case "2":
                    //  确认收货
                    tv_cancel_order.setVisibility(View.GONE);
                    ll_remain_time.setVisibility(View.GONE);
                    // Unlike the belong_to "0" case, this status hides the whole bottom bar, so
                    // the receipt action set below is not visible while it applies.
                    rl_bottom_bar.setVisibility(View.GONE);
                    tv_order_action.setText("确认收货");
                    tv_order_action.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                            simpleDialog.setMessage("请您在真的收到了货物后在确认收货！\n真的要确认收货吗？");
                            simpleDialog.setClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_cancel:
                                            simpleDialog.dismiss();
                                            break;
                                        case R.id.dialog_confirm:
                                            confirmReceipt(order_info);
                                            simpleDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            simpleDialog.show();
                        }
                    });
                    break;
                case "3":
                    tv_order_action.setText("删除");
                    tv_cancel_order.setVisibility(View.GONE);
                    deleteOrder();
                    break;
                case "4":
                    tv_cancel_order.setVisibility(View.GONE);
                    deleteOrder();
                    tv_order_action.setText("删除");
                    break;
                case "5":
                    rl_bottom_bar.setVisibility(View.GONE);
                    ll_remain_time.setVisibility(View.GONE);
                    break;
                case "6":
                    //  已取消 改为 删除
                    tv_order_action.setText("删除");
                    // As in the "0" branch, statuses "3", "4" and "6" all end with deleteOrder
                    // wiring the delete dialog.
                    tv_cancel_order.setVisibility(View.GONE);
                    deleteOrder();
                    break;
                case "7":
                    ll_remain_time.setVisibility(View.GONE);
                    break;
                default:    //  出现预期外的状态
                    rl_bottom_bar.setVisibility(View.GONE);
                    break;
            }
        }

        // The colours and listener are set again on every initView, and each call replaces the
        // previous listener with the same one.
        srl_refresh_status.setColorSchemeResources(R.color.red, R.color.green, R.color.tab_blue);
        srl_refresh_status.setOnRefreshListener(srl_listener);

        //  抵用券
        String voucher_amount = order_info.voucher_amount;
        // A null or empty voucher amount shows "0.00", and so does unparseable text, because the
        // exception is caught and v keeps 0.0.
        double v = 0.0;
        if (!TextUtils.isEmpty(voucher_amount)) {
            try {
                v = Double.parseDouble(voucher_amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tv_di_coupon.setText(String.format(Locale.getDefault(), "%.2f", v));
    }

    //  确认收货的执行程序
    private void confirmReceipt(final OrderInfo orderInfo) {
        // Sends a type "2" operation for this order. On "0000" it shows the spinner and refetches,
        // which redraws the screen through initView; any other code is logged and shown to the
        // user.
        HashMap<String, String> argsMap = new HashMap<String, String>();
        argsMap.put("orders_id", orderInfo.orders_id);
        argsMap.put("type", "2");
        OrderManager.confirmReceipt(mContext, argsMap, new SessionTask.Callback() {
            @Override public void onSuccess(SessionTask task) {
                OperateOrdersTask oot = (OperateOrdersTask) task;
                if (oot.getCode().equals("0000")) {
                    //  这个时候改变 刷新列表
                    srl_refresh_status.setRefreshing(true);
                    getOrderDetailFromServer(orderInfo.orders_id);
                } else {
                    String errorMessage = oot.getmErrorMessage();
                    LogUtils.e(TAG, errorMessage);
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override public void onFail(SessionTask sessionTask, Exception exception) {
                LogUtils.e(TAG, exception.getMessage(), exception);
                ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
            }
        });
    }

    //  退款/取消需求的执行程序
    private void refundOrder(final OrderInfo orderInfo) {
        // Sends a type "3" operation and handles the reply the same way confirmReceipt does. Both
        // the refund action and the cancel-demand action use it.
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("orders_id", orderInfo.orders_id);
        argsMap.put("type", "3");
        OrderManager.refund(mContext, argsMap, new SessionTask.Callback() {
            @Override public void onSuccess(SessionTask task) {
                OperateOrdersTask oot = (OperateOrdersTask) task;
                if (oot.getCode().equals("0000")) {
                    //  这个时候改变 刷新列表
                    srl_refresh_status.setRefreshing(true);
                    getOrderDetailFromServer(orderInfo.orders_id);
                } else {
                    String errorMessage = oot.getmErrorMessage();
                    LogUtils.i(TAG, errorMessage);
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override public void onFail(SessionTask sessionTask, Exception exception) {
                LogUtils.e(TAG, exception.getMessage(), exception);
                ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
            }
        });
    }

    /**
     * 设置取消订单按钮的点击事件
     */
    private void 设置取消订单按钮的点击事件() {
        // Pressing cancel asks for confirmation and only then calls cancelOrder. The dialog is
        // created fresh on each press.
        tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                simpleDialog.setMessage("真的要取消提交吗？");
                simpleDialog.setClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_cancel:
                                simpleDialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                cancelOrder();
                                simpleDialog.dismiss();
                                break;
                        }
                    }
                });
                simpleDialog.show();
            }
        });
    }

    /**
     * 取消订单的任务
     */
    private void cancelOrder() {
        // Sends a type "0" operation for the current order. Unlike the two methods above, it reads
        // order_info when it runs, so the id comes from the latest fetched copy.
        HashMap<String, String> argsMap = new HashMap<String, String>();
        argsMap.put("orders_id", order_info.orders_id);
        argsMap.put("type", "0");
        OrderManager.cancelOrder(mContext, argsMap, new SessionTask.Callback() {
            @Override public void onSuccess(SessionTask task) {
                OperateOrdersTask oot = (OperateOrdersTask) task;
                if (oot.getCode().equals("0000")) {
                    //  这个时候改变 刷新列表
                    srl_refresh_status.setRefreshing(true);
                    // On success it refetches so that initView redraws the screen with the new
                    // status and its buttons.
                    getOrderDetailFromServer(order_info.orders_id);
                } else {
                    String errorMessage = oot.getmErrorMessage();
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                    LogUtils.i(TAG, errorMessage);
                }
            }

            @Override public void onFail(SessionTask sessionTask, Exception exception) {
                ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, exception.getMessage(), exception);
            }
        });
    }

    /**
     * Nothing is deleted when this method is called; it only hides the countdown and arms the
     * action button. The request is sent only after the user confirms in the dialog.
     */
    private void deleteOrder() {
        ll_remain_time.setVisibility(View.GONE);    //  隐藏剩余时间文本控件
        tv_order_action.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                simpleDialog.setMessage("真的要删除吗？");
                simpleDialog.setClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_cancel:
                                simpleDialog.dismiss();
                                break;
                            case R.id.dialog_confirm:

                                HashMap<String, String> argsMap = new HashMap<>();
                                // The delete request sends the order id under the key "id", not
                                // "orders_id".
                                argsMap.put("id", order_info.orders_id);
                                OrderManager.deleteOrder(mContext, argsMap, new SessionTask.Callback() {
                                    @Override public void onSuccess(SessionTask task) {
                                        DelOrderTask dot = (DelOrderTask) task;
                                        if (dot.getCode().equals("0000")) {
                                            // A successful delete closes this screen, because the
                                            // order no longer exists to be shown.
                                            finish();
                                        } else {
                                            String errorMessage = dot.getmErrorMessage();
                                            ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                                            LogUtils.i(TAG, errorMessage);
                                        }
                                    }

                                    @Override public void onFail(SessionTask sessionTask, Exception exception) {
                                        ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                                        LogUtils.e(TAG, exception.getMessage(), exception);
                                    }
                                });

                                // The dialog is dismissed as soon as the request starts. The
                                // result arrives later through the callback, either closing the
                                // screen or showing a toast.
                                simpleDialog.dismiss();

                                break;
                        }
                    }
                });
                simpleDialog.show();
            }
        });
    }

    /**
     * Passes the order number and the actual amount to the pay screen inside a Bundle under
     * "bundle". It then finishes this screen, so leaving the pay screen does not return here.
     */
    private void goToPay() {
        //  去支付
        Intent intent = new Intent(mContext, PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("trade_no", order_info.trade_no_37);
        bundle.putString("free", order_info.actual_amount);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        OrderDetailActivity.this.finish();
    }

    private void initCommodityList(RecyclerView recyclerView, List<CartCommodityInfo> commodity_list) {
        // Items are laid out in a single vertical column, top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // A new adapter is built over the given list on each call and stored in the field, so
        // notifyDataSetChanged in the fetch callback reaches the adapter currently attached.
        adapter = new BaseRecyclerAdapter<CartCommodityInfo>(mContext, commodity_list) {
            @Override public int getItemLayoutId(int viewType) {
                return R.layout.cart_commodity_item_layout;
            }

            @Override public void bindData(RecyclerView.ViewHolder holder, int position, final CartCommodityInfo item) {
                // The view lookups below are helpers that only RecyclerViewHolder provides;
                // holders of any other type are left unbound.
                if (holder instanceof RecyclerViewHolder) { //  只有是RecyclerViewHolder，才能使用扩展的方法
                    ((RecyclerViewHolder) holder).getView(R.id.tb_goods).setVisibility(View.GONE); //  不需要 全选按钮
                    ImageView goods_belong_to_iv = ((RecyclerViewHolder) holder).getImageView(R.id.goods_belong_to_iv);
                    // An item belong_to of "0" gets one flag image, and any other value gets the
                    // other one.
                    if (item.belong_to.equals("0")) {
                        goods_belong_to_iv.setBackgroundResource(R.drawable.drug_flag_37);
                    } else {
                        goods_belong_to_iv.setBackgroundResource(R.drawable.drug_flag_guo);
                    }
                    //  加入图片加载的相关设置
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.bkg_image_loading) //  设置图片在下载期间显示的图片
                            .showImageOnFail(R.drawable.umeng_socialize_share_pic)  //  图片加载失败显示
                            .build();
                    // The image options cache in memory and on disk and show placeholders while
                    // loading and when loading fails. They are rebuilt on every bind.
                    ImageView goods_picture_iv = ((RecyclerViewHolder) holder).getImageView(R.id.goods_picture_iv);
                    ImageLoader.getInstance().displayImage(item.image, goods_picture_iv, options);
                    TextView goods_name = ((RecyclerViewHolder) holder).getTextView(R.id.goods_name);
                    goods_name.setText(item.name);
                    TextView goods_summary = ((RecyclerViewHolder) holder).getTextView(R.id.goods_summary);
                    goods_summary.setText(item.summary);
                    TextView goods_producers = ((RecyclerViewHolder) holder).getTextView(R.id.goods_producers);
                    goods_producers.setText(item.producers);
                    TextView goods_price = ((RecyclerViewHolder) holder).getTextView(R.id.goods_price);
                    goods_price.setText(item.price);
                    TextView tv_goods_count = ((RecyclerViewHolder) holder).getTextView(R.id.tv_goods_count);
                    // The count is shown read-only, for example 3 as "X3". The background is
                    // removed and the plus and minus buttons are hidden because an order's items
                    // cannot be edited.
                    tv_goods_count.setText("X" + item.commodity_count);
                    tv_goods_count.setBackgroundDrawable(null);
                    ((RecyclerViewHolder) holder).getView(R.id.ib_minus_goods).setVisibility(View.GONE);
                    ((RecyclerViewHolder) holder).getView(R.id.ib_plus_goods).setVisibility(View.GONE);
                    //  原价，有可能没有
                    TextView tv_old_goods_price = (TextView) ((RecyclerViewHolder) holder).getView(R.id.tv_old_goods_price);
                    // A non-empty old price is struck through and prefixed with the currency sign;
                    // a null or empty old price shows nothing.
                    if (!TextUtils.isEmpty(item.old_price)) {
                        tv_old_goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
                        tv_old_goods_price.setText("￥" + item.old_price);
                    } else {
                        tv_old_goods_price.setText("");
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps pay_type "0", "1" and "2" to fixed labels and any other value to an unknown-method
     * label. A null pay_type makes the switch throw.
     */
    @NonNull private String getPayTypeString() {
        String pt;
        switch (order_info.pay_type) {
            case "0":
                pt = "支付宝";
                break;
            case "1":
                pt = "银联";
                break;
            case "2":
                pt = "微信";
                break;
            default:
                pt = "未知支付方式";
                break;
        }
        return pt;
    }

    /**
     * A pull-to-refresh refetches the current order. The fetch callback stops the spinner on
     * success and on failure.
     */
    SwipeRefreshLayout.OnRefreshListener srl_listener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
            getOrderDetailFromServer(order_info.orders_id);
        }
    };

    /**
     * Holds the most recently posted tick, so that initView can remove it before starting a new
     * countdown.
     */
    private Runnable runnable;

    //  实现一个 计时器
    private Handler mHandler = new Handler() {
        // Created with no looper argument during field initialisation, so the handler runs on the
        // thread that builds the activity. Only message 0 does anything: it runs one countdown
        // step.
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    computeTime();
                    break;
            }
        }
    };

    /**
     * Decrements before it displays, so the first tick already shows one second less. For example,
     * 1200 becomes 1199, shown as 0 hours, 19 minutes and 59 seconds; 3661 becomes 3660, shown as
     * 1 hour, 0 minutes and 0 seconds. Once the value drops below zero it shows zeros and stops
     * rescheduling.
     */
    private void computeTime() {
        --remain_second;
        LogUtils.i(TAG, "remain_second:" + remain_second);
        if (remain_second >= 0) {
            long hour = remain_second / (60 * 60);
            // The minutes are the total minutes minus whole hours, and the seconds are what
            // remains after both. Each part stays in the range 0 to 59.
            long minute = remain_second / (60) - 60 * hour;
            long second = remain_second - (60 * minute) - (60 * 60 * hour);
            String hour_string = hour + "小时";
            String minute_string = minute + "分钟";
            String second_string = second + "秒";
            tv_remain_pay_time.setText(hour_string + minute_string + second_string);

            // Rescheduling stops once the activity is finishing, which ends the one-second chain.
            // The new runnable is kept in the field so that initView can cancel it.
            if (!isFinishing()) {
                runnable = new Runnable() {
                    @Override public void run() {
                        computeTime();
                    }
                };
                mHandler.postDelayed(runnable, 1000l);
            }

        } else {
            tv_remain_pay_time.setText("0小时0分钟0秒");
        }
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and behaves like the back button. The
     * event is reported as handled; any other item goes to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
