/*
 * Asks for a remark in a full-screen dialog and reports it through OnReplyDoctorListener. The
 * constructor inflates the layout and binds both buttons, and onCreate installs that view.
 * Confirming passes the remark text to the listener and then cancels the dialog; the other button
 * only cancels. The listener must be set before confirming.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvetia.BloodPressure.R;

public class AgreeDoctorRelativeDialog extends Dialog implements View.OnClickListener{

	private View customView;
	private EditText remark_et;
	private Button cancle_btn;
	private Button sure_btn;
	private OnReplyDoctorListener listener;
	
	public AgreeDoctorRelativeDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_agree_doctor_relative, null);
		remark_et = (EditText)customView.findViewById(R.id.remark_et);
		cancle_btn = (Button)customView.findViewById(R.id.cancle_btn);
		sure_btn = (Button)customView.findViewById(R.id.sure_btn);
		cancle_btn.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}
	
	public void setOnReplyDoctorListener(OnReplyDoctorListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.cancle_btn:
			this.cancel();
			break;
		case R.id.sure_btn:
			// Any text is forwarded, including an empty string, and the listener runs before
			// cancel(), so it is called while the dialog is still showing.
			listener.getContent(remark_et.getText().toString());
			this.cancel();
			break;
		}
	}
	
	public interface OnReplyDoctorListener{
		void getContent(String content);
	}

}
