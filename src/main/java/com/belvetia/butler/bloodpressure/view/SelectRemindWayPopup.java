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
 * 底部弹窗选择提醒方式，回调 0：震动，1：铃声，2：铃声和震动，然后关闭弹窗。
 */
public class SelectRemindWayPopup extends PopupWindow implements View.OnClickListener {

	private SelectRemindWayPopupOnClickListener listener;

	public SelectRemindWayPopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_remind_way, null);
		view.findViewById(R.id.popup_way_vibrate).setOnClickListener(this);
		view.findViewById(R.id.popup_way_ring).setOnClickListener(this);
		view.findViewById(R.id.popup_way_ring_vibrate).setOnClickListener(this);
		view.findViewById(R.id.popup_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void setOnSelectRemindWayPopupListener(SelectRemindWayPopupOnClickListener l) {
		listener = l;
	}

	public void showPopup(View rootView) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener != null && id != R.id.popup_cancel) {
			listener.obtainMessage(id == R.id.popup_way_vibrate ? 0 : id == R.id.popup_way_ring ? 1 : 2);
		}
		dismiss();
	}

	public interface SelectRemindWayPopupOnClickListener {
		void obtainMessage(int flag);
	}
}
