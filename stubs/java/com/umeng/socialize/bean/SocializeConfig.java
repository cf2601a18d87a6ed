// Stand-in for the Umeng social SDK (com.umeng.socialize): the service's config, holding its
// sign-in handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private UMSsoHandler ssoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	/** The one handler set; the stand-in starts no activity, so no request code tells them apart. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
