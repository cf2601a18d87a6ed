/*
 * Records a voice clip of up to 30 seconds through the AudioRecord helper and returns the file's
 * bytes, duration and path to the caller. The left button first starts recording and a one-second
 * Timer that updates the mm:ss label, and after that it acts as cancel. The right button, or the
 * 30-second limit, posts message 1 to stopAudioHandler. The handler then stops the recorder, reads
 * the file and finishes with an OK result. Once releaseRecording has set activityState to 0, which
 * happens on cancel or destroy, the handler ignores any further stop messages.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity implements View.OnClickListener{
	private static final int ACTIVITY_STATE_ACITIVE = 1;
	private int activityState = ACTIVITY_STATE_ACITIVE;
	private Context mContext;
	private AudioRecord audioRecord;
	private TextView bt_cancel;
	private TextView bt_sure;
	/**
	 * Stays empty until a stop fills it, and is set to null after sending, so releaseRecording's
	 * null check skips a second stopRecord.
	 */
	private String audioFile = "";	//录音文件 路径
	private long beginRecorderTime;
	private long endRecorderTime;
	private TextView tv_time;
	/**
	 * A java.util.Timer cannot accept new tasks once it is cancelled, and every stop path here
	 * cancels it.
	 */
	private Timer timer = new Timer(); 
 	private int time = 0;
  	private TimerTask task;	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		mContext = this.getApplicationContext();
		initView();
		audioRecord = new AudioRecord(this);
	}
	
	private void initView() {
		bt_cancel = (TextView)findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(this);
		bt_cancel.setText("开始录音");
		bt_sure = (TextView)findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		tv_time = (TextView)findViewById(R.id.tv_time);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		releaseRecording();
		super.onDestroy();
	}

	private void releaseRecording() {
		timer.cancel();
		// The recorder is stopped only while the activity is still active and a recorder exists.
		if (activityState == ACTIVITY_STATE_ACITIVE && audioFile != null && audioRecord != null && audioRecord.getmRecorder() != null) {
			audioRecord.stopRecord();
		}
		activityState = 0;
	}

	public void finish(View view) {
		finish();
	}

	public void onClick(View arg0) {
		if(arg0 == bt_cancel){
			// The button's own label holds the state: it shows the cancel text only after
			// recording has started.
			if(bt_cancel.getText().toString().equals("取消")){
				releaseRecording();
				finish();
			}else{
				task=new TimerTask(){          
					public void run() {
						runOnUiThread(new Runnable(){
							public void run() {
								// Pads minutes and seconds to two digits, e.g. time 5 shows
								// "00:05" and time 75 shows 75/60=1 and 75%60=15, so "01:15".
								if(time/60<10&&time%60<10){
									tv_time.setText("0"+time/60+":0"+time%60);
									
								}else if(time/60<10&&time%60>=10){
									tv_time.setText("0"+time/60+":"+time%60);
								}
								else if(time/60>=10&&time%60<10){
									tv_time.setText(time/60+":0"+time%60);
								}
								else if(time/60>=10&&time%60>=10){
									tv_time.setText(time/60+":"+time%60);
									
								}
								// At 30 the limit stop fires. time is still incremented
								// afterwards; audio_time leaves out that extra tick.
								if(time == 30){									
									timer.cancel();
									stopAudioRecord(3);
								}
								time++;
							}});
						 }           
			        };  
				// The counter is reset before scheduling, and the delay of 0 makes the first tick
				// show 00:00 at once.
				time = 0;
				timer.schedule(task,0,1000);  
				beginRecorderTime = System.currentTimeMillis();
				// If the start fails, only the error toast appears and the label keeps its start
				// text.
				if (audioRecord.startRecord()) {
					bt_cancel.setText("取消");
				}else {
					stopAudioRecord(1);
				}
			}
		}else if(arg0 == bt_sure){
				endRecorderTime = System.currentTimeMillis();
				timer.cancel();
				stopAudioRecord(2);				
		}
	}	
	
	/**
	 * State 1 is a start failure and only shows a toast, state 2 is a user stop, and state 3 is
	 * the time limit, which shows a toast and then stops.
	 */
	private void stopAudioRecord(int state) {
		switch (state) {
			case 1:
				Toast.makeText(this, "语音功能初始化失败~", Toast.LENGTH_SHORT).show();	
				break;
			case 2:
				stopAudioHandler.sendEmptyMessage(1);
				break;
			case 3:
				Toast.makeText(this, "录音时间不能超过30S", Toast.LENGTH_SHORT).show();	
				stopAudioHandler.sendEmptyMessage(1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this field, which is
	 * the main thread, so stopping and finishing run there.
	 */
	Handler stopAudioHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityState == ACTIVITY_STATE_ACITIVE) {
				switch (msg.what) {
					case 1:
						// Without a recorder the screen finishes with no result, and audioFile
						// stays as it was.
						if (audioRecord.getmRecorder() != null) {
							audioRecord.stopRecord();
							audioFile = audioRecord.getAudioFileName();
						}else {
							finish();
						}
						if (!TextUtils.isEmpty(audioFile)) {
							sendAudioFile(audioFile);
							audioFile = null;
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Reads the whole file into memory in 1024-byte chunks. If opening or reading fails, buffer
	 * stays null, and that null is still put into the result.
	 */
	private void sendAudioFile(String filePath){
	    byte[] buffer = null;
	    
		try{
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		Intent in = new Intent();
		in.putExtra("audio",buffer);
		// The counter is one ahead of the last shown second, e.g. ticks at 0, 1 and 2 leave time
		// at 3, so "2" is sent, and a stop before any tick gives "0".
		in.putExtra("audio_time", String.valueOf(Math.max(time - 1, 0)));
		in.putExtra("path", filePath);
		setResult(RESULT_OK, in);
		finish();
	}
}
