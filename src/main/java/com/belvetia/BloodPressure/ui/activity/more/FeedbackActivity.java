/*
 * Collects free-text feedback and sends it with a FeedbackTask, which reports back through the
 * SessionTask callbacks onSuccess and onFail. Both buttons are routed to onClick, which lets the
 * base class handle the click first. submit hides the keyboard, checks the trimmed text and starts
 * a send only when no earlier one is still running. The keyboard is also hidden when the screen is
 * destroyed.
 */
package com.belvetia.BloodPressure.ui.activity.more;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.FeedbackTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

public class FeedbackActivity extends BaseActivity implements SessionTask.Callback {

	private ImageButton ibBack;
	private ImageButton btnFinish;

	private EditText etContent;

	private FeedbackTask mFeedbackTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Either the service or the focused view can be null, so each is checked before hiding the
		// keyboard.
		if (imm != null) {
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initViews() {
		super.initViews();

		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		btnFinish = (ImageButton) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ibBack) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 得到是否显示软键盘
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			}
			finish();

		} else if (v == btnFinish) {
			submit();
		}
	}

	private void submit() {

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到是否显示软键盘
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}

		// Trimming makes input of only spaces count as empty.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "内容不能为空~~", Toast.LENGTH_SHORT).show();
			// Clears the field so stray whitespace does not stay behind the empty-content hint.
			etContent.setText("");
		} else if (content.length() < 5) {
			Toast.makeText(this, "为了给您提供更好的服务，请认真输入~~", Toast.LENGTH_SHORT)
					.show();
		} else {
			// An AsyncTask can run only once, so each send gets a new instance; a tap while the
			// previous send is RUNNING is ignored.
			if (null == mFeedbackTask
					|| mFeedbackTask.getStatus() != AsyncTask.Status.RUNNING) {
				mFeedbackTask = new FeedbackTask(this, content);
				mFeedbackTask.setCallback(this);
				mFeedbackTask.execute();
			}
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Reacts only to FeedbackTask results, since the callback type is shared by all
		// SessionTask subclasses.
		if (task instanceof FeedbackTask) {
			String message = getString(R.string.feedback_success);
			Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT)
					.show();

			// The screen closes only on success; on failure it stays open with the text kept so
			// the user can send it again.
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof FeedbackTask) {
			String message = getString(R.string.feedback_fail);
			Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
