/*
 * Chooses a power-of-two BitmapFactory sample size from image bounds already decoded into options.
 */
package com.belvetia.butler.bloodpressure.util;

import android.graphics.BitmapFactory;

public class ImageTools {

	/**
	 * 按目标宽高计算采样率（2 的幂）：取使解码后宽高都不小于目标的最大值
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Example: 4000x3000 to 1000x750 gives halves 2000x1500; size 1 passes, size 2 passes
			// (1000, 750), size 4 fails (500), so 4 is returned.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
