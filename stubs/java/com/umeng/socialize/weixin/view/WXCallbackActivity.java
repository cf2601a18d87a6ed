// Stand-in for the Umeng social SDK (com.umeng.socialize): the screen WeChat calls back. No
// WeChat is reachable, so nothing calls it back.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
