/*
 * Collects a phone number in a full-screen dialog and hands it to a registered listener. The
 * constructor inflates the layout and wires both buttons to onClick, and onCreate only installs
 * that prebuilt view. The add button forwards any non-empty text to the listener. Empty text only
 * shows a short toast and leaves the dialog open. The cancel button closes the dialog.
 * setOnClickFamilyDialogListener must be called before the add button is tapped, because onClick
 * calls the listener without checking it.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

public class AddFamilyDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private View customView;
	private EditText phone_number_et;
	private Button add_family_btn;
	private Button cancle_family_btn;
	private OnClickFamilyDialogListener listener;
	private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";
	
	public AddFamilyDialog(Context context) {
		super(context,R.style.FullScreenDialog);
		this.context = context;
		// The view is inflated here rather than in onCreate so the lookups below can run at
		// construction time; onCreate then attaches this same view.
		customView = LayoutInflater.from(context).inflate(R.layout.add_family_dialog, null);
		
		phone_number_et = (EditText)customView.findViewById(R.id.phone_number_et);
		add_family_btn = (Button)customView.findViewById(R.id.add_family_btn);
		cancle_family_btn = (Button)customView.findViewById(R.id.cancle_family_btn);
		
		add_family_btn.setOnClickListener(this);
		cancle_family_btn.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.add_family_btn:
			String number = phone_number_et.getText().toString();
			// Only emptiness is tested, so input of spaces only, such as " " with length 1, is
			// forwarded as typed.
			if (number == null || number.length() <= 0){
				Toast.makeText(context, "手机号或邀请码不正确", Toast.LENGTH_SHORT).show();
			}else {
				// The dialog is not dismissed after forwarding; closing it is left to the
				// listener.
				listener.getPhoneNumber(number);
			}
			break;
		case R.id.cancle_family_btn:
			this.cancel();
			break;
		}
	}
	
	public void setOnClickFamilyDialogListener(OnClickFamilyDialogListener listener){
		this.listener = listener;
	}
	
	/**
	 * 增加家庭成员的点击监听事件
	 */
	public interface OnClickFamilyDialogListener{
		
		void getPhoneNumber(String phone_number);
	}
	
	/**
	 * 手机号邀请码验证
	 */
	private boolean isValidPhone(String phone) {  
	    return TextUtils.isEmpty(phone)? false :  phone.matches(PHONE_PATTERN);  
	}
	
}
