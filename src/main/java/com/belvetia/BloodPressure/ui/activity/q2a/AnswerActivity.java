/*
 * Lets the user type an answer to a question passed in the intent extra "question" and posts it
 * with RaiseAnswerTask. On success it reports RESULT_OK and closes, which makes the calling screen
 * reload its answers. On failure it stays open with the text kept. The soft keyboard is hidden
 * when submitting, on leaving with back, and when destroyed.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.task.RaiseAnswerTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

public class AnswerActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener {

	private ImageButton ibBack;
	private ImageButton btnFinish;

	private EditText etContent;

	private Question mQuestion;

	private RaiseAnswerTask mRaiseAnswerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the question is set before any setup runs.
		mQuestion = (Question) getIntent().getSerializableExtra("question");
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, otherwise its findViewById calls find no views.
		setContentView(getLayout());
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden only if some view still has focus, because its window token
			// is needed.
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected int getLayout() {
		return R.layout.activity_answer;
	}

	protected void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		btnFinish = (ImageButton) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		if (v == ibBack) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				}
			}
			finish();
		} else if (v == btnFinish) {
			submit();
		}
	}

	private void submit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			}
		}
		// Whitespace-only input such as three spaces trims to empty, so it is rejected and the
		// field cleared. Other input is sent untrimmed.
		if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
			Toast.makeText(this, "回答不能为空~", Toast.LENGTH_SHORT).show();
			etContent.setText("");
		} else if (mRaiseAnswerTask == null || mRaiseAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
			String content = etContent.getText().toString();
			mRaiseAnswerTask = new RaiseAnswerTask(this, mQuestion.getId(), content);
			mRaiseAnswerTask.setCallback(this);
			mRaiseAnswerTask.setShowProgressDialog(true);
			mRaiseAnswerTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof RaiseAnswerTask) {
			String message = getString(R.string.q2a_answer_success);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the question screen to refresh its answer list.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// The screen stays open with the typed text, so the user can tap submit again.
		if (task instanceof RaiseAnswerTask) {
			String message = getString(R.string.q2a_answer_fail);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
}
