/*
 * Two-button prompt in a full-screen dialog; the caller supplies the message and both button
 * labels. The constructor inflates the layout, sets the three texts and wires both buttons to
 * onClick, and onCreate installs the view. Confirm calls OnChatTipsListener.close() and leaves
 * dismissal to the listener, while the other button only cancels the dialog. setOnChatTipsListener
 * must be called before confirm is tapped.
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

public class CustomTipsDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private View customView;
	private String content;
	private TextView warn_tv;
	private Button cancel_btn;
	private Button sure_btn;
	private OnChatTipsListener listener;
	
	public CustomTipsDialog(Context context,String content,String sureBtnString,String cancelBtnString){
		super(context,R.style.FullScreenDialog);
		this.content = content;
		this.context = context;
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_doctor_chat_tips, null);
        sure_btn = (Button) customView.findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);
        sure_btn.setText(sureBtnString);
        cancel_btn = (Button) customView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        cancel_btn.setText(cancelBtnString);
        warn_tv = (TextView)customView.findViewById(R.id.warn_tv);
        warn_tv.setText(content);
	}
	
	 @Override  
     protected void onCreate(Bundle savedInstanceState) {  
          super.onCreate(savedInstanceState);  
          setContentView(customView);  
     }  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.sure_btn:
			// The dialog does not dismiss itself here; unless the listener closes it, it stays on
			// screen.
			listener.close();
			break;
		case R.id.cancel_btn:
			this.cancel();
			break;
		}
	}
	
	public void setOnChatTipsListener(OnChatTipsListener listener){
		this.listener = listener;
	}
	
	/**
	 * 聊天时关闭监听事件
	 */
	public interface OnChatTipsListener{
		void close();
	}

}
