/*
 * Bottom popup that reports a take-photo tap as flag 0 and a pick-photo tap as 1 to its listener.
 * Cancel is the only view that closes it, and with no listener set the two choices do nothing.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;

import com.belvetia.BloodPressure.R;

/**
 * 底部选图弹窗。回调 0：拍照，1：从相册选择；由调用方关闭弹窗。取消直接关闭。
 */
public class SelectPicturePopup extends BottomPopup implements View.OnClickListener {

	private OnClickFlagDialogListener listener;

	public SelectPicturePopup(Context context) {
		super(context, R.layout.popup_select_picture);
		setOnClickListener(this, R.id.popup_take_photo, R.id.popup_pick_photo, R.id.popup_cancel);
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener l) {
		listener = l;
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
