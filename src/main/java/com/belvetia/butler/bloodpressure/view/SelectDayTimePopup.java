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
 * 底部弹窗：按次(0)还是按天(1)显示血压；由调用方关闭弹窗。取消直接关闭。
 */
public class SelectDayTimePopup extends PopupWindow implements View.OnClickListener {

	private OnGetDataListener listener;

	public SelectDayTimePopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_day_time, null);
		view.findViewById(R.id.popup_by_time).setOnClickListener(this);
		view.findViewById(R.id.popup_by_day).setOnClickListener(this);
		view.findViewById(R.id.popup_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void setOnGetDataListener(OnGetDataListener l) {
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
			listener.obtainMessage(v.getId() == R.id.popup_by_time ? 0 : 1);
		}
	}

	public interface OnGetDataListener {
		void obtainMessage(int flag);
	}
}
