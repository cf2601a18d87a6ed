// Stand-in for the Umeng social SDK (com.umeng.socialize): a sign-in handler. The stand-in's
// sign-in completes without another activity, so no activity result is left to read.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
