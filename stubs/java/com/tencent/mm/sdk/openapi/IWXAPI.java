// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	void registerApp(String appId);

	void sendReq(SendMessageToWX.Req req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
