/*
 * Shows one order passed in through the intent and lets the user act on it according to its
 * status. onCreate reads the OrderInfo, then initViews fills the text views, picks an Order
 * implementation from pay_type, and relabels or hides the two buttons per status. Button clicks,
 * mostly after a confirm dialog, ask mOrder to cancel, pay, refund or complete the order. Task
 * results come back through onSuccess and onFail. A pay reply hands the pay string to mOrder,
 * whose outcome arrives either as a message on mHandler or in onActivityResult. Operations the
 * server accepts finish the screen and post a MessageEvent on the bus.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.alipay.AlipayOrder;
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.bean.Result;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.nowpay.NowPayOrder;
import com.belvetia.butler.bloodpressure.order.Order;
import com.belvetia.butler.bloodpressure.otto.BusProvider;
import com.belvetia.butler.bloodpressure.otto.MessageEvent;
import com.belvetia.butler.bloodpressure.task.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Passes itself as both constructor arguments of each Order it creates. As a SessionTask.Callback
 * it receives task outcomes in onSuccess and onFail.
 */
public class OrderDetailActivity extends BaseActivity implements android.view.View.OnClickListener, SessionTask.Callback {
    @Bind(R.id.title_tv)
    TextView titleTv;
    private TextView tv_recipient, tv_phonenumber, tv_postid, tv_address, tv_goods_title, tv_goods_content, tv_goods_price_count;
    private TextView tv_total_fee, tv_express_fee, tv_order_date, tv_37_id, tv_pay_type, tv_status;
    private Button bt_order_1, bt_order_2;
    private ImageView iv_order_detail;
    private Context mContext;
    /**
     * Read once from the intent in onCreate; every label, button state and toast wording below is
     * derived from it.
     */
    private OrderInfo ordersInfo;
    private String ordersid;
    /**
     * Indexed directly by the parsed pay_type: 0 Alipay, 1 UnionPay, 2 WeChat Pay, 3 the "37"
     * payment. This order must stay in step with the pay_type switches in initViews and onSuccess.
     */
    private String[] types = {"支付宝", "银联支付", "微信支付", "37支付"};
    private SimpleDateFormat format;
    /**
     * orderInfo holds the pay string returned by the pay task, not the order bean. status is the
     * order status as a string, parsed again on every click.
     */
    private String orderInfo, status;
    /**
     * Chosen from pay_type in initViews; it stays null if pay_type is outside 0 to 3.
     */
    private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_layout);
        ButterKnife.bind(this);

		DisplayUtil.initSystemBar(this);
		// The intent must carry an OrderInfo under "orderinfo", because its orders_id is read on
		// the next line.
		ordersInfo = (OrderInfo) getIntent().getSerializableExtra("orderinfo");
        ordersid = ordersInfo.orders_id;
        // Must be set before initViews, which passes it to the image loader and later uses it for
        // toasts.
        mContext = getApplicationContext();
		initViews();		
	}	

	private void initViews() {
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bt_order_1 = (Button) findViewById(R.id.bt_order_1);
		bt_order_1.setOnClickListener(this);
        bt_order_2 = (Button) findViewById(R.id.bt_order_2);
        bt_order_2.setOnClickListener(this);

        tv_recipient = (TextView) findViewById(R.id.tv_recipient);
        tv_recipient.setText("收件人：" + ordersInfo.consignee);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        tv_phonenumber.setText("手机：" + ordersInfo.phone_num);
        tv_postid = (TextView) findViewById(R.id.tv_postid);
        tv_postid.setText("邮政编码：" + ordersInfo.postcode);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setText("地址：" + ordersInfo.province + "省 " + ordersInfo.city + "市 " + ordersInfo.spec_addr);
        
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_title.setText(ordersInfo.goods_name);
        tv_goods_content = (TextView) findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(ordersInfo.goods_summary);
        tv_goods_price_count = (TextView) findViewById(R.id.tv_goods_price);
        // Price and quantity share one view on two lines, e.g. price "99" and buy_count "2"
        // display as "￥99" then "x2".
        tv_goods_price_count.setText("￥" + ordersInfo.price + "\nx" + ordersInfo.buy_count);
        
        iv_order_detail = (ImageView) findViewById(R.id.iv_order_detail);
        // When the loader reports false, the loading drawable is set directly so the image view is
        // never left empty.
        if (!LoadImageUtil.displayRoundImage(ordersInfo.goods_image, iv_order_detail, mContext,
                R.drawable.bkg_image_loading, 20)) {
            iv_order_detail.setImageResource(R.drawable.bkg_image_loading);
        }
        
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_total_fee.setText("￥" + ordersInfo.actual_amount);
        tv_express_fee = (TextView) findViewById(R.id.tv_express_fee);
        tv_express_fee.setText("￥" + ordersInfo.free_shipping);
        tv_37_id = (TextView) findViewById(R.id.tv_37_id);
        tv_37_id.setText("37订单号：" + ordersInfo.trade_no_37);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        // pay_type must be a numeric string from 0 to 3 because it indexes types, e.g. "2" shows
        // WeChat Pay.
        tv_pay_type.setText("支付方式：" + types[Integer.parseInt(ordersInfo.pay_type)]);
        System.out.println("pay_type:" + ordersInfo.pay_type);
        // Types 1 and 2 share NowPayOrder, and type 3 uses the base Order.
        switch (Integer.parseInt(ordersInfo.pay_type)) {
            case 0:
                mOrder = new AlipayOrder(this, this);
                break;
            case 1:
                mOrder = new NowPayOrder(this, this);
                break;
            case 2:
                mOrder = new NowPayOrder(this, this);
                break;
            case 3:
                mOrder = new Order(this, this);
                break;
        }
        tv_order_date = (TextView) findViewById(R.id.tv_order_date);
        // time is in seconds since the epoch and Date expects milliseconds, so "1500000000"
        // becomes 1500000000000 ms before formatting.
        tv_order_date.setText("订单日期：" + format.format(new Date(Long.parseLong(ordersInfo.time) * 1000)));
        tv_status = (TextView) findViewById(R.id.tv_status);
        String status_str = "";
        status = ordersInfo.status;
        // Statuses 0 to 6 set both the status text and the buttons. Any other value leaves the
        // text empty and the buttons as laid out. When belong_to is "0" the wording speaks of
        // orders, payment and refunds; otherwise it speaks of submissions and demands.
        switch (Integer.parseInt(status)) {
            case 0:
                status_str = "未提交";
                // Status 0 is the only case that tests belong_to against "1" rather than "0", so
                // values other than these two get the payment labels here.
                if (ordersInfo.belong_to.equals("1")) {
                    bt_order_1.setText("取消提交");
                    bt_order_2.setText("提交");
                } else {
                    bt_order_1.setText("取消支付");
                    bt_order_2.setText("支付");
                }
                break;
            case 1:
                if (ordersInfo.belong_to.equals("0")) {
                    status_str = "已提交，订单处理中";
                } else {
                    status_str = "已提交，需求处理中";
                }
                // Once submitted, only the second button remains, and onClick turns it into the
                // refund or cancel-demand dialog.
                bt_order_1.setVisibility(View.GONE);
                if (ordersInfo.belong_to.equals("1")) {
                    bt_order_2.setText("取消需求");
                } else {
                    bt_order_2.setText("取消");
                }
                break;
            case 2:
                status_str = "已发货";
                bt_order_1.setVisibility(View.GONE);
                bt_order_2.setText("确认收货");
                break;
            case 3:
                if (ordersInfo.belong_to.equals("0")) {
                    status_str = "已收货，订单完成";
                } else {
                    status_str = "已完成";
                }
                // Statuses 3 to 6 hide both buttons, so onClick only ever acts on statuses 0, 1
                // and 2.
                bt_order_1.setVisibility(View.GONE);
                bt_order_2.setVisibility(View.GONE);
                break;
            case 4:
                if (ordersInfo.belong_to.equals("0")) {
                    status_str = "订单失效";
                } else {
                    status_str = "已失效";
                }
                bt_order_1.setVisibility(View.GONE);
                bt_order_2.setVisibility(View.GONE);
                break;
            case 5:
                if (ordersInfo.belong_to.equals("0")) {
                    status_str = "退款处理中";
                } else {
                    status_str = "取消需求中";
                }
                bt_order_1.setVisibility(View.GONE);
                bt_order_2.setVisibility(View.GONE);
                break;
            case 6:
                if (ordersInfo.belong_to.equals("0")) {
                    status_str = "已退款，请查看钱包余额";
                } else {
                    status_str = "已取消";
                }
                bt_order_1.setVisibility(View.GONE);
                bt_order_2.setVisibility(View.GONE);
                break;
        }
        tv_status.setText("订单状态：" + status_str);
	}

	/**
	 * Closes the screen when a view is clicked.
	 */
	public void finish(View view) {
		finish();
    }
    
    /**
     * Dispatches on which button was pressed and the current status. The cases mirror the labels
     * set in initViews: button 1 cancels, and button 2 pays, refunds or confirms receipt.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0 == bt_order_1) {
            // Only status 0 gives button 1 an action, a confirm dialog whose confirm button asks
            // mOrder to cancel this order id.
            switch (Integer.parseInt(status)) {
                case 0:
                    final SimpleDialog dialog3 = new SimpleDialog(OrderDetailActivity.this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                    dialog3.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (arg0 == dialog3.bt_cancel) {
                                dialog3.dismiss();
                            } else if (arg0 == dialog3.bt_confirm) {
                                // onSuccess treats a successful task of type 0 as a cancellation
                                // and closes the screen.
                                mOrder.cancelOrder(true, ordersid);
                                dialog3.dismiss();
                            }
                        }
                    });
                    if (ordersInfo.belong_to.equals("0")) {
                        dialog3.setMessage("请您确认是否取消订单？");
                    } else {
                        dialog3.setMessage("请您确认是否取消提交？");
                    }
                    dialog3.show();  
            }
        } else if (arg0 == bt_order_2) {
            // Status 0 pays at once without a dialog. Statuses 1 and 2 first show a two-button
            // confirm dialog, and only its confirm button calls mOrder.
            switch (Integer.parseInt(status)) {
                case 0:
                    // 支付
                    mOrder.rePay(true, ordersid);
                    break;
                case 1:
                    // 申请退款
                    final SimpleDialog dialog1 = new SimpleDialog(OrderDetailActivity.this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                    dialog1.setClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            if (arg0 == dialog1.bt_cancel) {
                                dialog1.dismiss();
                            } else if (arg0 == dialog1.bt_confirm) {
                                // The matching success path in onSuccess is type 3, which finishes
                                // the screen with a wait-for-refund toast.
                                mOrder.Refund(true, ordersid);
                                dialog1.dismiss();
                            }
                        }
                    });
                    if (ordersInfo.belong_to.equals("0")) {
                        dialog1.setMessage("请您确认是否退款，如果退款，款项将于7个工作日内退到您的血压管家钱包中，感谢您的购买！");
                    } else {
                        dialog1.setMessage("请您确认是否取消需求，如果取消需求，款项将于7个工作日内退到您的血压管家钱包中。");
                    }
                    dialog1.show();
                    break;
                case 2:
                    final SimpleDialog dialog2 = new SimpleDialog(OrderDetailActivity.this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                    dialog2.setClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            if (arg0 == dialog2.bt_cancel) {
                                dialog2.dismiss();
                            } else if (arg0 == dialog2.bt_confirm) {
                                // A successful type 2 result in onSuccess closes the screen with a
                                // confirmation toast.
                                mOrder.CompleteOrder(true, ordersid);
                                dialog2.dismiss();
                            }
                        }
                    });
                    if (ordersInfo.belong_to.equals("0")) {
                        dialog2.setMessage("请您确认已经收到商品，感谢您的购买！");
                    } else {
                        dialog2.setMessage("请您确认已经收到商品。");
                    }
                    dialog2.show();
                    break;
            }
        }
    }
    
    

    /**
     * SDK_PAY_FLAG messages carry a result string parsed by Result. SDK_CHECK_FLAG messages carry
     * an object that is only shown in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Passed to mOrder.payOrder only for Alipay (pay_type 0). It is created with the looper of the
     * thread that builds the activity, so handleMessage can touch the UI and finish the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must be the raw result string; Result extracts the status code
                    // compared below.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Neither success nor failure handling runs here, so the screen stays
                            // open with its current buttons.
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值视为支付失败
                            payFail();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * Returns RESULT_OK to the caller with trade_no_37 under "trade_no", then closes the screen.
     */
    private void paySuccess() {
        if (ordersInfo.belong_to.equals("0")) {
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
        }
        Intent data = new Intent();
        data.putExtra("trade_no", ordersInfo.trade_no_37);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
    
    /**
     * Only shows a toast; the screen stays open, so the pay button can be pressed again.
     */
    private void payFail() {
        if (ordersInfo.belong_to.equals("0")) {
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "需求提交失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onActivityResult (int requestCode , int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with non-null data is handled. The "pay_result" extra must be
        // present and is matched against three exact strings. A cancel counts as a failure, and
        // any other string is ignored.
        if (requestCode == 0 && data != null) {
            String msg = data.getExtras().getString("pay_result");
            if (msg.equals("[success]支付成功")) {
                paySuccess();
            } else if (msg.equals("[fail]支付失败")) {
                payFail();
            } else if (msg.equals("[cancel]支付取消")) {
                payFail();
            }
            
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof OperateOrdersTask) {
            if (((OperateOrdersTask) task).getCommonStruct().getCode().equals("0000")) {
                switch(Integer.parseInt(((OperateOrdersTask) task).getType())) {
                case 0:
                    // 取消订单
                    finish();
                    if (ordersInfo.belong_to.equals("0")) {
                        Toast.makeText(mContext, "订单取消成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "需求取消成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // 支付
                    orderInfo = ((OperateOrdersTask) task).getOrdersinfo();
                    System.out.println(orderInfo);
                    mOrder.setPayString(orderInfo);
                    switch (Integer.parseInt(ordersInfo.pay_type)) {
                    case 0:
                        // 支付宝
                        mOrder.payOrder(this, mHandler);
                    	break;
                    case 1:
                    	// 银联支付
                        mOrder.payOrder(this);
                    	break;
                    case 2:
                    	// 微信支付
                        mOrder.payOrder(this);
                    	break;
                    }
                    break;
                case 2:
                    // 确认收货
                    finish();
                    Toast.makeText(mContext, "确认成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    finish();
                    if (ordersInfo.belong_to.equals("0")) {
                        Toast.makeText(mContext, "请耐心等待退款^_^", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "取消需求中，请耐心等待", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Posted for every accepted operation, including type 1, where payment has only
                // been started.
                BusProvider.getInstance().post(new MessageEvent());
            } else {
                Toast.makeText(this, ((OperateOrdersTask) task).getCommonStruct().getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // A not-logged-in failure prompts a login dialog; any other exception just shows its
        // message.
        if (e instanceof UserNotLoginException) {
            Toast.makeText(mContext, "请登录", Toast.LENGTH_LONG).show();
            userLoginDialog();
        } else {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
