/*
 * Keeps one portrait file under FOLDER on external storage, clears a log directory tree there, and
 * saves a bitmap as a PNG. While external storage is not mounted, writes of the portrait do
 * nothing, reads return an empty array, existence checks return false and the path is null.
 * deleteDirs fills m_dirs through visitAll, then rootDelete empties it from the end, so entries
 * must be collected before rootDelete runs.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileOperation {
	private ArrayList<File> m_dirs;
	/**
	 * Read once when the class loads, so FOLDER keeps this path for the life of the process.
	 */
	public static String sdFile = Environment.getExternalStorageDirectory().getPath();
	public static final String FOLDER = sdFile + "/bymetaxi";
	public static final String FILE_NAME = "myportrait.jpg";
	public static final String IMAGE_NAME = "weibo_call_success.png";

	/**
	 * Overwrites the portrait with the given bytes, creating FOLDER if needed; open and write
	 * failures are ignored.
	 */
	public void saveBymeContext(byte[] photo) {
		if (isSDCardExist()) {
			FileOutputStream fileOutputStream = null;
			try {
				// 目标文件所在目录是否存在
				File folder = new File(FOLDER);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// 以fileOutputStream覆盖的方式写入文件
				fileOutputStream = new FileOutputStream(
						new File(FOLDER + File.separator + FILE_NAME));

				fileOutputStream.write(photo);
				fileOutputStream.flush();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reads the portrait in 1024-byte chunks. Returns an empty array when storage is unmounted or
	 * the file cannot be opened; a failure partway through returns the bytes read so far.
	 */
	public byte[] getBymeContext() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (isSDCardExist()) {
			FileInputStream fileInputStream = null;
			// 以fileInputStream的方式读取文件
			try {
				fileInputStream = new FileInputStream(new File(FOLDER
						+ File.separator + FILE_NAME));
				out = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = fileInputStream.read(b)) != -1) {
					out.write(b, 0, len);
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					out.close();
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Adds every child of tempRoot, then recurses into each one, so a parent is always listed
	 * before its children. For a root R holding A and B, with a1 inside A, m_dirs becomes R, A, B,
	 * a1. listFiles gives null for plain files, which ends the recursion.
	 */
	private void visitAll(File tempRoot) {
		// 递归，先把每一层目录的文件夹先加到delete队列，后加先删
		File[] dirs = tempRoot.listFiles();
		if (dirs == null) {
			return;
		}
		List<File> dirList = Arrays.asList(dirs);
		m_dirs.addAll(dirList);
		for (int i = 0; i < dirList.size(); ++i) {
			visitAll(dirList.get(i));
		}
	}

	public void rootDelete() {
		if (m_dirs == null)
			return;
		File f = null;
		// Walking backwards deletes a1, B, A and then R, so each directory is emptied before its
		// own delete; File.delete does not remove a non-empty directory.
		for (int i = m_dirs.size() - 1; i >= 0; --i) {
			f = m_dirs.remove(i);
			f.delete();
		}
	}

	public void deleteDirs() {
		m_dirs = new ArrayList<File>();
		File file = new File(FOLDER + "/log/");
		m_dirs.add(file);
		visitAll(file);
		rootDelete();
	}

	public boolean isExist() {
		boolean isExist = false;
		if (isSDCardExist()) {
			File file = new File(FOLDER + File.separator + FILE_NAME);
			isExist = file.exists();
		}
		return isExist;
	}

	/**
	 * Returns the portrait's absolute path whether or not the file exists, or null while storage
	 * is unmounted.
	 */
	public String fileUri() {
		String URI = null;
		if (isSDCardExist()) {
			File file = new File(FOLDER + File.separator + FILE_NAME);
			URI = file.getAbsolutePath();
		}
		return URI;
	}

	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public FileOperation() {
		if (!new File(FOLDER).exists()) {
			new File(FOLDER).mkdirs();
		}
	}

	public static String saveBitmap2File(Context context, Bitmap bmp) {
		String file_path;
		if (isSDCardExist()) {
			file_path = Environment.getExternalStorageDirectory() + "/bymetaxi";
		} else {
			file_path = context.getFilesDir() + "/bymetaxi";
		}
		// Stretches to exactly 480 by 800 without filtering, whatever the source's aspect ratio.
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bmp, 480, 800, false);
		String finalFile = "";
		File fImage = new File(file_path);
		if (!fImage.exists()) {
			fImage.mkdir();
		}
		File fImage1 = new File(fImage, IMAGE_NAME);
		try {
			FileOutputStream outStream = new FileOutputStream(fImage1);
			scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
			// The path is set only after the write and close succeed; on failure the empty string
			// is returned.
			finalFile = file_path + "/" + IMAGE_NAME;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return finalFile;
	}

}
