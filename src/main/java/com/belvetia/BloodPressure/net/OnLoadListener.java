/*
 * Callbacks HttpManager invokes after a 200 response: success with the URL and body text, or
 * failure when reading the body fails.
 */
package com.belvetia.BloodPressure.net;

public interface OnLoadListener {
	public void OnLoadedSuccess(String url, String text);

	public void OnLoadedFail();
}
