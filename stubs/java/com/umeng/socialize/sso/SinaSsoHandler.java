// Stand-in for the Umeng social SDK (com.umeng.socialize): the Weibo sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
