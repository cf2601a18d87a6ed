package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;

/**
 * 底部弹窗选择提醒周期（周一到周日多选）。确定时回调 flag 7 和星期位掩码的字符串
 * （第 0 位周一 … 第 6 位周日，与 AlarmManagerUtil.parseRepeat 相同），然后关闭弹窗。
 */
public class SelectRemindCyclePopup extends PopupWindow implements View.OnClickListener {

	private static final int[] DAY_IDS = { R.id.popup_cycle_1, R.id.popup_cycle_2, R.id.popup_cycle_3,
			R.id.popup_cycle_4, R.id.popup_cycle_5, R.id.popup_cycle_6, R.id.popup_cycle_7 };

	private View view;
	private SelectRemindCyclePopupOnClickListener listener;

	public SelectRemindCyclePopup(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.popup_remind_cycle, null);
		view.findViewById(R.id.popup_confirm).setOnClickListener(this);
		view.findViewById(R.id.popup_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void setOnSelectRemindCyclePopupListener(SelectRemindCyclePopupOnClickListener l) {
		listener = l;
	}

	public void showPopup(View rootView) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_confirm && listener != null) {
			int repeat = 0;
			for (int i = 0; i < DAY_IDS.length; i++) {
				if (((CheckBox) view.findViewById(DAY_IDS[i])).isChecked()) {
					repeat |= 1 << i;
				}
			}
			listener.obtainMessage(7, String.valueOf(repeat));
		}
		dismiss();
	}

	public interface SelectRemindCyclePopupOnClickListener {
		void obtainMessage(int flag, String ret);
	}
}
