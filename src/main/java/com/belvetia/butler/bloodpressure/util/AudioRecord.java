/*
 * Records microphone audio with MediaRecorder into a new AMR file under FOLD_NAME on external
 * storage. startRecord sets up the recorder, gets a path from createAudioFile into fileName, then
 * prepares and starts. stopRecord ends and frees the recorder, and deleteRecord() also removes the
 * file named by fileName. fileName is shared state set by createAudioFile or the setter, so
 * getAudioFile and deleteRecord() need it to be set first.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AudioRecord {
	private MediaRecorder mRecorder;
	public static final String FOLD_NAME = 
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/doctor/sanqi_audio";
	private Context context;
	public String fileName;

	public MediaRecorder getmRecorder() {
		return mRecorder;
	}

	public void setmRecorder(MediaRecorder mRecorder) {
		this.mRecorder = mRecorder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public AudioRecord(Context context) {
		this.context = context;
	}

	/**
	 * @Title: startRecord
	 * @Description: 设置MediaRecorder相关属性 开始录音，设置音频源，输出文件格式，设置音频编码
	 */
	public boolean startRecord() {
		boolean isInitSuccess = true;
		try {
			// MediaRecorder requires this order: audio source, output format, encoder, output
			// file, then prepare and start.
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出文件的格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置音频的编码
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			if (!createAudioFile()) {
				isInitSuccess = false;
				Toast.makeText(context, "请检查sd卡安装是否正确！",
						Toast.LENGTH_SHORT).show();
			} else {
				mRecorder.setOutputFile(fileName);
				mRecorder.prepare();
				mRecorder.start();
			}

		} catch (IllegalStateException e) {
			isInitSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isInitSuccess = false;
			e.printStackTrace();
		} catch (Exception e) {
			isInitSuccess = false;
			e.printStackTrace();
		}

		// On any failure the recorder is released so the microphone is not held, and false is
		// returned.
		if (!isInitSuccess && mRecorder != null) {
			mRecorder.release();
		}
		return isInitSuccess;
	}

	/**
	 * @Title: createAudioFile
	 * @Description: 创建录音文件夹 当文件夹不存在时，创建文件夹，并返回路径
	 */
	private boolean createAudioFile() {
		boolean isExit = false;
		if (FileOperation.isSDCardExist()) {
			File fold = new File(FOLD_NAME);
			if (!fold.exists()) {
				fold.mkdirs();
			}
			// The name comes from the current time in milliseconds, as "<millis>_audio.amr", so
			// each recording gets a new file in the same folder.
			String name = "/" + String.valueOf(System.currentTimeMillis())
					+ "_audio.amr";
			fileName = fold + name;
			isExit = true;
		} else {
			isExit = false;
			Toast.makeText(context, "请检查sd卡安装是否正确！",
					Toast.LENGTH_SHORT).show();
		}
		return isExit;
	}

	/**
	 * @Title: deleteRecord
	 * @Description:取消语音录制：取消录制，删除取消的录音文件
	 */
	public void deleteRecord() {
		stopRecord();
		File audio_file = getAudioFile();
		audio_file.delete();
	}

	/**
	 * @Title: stopRecord
	 * @Description: 停止录制
	 */
	public boolean stopRecord() {
		boolean success = true;
		try {
			// stop throws a RuntimeException when no audio has been captured, for example when it
			// is called right after start. That exception is caught and false is returned, and the
			// finally block still releases the recorder.
			mRecorder.stop();
			mRecorder.reset(); // you can reuse the object by going back to
								// setAudioSource() step
			mRecorder.release(); // Now the object cannot be reused
		} catch (RuntimeException e) {
			success = false;
			e.printStackTrace();
		} finally {
			if (null != mRecorder) {
				mRecorder.release();
			}
		}
		return success;
	}

	/**
	 * @Title: deleteRecord
	 * @Description: 删除语音录制文件
	 */
	public void deleteRecord(File file) {
		file.delete();
	}

	/**
	 * @return File
	 * @Title: getAudioFile
	 * @Description: 获取录音
	 */
	public File getAudioFile() {
		// new File(null) throws NullPointerException, so fileName must already be set.
		return new File(fileName);
	}
	
	public String getAudioFileName(){
		return fileName;
	}
}
