package com.belvetia.BloodPressure.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 // Every alarm broadcast posts the same fixed reminder text; the incoming intent is never
		 // read.
		 TipHelper.PlaySound(context, "lalalalal");
	}
}
