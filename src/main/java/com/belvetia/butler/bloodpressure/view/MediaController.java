/*
 * The platform MediaController, unchanged.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;

/**
 * 视频播放页的播放控制条（系统 MediaController）。
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
