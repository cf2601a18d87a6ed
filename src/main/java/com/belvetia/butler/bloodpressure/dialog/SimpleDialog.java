/*
 * Builds a dialog whose views are inflated and looked up once in the constructor, then changed
 * through chaining setters that return the dialog itself. The caller supplies the theme and the
 * button mode, and handles clicks through one shared listener; nothing here dismisses the dialog
 * on a click.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 提示对话框：可选图标、一段消息，以及取消/确定两个按钮（TYPE_NO_BT 时不显示按钮）。
 * 视图在构造时就已创建，show() 前后都可以设置文字。
 */
public class SimpleDialog extends Dialog {
	public static final int TYPE_NO_BT = 0;
	public static final int TYPE_TWO_BT = 2;

	public TextView dialog_message;
	public Button bt_cancel;
	public Button bt_confirm;
	private ImageView dialog_icon;

	public SimpleDialog(Context context, int theme, int type) {
		super(context, theme);
		setContentView(R.layout.simple_dialog_layout);
		dialog_icon = (ImageView) findViewById(R.id.dialog_icon);
		dialog_message = (TextView) findViewById(R.id.dialog_message);
		bt_cancel = (Button) findViewById(R.id.dialog_cancel);
		bt_confirm = (Button) findViewById(R.id.dialog_confirm);
		// Only TYPE_NO_BT hides the buttons; any other value, not just TYPE_TWO_BT, leaves both
		// shown.
		if (type == TYPE_NO_BT) {
			findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		}
	}

	public SimpleDialog setMessage(String message) {
		dialog_message.setText(message);
		return this;
	}

	public SimpleDialog setIcon(int resId) {
		dialog_icon.setImageResource(resId);
		// Setting an icon also forces it visible.
		dialog_icon.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 两个按钮共用一个监听器，由 v == bt_cancel / bt_confirm 或 id 区分
	 */
	public SimpleDialog setClickListener(View.OnClickListener listener) {
		bt_cancel.setOnClickListener(listener);
		bt_confirm.setOnClickListener(listener);
		return this;
	}
}
