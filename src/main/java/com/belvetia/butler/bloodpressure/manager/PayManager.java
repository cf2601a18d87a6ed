/*
 * Handles order payment in three ways: a plain order-pay request whose result goes to the caller's
 * callback, an Alipay flow, and a request sent under the name "mhealthPay". The Alipay flow runs
 * the server request first. When the server returns code "0000", the pay info it sent is
 * RSA-signed, the sign and sign type are added, and the result goes to the Alipay SDK on a new
 * thread; the SDK's result string is posted to the caller's Handler. The "mhealthPay" flow opens
 * the payment-success screen when the server answers "0000". Any other code, and any failure, is
 * shown as a long toast and logged.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.belvetia.butler.bloodpressure.activity.mall.PayCuccessActivity;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.OrderPayTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.SignUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PayManager {

    /**
     * sign() passes this private key to SignUtils.sign when it builds the Alipay pay string.
     */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
    
	private static final String TAG = PayManager.class.getSimpleName();
	
    /**
     * This value is placed in Message.what for the Alipay result, so the Handler given to
     * alipayPayOrder can tell that message apart; msg.obj holds the SDK's result string.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static void nowPayOrder(final Activity activity,
    		HashMap<String, String> argsMap, SessionTask.Callback callback) {

        OrderPayTask opt = new OrderPayTask(activity, argsMap);
        opt.setProgressDialogCancle(false);
        opt.setShowProgressDialog(true);
        
        opt.setCallback(callback);
        opt.execute();
    }
    
	public static void alipayPayOrder(final Context context,
    		HashMap<String, String> argsMap,
            final Activity activity, final Handler handler) {
		
        OrderPayTask opt = new OrderPayTask(context, argsMap);
        opt.setProgressDialogCancle(false);
        opt.setShowProgressDialog(true);
        
        opt.setCallback(new SessionTask.Callback() {

			@Override
			public void onSuccess(SessionTask task) {
				 OrderPayTask opt = (OrderPayTask) task;
				 
				 // Only "0000" counts as success; any other code shows the task's error message
				 // and does not start payment.
				 if (opt.getCode().equals("0000")) {
					 
					 String payInfo = opt.getPayInfo();

					 // PayTask.pay blocks until the Alipay interaction ends, so it runs on its own
					 // thread and not inside this callback.
					 Runnable payRunnable = new PayRunnable(activity, handler, payInfo);

					 Thread payThread = new Thread(payRunnable);
					 payThread.start();
				 } else {
					 
					 String errorMessage = opt.getErrorMessage();
					 ToastUtils.showToast(context, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);							 
					 LogUtils.i(TAG, errorMessage);
				 }
			}

			@Override
			public void onFail(SessionTask task, Exception e) {
				
				ToastUtils.showToast(context, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);							 
				LogUtils.e(TAG, e.getMessage(), e);								
			}			
        });
        
        opt.execute();        
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private static class PayRunnable implements Runnable {
    	
        private final Activity activity;
        private final Handler mHandler;
        private final String payString;
        
        public PayRunnable(Activity activity, Handler mHandler,
		        String payString) {
	        
	        this.activity = activity;	    
	        this.mHandler = mHandler;
	        this.payString = payString;	   
        }

		@Override
		public void run() {
			
        	PayTask alipay = new PayTask(activity);
        	
		    // The true flag asks the SDK to show its own loading indicator; the pay string is
		    // signed here, on the payment thread.
		    String result = alipay.pay(getPayInfo(payString), true);
		    LogUtils.i(TAG, result);
		    
		    // The result goes back through the Handler, so the caller handles it on that Handler's
		    // thread.
		    Message msg = new Message();
		    msg.what = SDK_PAY_FLAG;
		    msg.obj = result;
		    mHandler.sendMessage(msg);
		}
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param orderInfo
     *            待签名订单信息
     */
    private static String sign(String orderInfo) {
        return SignUtils.sign(orderInfo, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    private static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * create the order info. 创建订单信息
     * 
     */
    private static String getPayInfo(String base) {
    	
        // sign the order info. 对订单做RSA 签名
        String signStr = sign(base);
    
        try {
        	signStr = URLEncoder.encode(signStr, "UTF-8");
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // final orderInfo.
		final String payInfo = base + "&sign=\"" + signStr + "\"&" + getSignType();

        return payInfo;
    }
    
    public static void s7PayOrder(final Context context,
    		HashMap<String, String> s7Map,
			final Activity activity) {
		
        // s7Map is sent as given under the method name "mhealthPay".
        CommonTwoTask pay37task = new CommonTwoTask(context, "mhealthPay", s7Map);
        pay37task.setProgressDialogCancle(false);
        pay37task.setShowProgressDialog(true);
        
        pay37task.setCallback(new SessionTask.Callback() {

			@Override
			public void onSuccess(SessionTask task) {
				CommonTwoTask ctt = (CommonTwoTask) task;
				
				if (ctt.getCode().equals("0000")) {
					
					// On "0000" the success screen is started from context, and the paying
					// activity is finished so Back does not return to it.
					Intent intent = new Intent(context, PayCuccessActivity.class);
					context.startActivity(intent);
					activity.finish();
				} else {
						
					String errorMessage = ctt.getErrorMessage();
					ToastUtils.showToast(context, errorMessage, ToastUtils.ToastTime.LENGTH_LONG);							 
					LogUtils.i(TAG, errorMessage);						
				}
			}

			@Override
			public void onFail(SessionTask task, Exception e) {
				
				ToastUtils.showToast(context, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);							 
				LogUtils.e(TAG, e.getMessage(), e);	
			}
        });
        pay37task.execute();
	}
}
