// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a web page to send.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
