/*
 * Creates one SyncAdapter in onCreate and hands its binder to the system sync framework on every
 * bind.
 */
package com.belvetia.butler.bloodpressure.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 记步同步服务：把SyncAdapter交给系统的同步框架（res/xml/syncadapter.xml）
 */
public class SyncService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context keeps the adapter from holding on to the service instance.
        syncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
