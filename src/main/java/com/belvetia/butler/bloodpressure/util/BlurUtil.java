/*
 * Blurs a bitmap by running three rounds of a horizontal and then a vertical sliding-window
 * average over its ARGB pixel array. fastblur copies the bitmap, reads its pixels, passes them
 * back and forth between two buffers through boxBlur, and writes the result into the copy. boxBlur
 * handles rows and columns the same way through a start offset and a step, and clamp repeats edge
 * pixels.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 模糊处理：水平、垂直各做三遍均值模糊，效果接近高斯模糊
 */
public class BlurUtil {

	/**
	 * 返回模糊后的副本，原图不变
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		// The horizontal pass writes pix into tmp and the vertical pass writes tmp back into pix,
		// so after each round the result is in pix again.
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// 沿一个方向的滑动窗口平均，窗口宽 2*radius+1，超出边缘的取边缘像素
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// Radius 2 averages 5 pixels; radius 0 copies each line unchanged.
		int div = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Primes the sums with the window centred on index 0; indices below 0 repeat the
				// first pixel, so with radius 2 that pixel counts three times.
				int p = src[start + clamp(i, len) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one step by dropping pixel i-radius and adding pixel
				// i+radius+1, both clamped at the ends, so the sums match the window for the next
				// i.
				int out = src[start + clamp(i - radius, len) * step];
				int in = src[start + clamp(i + radius + 1, len) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
