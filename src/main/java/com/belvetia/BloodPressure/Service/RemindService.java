/*
 * Runs a background thread for the life of the service. On each pass it checks a static, shared
 * list of medicine reminders. When the current HH:mm equals one of a reminder's times, it plays an
 * alert with the reminder's name and content on the main thread. Other code fills or empties the
 * list through the static methods, which lock the list just as the polling pass does.
 */
package com.belvetia.BloodPressure.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.belvetia.BloodPressure.thrift.MedicineRemind;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.util.TipHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindService extends Service implements Runnable {
	/**
	 * This is created during service construction on the main thread, so posted alerts run there
	 * rather than on the polling thread.
	 */
	public Handler mHandler = new Handler();
	public static List<MedicineRemind> mReminds = new ArrayList<MedicineRemind>();
	public PowerManager.WakeLock wakeLock;
	private volatile boolean mRunning;
	private Thread mThread;

	@Override
	public void onCreate() {
		Log.e("Remind-Service", "--onCreate--");
		super.onCreate();
		mRunning = true;
		Thread t = new Thread(this);
		mThread = t;
		t.start();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends the loop. The interrupt cuts short a pending sleep; its exception
		// is caught, and the loop then sees the cleared flag and exits.
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onStart(Intent intent, int startId) {
		Log.e("Remind-Service", "--onStart--");
		
	}
	/*********
	 * add remind medicine
	 * @param remind
	 */
	public static void addremind(MedicineRemind remind){
		synchronized (mReminds) {
			mReminds.add(remind);
		}
	}
    public static void addremind(List<MedicineRemind> remindlisList){
    	synchronized (mReminds) {
    		mReminds.addAll(remindlisList);
    	}
	}
	
    public static void deleteremind(){
    	synchronized (mReminds) {
    		mReminds.clear();
    	}
    }
	public void run() {
		while (mRunning) {
			boolean matched = false;
			// The lock is held for the whole pass.
			synchronized (mReminds) {
				for (final MedicineRemind remind : mReminds) {
					Calendar cal = Calendar.getInstance();
					// A reminder is considered only once its begin time has passed and its remind
					// flag is set.
					if (remind.getTime_begin() < cal.getTimeInMillis()) {
						if (remind.isIsRemind()) {
							// Times are separated by " ; " and compared as text with the current
							// HH:mm. So "08:00 ; 20:30" fires at 20:30, but a time written as
							// "8:00" never equals "08:00".
							String[] time = remind.getTime_remind().split(" ; ");
							for(String timeItem:time){
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"HH:mm");
								String d = simpleDateFormat.format(
										cal.getTime()).toString();
								System.out.println("now: " + d+ "    set" + timeItem);
								if (timeItem.equals(d)) {
									mHandler.post(new Runnable() {
										public void run() {
											String aalert = remind.getName()+":吃药"+"\r\n"+remind.getContent();
											TipHelper.PlaySound(BloodPressureActivity.mainContext, aalert);
										}
									});
		
								matched = true;
								}
							}
						}
					}
				}
			}
			try {
				// A 10-second poll sees each minute several times; after a pass with a match, the
				// 70-second sleep waits past that minute so the same reminder is not repeated.
				Thread.sleep(matched ? 70000 : 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
