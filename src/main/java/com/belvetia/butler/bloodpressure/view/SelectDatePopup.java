/*
 * Bottom popup that shows a start date and an end date as text. Tapping either date opens a
 * SelectDateDialog set to the shown value, and obtainMessage writes the dialog's answer back into
 * the matching text. Confirm passes both current texts to the listener and leaves the popup open.
 * Any other registered view closes the popup.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.dialog.SelectDateDialog;

/**
 * 底部弹窗选择起止日期（"yyyy-MM-dd"）。点开始或截止日期用 SelectDateDialog 重选，
 * 确定时回调 getTime(开始, 截止)；由调用方关闭弹窗。取消直接关闭。
 */
public class SelectDatePopup extends BottomPopup implements View.OnClickListener,
		SelectDateDialog.SelectDateOnClickListener {

	private Context mContext;
	private TextView tvStart;
	private TextView tvEnd;
	private OnClickDateDialogListener listener;

	public SelectDatePopup(Context context, String startDate, String endDate) {
		super(context, R.layout.popup_select_date);
		mContext = context;
		tvStart = (TextView) getContentView().findViewById(R.id.popup_start_date);
		tvEnd = (TextView) getContentView().findViewById(R.id.popup_end_date);
		tvStart.setText(startDate);
		tvEnd.setText(endDate);
		setOnClickListener(this, R.id.popup_start_date, R.id.popup_end_date, R.id.popup_confirm, R.id.popup_cancel);
	}

	public void setOnClickDateDialogListener(OnClickDateDialogListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (v == tvStart || v == tvEnd) {
			// 以当前显示的日期打开选择框，flag 0 是开始日期，1 是截止日期
			String[] date = ((TextView) v).getText().toString().split("-");
			SelectDateDialog dialog = new SelectDateDialog(mContext, Integer.parseInt(date[0]),
					Integer.parseInt(date[1]), Integer.parseInt(date[2]), v == tvStart ? 0 : 1);
			dialog.setOnSelectDateListener(this);
			dialog.show();
		} else if (v.getId() == R.id.popup_confirm) {
			if (listener != null) {
				// With no listener, confirm does nothing, and the popup stays open in either case.
				listener.getTime(tvStart.getText().toString(), tvEnd.getText().toString());
			}
		} else {
			dismiss();
		}
	}

	/**
	 * Flag 0 writes the start text and any other flag writes the end text. The parts are joined
	 * exactly as given, so unpadded parts stay unpadded.
	 */
	@Override
	public void obtainMessage(String year, String month, String day, int flag) {
		(flag == 0 ? tvStart : tvEnd).setText(year + "-" + month + "-" + day);
	}

	public interface OnClickDateDialogListener {
		void getTime(String start, String end);
	}
}
