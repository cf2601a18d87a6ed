/*
 * Shows three wheels for year, month and day and hands the chosen date to a
 * SelectDateOnClickListener as zero-padded strings, together with the caller's flag. The
 * constructor builds the wheels on a separately inflated view, and onCreate installs that view as
 * the content. Changing the year or month wheel calls updateDays, which swaps in a day adapter
 * sized for that month. setOnSelectDateListener must be called before the confirm button is
 * pressed.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.OnWheelChangedListener;
import com.belvetia.butler.bloodpressure.view.WheelView;
import com.belvetia.butler.bloodpressure.wheelview.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.List;

public class SelectDateDialog extends Dialog {
	public WheelView year_show;
	public WheelView month_show;
	public WheelView day_show;
	
	private View customView;
	private Button sure_btn;
	private Context context;
	private int curYear = 0;
	private int curMonth = 0;
	private int curDay = 0;
	/**
	 * Not read by the dialog itself; it is passed back unchanged with the date in onClick.
	 */
	private int flag;
	/**
	 * Only the change listener reads this, and nothing in this class sets it to true, so every
	 * year or month change rebuilds the days.
	 */
	private boolean scrolling = false;
	private NumericWheelAdapter year_show_adapter = null;
	private NumericWheelAdapter month_show_adapter = null;
	private NumericWheelAdapter day_show_adapter = null;
	public interface SelectDateOnClickListener {
		void obtainMessage(String ds1, String ds2, String ds3, int flag);
	}
	private SelectDateOnClickListener l;

	public SelectDateDialog(Context context, int currentyear, int currentmonth, int currentday, int flag) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		this.flag = flag;
		setContentView(R.layout.dialog_select_date);
		curYear = currentyear;
		curMonth = currentmonth;
		curDay = currentday;
		// The widgets are looked up on this inflated copy, not on the layout set just above.
		// onCreate replaces the content with this view, so the wired-up wheels are the ones shown.
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null);

		sure_btn = (Button) customView.findViewById(R.id.bt_sure);
		year_show = (WheelView) customView.findViewById(R.id.edit_year_show);
		month_show = (WheelView) customView.findViewById(R.id.edit_month_show);
		day_show = (WheelView) customView.findViewById(R.id.edit_day_show);

		// 添加change事件
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateDays(year_show, month_show, day_show);
				}
			}
		};
		// 添加change事件
		month_show.addChangingListener(listener);
		// 添加change事件
		year_show.addChangingListener(listener);
		// 初始化year_show start-1900,end-2100
		year_show_adapter = new NumericWheelAdapter(context, 1900, 2100);
		year_show_adapter.setLabel("年");

		year_show.setViewAdapter(year_show_adapter);
		// Year items are zero-based offsets from 1900, so 2024 is item 124; getCurrentItem() +
		// 1900 reverses this.
		year_show.setCurrentItem(curYear - 1900);
		year_show.setVisibleItems(7);

		// 初始化month_show
		month_show_adapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		month_show_adapter.setLabel("月");

		month_show.setViewAdapter(month_show_adapter);
		// Months are stored as item = month - 1, so March is item 2. Being cyclic lets scrolling
		// past December wrap round to January.
		month_show.setCurrentItem(curMonth - 1);
		month_show.setCyclic(true);
		month_show.setVisibleItems(7);
		// 初始化day_show

		updateDays(year_show, month_show, day_show);
		day_show.setCyclic(false);
		day_show.setVisibleItems(7);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rebuilds the strings from item indexes, padding values below 10 with a leading
				// zero. Year item 124 gives "2024", month item 2 gives 3 and then "03", and day
				// item 14 gives "15".
				l.obtainMessage(	year_show.getCurrentItem() + 1900 + "",
						(month_show.getCurrentItem() + 1) < 10 ? "0"
								+ (month_show.getCurrentItem() + 1) : (month_show
								.getCurrentItem() + 1) + "",
						(day_show.getCurrentItem() + 1) < 10 ? "0"
								+ (day_show.getCurrentItem() + 1) : (day_show
								.getCurrentItem() + 1) + "",flag);
				cancel();
			}
		};
		sure_btn.setOnClickListener(clickListener);
	}

	/**
	 * Picks the day range from the month item: 31 days for months in months_big, 30 for months in
	 * months_little, and otherwise 29 or 28 by the Gregorian leap rule. Each call makes a new
	 * adapter and resets the selection to curDay - 1, so the day wheel returns to the
	 * constructor's day rather than keeping the user's pick.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		List<String> list_big = Arrays.asList(months_big);
		List<String> list_little = Arrays.asList(months_little);

		// 判断大小月及是否闰年,用来确定"日"的数据
		int year_num = year.getCurrentItem() + 1900;
		if (list_big.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(context, 1, 31, "%02d");
		} else if (list_little
				.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(context, 1, 30, "%02d");
		} else {
			// 2024 and 2000 give 29 days; 1900 is divisible by 100 but not by 400, so it gives 28.
			if ((year_num % 4 == 0 && year_num % 100 != 0)
					|| year_num % 400 == 0)
				day_show_adapter = new NumericWheelAdapter(context, 1, 29, "%02d");
			else
				day_show_adapter = new NumericWheelAdapter(context, 1, 28, "%02d");
		}
		day_show_adapter.setLabel("日");
		day.setViewAdapter(day_show_adapter);
		day.setCurrentItem(curDay - 1);
	}

	public void setOnSelectDateListener(SelectDateOnClickListener l) {
		this.l = l;
	}

}
