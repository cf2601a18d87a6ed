/*
 * Shows the details of one cash-back record passed in as the Serializable extra "fanxian". The
 * record's cate value, "1" to "5", decides which of four detail layouts is visible and how the
 * status code is worded. It also sets the sign and colour of the amount and which time field is
 * parsed as a long and formatted. Income kinds (1, 4, 5) get "+", while spending kinds (2, 3) get
 * "-" and black text.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * 返现记录详情页面
 */
public class FanxianRecordDetailActivity extends BaseActivity {
	
	private TextView name_source_tv;
	
	/**返现金额*/
	private TextView money_tv;
	
	/**返现状态*/
	private TextView status_tv;
	
	/**时间*/
	private TextView date_tv;
	
	/**血压测量返现的布局*/
	private LinearLayout bp_layout;
	
	/**高压*/
	private TextView high_bp_tv;
	
	/**低压*/
	private TextView low_bp_tv;
	
	/**心率*/
	private TextView heart_rate_tv;
	
	/**支付宝提现图标布局*/
	private LinearLayout tixian_layout;
	
	/**商品返现的布局*/
	private LinearLayout go_buy_layout;
	
	/**购买商品的名称*/
	private TextView goods_name_tv;
	
	/**购买商品的金额*/
	private TextView order_total_account_tv;
	
	/**红包奖励的布局*/
	private RelativeLayout reward_detail_layout;
	
	/**红包奖励的text*/
	private TextView reward_detail_tv;
	
	/**支付宝名称*/
	private TextView alipay_name_tv;
	
	/**备注*/
	private TextView remark_tv;
	
	private Fanxian fx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanxian_detail_layout);
		DisplayUtil.initSystemBar(this);
		// fx must be non-null, and cate and status must be set, because equals is called on them.
		// Each branch's time field must be numeric, or Long.parseLong throws
		// NumberFormatException.
		fx = (Fanxian) getIntent().getSerializableExtra("fanxian");
		
		name_source_tv = (TextView) findViewById(R.id.name_source_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		
		bp_layout = (LinearLayout) findViewById(R.id.bp_layout);
		high_bp_tv = (TextView) findViewById(R.id.high_bp_tv);
		low_bp_tv = (TextView) findViewById(R.id.low_bp_tv);
		heart_rate_tv = (TextView) findViewById(R.id.heart_rate_tv);
		
		go_buy_layout = (LinearLayout) findViewById(R.id.go_buy_layout);
		goods_name_tv = (TextView) findViewById(R.id.goods_name_tv);
		order_total_account_tv = (TextView) findViewById(R.id.order_total_account_tv);
		
		reward_detail_layout = (RelativeLayout) findViewById(R.id.reward_detail_layout);
		reward_detail_tv = (TextView) findViewById(R.id.reward_detail_tv);
		
		tixian_layout = (LinearLayout) findViewById(R.id.tixian_layout);
		alipay_name_tv = (TextView) findViewById(R.id.alipay_name_tv);
		remark_tv = (TextView) findViewById(R.id.remark_tv);
		
		// Blood-pressure cash-back shows the three readings and uses measure_time. Only status "1"
		// sets text; other statuses keep the layout's default.
		if(fx.cate.equals("1")){//血压测量返现
			tixian_layout.setVisibility(View.GONE);
			bp_layout.setVisibility(View.VISIBLE);
			reward_detail_layout.setVisibility(View.GONE);
			go_buy_layout.setVisibility(View.GONE);
			
			name_source_tv.setText("血压测量返现");
			money_tv.setText("+"+fx.amount);
			if(fx.status.equals("1"))status_tv.setText("已到账");
			high_bp_tv.setText("高压:"+fx.high_press);
			low_bp_tv.setText("低压:"+fx.low_press);
			heart_rate_tv.setText("心率:"+fx.heart_rate);
			date_tv.setText(AESUtil.getDateToStrings(Long.parseLong(fx.measure_time)));
		}else if(fx.cate.equals("2")){//支付宝提现
			name_source_tv.setText("支付宝提现");
			tixian_layout.setVisibility(View.VISIBLE);
			reward_detail_layout.setVisibility(View.GONE);
			bp_layout.setVisibility(View.GONE);
			go_buy_layout.setVisibility(View.GONE);
			
			if(fx.status.equals("1"))status_tv.setText("处理中");
			else if(fx.status.equals("2"))status_tv.setText("已到账");
			else status_tv.setText("失败");
			money_tv.setText("-"+fx.amount);
			money_tv.setTextColor(getResources().getColor(R.color.black));
			date_tv.setText(AESUtil.getDateToStrings(Long.parseLong(fx.withdraw_time)));
			alipay_name_tv.setText(fx.acct_no);
			remark_tv.setText(fx.remark);
			
		}else if(fx.cate.equals("3")){//购买商品
			name_source_tv.setText("购买商品");
			tixian_layout.setVisibility(View.GONE);
			reward_detail_layout.setVisibility(View.GONE);
			go_buy_layout.setVisibility(View.VISIBLE);
			bp_layout.setVisibility(View.GONE);
			
			if(fx.status.equals("1"))status_tv.setText("支付成功");
			money_tv.setText("-"+fx.amount);
			money_tv.setTextColor(getResources().getColor(R.color.black));
			goods_name_tv.setText(fx.good_name);
			order_total_account_tv.setText(fx.total_amount);
			date_tv.setText(AESUtil.getDateToStrings(Long.parseLong(fx.time)));
		}else if(fx.cate.equals("4")){//红包奖励
			name_source_tv.setText("红包奖励");
			tixian_layout.setVisibility(View.GONE);
			reward_detail_layout.setVisibility(View.VISIBLE);
			bp_layout.setVisibility(View.GONE);
			go_buy_layout.setVisibility(View.GONE);
			
			if(fx.status.equals("1"))status_tv.setText("已到账");
			money_tv.setText("+"+fx.amount);
			reward_detail_tv.setText(fx.content);
			date_tv.setText(AESUtil.getDateToStrings(Long.parseLong(fx.time)));
		}else if(fx.cate.equals("5")){//商城退款
			name_source_tv.setText("商城退款");
			tixian_layout.setVisibility(View.GONE);
			reward_detail_layout.setVisibility(View.GONE);
			go_buy_layout.setVisibility(View.VISIBLE);
			bp_layout.setVisibility(View.GONE);
			
			if(fx.status.equals("1"))status_tv.setText("已到账");
			money_tv.setText("+"+fx.amount);
			goods_name_tv.setText(fx.good_name);
			order_total_account_tv.setText(fx.total_amount);
			date_tv.setText(AESUtil.getDateToStrings(Long.parseLong(fx.time)));
		}
	}
	
	/**
	 * Has a View parameter so it can serve as a click handler; it only closes the screen.
	 */
	public void finish(View view){
		finish();
	}

}
