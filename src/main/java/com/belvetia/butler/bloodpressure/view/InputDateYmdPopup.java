/*
 * A full-screen bottom popup for picking a date on three wheels: years 1900–2100, months 01–12 and
 * a day wheel. The day wheel's range is rebuilt from the selected year and month whenever either
 * wheel changes. Pressing the confirm button passes the value strings of the year, month and day
 * adapters to the registered listener and closes the popup. Touching the bare content area closes
 * it without reporting. The constructor expects a real year, a month from 1 to 12 and a day from 1
 * upward.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.Arrays;
import java.util.List;

public class InputDateYmdPopup implements OnClickListener {

	public PopupWindow mPopupWindow;
	private Context mContext;
	private Button bt_sure;
	private TextView titleView;
	public WheelView year_show;
	public WheelView month_show;
	public WheelView day_show;

	private NumericWheelAdapter year_show_adapter = null;
	private NumericWheelAdapter month_show_adapter = null;
	private NumericWheelAdapter day_show_adapter = null;

	private int curYear = 0;
	private int curMonth = 0;
	private int curDay = 0;

	private boolean scrolling = false;

	private InputDatePopupOnClickListener listener;

	public InputDateYmdPopup(Context context, int currentyear,
			int currentmonth, int currentday) {
		mContext = context;
		curYear = currentyear;
		curMonth = currentmonth;
		curDay = currentday;
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initViews());

		mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.setFocusable(false);
				mPopupWindow.dismiss();
				return true;
			}

		});
	}

	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	public View initViews() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.input_date_ymd_popup, null);

		titleView = (TextView) view.findViewById(R.id.ip_date_title);
		titleView.setText("日期");

		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);

		year_show = (WheelView) view.findViewById(R.id.edit_year_show);
		year_show.setLeft(true);

		month_show = (WheelView) view.findViewById(R.id.edit_month_show);

		day_show = (WheelView) view.findViewById(R.id.edit_day_show);
		day_show.setRight(true);

		// One listener serves both the year and month wheels, since either can change the length
		// of the month, for example February in a leap year.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateDays(year_show, month_show, day_show);
				}
			}
		};
		month_show.addChangingListener(listener);
		year_show.addChangingListener(listener);

		this.year_show_adapter = new NumericWheelAdapter(1900, 2100);
		year_show.setAdapter(year_show_adapter);
		// The adapter starts at 1900, so the index is an offset; for example, 2024 becomes item
		// 124.
		year_show.setCurrentItem(curYear - 1900);
		year_show.setVisibleItems(5);

		month_show_adapter = new NumericWheelAdapter(1, 12, "%02d");
		month_show.setAdapter(month_show_adapter);
		// Months are 1-based, so month 3 becomes item 2, shown as "03".
		month_show.setCurrentItem(curMonth - 1);
		month_show.setCyclic(true);
		month_show.setVisibleItems(5);

		// This must run after the year and month wheels are positioned, because it reads both. At
		// this point day_show_adapter is still null, so the constructor's day is kept as the
		// starting day.
		updateDays(year_show, month_show, day_show);

		day_show.setCyclic(false);
		day_show.setVisibleItems(5);

		return view;
	}

	/**
	 * The day adapter read here is the one most recently built by updateDays, so it matches the
	 * current month.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			listener.obtainMessage(year_show_adapter.getValues(),
					month_show_adapter.getValues(), day_show_adapter.getValues());
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setOnInputDatePopupListener(InputDatePopupOnClickListener l) {
		listener = l;
	}

	public interface InputDatePopupOnClickListener {
		public void obtainMessage(String year, String month, String day);
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public void showPopup(View rootView) {
		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds a fresh day adapter whose size matches the current year and month, swaps it into the
	 * day wheel and reselects a day. Month membership is tested by converting the 1-based month
	 * number to a string and looking it up in the 31-day and 30-day lists.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// Once an adapter exists, the wheel's own position replaces curDay. Item 14, for example,
		// gives day 15. This lets the user's choice carry over when the month changes.
		if (day_show_adapter != null) {
			curDay = day.getCurrentItem() + 1;
		}

		int year_num = year.getCurrentItem() + 1900;
		if (list_big.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(1, 31, "%02d");
		} else if (list_little.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(1, 30, "%02d");
		} else { // 如果是2月
			// Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 and 2023 give 28.
			if ((year_num % 4 == 0 && year_num % 100 != 0)
					|| year_num % 400 == 0) {
				day_show_adapter = new NumericWheelAdapter(1, 29, "%02d");
			} else {
				day_show_adapter = new NumericWheelAdapter(1, 28, "%02d");
			}
		}
		// Replacing the adapter resets the wheel's range. Without the clamp below, a day such as
		// 31 would point past the end of a 30-day month.
		day.setAdapter(day_show_adapter);
		// Keeps the day the user had scrolled to, limited to the last day of the new month.
		day.setCurrentItem(Math.min(curDay, day_show_adapter.getItemsCount()) - 1);
	}

}
