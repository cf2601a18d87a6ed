/*
 * Collects an invite code from a text field and passes it to an OnClickInviteDialogListener when
 * the set button is pressed. The close text cancels the dialog. Both views come from a layout
 * inflated in the constructor, which onCreate then installs as the content.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

/**
 * 输入邀请码的对话框
 */
public class SetInviteCodeDialog extends Dialog implements View.OnClickListener {

	private View customView;
	private EditText invite_code_et;
	private TextView close_tv;
	private Button set_invitecode_btn;
	private Context context;
	private OnClickInviteDialogListener listener;
	
	public interface OnClickInviteDialogListener {
		void setInviteCode(String inviteCode);
	}
	
	public SetInviteCodeDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		customView = LayoutInflater.from(context).inflate(R.layout.set_invitecode_dialog, null);
		invite_code_et = (EditText) customView.findViewById(R.id.invite_code_et);
		set_invitecode_btn = (Button) customView.findViewById(R.id.set_invitecode_btn);
		close_tv = (TextView) customView.findViewById(R.id.close_tv);
		set_invitecode_btn.setOnClickListener(this);
		close_tv.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_tv:
			cancel();
			break;
		case R.id.set_invitecode_btn:
			String number = invite_code_et.getText().toString();
			// An empty field only shows a toast and skips the listener. The text is not trimmed,
			// so input made only of spaces still goes through.
			if ("".equals(number)) {
				Toast.makeText(context, "邀请码为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog stays open after the code is handed on, and the listener must be set
			// before this point.
			listener.setInviteCode(number);
			break;
		default:
			break;
		}
	}
	
	public void setOnClickInviteDialogListener(OnClickInviteDialogListener listener) {
		this.listener = listener;
	}
	
}
