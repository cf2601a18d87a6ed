/*
 * Bottom popup that reports the by-time view as flag 0 and any other non-cancel view as 1 to its
 * listener. Only cancel closes the popup, so the listener must dismiss it after a choice. Without
 * a listener, a choice does nothing.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;

import com.belvetia.BloodPressure.R;

/**
 * 底部弹窗：按次(0)还是按天(1)显示血压；由调用方关闭弹窗。取消直接关闭。
 */
public class SelectDayTimePopup extends BottomPopup implements View.OnClickListener {

	private OnGetDataListener listener;

	public SelectDayTimePopup(Context context) {
		super(context, R.layout.popup_day_time);
		setOnClickListener(this, R.id.popup_by_time, R.id.popup_by_day, R.id.popup_cancel);
	}

	public void setOnGetDataListener(OnGetDataListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_cancel) {
			dismiss();
		} else if (listener != null) {
			listener.obtainMessage(v.getId() == R.id.popup_by_time ? 0 : 1);
		}
	}

	public interface OnGetDataListener {
		void obtainMessage(int flag);
	}
}
