/*
 * Posts a reply to a community Q&A item passed as the "qa" extra, then may claim points for it. On
 * submit, an item of type 0 goes through RaiseAnswerTask, and any other type goes through
 * WritebackTask, which is addressed to targetId. On either success the code sets a flag in
 * GlobalValueManager and sets an OK result that carries the text. It then finishes, or it starts a
 * CheckJiFenTask when JiFenManager.checkTaskById returns true for the reply task. That check
 * reports to the same callbacks: on success it may mark the points task and show the server
 * message, and both of its outcomes close the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WriteBack;
import com.belvetia.butler.bloodpressure.bean.QaInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.JiFenManager;
import com.belvetia.butler.bloodpressure.manager.JiFenTaskType;
import com.belvetia.butler.bloodpressure.task.CheckJiFenTask;
import com.belvetia.butler.bloodpressure.task.RaiseAnswerTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.WritebackTask;
import com.belvetia.butler.bloodpressure.view.CustomToast;

public class RaiseAnswerActivity extends BaseActivity implements SessionTask.Callback {
	private RaiseAnswerTask mRaiseAnswerTask;
	private InputMethodManager manager;
	private ImageButton ib_back_raise, ib_submit_raise;
	private EditText et_raise;
	private QaInfo qainfo;
	/**
	 * Defaults to 0 when the extra is absent, and is passed to WritebackTask as the reply target.
	 */
	private int targetId;
	/**
	 * Defaults to 0 and is returned unchanged in the writeback result.
	 */
	private int position;
	private CheckJiFenTask mCheckJiFenTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_layout);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		qainfo = (QaInfo) getIntent().getExtras().getSerializable("qa");
		position = getIntent().getIntExtra("position", 0);
		targetId = getIntent().getIntExtra("targetId", 0);
		System.out
				.println("-----------------------------targetid=" + targetId);
		ib_back_raise = (ImageButton) findViewById(R.id.ib_raise_back);
		ib_back_raise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		ib_submit_raise = (ImageButton) findViewById(R.id.ib_submit_raise);
		et_raise = (EditText) findViewById(R.id.et_raise);// 回复内容

		et_raise.setHint("回复 " + qainfo.getName() + ":");
		ib_submit_raise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (et_raise.getText().toString().trim().length() > 0) {
					// Only type 0 selects RaiseAnswerTask; every other value takes the writeback
					// branch.
					if (qainfo.getType() == 0) {// 说明是问答
						mRaiseAnswerTask = new RaiseAnswerTask(
								RaiseAnswerActivity.this, qainfo.getQid(),
								et_raise.getText().toString().trim());
						mRaiseAnswerTask.setCallback(RaiseAnswerActivity.this);
						mRaiseAnswerTask.setShowProgressDialog(true);
						mRaiseAnswerTask.execute();
					} else {// 说明是回复
						WritebackTask writebackTask = new WritebackTask(
								RaiseAnswerActivity.this, qainfo.getQid(),
								qainfo.getAid(), targetId, et_raise.getText()
										.toString().trim());
						writebackTask.setCallback(RaiseAnswerActivity.this);
						writebackTask.setShowProgressDialog(true);
						writebackTask.execute();
					}
					// The keyboard is hidden as soon as either task starts, before its outcome is
					// known.
					manager.hideSoftInputFromWindow(et_raise.getWindowToken(),
							0);
				} else {
					Toast.makeText(RaiseAnswerActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * Click entry that hides the keyboard before closing, unlike the back button, which only
	 * finishes.
	 */
	public void finish(View view) {
		manager.hideSoftInputFromWindow(et_raise.getWindowToken(), 0);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only on touch-down while some focused view has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(et_raise.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof RaiseAnswerTask) {

			GlobalValueManager.getInstance(RaiseAnswerActivity.this)
					.setBoolean(RaiseAnswerActivity.this,
						GlobalValueManager.KEY_COMMUNITY_COMMENT_COUNT, true);
			Toast.makeText(RaiseAnswerActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// The text is read again from the EditText when the request succeeds, so the result
			// carries whatever the field holds at that moment.
			intent.putExtra("temp", et_raise.getText().toString().trim());
			intent.putExtra("type", 1);// 1代表问答，2代表回复
			// The result is set before any points check, so it stands even if that check fails.
			setResult(RESULT_OK, intent);
			if(JiFenManager.getInstance(RaiseAnswerActivity.this)
					.checkTaskById(JiFenTaskType.TYPE_REPLY_COMMUNITY.id))
				this.checkJiFenTask(JiFenTaskType.TYPE_REPLY_COMMUNITY.id);
			else
				finish();
		} else if (task instanceof WritebackTask) {

			GlobalValueManager.getInstance(RaiseAnswerActivity.this)
					.setBoolean(RaiseAnswerActivity.this,
						GlobalValueManager.KEY_COMMUNITY_COMMENT_COUNT, true);
			Toast.makeText(RaiseAnswerActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			WriteBack wb = new WriteBack();
			wb.setContent(et_raise.getText().toString().trim());
			// Converts milliseconds to whole seconds, e.g. 1,700,000,123,456 ms becomes
			// 1,700,000,123 s, which fits in an int.
			wb.setTime((int) (System.currentTimeMillis() / 1000));
			wb.setPet_name_from(GlobalValueManager.getInstance(
					RaiseAnswerActivity.this).getString(
					RaiseAnswerActivity.this, "key_online_user_name"));
			wb.setPet_name_to(qainfo.getName());
			// The stored "key_main_id" string must parse as an int; otherwise Integer.valueOf
			// throws NumberFormatException, including when the string is null.
			wb.setId_from(Integer.valueOf(GlobalValueManager.getInstance(
					RaiseAnswerActivity.this).getString(
					RaiseAnswerActivity.this, "key_main_id")));
			intent.putExtra("type", 2);// 1代表问答，2代表回复
			intent.putExtra("wb", wb);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			
			// This is the same points gate as in the answer branch: either a check task runs and
			// its callback finishes the screen, or the screen finishes now.
			if(JiFenManager.getInstance(RaiseAnswerActivity.this)
					.checkTaskById(JiFenTaskType.TYPE_REPLY_COMMUNITY.id))
				this.checkJiFenTask(JiFenTaskType.TYPE_REPLY_COMMUNITY.id);
			else
				finish();
		} else if (task instanceof CheckJiFenTask) {
			System.out.println(
					"-----------------------------success----------------------------");
			// The result map must contain "result", because equals is called on that value
			// directly. Only "ok" marks the task and shows the server's "message".
			if(((CheckJiFenTask)task).getResultMap()
					.get("result").equals("ok")) {
				JiFenManager.getInstance(RaiseAnswerActivity.this)
					.updateTaskById(JiFenTaskType.TYPE_REPLY_COMMUNITY.id);
				CustomToast.makeTaost(RaiseAnswerActivity.this, 
						((CheckJiFenTask)task).getResultMap()
						.get("message"));
			}
			// The screen finishes whether or not points were granted, because the result was
			// already set before the check ran.
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The exception types are tested in this order and the first match wins; anything else
		// falls through to the generic message. The screen stays open so the reply can be sent
		// again.
		if (task instanceof RaiseAnswerTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(RaiseAnswerActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else if (e instanceof AException) {
				Toast.makeText(RaiseAnswerActivity.this,
						((AException) e).message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RaiseAnswerActivity.this, "回答问题失败", Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof WritebackTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(RaiseAnswerActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else if (e instanceof AException) {
				Toast.makeText(RaiseAnswerActivity.this,
						((AException) e).message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RaiseAnswerActivity.this, "回答问题失败", Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof CheckJiFenTask) {
			// A failed points check still closes the screen, since the reply itself succeeded and
			// its result is already set.
			finish();
		}
	}
	
	/**
	 * Stores the check in mCheckJiFenTask and routes its outcome to this activity's onSuccess or
	 * onFail, where both paths finish.
	 */
	private void checkJiFenTask(int task_id) {
		mCheckJiFenTask = new CheckJiFenTask(RaiseAnswerActivity.this, task_id);
		mCheckJiFenTask.setCallback(RaiseAnswerActivity.this);
		mCheckJiFenTask.setProgressDialogCancle(true);
		mCheckJiFenTask.execute();
	}
}
