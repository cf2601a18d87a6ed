/*
 * Base order flow that starts server tasks to create an order or change its state, and every task
 * reports to the one SessionTask.Callback given at construction. createOrder runs a
 * CreateOrderTask that always shows a progress dialog. cancelOrder, rePay, CompleteOrder and
 * Refund each run an OperateOrdersTask with state codes "0" to "3". payOrder does nothing here,
 * and subclasses such as NowPayOrder override it and use the payString set by setPayString.
 */
package com.belvetia.butler.bloodpressure.order;

import android.content.Context;

import com.belvetia.butler.bloodpressure.task.CreateOrderTask;
import com.belvetia.butler.bloodpressure.task.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.SubmitOrderTask;

import java.util.HashMap;

public class Order {
	/**
	 * Shared by every task this order starts.
	 */
	protected SessionTask.Callback callback;
	protected Context mContext;
	protected String payString;
	private SubmitOrderTask mSubmitOrderTask;
	protected CreateOrderTask mCreateOrderTask;
	protected OperateOrdersTask operateOrdersTask;

	public Order(Context context, SessionTask.Callback callback) {
		this.callback = callback;
		this.mContext = context;
	}

	/**
	 * showProgress is passed to setShowProgressDialog, so it decides whether a progress dialog is
	 * shown. Each call replaces the stored task.
	 */
	protected void OperateOrdersTask(String state, boolean showProgress,
			String oid) {
		operateOrdersTask = new OperateOrdersTask(mContext, state, oid);
		operateOrdersTask.setShowProgressDialog(showProgress);
		operateOrdersTask.setCallback(callback);
		operateOrdersTask.execute();
	}

	protected void CreateOrdersTask(HashMap<String, String> parameters) {
		mCreateOrderTask = new CreateOrderTask(mContext, parameters);
		// Order creation always shows its dialog, with setProgressDialogCancle given false,
		// whatever the caller wants.
		mCreateOrderTask.setProgressDialogCancle(false);
		mCreateOrderTask.setShowProgressDialog(true);
		mCreateOrderTask.setCallback(callback);
		mCreateOrderTask.execute();
	}

	/**
	 * 创建订单接口
	 */
	public void createOrder(HashMap<String, String> parameters) {
		CreateOrdersTask(parameters);
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder(boolean showProgress, String oid) {
		// The state is sent as a string: "0" here, "1" for rePay, "2" for CompleteOrder and "3"
		// for Refund.
		OperateOrdersTask("0", showProgress, oid);
	}

	/**
	 * 重新支付
	 * 
	 * @param showProgress
	 * @param oid
	 */
	public void rePay(boolean showProgress, String oid) {
		OperateOrdersTask("1", showProgress, oid);
	}

	public void CompleteOrder(boolean showProgress, String oid) {
		OperateOrdersTask("2", showProgress, oid);
	}

	public void Refund(boolean showProgress, String oid) {
		OperateOrdersTask("3", showProgress, oid);
	}

	/**
	 * 支付订单
	 */
	public void payOrder(Object... params) {

	}

	public void setPayString(String payString) {
		this.payString = payString;
	}

	public enum PAY_TYPE {
		/**
		 * Each type carries a byte id from 0 to 3, and toString returns that id as text, so
		 * TYPE_WEPAY prints "2" rather than its name.
		 */
		TYPE_ALIPAY((byte) 0), TYPE_UNIONPAY((byte) 1), TYPE_WEPAY((byte) 2), TYPE_37(
				(byte) 3);

		PAY_TYPE(byte id) {
			this.id = id;
		}

		public byte id;

		public String toString() {
			return String.valueOf(id);
		}

	}

}
