/*
 * Starts order requests to the server: creating, deleting, cancelling, refunding and confirming
 * receipt of an order. Each static method builds one task from the caller's data, shows a progress
 * dialog the user cannot cancel, attaches the caller's callback and runs the task. Results arrive
 * only through that callback, and no state is kept between calls.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;

import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.DelOrderTask;
import com.belvetia.butler.bloodpressure.task.mall.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.task.mall.SubmitOrderTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManager {

    public static void createOrder(final Context context, 
    		Map<String, String> addressMap, 
    		List<Map<String, String>> commodityPlainList, 
    		SessionTask.Callback callback) {

        // The address map and the list of per-item maps go to the task as given; this method
        // neither checks nor copies them.
        SubmitOrderTask mSubmitOrderTask = new SubmitOrderTask(context, addressMap, commodityPlainList);
        // The dialog is set before execute so the user cannot dismiss it while the request runs.
        mSubmitOrderTask.setProgressDialogCancle(false);
        mSubmitOrderTask.setShowProgressDialog(true);
        
        mSubmitOrderTask.setCallback(callback);
        mSubmitOrderTask.execute();
    }    
    
    public static void deleteOrder(final Context context, 
    		HashMap<String, String> argsMap, 
    		SessionTask.Callback callback) {
        DelOrderTask dot = new DelOrderTask(context, argsMap);
        dot.setShowProgressDialog(true);
        dot.setProgressDialogCancle(false);
        dot.setCallback(callback);
        dot.execute();
    }
    
    public static void cancelOrder(final Context context, 
			HashMap<String, String> argsMap,			
			SessionTask.Callback callback){
        // cancelOrder, refund and confirmReceipt run the same OperateOrdersTask with the same
        // settings, so which operation happens depends only on what the caller puts in argsMap.
        OperateOrdersTask oot = new OperateOrdersTask(context, argsMap);				
        oot.setCallback(callback);
        oot.setShowProgressDialog(true);
        oot.setProgressDialogCancle(false);
        oot.execute();
    }

	
	public static void refund(final Context context, 
			HashMap<String, String> argsMap,			
			SessionTask.Callback callback){
        OperateOrdersTask oot = new OperateOrdersTask(context, argsMap);				
        oot.setCallback(callback);
        oot.setShowProgressDialog(true);
        oot.setProgressDialogCancle(false);
        oot.execute();
    }
	
    public static void confirmReceipt(final Context context,
			HashMap<String, String> argsMap,			
			SessionTask.Callback callback) {

		OperateOrdersTask oot = new OperateOrdersTask(context, argsMap);		
		oot.setCallback(callback);
		oot.setShowProgressDialog(true);
		oot.setProgressDialogCancle(false);
		oot.execute();
    }
}
