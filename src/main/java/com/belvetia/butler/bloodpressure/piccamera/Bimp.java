/*
 * Static state shared across the photo-picking screens, plus a helper that decodes an image file
 * at reduced size. PhotoActivity removes the same index from both lists and decrements max in one
 * step, which keeps bmp and drr aligned.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图页面共用的状态：drr 为已选图片的路径，bmp 为已解码的图片（与 drr 下标一一对应），max 为已解码的张数
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	// 解码后的宽、高上限
	private static final int MAX_SIZE = 1000;

	/**
	 * 按 2 的幂缩小解码，使宽高都不超过 1000 像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only decode fills just outWidth and outHeight; non-positive values mean the
		// file is missing or is not a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("无法读取图片：" + path);
		}
		int sampleSize = 1;
		// With a 4000x3000 photo, 4000/2 = 2000 is still too wide, but 4000/4 = 1000 and 3000/4 =
		// 750 are within the limit. sampleSize is therefore 4, giving about 1000x750.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
