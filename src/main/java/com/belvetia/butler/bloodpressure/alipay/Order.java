/*
 * Wraps the server-side order lifecycle and the Alipay payment step. Order creation and each
 * status change build a new background task that reports to the SessionTask.Callback given at
 * construction. Payment needs setOrderInfo to be called first. payOrder then signs that string on
 * a worker thread, passes it to Alipay's PayTask, and posts the result to the caller's Handler.
 */
package com.belvetia.butler.bloodpressure.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.belvetia.bloodpressure.rpc.OrdersInfo;
import com.belvetia.butler.bloodpressure.task.CreateOrderTask;
import com.belvetia.butler.bloodpressure.task.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 
 * 支付宝订单与支付工具类
 *
 */
public class Order {

	public static final String RSA_PRIVATE 
	= "YOUR_RSA_PRIVATE_KEY";
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	/**
	 * This is the what code on the message that carries the payment result to the caller's
	 * Handler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * orderInfo is the unsigned parameter string set by the caller. payInfo keeps the last signed
	 * string built from it.
	 */
	private String orderInfo;
	private String payInfo;
	
	private CreateOrderTask mCreateOrderTask;
	private OperateOrdersTask operateOrdersTask;
	private SessionTask.Callback callback;
	private Context mContext;
	
	public Order(Context context,SessionTask.Callback callback){
		this.callback = callback;
		this.mContext = context;
	}
	
	/**
	 * The type code and order id are sent as strings. The public methods map 0 to cancel, 1 to
	 * repay, 2 to complete and 3 to refund.
	 */
	private void OperateOrdersTask(int type, boolean showProgress, int orderId){
		operateOrdersTask = new OperateOrdersTask(mContext, type + "", orderId + "");
		operateOrdersTask.setShowProgressDialog(showProgress);
		operateOrdersTask.setCallback(callback);
		operateOrdersTask.execute();
	}
	
	/**
	 * Points are sent only when isJifenUsed is true. For example, with getJifen_num() returning 50
	 * and the flag false, "0" is sent. pay_type and wallet_amount are always "0", and the progress
	 * dialog cannot be cancelled.
	 */
	private void CreateOrdersTask(OrdersInfo ordersInfo, boolean isJifenUsed){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("goods_id", "" + ordersInfo.getGoods_id());
		map.put("buy_count", "" + ordersInfo.getBuy_count());
		map.put("consignee", ordersInfo.getRecipient());
		map.put("phone_num", ordersInfo.getConnect_phone());
		map.put("postcode", ordersInfo.getPost_id());
		map.put("province", ordersInfo.getProvince());
		map.put("city", ordersInfo.getCity());
		map.put("spec_addr", ordersInfo.getAddress());
		map.put("points", "" + (isJifenUsed ? ordersInfo.getJifen_num() : 0));
		map.put("remark", ordersInfo.getRemark());
		map.put("pay_type", "0");
		map.put("wallet_amount", "0");
		mCreateOrderTask = new CreateOrderTask(mContext, map);
		mCreateOrderTask.setProgressDialogCancle(false);
		mCreateOrderTask.setShowProgressDialog(true);
		mCreateOrderTask.setCallback(callback);
		mCreateOrderTask.execute();
	}
	
	public void CreateOrder(OrdersInfo ordersInfo, boolean isJifen){
		CreateOrdersTask(ordersInfo,isJifen);
	}
	
	public void CancelOrder(boolean showProgress,int orderId){
		OperateOrdersTask(0,showProgress, orderId);
	}
	
	public void RePay(boolean showProgress,int orderId){
		OperateOrdersTask(1,showProgress, orderId);
	}
	
	public void CompleteOrder(boolean showProgress,int orderId){
		OperateOrdersTask(2,showProgress, orderId);
	}
	
	public void Refund(boolean showProgress,int orderId){
		OperateOrdersTask(3,showProgress, orderId);
	}

	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	private String getSignType() {
		return "sign_type=\"RSA\""; 
	}

	/**
	 * The signature is URL-encoded before it is joined in. If UTF-8 encoding throws, the raw
	 * signature is used instead. The result has the form orderInfo&sign="…"&sign_type="RSA".
	 */
	private String getPayInfo() {
		String info = sign(orderInfo);  
		try {
			info = URLEncoder.encode(info, "UTF-8");  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		payInfo = orderInfo + "&sign=\"" + info + "\"&" + getSignType();
		return payInfo;
	}
	
	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	/**
	 * Payment runs on a newly started thread, and its result comes back only through the given
	 * Handler, on that Handler's thread.
	 */
	public void payOrder(Activity activity, Handler mHandler) {
		PayRunnable payRunnable = new PayRunnable(activity, mHandler);
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private class PayRunnable implements Runnable{
		private Activity activity;
		private Handler mHandler;
		
		public PayRunnable(Activity activity,Handler mHandler){
			this.activity = activity;
			this.mHandler = mHandler;
		}
		@Override
		public void run() {
			PayTask alipay = new PayTask(activity);
			// getPayInfo runs here on the worker thread, so orderInfo must already be set when
			// payOrder is called.
			String result = alipay.pay(Order.this.getPayInfo());
			System.out.println(result);
			// The Alipay result string travels to the Handler as msg.obj.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}	
	}
}
