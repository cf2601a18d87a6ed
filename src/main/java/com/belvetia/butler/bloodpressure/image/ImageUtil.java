/*
 * Repeated calls return the same path; once the folder exists, later calls skip creating it.
 */
package com.belvetia.butler.bloodpressure.image;

import android.content.Context;

import java.io.File;

public class ImageUtil {

	/**
	 * 创建（如不存在）并返回保存查看大图的目录：应用缓存目录下的 image
	 */
	public static String setMkdir(Context context) {
		File dir = new File(context.getCacheDir(), "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
