/*
 * Shows a caller-supplied message in a full-screen dialog and reports the user's yes or no as an
 * integer flag. The constructor inflates the layout, binds both buttons to onClick and puts the
 * message into the TextView; onCreate only installs the view. Neither button closes the dialog, so
 * dismissing it is up to the listener. The listener must be registered before either button is
 * tapped.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class AgreeFamilyDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private View customView;
	private Button sure_family_btn;
	private Button cancle_family_btn;
	private TextView agree_family_msg_tv;
	private String content;
	private OnClickAgreeFamilyDialogListener listener;
	
	public AgreeFamilyDialog(Context context,String content) {
		super(context,R.style.FullScreenDialog);
		this.context = context;
		customView = LayoutInflater.from(context).inflate(R.layout.agree_family_dialog, null);
		
		sure_family_btn = (Button)customView.findViewById(R.id.sure_family_btn);
		cancle_family_btn = (Button)customView.findViewById(R.id.cancle_family_btn);
		agree_family_msg_tv = (TextView)customView.findViewById(R.id.agree_family_msg_tv);
		sure_family_btn.setOnClickListener(this);
		cancle_family_btn.setOnClickListener(this);
		
		agree_family_msg_tv.setText(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.sure_family_btn:
			// Confirm reports 1.
			listener.sendMsg(1);
			break;
		case R.id.cancle_family_btn:
			// Cancel reports 0 instead of cancelling the dialog, so the listener receives both
			// answers and decides what happens next.
			listener.sendMsg(0);
			break;
		}
	}
	
	public void setOnClickAgreeFamilyDialogListener(OnClickAgreeFamilyDialogListener listener){
		this.listener = listener;
	}
	
	public interface OnClickAgreeFamilyDialogListener{
		void sendMsg(int flag);
	}

}
