/*
 * Bottom popup with seven checkboxes. On confirm their states are packed into an integer bit mask,
 * which is passed to the listener as decimal text under flag 7. Confirm and cancel both close the
 * popup afterwards, and confirm without a listener just closes.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.belvetia.BloodPressure.R;

/**
 * 底部弹窗选择提醒周期（周一到周日多选）。确定时回调 flag 7 和星期位掩码的字符串
 * （第 0 位周一 … 第 6 位周日，与 AlarmManagerUtil.parseRepeat 相同），然后关闭弹窗。
 */
public class SelectRemindCyclePopup extends BottomPopup implements View.OnClickListener {

	private static final int[] DAY_IDS = { R.id.popup_cycle_1, R.id.popup_cycle_2, R.id.popup_cycle_3,
			R.id.popup_cycle_4, R.id.popup_cycle_5, R.id.popup_cycle_6, R.id.popup_cycle_7 };

	private SelectRemindCyclePopupOnClickListener listener;

	public SelectRemindCyclePopup(Context context) {
		super(context, R.layout.popup_remind_cycle);
		setOnClickListener(this, R.id.popup_confirm, R.id.popup_cancel);
	}

	public void setOnSelectRemindCyclePopupListener(SelectRemindCyclePopupOnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_confirm && listener != null) {
			int repeat = 0;
			for (int i = 0; i < DAY_IDS.length; i++) {
				if (((CheckBox) getContentView().findViewById(DAY_IDS[i])).isChecked()) {
					// Box i sets bit i. Checking the first and third boxes gives 1 | 4 = 5, sent
					// as "5", and an empty selection sends "0".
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
