package com.belvetia.BloodPressure.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 在包名.wxapi下建立该类就是微信接入sdk所要求的
 */
public class WXEntryActivity extends WXCallbackActivity{

}
