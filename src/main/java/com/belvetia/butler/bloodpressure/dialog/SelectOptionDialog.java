/*
 * A centered dialog that wraps its content and shows three option text views sharing one click
 * listener. The constructor sets the layout, sizes the window and finds the three views.
 * setClickListener then gives the same listener to all three, so the handler must tell them apart
 * by view id or by comparing against the public fields.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class SelectOptionDialog extends Dialog {
	protected static int default_width = WindowManager.LayoutParams.WRAP_CONTENT;
	protected static int default_height = WindowManager.LayoutParams.WRAP_CONTENT;
	protected Context mContext;

	public TextView tv_option_one;
	public TextView tv_option_two;
	public TextView tv_option_three;
	private View.OnClickListener listener;
	
	/**
	 * The window attributes are changed only after setContentView, and the views are found here,
	 * so the public fields are ready as soon as the constructor returns.
	 */
	public SelectOptionDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

		setContentView(R.layout.dialog_select_option);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = default_width;
		lp.height = default_height;
		lp.gravity = Gravity.CENTER;
		
		dialogWindow.setAttributes(lp);

		tv_option_one = (TextView)findViewById(R.id.tv_option_1);
		tv_option_two = (TextView)findViewById(R.id.tv_option_2);
		tv_option_three = (TextView)findViewById(R.id.tv_option_3);
		
	}

	/**
	 * Replaces any earlier listener on all three options at once.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.listener = listener;
		tv_option_one.setOnClickListener(listener);
		tv_option_two.setOnClickListener(listener);
		tv_option_three.setOnClickListener(listener);
	}

}
