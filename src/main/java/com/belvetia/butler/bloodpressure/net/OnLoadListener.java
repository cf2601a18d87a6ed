/*
 * Callback for the outcome of a page load: the URL and its text on success, and nothing on
 * failure.
 */
package com.belvetia.butler.bloodpressure.net;

/**
 * 页面加载完成的监听器
 * 
 * 
 */
public interface OnLoadListener {
	void OnLoadedSuccess(final String url, final String data);

	void OnLoadedFail();
}
