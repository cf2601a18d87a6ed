/*
 * Runs a checkout screen for one goods item. It reads the item, the user's points (jifen) and
 * wallet amount (amount) from the launching Intent, lets the user change quantity, toggle the
 * points and wallet deductions and pick one payment channel, and recomputes what is still owed
 * after every change. The pay button sends an order map through mOrder, which setChecked replaces
 * whenever the channel changes; onSuccess then branches on payType to hand the returned order
 * string to the channel, or to CommonTwoTask when no channel is chosen. After a successful payment
 * a red envelope task may run before the screen closes or redirects. The shipping address is the
 * first stored PostInfo and is reloaded when PostInfoActivity returns.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.alipay.AlipayOrder;
import com.belvetia.butler.bloodpressure.alipay.OrderInfoDecode;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.bean.Result;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.nowpay.NowPayOrder;
import com.belvetia.butler.bloodpressure.order.Order;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.CreateOrderTask;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 商品支付页面
 */
public class PayGoodsActivity extends BaseActivity implements View.OnClickListener,
        SessionTask.Callback, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for PostInfoActivity; onActivityResult reloads the address only for this code
     * with RESULT_OK.
     */
    private static final int Request_Code = 1001;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a raw pay result string parsed by Result,
     * SDK_CHECK_FLAG carries a value shown in a toast.
     */
    private static final int SDK_CHECK_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.postage_information)
    TextView postage_information;
    private CheckBox rb_alipay;
    private CheckBox rb_wechat;
    private CheckBox rb_yinlian;
    private LinearLayout ll_post_info;
    private TextView tv_recipient;
    private TextView tv_phonenumber;
    private TextView tv_postid;
    private TextView tv_address;
    private TextView tv_goods_content;
    private TextView tv_goods_price;
    private TextView tv_pay_count;
    private TextView tv_goods_title;
    private ImageButton ib_plus;
    private ImageButton ib_minus;
    private ImageView iv_goods;
    private Button bt_go_to_pay;
    /**
     * Quantity; onClick keeps it between 1 and total_num, and refreshPrice multiplies both the
     * unit price and the points cap by it.
     */
    private int buy_count = 1;

    private CheckBox jifen_cb;
    private CheckBox amount_cb;

    private TextView jifen_tv;
    private TextView jifen_money_tv;
    private TextView account_money_tv;
    private TextView now_price_tv;
    private TextView source_price_tv;
    private TextView tv_jifen;//用此积分
    private TextView tv_actual_pay;//实付金额

    private String jifen;
    private String amount;

    private int jifen_count = 0;
    private int my_jifen = 0;
    private float jifen_offset = 0;//integral offset
    /**
     * Per-unit points cap from goodsInfo.use_points; the points actually used are the lesser of
     * this times buy_count and the user's jifen.
     */
    private int canUserPoints;

    /**
     * Parsed from goodsInfo.stock; upper bound for buy_count and the point where ib_plus is
     * disabled.
     */
    private int total_num = 0;
    private float actual_pay = 0;

    private Context mContext;
    private boolean havePostInfo = false;

    private List<PostInfo> list;
    private PostInfo postInfo;
    private String recipient;
    private String connect_phone;
    private String post_id;
    private String province;
    private String city;
    private String address;
    private String remark;

    private Order mOrder;
    /**
     * Read by paySuccess, which decodes out_trade_no from orderStr only for TYPE_ALIPAY.
     */
    private Order.PAY_TYPE pay_type = Order.PAY_TYPE.TYPE_ALIPAY;

    private GoodsInfo goodsInfo;
    private String trade_no;
    private CommonTwoTask pay37task;

    private boolean isUseJifen = true;
    private boolean isUseAmount = false;
    /**
     * Money in currency units: sourceMoney is the unit price, jifenMoney the points deduction
     * (points / 100), amountMoney the whole wallet balance and nowMoney what remains for the
     * payment channel.
     */
    private float sourceMoney;
    private float jifenMoney;
    private float amountMoney;
    private float nowMoney;
    private float sourceAndPostTotalMoney;
    /**
     * Postage and free-shipping state, both written by refreshPostageInformation and read by the
     * price calculations.
     */
    private float float_postage;
    private boolean isFreePost=false;

    private GetRedEnvolopeTask getRedEnvolopeTask;
    /**
     * Channel code sent as pay_type and switched on in onSuccess: 0 for rb_alipay, 2 for
     * rb_wechat, 1 for rb_yinlian, and 3 once a channel box is unchecked and no channel is left.
     */
    private int payType = 0;

    /**
     * Set only when the launch flag is 1, then forwarded as trade_no in the order map.
     */
    private String giftbag_no;
    private int flag = 0;
    /**
     * Order string from CreateOrderTask; paySuccess later decodes out_trade_no from it on the
     * Alipay path.
     */
    private String orderStr;

    /**
     * Handed to mOrder.payOrder on the payType 0 path; the pay result it receives goes to
     * paySuccess or payFail, while the pending-confirmation status only shows a toast and leaves
     * the screen open.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中,请勿重复购买", Toast.LENGTH_LONG).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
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
        }
    };

    /**
     * Shared success path for mHandler and for the request code 0 activity result. The toast
     * wording follows belong_to, as the button labels do. Afterwards it either requests a red
     * envelope, when key_is_have_red_flag is set, whose result onSuccess uses to show a dialog or
     * close the screen, or finishes at once.
     */
    private void paySuccess() {
        if (goodsInfo.belong_to.equals("0")) {
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
        }
        // Only the Alipay channel stores trade_no here; the other channels set it in onSuccess by
        // slicing the order string.
        switch (pay_type) {
            case TYPE_ALIPAY:
                trade_no = OrderInfoDecode.decode(orderStr).get("out_trade_no");
                break;
        }
        HashMap<String, String> redMap = new HashMap<String, String>();
        redMap.put("type", "4");
        redMap.put("args_id", "");
        if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_have_red_flag")){
            // A new GetRedEnvolopeTask is built each time because an AsyncTask instance can
            // execute only once; the status check keeps a second request from starting while one
            // is running.
            if (getRedEnvolopeTask == null || getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
                getRedEnvolopeTask = new GetRedEnvolopeTask(this, "getHongBao", redMap);
                getRedEnvolopeTask.setCallback(PayGoodsActivity.this);
                getRedEnvolopeTask.setShowProgressDialog(false);
                getRedEnvolopeTask.execute();
            }
        }else {
            finish();
        }

    }

    /**
     * The caller receives RESULT_OK here too, so a failed payment and a normal return look the
     * same to it.
     */
    private void payFail() {
        if (goodsInfo.belong_to.equals("0")) {
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        ButterKnife.bind(this);


        DisplayUtil.initSystemBar(this);
        mContext = this;
        Intent intent = getIntent();
        // A flag of 1 means the Intent also carries a trade_no extra, kept as giftbag_no for the
        // order map.
        flag = intent.getIntExtra("flag", 0);
        if (flag == 1) {
            giftbag_no = intent.getStringExtra("trade_no");
        }
        goodsInfo = (GoodsInfo) intent.getSerializableExtra("goodsInfo");
        total_num = Integer.parseInt(goodsInfo.stock);
        // Both extras must be numeric strings: initViews parses amount and jifen, and refreshPrice
        // parses jifen again on every change.
        amount = getIntent().getStringExtra("amount");// 钱包数额
        jifen = getIntent().getStringExtra("jifen");//用户积分
        // Both deductions start enabled, overriding the field initializer of isUseAmount; the
        // initial price below subtracts both.
        isUseAmount = true;
        isUseJifen = true;

        initViews();
    }

    // 初始化视图
    private void initViews() {

        // Initial points deduction for one unit. Example: use_points "300" and jifen "500" show
        // 300 points worth 3.0; jifen "120" shows 120 worth 1.2.
        canUserPoints = Integer.parseInt(goodsInfo.use_points);//扣除的积分
        jifen_tv = (TextView) findViewById(R.id.jifen_tv);
        jifen_money_tv = (TextView) findViewById(R.id.jifen_money_tv);
        //商品可用积分和用户积分的比较
        if (Double.parseDouble(jifen) >= canUserPoints) {//如果用户积分大于可用积分
            jifen_tv.setText("" + canUserPoints);
            jifenMoney = (float) canUserPoints / 100;
            jifen_money_tv.setText("" + jifenMoney);
        } else {
            jifen_tv.setText(jifen);
            jifenMoney = Float.parseFloat(jifen) / 100;
            jifen_money_tv.setText("" + jifenMoney);
        }
        account_money_tv = (TextView) findViewById(R.id.account_money_tv);
        now_price_tv = (TextView) findViewById(R.id.now_price_tv);
        ll_post_info = (LinearLayout) findViewById(R.id.ll_post_info);
        ll_post_info.setOnClickListener(this);
        tv_recipient = (TextView) findViewById(R.id.tv_recipient);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        tv_postid = (TextView) findViewById(R.id.tv_postid);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_title.setText(goodsInfo.name);
        tv_goods_content = (TextView) findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(goodsInfo.summary);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_price.setText("\uffe5" + goodsInfo.price);
        iv_goods = (ImageView) findViewById(R.id.iv_pay);
        // When displayRoundImage reports false, the loading placeholder is set directly.
        if (!LoadImageUtil.displayRoundImage(goodsInfo.image, iv_goods, mContext, R.drawable.bkg_image_loading, 20)) {
            iv_goods.setImageResource(R.drawable.bkg_image_loading);
        }
        tv_pay_count = (TextView) findViewById(R.id.tv_pay_count);
        tv_pay_count.setText("" + buy_count);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        ib_minus = (ImageButton) findViewById(R.id.ib_minus);
        // Disabled because buy_count starts at 1; refreshCount re-evaluates both buttons right
        // after.
        ib_minus.setEnabled(false);
        ib_minus.setOnClickListener(this);
        ib_plus = (ImageButton) findViewById(R.id.ib_plus);
        ib_plus.setOnClickListener(this);
        // Needs tv_pay_count, ib_plus and ib_minus already looked up.
        refreshCount();
        rb_alipay = (CheckBox) findViewById(R.id.rb_pay_method_alipay);
        rb_alipay.setOnCheckedChangeListener(this);
        rb_wechat = (CheckBox) findViewById(R.id.rb_pay_method_wechat);
        rb_wechat.setOnCheckedChangeListener(this);
        rb_yinlian = (CheckBox) findViewById(R.id.rb_pay_method_yinlian);
        rb_yinlian.setOnCheckedChangeListener(this);
        source_price_tv = (TextView) findViewById(R.id.source_price_tv);
        source_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        // source_price_tv holds the bare unit price here and the line total after refreshPrice;
        // refreshPostageInformation parses this text, so it must be set before that call.
        sourceMoney = Float.parseFloat(goodsInfo.price);
        source_price_tv.setText(goodsInfo.price);

        // Sets float_postage and isFreePost, which the total below depends on.
        refreshPostageInformation();

        if (!isFreePost) {
            sourceAndPostTotalMoney = sourceMoney + float_postage;
        } else {
            sourceAndPostTotalMoney = sourceMoney;
        }
        // Example: price 20, postage 5 not free, points worth 3, amount "10": nowMoney is 12,
        // shown as 12.00, with the wallet showing 10. With amount "50", nowMoney is -28, so the
        // price shows "0" and the wallet shows only the 22.00 it must cover.
        amountMoney = Float.parseFloat(amount);
        nowMoney = sourceAndPostTotalMoney - jifenMoney - amountMoney;
        if (nowMoney > 0) {
            now_price_tv.setText("" + new DecimalFormat("0.00").format(nowMoney));
            account_money_tv.setText("" + amount);
        } else {
            now_price_tv.setText("0");
            account_money_tv.setText("" + new DecimalFormat("0.00").format(sourceAndPostTotalMoney - jifenMoney));
        }
        jifen_cb = (CheckBox) findViewById(R.id.jifen_cb);
        amount_cb = (CheckBox) findViewById(R.id.amount_cb);
        jifen_cb.setOnCheckedChangeListener(this);
        amount_cb.setOnCheckedChangeListener(this);
        // Makes Alipay the default channel and creates the first mOrder, which onClick needs for
        // createOrder; payType keeps its initial 0 to match.
        setChecked(1);

        bt_go_to_pay = (Button) findViewById(R.id.bt_go_to_pay);
        bt_go_to_pay.setOnClickListener(this);

        // belong_to "0" gets the pay labels and any other value the submit labels; paySuccess,
        // payFail and onSuccess apply the same test to their toasts.
        if (goodsInfo.belong_to.equals("0")) {
            bt_go_to_pay.setText("支付");
            titleTv.setText("支付");
        } else {
            bt_go_to_pay.setText("提交");
            titleTv.setText("提交");
        }

        // Fills the address views and havePostInfo; without a stored address the pay button opens
        // PostInfoActivity instead of ordering.
        initPost();
    }

    /**
     * Decides free shipping from goodsInfo. free_shipping "1" is always free; "0" compares the
     * number in source_price_tv against minimum_amount, so after refreshPrice the threshold
     * applies to the line total. Example: minimum_amount "50" and price 20 give 40.00 and postage
     * at buy_count 2, but 60.00 and free shipping at 3. Any other free_shipping value leaves
     * isFreePost and the text unchanged.
     */
    private void refreshPostageInformation() {
        String minimum_amount;
        float min_free;
        String text;
        minimum_amount = goodsInfo.minimum_amount;
        min_free = Float.parseFloat(minimum_amount);
        String postage = goodsInfo.postage;
        float_postage = Float.parseFloat(postage);



        switch (goodsInfo.free_shipping) {
            case "0"://小于则未包邮
                String text2 = source_price_tv.getText().toString();
                float i;
                // Works because source_price_tv is given only digits, unlike tv_goods_price with
                // its currency sign.
                i = Float.parseFloat(text2);
                if (i < min_free) {
                    text = "邮费说明：不包邮。邮费" + float_postage + "元。（订单满" + min_free + "元后可享受包邮）";
                    isFreePost = false;
                    postage_information.setText(text);
                } else {
                    text = "邮费说明：包邮（订单已满" + min_free + "元可享受包邮）";
                    isFreePost = true;
                    postage_information.setText(text);
                }
                break;
            case "1":
                isFreePost = true;
                text = "邮费说明：包邮";
                postage_information.setText(text);
                break;
        }
    }

    public void finish(View view) {
        finish();
    }

    /**
     * Recomputes everything from buy_count: the line total, postage, the points deduction, and
     * then nowMoney for each of the four combinations of isUseJifen and isUseAmount, adding
     * postage only when isFreePost is false. When the wallet covers the rest, now_price_tv shows
     * "0" and account_money_tv only the part the wallet must pay; onClick sends these texts as the
     * order amounts.
     */
    private void refreshPrice() {
        //先使用相应的积分以及钱包数额，最后totalmoney

        source_price_tv.setText(""+new DecimalFormat("0.00").format(sourceMoney * buy_count));
        // Must follow the setText above, because it reads the new line total from source_price_tv.
        refreshPostageInformation();

        //获取乘好的积分-默认情况下属于【所有积分】
        if (Double.parseDouble(jifen)>=canUserPoints * buy_count) {
            jifen_tv.setText("" + canUserPoints * buy_count);
            jifenMoney = (float) canUserPoints * buy_count / 100;
            jifen_money_tv.setText("" + jifenMoney);
        } else {
            jifen_tv.setText(jifen);
            jifenMoney = Float.parseFloat(jifen) / 100;
            jifen_money_tv.setText("" + jifenMoney);
        }

        if (isUseJifen) {//用积分
            if (isUseAmount) {//用钱包
                if(isFreePost){
                    // Example: price 20, buy_count 2, postage 5, points 5.0, wallet 10: 40 + 5 - 5
                    // - 10 = 30.00. With a wallet of 50 the result is negative, so the price shows
                    // "0" and the wallet shows 40.00.
                    nowMoney = sourceMoney * buy_count - jifenMoney - amountMoney;
                }else{
                    nowMoney = sourceMoney * buy_count + float_postage - jifenMoney - amountMoney;
                }
                if (nowMoney > 0) {
                    now_price_tv.setText(new DecimalFormat("0.00").format(nowMoney));
                    account_money_tv.setText("" + new DecimalFormat("0.00").format(Double.parseDouble(amount)));
                } else {
                    now_price_tv.setText("0");
                    if(isFreePost){
                        account_money_tv.setText("" + new DecimalFormat("0.00").format(sourceMoney * buy_count - jifenMoney));
                    }else{
                        account_money_tv.setText("" + new DecimalFormat("0.00").format(sourceMoney * buy_count + float_postage - jifenMoney));
                    }
                }
            } else {//不用钱包
                if(isFreePost){
                    nowMoney = sourceMoney * buy_count - jifenMoney;
                }else{
                    nowMoney = sourceMoney * buy_count + float_postage  - jifenMoney;
                }
                // Points alone can cover the whole total; nowMoney may then stay negative while
                // the view shows "0".
                now_price_tv.setText(nowMoney > 0 ? new DecimalFormat("0.00").format(nowMoney) : "0");
            }
        } else {//不用积分
            if (isUseAmount) {//用钱包
                if(isFreePost){
                    nowMoney = sourceMoney * buy_count - amountMoney;
                }else{
                    nowMoney = sourceMoney * buy_count + float_postage - amountMoney;
                }
                if (nowMoney > 0) {
                    now_price_tv.setText(new DecimalFormat("0.00").format(nowMoney));
                    account_money_tv.setText("" + new DecimalFormat("0.00").format(Double.parseDouble(amount)));
                } else {
                    now_price_tv.setText("0");
                    if(isFreePost){
                        account_money_tv.setText("" + new DecimalFormat("0.00").format(sourceMoney * buy_count));
                    }else{
                        account_money_tv.setText("" + new DecimalFormat("0.00").format(sourceMoney * buy_count + float_postage));
                    }
                }
            } else {//不用钱包
                if(isFreePost){
                    nowMoney = sourceMoney * buy_count ;
                }else{
                    nowMoney = sourceMoney * buy_count + float_postage;
                }
                // With neither deduction, the full line total plus any postage goes to the
                // channel.
                now_price_tv.setText(new DecimalFormat("0.00").format(nowMoney));
            }
        }
    }

    /**
     * The deduction boxes switch a flag and reprice. Checking a channel box calls setChecked,
     * which clears the others and replaces mOrder; unchecking one leaves no channel, with pay_type
     * TYPE_37 and payType 3, which onClick accepts only when nothing remains to pay.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == jifen_cb) {
            if (isChecked) {
                isUseJifen = true;
                refreshPrice();
            } else {
                isUseJifen = false;
                refreshPrice();
            }
            refreshPostageInformation();
        } else if (buttonView == amount_cb) {

            if (isChecked) {//如果设置为钱包抵扣
                isUseAmount = true;
                refreshPrice();
            } else {
                isUseAmount = false;
                refreshPrice();
            }
            refreshPostageInformation();
        } else if (buttonView == rb_alipay) {
            if (isChecked) {
                setChecked(1);
                payType = 0;
            } else {
                clearCheck();
                pay_type = Order.PAY_TYPE.TYPE_37;
                payType = 3;
            }
        } else if (buttonView == rb_wechat) {
            if (isChecked) {
                setChecked(2);
                payType = 2;
            } else {
                clearCheck();
                pay_type = Order.PAY_TYPE.TYPE_37;
                payType = 3;
            }
        } else if (buttonView == rb_yinlian) {
            if (isChecked) {
                setChecked(3);
                payType = 1;
            } else {
                clearCheck();
                pay_type = Order.PAY_TYPE.TYPE_37;
                payType = 3;
            }
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CreateOrderTask) {
            if (((CreateOrderTask) task).getCommonStruct().getCode().equals("0000")) {
                switch (payType) {
                    // The handler is passed so that the pay result comes back through mHandler.
                    case 0://阿里支付
                        orderStr = ((CreateOrderTask) task).getOrderString();
                        mOrder.setPayString(orderStr);
                        mOrder.payOrder(PayGoodsActivity.this, mHandler);
                        break;
                    case 1:
                    case 2:
                        orderStr = ((CreateOrderTask) task).getOrderString();
                        System.out.println("orderStr:" + orderStr);
                        // Example: "k=v&out_trade_no=abc" gives trade_no "abc", and cutting at the
                        // last "&" leaves "k=v" as the string handed to the channel.
                        int index = orderStr.lastIndexOf("out_trade_no=");
                        trade_no = orderStr.substring(index + "out_trade_no=".length());
                        System.out.println("tradeNO:" + trade_no);
                        index = orderStr.lastIndexOf("&");
                        orderStr = orderStr.substring(0, index);
                        System.out.println("orderStr:" + orderStr);
                        mOrder.setPayString(orderStr);
                        // No handler here; onActivityResult handles a pay_result delivered with
                        // request code 0.
                        mOrder.payOrder(PayGoodsActivity.this);
                        break;
                    case 3:
                        // With no channel, the order string goes as trade_no to "mhealthPay" via
                        // pay37task, whose success lands in the CommonTwoTask branch below.
                        orderStr = ((CreateOrderTask) task).getOrderString();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("trade_no", orderStr);
                        pay37task = new CommonTwoTask(PayGoodsActivity.this,
                                "mhealthPay", map);
                        pay37task.setCallback(PayGoodsActivity.this);
                        pay37task.setShowProgressDialog(true);
                        pay37task.execute();
                        break;
                }
            } else {
                Toast.makeText(PayGoodsActivity.this, ((CreateOrderTask) task).getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof CommonTwoTask) {
            // Reads pay37task, the same object started in case 3, rather than the task argument.
            if (pay37task.getCommonStruct().getCode().equals("0000")) {
                if (goodsInfo.belong_to.equals("0")) {
                    Toast.makeText(PayGoodsActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PayGoodsActivity.this, "需求提交成功", Toast.LENGTH_SHORT).show();
                }
                // Same red envelope flow as paySuccess; without the flag the screen closes right
                // away.
                if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_have_red_flag")){
                    if (getRedEnvolopeTask == null || getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
                        HashMap<String, String> redMap = new HashMap<String, String>();
                        redMap.put("type", "4");
                        redMap.put("args_id", "");
                        getRedEnvolopeTask = new GetRedEnvolopeTask(PayGoodsActivity.this, "getHongBao", redMap);
                        getRedEnvolopeTask.setCallback(PayGoodsActivity.this);
                        getRedEnvolopeTask.setShowProgressDialog(false);
                        getRedEnvolopeTask.execute();
                    }
                }else {
                    finish();
                }

            } else {
                Toast.makeText(PayGoodsActivity.this, pay37task.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof GetRedEnvolopeTask) {
            // A state of "1" opens the dialog; any other state closes the screen.
            String ifopen = getRedEnvolopeTask.getCommonStruct().getCommonMap().get("state");
            if (ifopen.equals("1")) {
                RedEnvolopeDialog dialog = new RedEnvolopeDialog(PayGoodsActivity.this, "4", "");
                dialog.show();
                dialog.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {
                    @Override
                    public void getFlag(int falg, List<RedEnvolopePeople> repList, String money, String url) {
                        // 1 opens RedEnvolopeResultActivity with request code 1, handled in
                        // onActivityResult; 2 returns to MainActivity with flag "mall", clearing
                        // activities above it; other values leave this screen open.
                        if (falg == 1) {//跳转到红包详情界面去
                            Intent intent = new Intent(PayGoodsActivity.this, RedEnvolopeResultActivity.class);
                            intent.putExtra("repList", (Serializable) repList);
                            intent.putExtra("money", money);
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        } else if (falg == 2) {//跳转到商城界面
                            Intent intent = new Intent(PayGoodsActivity.this, MainActivity.class);
                            intent.putExtra("flag", "mall");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (e instanceof UserNotLoginException) {
            Toast.makeText(mContext, "请登录", Toast.LENGTH_LONG).show();
            userLoginDialog();
        }
        if (task instanceof CreateOrderTask) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        } else if (task instanceof CommonTwoTask) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View view) {
        if (view == ll_post_info) {
            Intent intent = new Intent(mContext, PostInfoActivity.class);
            startActivityForResult(intent, Request_Code);
        } else if (view == ib_minus) {//减操作
            // The guard keeps buy_count at 1 or more; then the count, the price and the postage
            // text are refreshed in that order.
            if (buy_count > 1) buy_count--;
            refreshCount();
            refreshPrice();
            refreshPostageInformation();
        } else if (view == ib_plus) {//加操作
            if (buy_count < total_num) buy_count++;
            refreshCount();
            refreshPrice();
            refreshPostageInformation();
        } else if (view == bt_go_to_pay) {
            // Without a stored address the button opens the address screen instead of creating an
            // order.
            if (havePostInfo) {
                //发送post请求获取订单信息
                HashMap<String, String> orderMap = new HashMap<>();
                orderMap.put("goods_id", goodsInfo.goods_id);
                orderMap.put("buy_count", "" + buy_count);
                orderMap.put("consignee", recipient);
                orderMap.put("phone_num", connect_phone);
                orderMap.put("postcode", post_id);
                orderMap.put("province", province);
                orderMap.put("city", city);
                orderMap.put("spec_addr", address);
                if (flag == 1) {
                    orderMap.put("trade_no", giftbag_no);
                }
                // Sends the displayed points, i.e. the capped amount for the current quantity.
                if (isUseJifen) {
                    orderMap.put("points", jifen_tv.getText().toString());
                } else {
                    orderMap.put("points", "0");
                }
                orderMap.put("remark", remark == null ? "" : remark);
                orderMap.put("pay_type", "" + payType);
                // Sends the displayed wallet amount: the full balance, or only the part needed
                // when it covers the rest.
                if (isUseAmount) {
                    orderMap.put("wallet_amount", account_money_tv.getText().toString());
                } else {
                    orderMap.put("wallet_amount", "0");
                }
                // If points and wallet cover everything (price "0"), no channel box may be checked
                // (payType 3); otherwise a channel is required.
                if (now_price_tv.getText().toString().equals("0") && payType != 3) {
                    Toast.makeText(PayGoodsActivity.this, "支付方式选择不对", Toast.LENGTH_SHORT).show();
                } else if (!now_price_tv.getText().toString().equals("0") && payType == 3) {
                    Toast.makeText(PayGoodsActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    mOrder.createOrder(orderMap);
                }
            } else {
                Intent intent = new Intent(mContext, PostInfoActivity.class);
                startActivityForResult(intent, Request_Code);
            }
        }
    }

    private void clearCheck() {
        rb_alipay.setChecked(false);
        rb_wechat.setChecked(false);
        rb_yinlian.setChecked(false);
    }

    /**
     * Clears all channel boxes, checks the chosen one and builds a fresh Order: 1 uses
     * AlipayOrder, 2 and 3 share NowPayOrder and differ only in pay_type. Callers set payType
     * themselves.
     */
    private void setChecked(int n) {
        clearCheck();
        switch (n) {
            case 1:
                rb_alipay.setChecked(true);
                mOrder = new AlipayOrder(this, this);
                pay_type = Order.PAY_TYPE.TYPE_ALIPAY;
                break;
            case 2:
                rb_wechat.setChecked(true);
                mOrder = new NowPayOrder(this, this);
                pay_type = Order.PAY_TYPE.TYPE_WEPAY;
                break;
            case 3:
                rb_yinlian.setChecked(true);
                mOrder = new NowPayOrder(this, this);
                pay_type = Order.PAY_TYPE.TYPE_UNIONPAY;
                break;
        }
    }

    /**
     * Enables both buttons, then disables each at its bound; with total_num of 1 both stay
     * disabled.
     */
    private void refreshCount() {
        tv_pay_count.setText("" + buy_count);
        ib_plus.setEnabled(true);
        ib_minus.setEnabled(true);
        if (buy_count == total_num) ib_plus.setEnabled(false);
        if (buy_count == 1) ib_minus.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Request_Code) {
            if (resultCode == RESULT_OK) {
                // The remark from the address screen is sent with the order, as "" when null.
                remark = data.getStringExtra("remark");
                initPost();
            }
        } else if (requestCode == 0) {//支付后结果
            System.out.println("onActivityResult----payresult");
            if (data != null) {
                String msg = data.getExtras().getString("pay_result");
                System.out.println(msg);
                if (msg.equals("[success]支付成功")) {
                    paySuccess();
                } else if (msg.equals("[fail]支付失败")) {
                    payFail();
                } else if (msg.equals("[cancel]支付取消")) {
                    payFail();
                }
            }
        } else if (requestCode == 1) {//红包详情页返回
            // Returning from RedEnvolopeResultActivity with RESULT_OK goes back to the mall in
            // MainActivity.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "mall");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Uses the first stored PostInfo. An empty list sets havePostInfo to false but leaves earlier
     * address fields and views as they were.
     */
    private void initPost() {
        list = GlobalValueManager.getInstance(mContext).getPostInfoList();
        if (list.isEmpty()) {//没有本地地址信息时
            havePostInfo = false;
        } else {//有本地信息时
            havePostInfo = true;
            postInfo = list.get(0);
            recipient = postInfo.getRecipient();
            connect_phone = postInfo.getConnect_phone();
            post_id = postInfo.getPost_id();
            province = postInfo.getProvince();
            city = postInfo.getCity();
            address = postInfo.getAddress();
            tv_recipient.setText("收件人：" + recipient);
            tv_phonenumber.setText("手机：" + connect_phone);
            tv_postid.setText("邮政编码：" + post_id);
            tv_address.setText("地址：" + province + "省 " + city + "市 " + address);
        }
    }
}
