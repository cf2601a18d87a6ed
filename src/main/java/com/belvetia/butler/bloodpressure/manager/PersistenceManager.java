/*
 * Stores and loads Java-serialized objects as one file per key in a "persistence" folder under the
 * app's private files directory, through one shared instance. putObject replaces the whole file,
 * so getObject returns only the last value written under that key. Both methods are synchronized
 * on the instance, so a read never overlaps a write from another thread.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 按 key 把可序列化的对象（缓存的列表）存成应用私有目录下的文件（单例）。
 */
public class PersistenceManager {
	private static final String DIR_NAME = "persistence";

	private static PersistenceManager instance = null;

	private File dir;

	private PersistenceManager(Context context) {
		// The application context keeps the long-lived singleton from holding an Activity; the
		// folder itself is created only on the first write.
		dir = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
	}

	public static synchronized PersistenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PersistenceManager(context);
		}
		return instance;
	}

	/**
	 * 没有保存过或读取失败时返回 null。
	 */
	public synchronized Object getObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			// Any failure, including stored data that no longer matches its class, is logged and
			// reported as null, exactly like a key that was never saved.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 对象必须可序列化（列表及其元素）。
	 */
	public synchronized void putObject(String key, Object value) {
		// mkdirs does nothing when the folder already exists; without it the first write would
		// fail, because the constructor does not create the folder.
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
			out.writeObject(value);
		} catch (Exception e) {
			// Write errors are only logged, so the caller gets no signal that the value was not
			// saved.
			e.printStackTrace();
		}
	}
}
