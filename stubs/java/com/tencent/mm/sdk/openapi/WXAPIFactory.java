// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat app is reachable from the
// stand-in, so it reports WeChat as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public void registerApp(String appId) {
			}

			@Override
			public void sendReq(SendMessageToWX.Req req) {
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}
		};
	}
}
