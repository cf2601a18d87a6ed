/*
 * Lets the user type a question and send it with RaiseQuestionTask. A success sets RESULT_OK and
 * closes the screen, and a failure leaves it open with a toast. The back button, sending and
 * onDestroy each hide the soft keyboard for etContent first. sendWeiboDialog builds a dialog whose
 * three outcomes all close the screen; its yes path also posts a shortened copy of the question
 * through BindWeiboManager.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.BindWeiboManager;
import com.belvetia.BloodPressure.task.RaiseQuestionTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

// 提问页面
public class QuestionActivity extends BaseActivity implements SessionTask.Callback{

	private ImageButton ibBack;
	private ImageButton btnFinish;
	private EditText etContent;
	private RaiseQuestionTask mRaiseQuestionTask;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Runs after super.onDestroy and still uses etContent's window token to hide the keyboard
		// if it is showing.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()  ) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_question;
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
			// Hides the keyboard before finish so it does not stay over the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()  ) {
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			}
			finish();
		} else if (v == btnFinish) {
			submit();
		}
	}

	private void submit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()  ) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
		// Input made only of spaces counts as empty and is cleared from the field, so no request
		// is sent.
		if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
			Toast.makeText(this, "提问内容不能为空~", Toast.LENGTH_SHORT).show();
			etContent.setText("");
		} else if (mRaiseQuestionTask == null || mRaiseQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The untrimmed text is sent; trim is only used for the emptiness check above.
			String content = etContent.getText().toString();
			mRaiseQuestionTask = new RaiseQuestionTask(
					this, content, null, 2);
			mRaiseQuestionTask.setCallback(this);
			mRaiseQuestionTask.setShowProgressDialog(true);
			mRaiseQuestionTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof RaiseQuestionTask) {
			String message = getString(R.string.q2a_question_success);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// Tells the caller a question was added, and closes the screen only after the request
			// succeeds.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof RaiseQuestionTask) {
			String message = getString(R.string.q2a_question_fail);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 推荐给专家的提示对话框
    private void sendWeiboDialog(){
    	// Yes, no and cancelling the dialog all end in finish, so the screen never stays open
    	// after this dialog.
    	final String message = getString(R.string.q2a_question_expert);
    	final String yes = getString(R.string.q2a_question_expert_yes);
    	final String no = getString(R.string.q2a_question_expert_no);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message);
    	builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = etContent.getText().toString();
				// Keeps at most 120 characters; a 150-character question becomes its first 120
				// plus "...", 123 characters before the fixed suffix is added.
				if (content.length() > 120) {
					content = content.substring(0, 120) + "...";
				}
				content += " @\u046a\u0479\ufffd\u073c\ufffd @\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u046a\u0479";
				BindWeiboManager.getInstance().send(QuestionActivity.this, content,
					new BindWeiboManager.OperateWeiboListener() {
						@Override
						public void onSuccess() {
							String message = getString(R.string.q2a_question_expert_success);
				    		Toast.makeText(QuestionActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onFail() {
							String message = getString(R.string.q2a_question_expert_fail);
				    		Toast.makeText(QuestionActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					});
				// Closes the screen right away without waiting for the send result; the toasts in
				// the listener use QuestionActivity.this as their context.
				finish();
			}
		});
    	builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
    	builder.show();
    }
}
