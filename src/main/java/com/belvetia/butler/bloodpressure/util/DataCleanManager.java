/*
 * Empties the app's cache, files, databases and shared_prefs directories plus any extra paths. The
 * recursion is depth-first, so each subdirectory is emptied before it is deleted, while the top
 * directories stay.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据（退出登录时调用）
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存、files、数据库、SharedPreferences 目录下的内容，以及传入的自定义路径（空路径忽略）
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		File dataDir = new File(context.getApplicationInfo().dataDir);
		deleteContents(context.getCacheDir());
		deleteContents(context.getFilesDir());
		deleteContents(new File(dataDir, "databases"));
		deleteContents(new File(dataDir, "shared_prefs"));
		for (String filePath : filePaths) {
			deleteContents(new File(filePath));
		}
	}

	// 删除目录下的所有文件和子目录，目录本身保留
	private static void deleteContents(File dir) {
		// listFiles returns null for plain files and missing paths, which ends the recursion at
		// leaves.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			// The result of delete is not checked, so an entry that fails to delete stays in
			// place.
			file.delete();
		}
	}
}
