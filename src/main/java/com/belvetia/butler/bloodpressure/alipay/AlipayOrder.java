/*
 * Starts an Alipay payment for the order held in the Order base class. payString is RSA-signed,
 * the signature is URL-encoded and appended with the sign type, and the full string goes to the
 * SDK's PayTask. payOrder must receive an Activity and then a Handler, and it runs the payment on
 * a new thread so the waiting SDK call stays off the caller's thread. The raw result string
 * returns to the Handler as a Message whose what is SDK_PAY_FLAG.
 */
package com.belvetia.butler.bloodpressure.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.belvetia.butler.bloodpressure.order.Order;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayOrder extends Order {

    /**
     * Tags the result Message so the receiving Handler can tell it apart from its other messages.
     */
    public static final int SDK_PAY_FLAG = 1;

    public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    public final static String RSA_PUBLIC = "YOUR_RSA_PUBLIC_KEY";
    private final String TAG = getClass().getSimpleName();


    public AlipayOrder(Context mContext, SessionTask.Callback callback) {
        super(mContext, callback);
    }


    /**
     * Signs the order content with the merchant private key.
     */
    private String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    private String getPayInfo() {
        // The signature covers payString exactly as sent. It is URL-encoded before being quoted
        // into the string, and if encoding fails the unencoded signature is appended instead.
        String sign = sign(payString);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payString + "&sign=\"" + sign + "\"&" + getSignType();
    }


    @Override
    public void payOrder(Object... params) {
        // The arguments are cast by position, so passing them in another order throws
        // ClassCastException.
        Activity activity = (Activity) params[0];
        Handler mHandler = (Handler) params[1];
        Runnable payRunnable = new PayRunnable(activity, mHandler);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private class PayRunnable implements Runnable {
        private Activity activity;
        private Handler mHandler;

        public PayRunnable(Activity activity, Handler mHandler) {
            this.activity = activity;
            this.mHandler = mHandler;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            // pay returns only when the payment flow ends, which is why this runs on its own
            // thread.
            String result = alipay.pay(getPayInfo(), true);
            LogUtils.i(TAG, result);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

}
