/*
 * A centred dialog for entering a measurement remark, with a weight field and an optional voice
 * note. The record icon reveals the recording row, and one operate button then steps through
 * start, stop and confirm, using its own label as the state. A Timer ticks once per second into a
 * main-thread handler that shows the elapsed mm:ss on the listen button. Stopping goes through a
 * second handler that ends the recording and reads the file into a byte buffer for callers. The
 * listen button plays the file, and the delete button removes it and resets the controls.
 */
package com.belvetia.butler.bloodpressure.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class IntelligentRemarkDialog extends Dialog implements View.OnClickListener {

	private int activityState = ACTIVITY_STATE_ACITIVE;
	private static final int ACTIVITY_STATE_ACITIVE = 1;

	protected static int default_width = LayoutParams.WRAP_CONTENT;
	protected static int default_height = LayoutParams.WRAP_CONTENT;

	protected Context mContext;

	public TextView tv_result_bp;
	public TextView tv_result_hr;
	public EditText et_remark;
	public EditText et_weight;
	public Button bt_cancel;
	public Button bt_confirm;

	// audio
	public ImageButton ib_radio;
	public Button bt_delete;
	public Button bt_listen;
	public Button bt_operate;
	public LinearLayout ll_radio_time;

	private AudioRecord audioRecord;

	private MediaPlayer mMediaPlayer;

	/**
	 * Holds the path reported by the recorder after a stop; it stays empty until the first
	 * recording finishes.
	 */
	private String audioFile = "";
	private boolean isRecording = false;
	private long beginRecorderTime;
	private long endRecorderTime;

	/**
	 * Counts timer ticks. Because the display happens before the increment, after 00:03 has been
	 * shown the value is 4.
	 */
	private int time = 0;
	private Timer timer;
	private TimerTask task;
	/**
	 * Holds the whole recorded file once a recording stops; it is null before that.
	 */
	private byte[] buffer = null;

	/**
	 * Uses WRAP_CONTENT for both sides, so the dialog is sized by its layout.
	 */
	public IntelligentRemarkDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public IntelligentRemarkDialog(Context context, int width, int height,
			int layout, int style) {

		super(context, style);

		mContext = context;

		// The layout must be set before any findViewById below, or those lookups cannot find the
		// views.
		setContentView(layout);
		Window win = getWindow();
		LayoutParams params = win.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);

		tv_result_bp = (TextView) findViewById(R.id.tv_result_bp);
		tv_result_hr = (TextView) findViewById(R.id.tv_result_hr);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_weight = (EditText) findViewById(R.id.et_weight);

		this.bt_cancel = (Button) findViewById(R.id.bt_exchange_cancel);
		this.bt_confirm = (Button) findViewById(R.id.bt_exchange_confirm);

		// audio
		ib_radio = (ImageButton) findViewById(R.id.ib_radio);
		// Creates the recorder lazily on first use and disables the icon so the row cannot be
		// opened twice. The operate button's confirm branch re-enables it.
		ib_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (audioRecord == null) {
					audioRecord = new AudioRecord(mContext);
				}
				ll_radio_time.setVisibility(View.VISIBLE);
				ib_radio.setClickable(false);
			}
		});
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_delete.setOnClickListener(this);
		bt_listen = (Button) findViewById(R.id.bt_listen);
		bt_listen.setOnClickListener(this);
		bt_operate = (Button) findViewById(R.id.bt_operate);
		bt_operate.setOnClickListener(this);
		initRecordButton();
		ll_radio_time = (LinearLayout) findViewById(R.id.ll_radio_time);
		ll_radio_time.setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts the controls back to the pre-recording state: delete greyed out and disabled, counter
	 * at 00:00 and the operate label at "开始".
	 */
	private void initRecordButton() {
		bt_delete.setTextColor(mContext.getResources()
				.getColor(R.color.light_grey));
		bt_delete.setEnabled(false);
		bt_listen.setText("00:00");
		bt_operate.setText("开始");
	}

	/**
	 * State 1 reports that recording could not start. State 2 routes the stop through
	 * stopAudioHandler so the UI work runs on its thread.
	 */
	private void stopAudioRecord(int state) {
		switch (state) {
		case 1:
			Toast.makeText(mContext, "语音功能初始化失败~", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			stopAudioHandler.sendEmptyMessage(1);
			break;
		}
	}

	/**
	 * Created without an explicit looper, so it runs on the thread that built the dialog; this
	 * lets the Timer thread update the button text safely.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each branch zero-pads minutes and seconds as needed. For example, time 75 gives
				// 1 and 15, shown as "01:15", and time 605 gives "10:05".
				if (time / 60 < 10 && time % 60 < 10) {
					bt_listen.setText("0" + time / 60 + ":0" + time % 60);
				} else if (time / 60 < 10 && time % 60 >= 10) {
					bt_listen.setText("0" + time / 60 + ":" + time % 60);
				} else if (time / 60 >= 10 && time % 60 < 10) {
					bt_listen.setText(time / 60 + ":0" + time % 60);
				} else if (time / 60 >= 10 && time % 60 >= 10) {
					bt_listen.setText(time / 60 + ":" + time % 60);
				}
				time++;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Finishes a recording. It switches the operate label to "确认", enables delete, stops the
	 * recorder and cancels the tick task. If the recorder produced a file, it loads that file into
	 * buffer.
	 */
	private Handler stopAudioHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (activityState == ACTIVITY_STATE_ACITIVE) {
				switch (msg.what) {

				case 1:
					bt_operate.setText("确认");
					bt_delete.setEnabled(true);
					bt_delete.setTextColor(mContext.getResources().getColor(
							R.color.light_red));
					audioRecord.stopRecord();
					timer = null;
					task.cancel();
					isRecording = false;
					audioFile = audioRecord.getAudioFileName();
					if (!TextUtils.isEmpty(audioFile)) {
						sendAudioFile(audioFile);
					}
					break;
				}
			}
		};
	};

	/**
	 * Reuses the player if one is left, stopping it first, and reset must come before
	 * setDataSource. Prepare is synchronous, so playback starts as soon as it returns. I/O errors
	 * are only printed.
	 */
	private void play(String url) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
			// The player is released and cleared when playback ends, so the next play call builds
			// a new one.
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// The label acts as the state: "确认" means a recording has finished and only the row needs
		// closing. Any other label means start or stop, depending on isRecording.
		if (view == bt_operate) {
			if (bt_operate.getText().equals("确认")) {
				ll_radio_time.setVisibility(View.INVISIBLE);
				ib_radio.setImageResource(R.drawable.record_remark_blue);
				ib_radio.setClickable(true);
			} else {
				// Cancelling the timer here stops the ticks before the handler finishes the
				// recording.
				if (isRecording) {
					endRecorderTime = System.currentTimeMillis();
					timer.cancel();
					stopAudioRecord(2);
				} else {
					// The handler shows the count before incrementing it, so the first tick shows
					// 00:00 and each later tick shows one second more.
					task = new TimerTask() {
						@Override
						public void run() {
							mHandler.obtainMessage(1).sendToTarget();
						}
					};
					time = 0;
					timer = new Timer();
					timer.schedule(task, 0, 1000);
					beginRecorderTime = System.currentTimeMillis();
					// If the recorder will not start, the timer already scheduled is cancelled and
					// the failure toast is shown.
					if (audioRecord.startRecord()) {
						bt_operate.setText("停止");
						isRecording = true;
					} else {
						timer.cancel();
						stopAudioRecord(1);
					}
				}
			}
		} else if (view == bt_listen) {
			play(audioFile);
		} else if (view == bt_delete) {
			// Deletes the file at the stored path, restores the plain record icon and resets the
			// controls.
			File audioFile = new File(getAudioFile());
			audioFile.delete();
			ib_radio.setImageResource(R.drawable.record_remark);
			initRecordButton();
		}
	}

	/**
	 * Copies the file into memory in 1024-byte chunks. If the file is missing or unreadable,
	 * buffer keeps its previous value.
	 */
	private void sendAudioFile(String filePath) {
		try {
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
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stopping the dialog while recording ends the recording through the same path as the stop
	 * button, so the file and buffer are still captured.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isRecording) {
			endRecorderTime = System.currentTimeMillis();
			timer.cancel();
			stopAudioRecord(2);
		}
	}

	public String getAudioFile() {
		return audioFile;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * The number of ticks so far, which is one more than the seconds last shown.
	 */
	public int getTime() {
		return time;
	}

}
