/*
 * A centered dialog as wide as its window and as tall as its content, showing a name and a time in
 * two text views. The constructor sets the layout and window size and finds both views, so setText
 * can be called as soon as the dialog is built.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class YuyueDialog extends Dialog {
	/**
	 * FILL_PARENT makes the dialog span the full width of its window.
	 */
	protected static int default_width = WindowManager.LayoutParams.FILL_PARENT;
	protected static int default_height = WindowManager.LayoutParams.WRAP_CONTENT;
	protected Context mContext;

	private TextView tv_yuyue_name;
	private TextView tv_yuyue_time;
	
	public YuyueDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

		setContentView(R.layout.dialog_yuyue);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = default_width;
		lp.height = default_height;
		lp.gravity = Gravity.CENTER;
		
		dialogWindow.setAttributes(lp);

		tv_yuyue_name = (TextView)findViewById(R.id.tv_yuyue_name);
		tv_yuyue_time = (TextView)findViewById(R.id.tv_yuyue_time);
		
	}
	
	/**
	 * Both labels are always set together; to change only one, pass the other's current text.
	 */
	public void setText(String name,String time){
		tv_yuyue_name.setText(name);
		tv_yuyue_time.setText(time);
	}

}
