/*
 * Lets the user write a private message to the author of the question passed in the launching
 * intent, and sends it through a SendPersonalLetterTask. onCreate reads the serialized "question"
 * extra, shows its pet name as the recipient, and wires a cancel button that closes the screen and
 * a confirm button that starts the task. The task reports back through the SessionTask.Callback
 * methods, and each of them only shows a toast; neither closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.butler.bloodpressure.task.SendPersonalLetterTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

public class PrivateMesActivity extends BaseActivity implements SessionTask.Callback {
	private Question que;// 当前问题
	private TextView cancelIb;
	private TextView sureIb;
	private TextView mesto;// 私信的对象
	private EditText et_content;// 私信的内容
	private SendPersonalLetterTask mSendPersonalLetterTask;
	/**
	 * Holds the reply of the last successful send; it is filled in onSuccess and not read anywhere
	 * else.
	 */
	private RetMsg rm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_mes_layout);
		// The launching intent must carry a serializable "question" extra, because it is
		// dereferenced here and in the click handlers without a null check.
		que = (Question) getIntent().getExtras().getSerializable("question");
		et_content = (EditText) findViewById(R.id.et_sentmes);
		mesto = (TextView) findViewById(R.id.tv_mesto);
		mesto.setText(que.getPet_name());
		cancelIb = (TextView) findViewById(R.id.bt_cancel);
		cancelIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish() only schedules the teardown, so the EditText still has a window token
				// when the keyboard is hidden on the next lines.
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
			}
		});
		sureIb = (TextView) findViewById(R.id.bt_sure);
		sureIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only text is rejected by this trimmed check, but the text handed to
				// the task below is the untrimmed original.
				if (et_content.getText().toString().trim().length() > 0) {
					mSendPersonalLetterTask = new SendPersonalLetterTask(
							PrivateMesActivity.this, et_content.getText()
									.toString());
					mSendPersonalLetterTask
							.setCallback(PrivateMesActivity.this);
					mSendPersonalLetterTask.setShowProgressDialog(true);
					// The recipient is the question author's user_id, and it has to be set before
					// execute() starts the request.
					mSendPersonalLetterTask.setUser_id(que.getUser_id());
					mSendPersonalLetterTask.execute();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				} else {
					Toast.makeText(PrivateMesActivity.this, "私信内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof SendPersonalLetterTask) {
			// The reply is read from the field, which holds the most recently started send task.
			rm = mSendPersonalLetterTask.getRet();
			// The server's own message is shown. The screen stays open after success.
			Toast.makeText(PrivateMesActivity.this, rm.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The exception is not inspected, so every failure shows the same fixed message.
		if (task instanceof SendPersonalLetterTask) {
			String mes = "私信发送失败";
			Toast.makeText(PrivateMesActivity.this, mes, Toast.LENGTH_SHORT).show();
		}

	}
}
