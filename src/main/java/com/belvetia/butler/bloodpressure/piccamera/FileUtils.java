/*
 * Saves compressed bitmaps into a temporary folder on external storage and removes that folder
 * later. saveBitmap creates the folder on demand, and deleteDir deletes each entry directly inside
 * it before deleting the folder itself.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 待上传图片的临时目录：压缩后的图片以 "名字.JPEG" 保存在 SDPATH 下，发送或放弃后整个目录删除
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/photo_temp/";

	/**
	 * 以 JPEG（质量 90）保存为 SDPATH + picName + ".JPEG"
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除临时目录及其中的文件
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		// listFiles returns null when the folder does not exist, in which case there is nothing to
		// delete.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
		dir.delete();
	}
}
