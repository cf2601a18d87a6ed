/*
 * A Dialog built from a layout and a theme. Its public fields are found by id, so callers can set
 * text and listeners on them. The second constructor also sizes the window.
 */
package com.belvetia.butler.bloodpressure.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 按给定布局和样式建的对话框。布局里按 id 找到标题、取消/确定按钮和输入框，
 * 调用方设置文字和点击；布局里没有的控件为 null。
 */
public class CustomDialog extends Dialog {

	public TextView tv_title;
	public Button bt_cancel;
	public Button bt_confirm;
	public EditText et_exchange;
	public EditText et_reply;
	public View line_reply;

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		et_exchange = (EditText) findViewById(R.id.et_exchange);
		et_reply = (EditText) findViewById(R.id.et_reply);
		line_reply = findViewById(R.id.line_reply);
	}

	/**
	 * width、height 是窗口的宽高（像素或 LayoutParams 常量）
	 */
	public CustomDialog(Context context, int width, int height, int layout, int style) {
		this(context, layout, style);
		// The window attributes are read, changed and written back, because only setAttributes
		// applies the new size.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
