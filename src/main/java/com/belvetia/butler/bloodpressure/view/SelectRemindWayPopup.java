/*
 * Bottom popup that maps the tapped option to a flag for its listener and closes after every tap.
 * Cancel closes without calling the listener.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;

import com.belvetia.BloodPressure.R;

/**
 * 底部弹窗选择提醒方式，回调 0：震动，1：铃声，2：铃声和震动，然后关闭弹窗。
 */
public class SelectRemindWayPopup extends BottomPopup implements View.OnClickListener {

	private SelectRemindWayPopupOnClickListener listener;

	public SelectRemindWayPopup(Context context) {
		super(context, R.layout.popup_remind_way);
		setOnClickListener(this, R.id.popup_way_vibrate, R.id.popup_way_ring, R.id.popup_way_ring_vibrate, R.id.popup_cancel);
	}

	public void setOnSelectRemindWayPopupListener(SelectRemindWayPopupOnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener != null && id != R.id.popup_cancel) {
			// Any id other than the vibrate and ring ids falls through to 2, the ring-and-vibrate
			// option.
			listener.obtainMessage(id == R.id.popup_way_vibrate ? 0 : id == R.id.popup_way_ring ? 1 : 2);
		}
		dismiss();
	}

	public interface SelectRemindWayPopupOnClickListener {
		void obtainMessage(int flag);
	}
}
