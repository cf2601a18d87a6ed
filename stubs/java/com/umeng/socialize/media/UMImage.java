// Stand-in for the Umeng social SDK (com.umeng.socialize): a share image. Nothing is shared,
// so nothing is kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}
}
