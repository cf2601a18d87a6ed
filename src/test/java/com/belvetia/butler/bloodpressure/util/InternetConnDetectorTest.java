/*
 * Checks the code InternetConnDetector.isConnectingToInternet returns as Robolectric's
 * connectivity shadow changes. The detector is obtained before any state is set, and it returns
 * different values later. So it reads the network state on each call, not when it is created.
 */
package com.belvetia.butler.bloodpressure.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InternetConnDetectorTest {

	/** The offline checks of the jobs (log out, address, pay) rest on 0 = nothing connected. */
	@Test
	public void connectionTypeFollowsTheNetworks() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		InternetConnDetector detector = InternetConnDetector.getInstance(context);

		// With no active default network the detector reports 0, the value the offline checks rely
		// on.
		shadowOf(cm).setDefaultNetworkActive(false);
		assertEquals(0, detector.isConnectingToInternet());

		shadowOf(cm).setDefaultNetworkActive(true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile is disconnected and Wi-Fi is connected, and for this mix the detector returns 3.
		assertEquals(3, detector.isConnectingToInternet());
	}
}
