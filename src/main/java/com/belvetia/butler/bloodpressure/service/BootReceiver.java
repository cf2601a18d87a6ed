/*
 * Starts StepService and the push SDK's PushMessageHandler and XMPushService whenever this
 * receiver gets a broadcast. The intent's action is not checked.
 */
package com.belvetia.butler.bloodpressure.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.push.service.XMPushService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Makes three separate startService calls, in this order, each with an explicit intent
        // naming its class.
        Intent stepService = new Intent(context, StepService.class);
        context.startService(stepService);
        Intent handlerService = new Intent(context, PushMessageHandler.class);
        context.startService(handlerService);
        Intent xmService = new Intent(context, XMPushService.class);
        context.startService(xmService);
    }
}
