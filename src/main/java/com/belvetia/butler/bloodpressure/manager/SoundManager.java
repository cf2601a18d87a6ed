/*
 * Preloads a fixed set of voice clips into one shared SoundPool and plays them by integer key.
 * getSoundManager builds the single instance lazily on its first call. That build loads every clip
 * and maps each public constant to the sound ID the pool returns. playSound then looks up that ID
 * and plays it. release frees the pool and clears the instance, so the next getSoundManager call
 * loads everything again.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belvetia.BloodPressure.R;

import java.util.HashMap;

/**
 * 高低血压的语音
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
public class SoundManager {

	/**
	 * Set on the first getSoundManager call and reset to null by release.
	 */
	private static SoundManager manager;
	private SoundPool soundPool;
	/**
	 * Maps the SOUND_ constants to the IDs returned by SoundPool.load. playSound needs a key that
	 * was put here, because for any other key the null lookup fails when it is unboxed to int.
	 */
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	// 数字
	public static final int SOUND_0 = 0;
	public static final int SOUND_1 = 1;
	public static final int SOUND_2 = 2;
	public static final int SOUND_3 = 3;
	public static final int SOUND_4 = 4;
	public static final int SOUND_5 = 5;
	public static final int SOUND_6 = 6;
	public static final int SOUND_7 = 7;
	public static final int SOUND_8 = 8;
	public static final int SOUND_9 = 9;
	public static final int SOUND_10 = 10;
	/**
	 * The constants are only map keys, so 37 and 100 to 103 just need to differ from the digits 0
	 * to 10 and from each other.
	 */
	public static final int SOUND_100 = 100;

	// 高血压
	public static final int SOUND_HP = 101;
	// 低血压
	public static final int SOUND_LP = 102;
	// 心率
	public static final int SOUND_HR = 103;
	
	// 37健康
	public static final int SOUND_37_MHEALTH = 37;

	public static SoundManager getSoundManager(Context context) {

		if (manager == null) {
			manager = new SoundManager(context);
		}
		return manager;
	}

	private SoundManager(Context context) {

		try {
			// Up to 20 streams can play at once on the music stream, and the last argument 0 is
			// the default sample-rate quality.
			soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			// The last load argument is the priority, which SoundPool ignores. Loading runs
			// asynchronously, so the ID is returned before the clip is ready to play.
			soundMap.put(SOUND_0, soundPool.load(context, R.raw.voice_0, -1));
			soundMap.put(SOUND_1, soundPool.load(context, R.raw.voice_1, -1));
			soundMap.put(SOUND_2, soundPool.load(context, R.raw.voice_2, -1));
			soundMap.put(SOUND_3, soundPool.load(context, R.raw.voice_3, -1));
			soundMap.put(SOUND_4, soundPool.load(context, R.raw.voice_4, -1));
			soundMap.put(SOUND_5, soundPool.load(context, R.raw.voice_5, -1));
			soundMap.put(SOUND_6, soundPool.load(context, R.raw.voice_6, -1));
			soundMap.put(SOUND_7, soundPool.load(context, R.raw.voice_7, -1));
			soundMap.put(SOUND_8, soundPool.load(context, R.raw.voice_8, -1));
			soundMap.put(SOUND_9, soundPool.load(context, R.raw.voice_9, -1));
			soundMap.put(SOUND_10, soundPool.load(context, R.raw.voice_10, -1));
			soundMap.put(SOUND_100,
					soundPool.load(context, R.raw.voice_100, -1));
			soundMap.put(SOUND_HP,
					soundPool.load(context, R.raw.high_press_voice, -1));
			soundMap.put(SOUND_LP,
					soundPool.load(context, R.raw.low_press_voice, -1));
			soundMap.put(SOUND_HR,
					soundPool.load(context, R.raw.heart_rate_voice, -1));
			soundMap.put(
					SOUND_37_MHEALTH,
					soundPool.load(context, R.raw.health_37_voice, -1));
			// 等待加载完毕
			Thread.sleep(100);
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, is only printed, and clips loaded
			// before it stay in the map.
			e.printStackTrace();
		}
	}

	/**
	 * Plays at volume 1 on both channels with priority 16, no loop (0) and normal rate (1).
	 */
	public void playSound(int index) {
		soundPool.play(soundMap.get(index), 1, 1, 16, 0, 1);
	}

	/**
	 * Frees all loaded clips. The instance is nulled even when no pool was built, so a later
	 * getSoundManager starts over.
	 */
	public static void release() {
		if (manager != null && manager.soundPool != null) {
			manager.soundPool.release();
		}
		manager = null;
	}
}
