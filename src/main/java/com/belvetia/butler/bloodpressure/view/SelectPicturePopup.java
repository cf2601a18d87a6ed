package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;

/**
 * 底部选图弹窗。回调 0：拍照，1：从相册选择；由调用方关闭弹窗。取消直接关闭。
 */
public class SelectPicturePopup extends PopupWindow implements View.OnClickListener {

	private OnClickFlagDialogListener listener;

	public SelectPicturePopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_picture, null);
		view.findViewById(R.id.popup_take_photo).setOnClickListener(this);
		view.findViewById(R.id.popup_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.popup_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener l) {
		listener = l;
	}

	public void showPopup(View rootView) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_cancel) {
			dismiss();
		} else if (listener != null) {
			listener.getFlag(v.getId() == R.id.popup_take_photo ? 0 : 1);
		}
	}

	public interface OnClickFlagDialogListener {
		void getFlag(int flag);
	}
}
