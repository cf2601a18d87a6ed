/*
 * Checkout screen for one goods item passed in the "goodsinfo" intent extra: the user picks a
 * quantity within stock, may apply reward points, picks a payment method and pays. buy_count,
 * jifen_count, jifen_offset and isJifenUsed are shared state that feeds refreshPrice, and
 * refreshJifen must run before refreshPrice so the total uses the deduction for the current
 * quantity. Points come back asynchronously through the SessionTask callbacks. Paying builds an
 * OrdersInfo and hands it to Order. When a CreateOrderTask reports success, the order string goes
 * to payOrder, which receives mHandler, and mHandler shows the payment outcome.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.OrdersInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.alipay.Order;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.bean.Result;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CreateOrderTask;
import com.belvetia.butler.bloodpressure.task.GetTaskJiFenTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener,
		SessionTask.Callback {
	/**
	 * Used by both launches of PostInfoActivity, so onActivityResult can tell the returning
	 * address screen apart from other results.
	 */
	private static final int Request_Code = 1001;
	private Context mContext;
	private LinearLayout ll_post_info;
	private TextView tv_recipient, tv_phonenumber, tv_postid, tv_address;
	private List<PostInfo> list;
	private String province, city, address;
	private String recipient, connect_phone, post_id;
	private PostInfo postInfo;
	private String remark;
	private TextView tv_goods_title, tv_goods_content, tv_goods_price,
			tv_pay_count;
	/**
	 * Starts at 1, and the plus and minus handlers keep it between 1 and total_num.
	 */
	private int buy_count = 1;
	private GoodsInfo goodsInfo;
	private ImageView iv_goods;
	private ImageButton ib_minus, ib_plus;
	private CheckBox rb_alipay, rb_wechat, rb_yinlian;
	private Button bt_go_to_pay;
	private CheckBox cb_jifen;
	private TextView tv_jifen;
	private TextView tv_actual_pay;
	private GetTaskJiFenTask getTaskJiFenTask;
	private int jifen_count = 0; // 使用的积分
	private int my_jifen = 0; // 我的积分
	private float jifen_offset = 0; // 100积分=1元
	/**
	 * Stock limit read in onCreate; it caps buy_count and disables the plus button once reached.
	 */
	private int total_num = 0;
	private float actual_pay = 0;
	private boolean isJifenUsed = false;
	private boolean haveJiFen = false;
	private boolean havePostInfo = false;
	/**
	 * Holds 1, 2 or 3 as set by setChecked for the alipay, wechat and yinlian boxes; only 1 leads
	 * to an order.
	 */
	private int pay_method = 1;
	private Order mOrder;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private OrdersInfo ordersInfo;
	private CreateOrderTask mCreateOrderTask;

	/**
	 * SDK_PAY_FLAG messages carry a result string that Result parses into a status; SDK_CHECK_FLAG
	 * messages carry a value that is simply shown in a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// Only the success status closes the screen; the pending and failure branches
					// keep the user here.
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_layout);
		mContext = getApplicationContext();
		// The extra is required: its stock, price and texts are read at once and throughout, with
		// no null check.
		goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo");
		total_num = goodsInfo.getTotal_num();
		// The task runs asynchronously, and its callbacks write to cb_jifen and tv_jifen, which
		// initViews assigns.
		getJiFenData();
		initViews();
	}

	private void initViews() {
		ll_post_info = (LinearLayout) findViewById(R.id.ll_post_info);
		ll_post_info.setOnClickListener(this);
		tv_recipient = (TextView) findViewById(R.id.tv_recipient);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		tv_postid = (TextView) findViewById(R.id.tv_postid);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_goods_title.setText(goodsInfo.getGoods_name());
		tv_goods_content = (TextView) findViewById(R.id.tv_goods_content);
		tv_goods_content.setText(goodsInfo.getGoods_summary());
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_price.setText("￥" + goodsInfo.getPrice());

		iv_goods = (ImageView) findViewById(R.id.iv_pay);
		// Without an image URL the placeholder is set directly. With one, the loader is
		// initialised with defaults and shows the same placeholder until the rounded image loads.
		if (!TextUtils.isEmpty(goodsInfo.getSmall_image())) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(mContext));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.personal_portrait);
			builder.displayer(new RoundedBitmapDisplayer(20));
			ImageLoader.getInstance().displayImage(goodsInfo.getSmall_image(),
					iv_goods, builder.build());
		} else {
			iv_goods.setImageResource(R.drawable.personal_portrait);
		}

		tv_pay_count = (TextView) findViewById(R.id.tv_pay_count);
		tv_pay_count.setText("" + buy_count);
		// 合计默认为商品价格×购买数量－积分折合
		tv_actual_pay = (TextView) findViewById(R.id.tv_actual_pay);
		// No points are known yet, so the first total is price × 1 with no deduction.
		refreshPrice();

		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		ib_minus = (ImageButton) findViewById(R.id.ib_minus);
		// Disabled because buy_count starts at 1; refreshCount below reaches the same state.
		ib_minus.setEnabled(false);
		ib_minus.setOnClickListener(this);
		ib_plus = (ImageButton) findViewById(R.id.ib_plus);
		ib_plus.setOnClickListener(this);
		refreshCount();

		rb_alipay = (CheckBox) findViewById(R.id.rb_pay_method_alipay);
		rb_alipay.setEnabled(true);
		rb_alipay.setOnClickListener(this);
		rb_wechat = (CheckBox) findViewById(R.id.rb_pay_method_wechat);
		rb_wechat.setEnabled(true);
		rb_wechat.setOnClickListener(this);
		rb_yinlian = (CheckBox) findViewById(R.id.rb_pay_method_yinlian);
		rb_yinlian.setEnabled(true);
		rb_yinlian.setOnClickListener(this);
		cb_jifen = (CheckBox) findViewById(R.id.cb_jifen);
		// isJifenUsed starts false, so the box starts unchecked; toggling it reuses the
		// jifen_offset last computed by refreshJifen.
		cb_jifen.setChecked(isJifenUsed);

		cb_jifen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isJifenUsed = isChecked;
				refreshPrice();
			}
		});
		// Alipay is preselected, making pay_method 1.
		setChecked(1);

		bt_go_to_pay = (Button) findViewById(R.id.bt_go_to_pay);
		bt_go_to_pay.setOnClickListener(this);
		// If no stored address exists, havePostInfo stays false and the pay button opens the
		// address screen instead.
		initPost();
	}

	public void finish(View v) {
		this.finish();
	}

	private void getJiFenData() {
		getTaskJiFenTask = new GetTaskJiFenTask(this);
		getTaskJiFenTask.setCallback(this);
		getTaskJiFenTask.setShowProgressDialog(false);
		getTaskJiFenTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Zero points hides the checkbox so no deduction can be chosen; otherwise the usable
		// points and total are recomputed for the current quantity.
		if (task instanceof GetTaskJiFenTask) {
			my_jifen = getTaskJiFenTask.getJiFenData().getJifen();
			if (my_jifen == 0) {
				haveJiFen = false;
				cb_jifen.setVisibility(View.INVISIBLE);
				tv_jifen.setText("您还没有积分，赶快去赚积分！");
			} else {
				haveJiFen = true;
				cb_jifen.setVisibility(View.VISIBLE);
				cb_jifen.setEnabled(true);
				refreshJifen();
				refreshPrice();
			}
		} else if (task instanceof CreateOrderTask) {
			// Uses the mOrder created by the pay click; the server's order string is attached and
			// payment starts with mHandler receiving the result.
			String orderInfo = ((CreateOrderTask) task).getOrderString();
			mOrder.setOrderInfo(orderInfo);
			mOrder.payOrder(this, mHandler);

		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The login check comes first, so a login failure from either task prompts for login
		// instead of the task-specific message.
		if (e instanceof UserNotLoginException) {
			Toast.makeText(mContext, "请登录", Toast.LENGTH_LONG).show();
			userLoginDialog();
		} else if (task instanceof GetTaskJiFenTask) {
			tv_jifen.setText("积分暂不可用");
			cb_jifen.setVisibility(View.INVISIBLE);
			cb_jifen.setEnabled(false);
			jifen_count = 0;
		} else if (task instanceof CreateOrderTask) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ll_post_info) {
			startActivityForResult(new Intent(mContext, PostInfoActivity.class),
					Request_Code);
		} else if (v == ib_minus) {
			// The bound is checked before changing buy_count. The three refreshes run in this
			// order because refreshPrice reads the jifen_offset that refreshJifen recomputes for
			// the new quantity.
			if (buy_count > 1) {
				buy_count--;
			}
			refreshCount();
			refreshJifen();
			refreshPrice();
		} else if (v == ib_plus) {
			// The upper bound is the stock, total_num.
			if (buy_count < total_num) {
				buy_count++;
			}
			refreshCount();
			refreshJifen();
			refreshPrice();

		} else if (v == rb_alipay) {
			setChecked(1);
		} else if (v == rb_wechat) {
			setChecked(2);
		} else if (v == rb_yinlian) {
			setChecked(3);
		} else if (v == bt_go_to_pay) {

			// User's Order Payment
			switch (pay_method) {
			case 1:
				// Without an address the address screen opens; after it returns OK, initPost
				// reloads the list so the next click can order.
				if (havePostInfo) {
					createOrdersInfo();
					mOrder = new Order(this, this);
					// ordersInfo carries jifen_count whether or not the box is checked;
					// isJifenUsed is passed separately.
					mOrder.CreateOrder(ordersInfo, isJifenUsed);

				} else {
					startActivityForResult(new Intent(mContext,
							PostInfoActivity.class), Request_Code);
				}
				break;
			case 2:
				Toast.makeText(mContext, "抱歉，暂不支持", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(mContext, "抱歉，暂不支持", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private void createOrdersInfo() {
		// Only the goods id, quantity, points, remark and address fields come from this screen;
		// the other ids, names and amounts are passed as 0 or empty strings.
		ordersInfo =  new OrdersInfo(0, goodsInfo.goods_id, "",//订单编号
				"",//商家编号
				"", //商家名称
				buy_count, //商品购买数量
				0, //商品支出
				0,//运费支出
				0,//消费总计
				jifen_count,//使用积分
				0,//积分变化
				0,//订单状态
				remark, recipient, connect_phone, post_id, province,
				city, address,
				"",//商品名
				"",//商品图
				0, //单价
				""//发表评价
				);
	}

	/**
	 * 清除当前的支付方式
	 */
	private void clearCheck() {
		rb_alipay.setChecked(false);
		rb_wechat.setChecked(false);
		rb_yinlian.setChecked(false);
	}

	private void setChecked(int pay_method) {
		// Clearing all three first keeps exactly one box checked, since separate CheckBoxes do not
		// exclude each other; an unknown value leaves none checked and pay_method unchanged.
		clearCheck();
		switch (pay_method) {
		case 1:
			rb_alipay.setChecked(true);
			this.pay_method = 1;

			break;
		case 2:
			rb_wechat.setChecked(true);
			this.pay_method = 2;
			break;
		case 3:
			rb_yinlian.setChecked(true);
			this.pay_method = 3;
			break;
		}
	}

	/**
	 * 100积分=1元
	 */
	private void refreshJifen() {
		if (haveJiFen) {
			// 使用积分＝min{我的积分,商品可使用积分限额}
			if ((my_jifen > (goodsInfo.getJifen_num() * buy_count))) {
				jifen_count = goodsInfo.getJifen_num() * buy_count;
			} else {
				jifen_count = my_jifen;
			}
			// Float division: 350 points give 3.5 yuan.
			jifen_offset = jifen_count / 100.0F;
			SpannableString ss = new SpannableString("可用" + jifen_count
					+ "积分 抵" + jifen_offset + "元");
			// "可用" is two characters, so the span from 2 to 2 + digit count colours just the
			// number; for 350 that is indices 2 to 5.
			ss.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.tab_blue)), 2,
					Integer.toString(jifen_count).length() + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_jifen.setText(ss);
		}

	}

	/**
	 * 将float精确到小数点后两位
	 */
	private void refreshPrice() {
		// Example: price 19.9, buy_count 2 and offset 3.5 give about 36.3 in float arithmetic.
		float total_price = 0;
		if (isJifenUsed) {
			total_price = (float) (goodsInfo.getPrice() * buy_count - jifen_offset);
		} else {
			total_price = ((float) goodsInfo.getPrice() * buy_count);
		}
		// new BigDecimal(float) keeps the exact binary value, so rounding half-up to two places
		// turns a value like 36.29999 into 36.3 for display.
		BigDecimal bigDecimal = new BigDecimal(total_price);
		actual_pay = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		tv_actual_pay.setText("合计：￥" + actual_pay);
	}

	private void refreshCount() {
		tv_pay_count.setText("" + buy_count);
		ib_plus.setEnabled(true);
		ib_minus.setEnabled(true);
		// These are equality checks; since onClick keeps buy_count within 1..total_num, plus
		// disables at the stock limit and minus at 1, and a total_num of 1 disables both.
		if (buy_count == total_num) {
			ib_plus.setEnabled(false);
		}
		if (buy_count == 1) {
			ib_minus.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result reloads; the remark extra is kept for the next createOrdersInfo.
		if (requestCode == Request_Code && resultCode == RESULT_OK) {
			remark = data.getStringExtra("remark");
			initPost();
		}

	}

	private void initPost() {
		list = GlobalValueManager.getInstance(mContext).getPostInfoList();
		// Only the first stored address is used.
		if (list.isEmpty()) {
			havePostInfo = false;
		} else {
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
			// Province and city get the 省 and 市 suffixes appended before the street address.
			tv_address.setText("地址：" + province + "省 " + city + "市 " + address);
		}
	}
}
