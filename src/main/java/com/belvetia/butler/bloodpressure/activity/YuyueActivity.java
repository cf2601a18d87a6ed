/*
 * Books a reservation for the goods item passed in the "goodsinfo" extra. It shows the item's
 * name, summary, price and image, and takes an 11-character phone number. A YuYueTask sends the
 * number with the goods id. If the reply's "result" is "ok", a confirmation dialog shows the next
 * sale date, and dismissing that dialog closes the activity; otherwise the reply's message appears
 * in a toast.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.butler.bloodpressure.dialog.YuyueDialog;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.YuYueTask;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class YuyueActivity extends BaseActivity implements SessionTask.Callback, android.view.View.OnClickListener {

	private Context mContext;
	private EditText et_phonenumber;
	private Button bt_yuyue;
	private GoodsInfo goodsInfo;
	private TextView tv_goods_title,tv_goods_content,tv_goods_price;
	private ImageView iv_goods;
	private YuyueDialog yuyueDialog;
	private SimpleDateFormat formatter;
	private YuYueTask mYueTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_layout);
		// The pattern gives year, month and day in Chinese form for the confirmation dialog.
		formatter=new SimpleDateFormat("yyyy年MM月dd日");
		mContext = getApplicationContext();
		goodsInfo=(GoodsInfo) getIntent().getSerializableExtra("goodsinfo");
		initViews();
	}

	private void initViews() {
		bt_yuyue=(Button)findViewById(R.id.bt_yuyue);
		bt_yuyue.setOnClickListener(this);
		et_phonenumber=(EditText)findViewById(R.id.et_phonenumber);
		
		tv_goods_title=(TextView)findViewById(R.id.tv_goods_title);
		tv_goods_title.setText(goodsInfo.getGoods_name());
		tv_goods_content=(TextView)findViewById(R.id.tv_goods_content);
		tv_goods_content.setText(goodsInfo.getGoods_summary());
		tv_goods_price=(TextView)findViewById(R.id.tv_goods_price);
		tv_goods_price.setText("￥"+goodsInfo.getPrice());
		
		iv_goods=(ImageView)findViewById(R.id.iv_pay);
		// Falls back to a fixed drawable when displayRoundImage returns false; the final argument
		// 10 is passed through to it.
		if(!LoadImageUtil.displayRoundImage(goodsInfo.getSmall_image(),iv_goods, this, R.drawable.loading, 10)){
			iv_goods.setImageResource(R.drawable.personal_portrait);
		}
	}
	private void YuyueTask(String phoneNumber){
		mYueTask = new YuYueTask(this,phoneNumber,goodsInfo.getGoods_id()+"");
		mYueTask.setCallback(this);
		// Keeps the progress dialog from being cancelled while the request runs.
		mYueTask.setProgressDialogCancle(false);
		mYueTask.setShowProgressDialog(true);
		mYueTask.execute();
	}
	public void finish(View view) {
		finish();
	}
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof YuYueTask){
			Map result_map=((YuYueTask)task).getResultMap();
			// Reads the reply map's "result" and "message" entries; any result other than "ok"
			// shows the message.
			if(((String)result_map.get("result")).equals("ok")){
				showYuyueDialog();
			}else{
				Toast.makeText(this, "预约失败:"+result_map.get("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof YuYueTask){
			Toast.makeText(this, "预约失败:", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		if(v==bt_yuyue){
			String phone=et_phonenumber.getText().toString().trim();
			// The length is checked after trimming; the characters themselves are not checked. For
			// example, " 13800000000 " passes as 11 characters.
			if(phone.length()!=11){
				Toast.makeText(this, "请填写正确的11位手机号码", Toast.LENGTH_SHORT).show();
			}else{
				YuyueTask(phone);
			}
		}
	}
	/**
	 * 显示预约完成窗口
	 */
	private void showYuyueDialog() {
		yuyueDialog = new YuyueDialog(this, R.style.Theme_dialog);
		// The next sale date is in seconds and is multiplied by 1000L for Date. For example,
		// 1500000000 becomes 1500000000000 ms; the long literal keeps the product from overflowing
		// int.
		yuyueDialog.setText(goodsInfo.getGoods_name(), formatter.format(new Date(goodsInfo.getNext_sale_date()*1000L)));
		yuyueDialog.show();
		// Closing the confirmation dialog in any way also closes this screen.
		yuyueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
