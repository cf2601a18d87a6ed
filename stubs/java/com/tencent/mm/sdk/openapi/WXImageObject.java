// Stand-in for the WeChat SDK (com.tencent.mm.sdk): an image to send. Nothing is sent, so the
// image is not kept.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public WXImageObject(Bitmap bitmap) {
	}
}
