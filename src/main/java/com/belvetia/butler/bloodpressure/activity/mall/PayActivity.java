/*
 * Runs the checkout payment screen. It either reuses an order number restored from saved state or
 * submits a new order built from the start intent, then shows the total and the wallet balance and
 * offers four payment rows. Order creation goes through OrderManager.createOrder, whose success
 * callback stores trade_no and free, sets canPay and removes each ordered item through
 * DataBaseManager. Clicks are refused until canPay is true. The alipay row reports back through
 * mHandler, the weixin and yinlian rows go through nowPay and IpaynowPlugin, and onActivityResult
 * reads a returned respCode; both success paths end in 支付成功.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.PayResult;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.bean.VoucherInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.OrderManager;
import com.belvetia.butler.bloodpressure.manager.PayManager;
import com.belvetia.butler.bloodpressure.order.Order;
import com.belvetia.butler.bloodpressure.task.OrderPayTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.SubmitOrderTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.NetUtil;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.tv_totle_sum)
    TextView tv_totle_sum;

    @Bind(R.id.rl_weixin_pay)
    RelativeLayout rl_weixin_pay; //微信支付

    @Bind(R.id.rl_alipay_pay)
    RelativeLayout rl_alipay_pay; //支付宝支付

    @Bind(R.id.rl_yinlian_pay)
    RelativeLayout rl_yinlian_pay; //银联支付

    @Bind(R.id.rl_wallet_pay)
    LinearLayout rl_wallet_pay; //钱包支付

    @Bind(R.id.tv_wallet_money)
    TextView tv_wallet_money; //钱包余额

    @Bind(R.id.tv_pay_info)
    TextView tv_pay_info; //支付信息

    private final String TAG = getClass().getSimpleName();

    /**
     * Kept so initData and createOrder read extras from one place; onCreate copies a restored
     * "bundle" into it before either runs.
     */
    private Intent mStartIntent;

    /*总金额*/
    private double totle_sum;

    private String trade_no; //生成的流水单号

    /**
     * Kept as the server's string for every pay request; totle_sum is its parsed double, used for
     * display and for the wallet check in initView.
     */
    private String free; //订单总费用

    /**
     * Stays 0.0 when the user is not logged in, because initData only sets it for a logged-in
     * user.
     */
    private double amount_money; //钱包余额

    /**
     * Created during activity construction on the main thread, so it handles messages on that
     * thread's looper; only PayManager.SDK_PAY_FLAG is handled, and its obj must be the raw result
     * string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayManager.SDK_PAY_FLAG: {
                    // 支付宝支付返回的支付结果
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        支付成功();
                    } else if (TextUtils.equals(resultStatus, "8000")) {//支付结果确认中
                        // Neither the pending branch nor the failure branch finishes the activity,
                        // so the user can choose a payment row again.
                        Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，或者系统返回的错误
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Becomes true only after trade_no and free are known, either from a restored bundle in
     * initData or from a "0000" reply in createOrder; onClick refuses every payment until then.
     */
    private boolean canPay = false; //默认是不能支付的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Binding must come before initToolbar and the listener calls below, because both use the
        // bound fields.
        ButterKnife.bind(this);

        initToolbar();
        mStartIntent = getIntent();
        // A state saved by onSaveInstanceState is copied into the intent as "bundle", which makes
        // initData restore the existing trade_no instead of calling createOrder again.
        if (savedInstanceState != null && savedInstanceState.getBundle("bundle") != null) {
            mStartIntent.putExtra("bundle", savedInstanceState.getBundle("bundle"));
        }
        rl_weixin_pay.setOnClickListener(this);
        rl_alipay_pay.setOnClickListener(this);
        rl_yinlian_pay.setOnClickListener(this);
        rl_wallet_pay.setOnClickListener(this);

        // Runs last because initView, and createOrder's callback, write to views that were bound
        // above.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before an order number exists, so recreation before the order reply
        // arrives submits the order again.
        if (trade_no != null) {
            Bundle bundle = new Bundle();
            bundle.putString("trade_no", trade_no);
            bundle.putString("free", free);
            outState.putBundle("bundle", bundle);
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /*生成订单*/
    private void createOrder() {
        // Expects the extras "address", "s7_list" and "guo_list" in the start intent; the address
        // fills the consignee fields of the request, and postcode is always sent empty.
        PostInfo address = mStartIntent.getParcelableExtra("address");
        String use_point = mStartIntent.getStringExtra("use_point"); //使用积分数量
        String remark = mStartIntent.getStringExtra("remark"); //用户留言

        ArrayList<VoucherInfo> selectedVoucher = mStartIntent.getParcelableArrayListExtra("selectedVoucher");

        HashMap<String, String> map = new HashMap<>();
        map.put("postcode", "");
        map.put("consignee", address.getRecipient());
        map.put("phone_num", address.getConnect_phone());
        map.put("province", address.getProvince());
        map.put("city", address.getCity());
        map.put("spec_addr", address.getAddress());
        map.put("use_point", use_point); //使用积分数量
        map.put("remark", remark); //用户留言

        // Voucher ids are joined with commas and no trailing comma: ids 11, 12 and 13 give
        // "11,12,13", one id gives "11", and an empty list gives "". A missing extra also sends
        // "".
        if (selectedVoucher != null) {
            StringBuilder sb = new StringBuilder();
            if (selectedVoucher.size() >= 2) {
                for (int i = 0; i < selectedVoucher.size(); i++) {
                    if (i != selectedVoucher.size() - 1) {
                        sb.append(selectedVoucher.get(i).voucher_id + ",");
                    } else {
                        sb.append(selectedVoucher.get(i).voucher_id);
                    }
                }
            } else if (selectedVoucher.size() == 1) {
                sb.append(selectedVoucher.get(0).voucher_id);
            }
            map.put("voucher_id", sb.toString()); //使用代金券Id,可选
        } else {
            map.put("voucher_id", "");
        }

        final List<CartCommodityInfo> s7_s_list = mStartIntent.getParcelableArrayListExtra("s7_list");
        LogUtils.i(TAG, "s7_selectedCommodityList:" + s7_s_list.size());
        final List<CartCommodityInfo> guo_s_list = mStartIntent.getParcelableArrayListExtra("guo_list");
        LogUtils.i(TAG, "guo_selectedCommodityList:" + guo_s_list.size());

        // Each item becomes its own map of goods_id and buy_count, plus doctor_id only when it is
        // non-empty; items from both lists go into one list, s7 items first.
        ArrayList<Map<String, String>> list = new ArrayList<>();

        for (CartCommodityInfo cci : s7_s_list) {
            HashMap<String, String> mp = new HashMap<>();
            mp.put("goods_id", cci.commodity_id);
            mp.put("buy_count", String.valueOf(cci.commodity_count));
            if (!TextUtils.isEmpty(cci.doctor_id)) {
                mp.put("doctor_id", cci.doctor_id);
            }
            list.add(mp);
        }

        for (CartCommodityInfo cci : guo_s_list) {
            HashMap<String, String> mp = new HashMap<>();
            mp.put("goods_id", cci.commodity_id);
            mp.put("buy_count", String.valueOf(cci.commodity_count));
            if (!TextUtils.isEmpty(cci.doctor_id)) {
                mp.put("doctor_id", cci.doctor_id);
            }
            list.add(mp);
        }

        OrderManager.createOrder(mContext, map, list, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                SubmitOrderTask sot = (SubmitOrderTask) task;
                // Only code "0000" counts as success; any other code shows the task's error
                // message and leaves canPay false.
                if (sot.getCode().equals("0000")) {
                    trade_no = sot.getTrade_no();
                    LogUtils.i(TAG, "trade_no:" + trade_no);
                    free = sot.getFree();
                    LogUtils.i(TAG, "free:" + free);
                    canPay = true;
                    // free must parse as a double here. For example, free "25.5" sets totle_sum to
                    // 25.5 and shows "25.50".
                    totle_sum = Double.parseDouble(free);
                    tv_totle_sum.setText(String.format("%.2f", totle_sum));

                    //订单提交成功后移除相应的商品
                    for (CartCommodityInfo info : s7_s_list) {
                        // Items are removed only after the server accepted the order, so a
                        // rejected or failed submission leaves them in place.
                        DataBaseManager.getInstance(mContext).removeCommodity(info.toGoodsInfo(), true);
                    }

                    for (CartCommodityInfo info : guo_s_list) {
                        DataBaseManager.getInstance(mContext).removeCommodity(info.toGoodsInfo(), true);
                    }

                    initView();
                } else {
                    String s = sot.getmErrorMessage();
                    ToastUtils.showToast(mContext, s, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
    }

    private void initData() {
        //获取钱包余额
        boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
        if (isLogin) {
            // Reads the amount string of the first UserInfo entry and parses it as the wallet
            // balance.
            UserInfo userInfo = GlobalValueManager.getInstance(mContext).getUserInfoList().get(0);
            String amount = userInfo.amount;
            amount_money = Double.parseDouble(amount);
        }
        // The restore path sets the same fields as createOrder's success branch, but skips the
        // network call and the item removal.
        Bundle bundle = mStartIntent.getBundleExtra("bundle");
        if (bundle != null) {
            trade_no = bundle.getString("trade_no");
            LogUtils.i(TAG, "trade_no:" + trade_no);
            free = bundle.getString("free");
            LogUtils.i(TAG, "free:" + free);
            canPay = true;
            totle_sum = Double.parseDouble(free);
            initView();
        } else {
            createOrder();
        }
    }

    private void initView() {
        tv_wallet_money.setText(String.format("%.2f", amount_money)); //显示钱包余额

        //根据钱包余额和总金额做判断，如果余额不足，钱包支付功能不能实现
        if (!(amount_money >= totle_sum)) {
            tv_pay_info.setText("钱包余额不足！");
            rl_wallet_pay.setFocusable(false);
            // This must come after the setOnClickListener call in onCreate, since setting a
            // listener makes a view clickable again.
            rl_wallet_pay.setClickable(false);
            rl_wallet_pay.setBackgroundResource(R.color.personal_item_pressed_color);
        }
        tv_totle_sum.setText(String.format("%.2f", totle_sum)); //显示总金额
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home item is reported as consumed; other items defer to the
        // superclass.
        boolean b = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling MyOrderActivity is started, so both the back key and the
        // toolbar home item end there.
        super.onBackPressed();
        startActivity(new Intent(mContext, MyOrderActivity.class));
    }

    @Override
    public void onClick(View v) {
        // The network check runs before the canPay check, so with no connection the network
        // message shows even before an order exists.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, "当前没有网络连接！", ToastUtils.ToastTime.LENGTH_LONG);
            return;
        }

        if (!canPay) {
            ToastUtils.showToast(mContext, "出了点问题暂时还不能支付！请重试一下", ToastUtils.ToastTime.LENGTH_LONG);
            return;
        }

        switch (v.getId()) {
            case R.id.rl_weixin_pay:
                nowPay(Order.PAY_TYPE.TYPE_WEPAY.toString());
                break;
            case R.id.rl_alipay_pay:
                // The alipay request carries trade_no, free and the pay type; its result returns
                // to mHandler as an SDK_PAY_FLAG message.
                HashMap<String, String> alipayMap = new HashMap<>();
                alipayMap.put("trade_no", trade_no);
                alipayMap.put("free", free);
                alipayMap.put("pay_type", Order.PAY_TYPE.TYPE_ALIPAY.toString());
                LogUtils.i(TAG, "支付宝支付订单传入的参数:" + alipayMap);
                PayManager.alipayPayOrder(mContext, alipayMap, this, mHandler);
                break;
            case R.id.rl_yinlian_pay:
                nowPay(Order.PAY_TYPE.TYPE_UNIONPAY.toString());
                break;
            case R.id.rl_wallet_pay:
                // The wallet request sends only trade_no, with no amount or pay type.
                HashMap<String, String> s7Map = new HashMap<>();
                s7Map.put("trade_no", trade_no);
                PayManager.s7PayOrder(mContext, s7Map, this);
                break;
        }
    }

    /*现在支付(微信、银联)处理*/
    private void nowPay(String payType) {
        HashMap<String, String> weixinmap = new HashMap<>();
        weixinmap.put("trade_no", trade_no);
        weixinmap.put("free", free);
        weixinmap.put("pay_type", payType);
        String payTypeInfo="";
        // payTypeInfo only labels the log line; the pay type string itself is sent unchanged.
        switch (payType){
            case "1"://银联
                payTypeInfo="银联-";
                break;
            case "2"://微信
                payTypeInfo="微信-";
                break;
            default://未知
                payTypeInfo="未知-";
                break;

        }
        LogUtils.i(TAG, payTypeInfo+"支付订单传入的参数:" + weixinmap);
        PayManager.nowPayOrder(PayActivity.this, weixinmap, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                OrderPayTask opt = (OrderPayTask) task;
                if (opt.getCode().equals("0000")) {
                    String payInfo = opt.getPayInfo();
                    LogUtils.i(TAG, "支付串：" + payInfo);
                    // When the pay string contains '&', everything from the last '&' onward is cut
                    // off before it reaches IpaynowPlugin.pay; for example, "a=1&b=2&c" becomes
                    // "a=1&b=2". Without '&' the string is passed whole.
                    int lastIndexOf = payInfo.lastIndexOf("&");
                    if (lastIndexOf != -1) {
                        String trade_no = payInfo.substring(lastIndexOf);
                        LogUtils.i(TAG, "trade_no：" + trade_no);
                        payInfo = payInfo.substring(0, lastIndexOf);
                        LogUtils.i(TAG, "payInfo:" + payInfo);
                    }
                    IpaynowPlugin.pay(PayActivity.this, payInfo);
                } else {
                    String errorMessage = opt.getErrorMessage();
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

    /*支付成功后跳转到支付成功页面*/
    private void 支付成功() {
        // finish follows startActivity, so going back from the success screen does not return to
        // this one.
        Intent intent = new Intent(mContext, PayCuccessActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored and no toast is shown.
        if (data == null) {
            return;
        }
        /**
         * 支付控件返回字符串:
         * respCode:应答码:00-成功,01-失败,02-取消,03-未知
         * errorCode：错误码
         * respMsg：错误原因描述
         */
        String respCode = data.getExtras().getString("respCode");
        String errorCode = data.getExtras().getString("errorCode");
        String respMsg = data.getExtras().getString("respMsg");

        /**
         * 注意重要:为了安全起见，商户一定要结合自身服务器端查询机制来确保交易的最终状态，只有最终交易状态成功才能给用户提供相应服务
         * 支付返回结果应结合自身后台的订单查询接口来确保支付最终状态
         */
        StringBuilder temp = new StringBuilder();
        // The respCode checks are separate ifs. An unmatched code leaves temp empty and still
        // shows an empty toast; on "00", 支付成功 runs before the toast is made.
        if (respCode.equals("00")) {
            temp.append("交易状态:成功");
            支付成功();
        }
        if (respCode.equals("02")) {
            temp.append("交易状态:取消");
        }
        if (respCode.equals("01")) {
            temp.append("交易状态:失败").append("\n").append("错误码:" + errorCode)
                    .append("原因:" + respMsg);
        }
        if (respCode.equals("03")) {
            temp.append("交易状态:未知").append("\n").append("错误码:" + errorCode)
                    .append("原因:" + respMsg);
        }
        Toast.makeText(mContext, temp.toString(), Toast.LENGTH_LONG).show();
    }

}
