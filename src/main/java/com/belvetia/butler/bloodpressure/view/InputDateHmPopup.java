/*
 * A full-screen popup that slides in from the bottom and lets the user pick a time of day on two
 * wheels. The hour wheel runs 0–23 and does not wrap; the minute wheel runs 0–59 and wraps.
 * Pressing the confirm button hands both adapters' value strings to the registered listener and
 * closes the popup. Touching the bare content area closes it without calling the listener. The
 * listener must be set with setOnInputDatePopupListener before the confirm button is pressed.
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

import com.belvetia.BloodPressure.R;

public class InputDateHmPopup implements OnClickListener {

	public PopupWindow mPopupWindow;
	private Button bt_sure;
	private Context mContext;
	public WheelView hour_show;
	public WheelView minute_show;

	private NumericWheelAdapter hour_show_adapter = null;
	private NumericWheelAdapter minute_show_adapter = null;

	private int curHour = 0;
	private int curMinute = 0;

	private boolean scrolling = false;

	private InputDatePopupOnClickListener listener;

	public InputDateHmPopup(Context context, int currenthour, int currentminute) {
		mContext = context;
		curHour = currenthour;
		curMinute = currentminute;
		mPopupWindow = new PopupWindow(context);
		// An empty background drawable, together with focusable and outside-touchable, lets the
		// window be dismissed by touch or the back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initViews());

		// Touches handled by the wheels or the button do not reach this listener, so only taps on
		// the empty backdrop dismiss the popup, and the touch is consumed.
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

	/**
	 * Called once from the constructor, after curHour and curMinute are set, because both wheels
	 * take their starting position from them.
	 */
	public View initViews() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.input_date_hm_popup, null);

		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);

		hour_show = (WheelView) view.findViewById(R.id.edit_hour_show);
		hour_show.setLeft(true);
		
		minute_show = (WheelView) view.findViewById(R.id.edit_minute_show);
		minute_show.setRight(true);

		this.hour_show_adapter = new NumericWheelAdapter(0, 23);
		hour_show.setAdapter(hour_show_adapter);
		// The adapter starts at 0, so the item index equals the hour; for example, 14 selects
		// "14".
		hour_show.setCurrentItem(curHour);
		hour_show.setCyclic(false);
		hour_show.setVisibleItems(5);

		minute_show_adapter = new NumericWheelAdapter(0, 59);
		minute_show.setAdapter(minute_show_adapter);
		minute_show.setCurrentItem(curMinute);
		// Minutes wrap from 59 back to 0, while the hour wheel stops at its ends.
		minute_show.setCyclic(true);
		minute_show.setVisibleItems(5);

		return view;
	}

	/**
	 * Reports the confirmed time through the listener before closing, so the caller gets the
	 * values while the popup is still showing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			listener.obtainMessage(hour_show_adapter.getValues(),
					minute_show_adapter.getValues());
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
		public void obtainMessage(String hour, String minute);
	}

	/**
	 * Checking isShowing makes a second call, or a call after a touch dismissal, do nothing.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Anchors the popup to the bottom of the window that contains rootView, with no offset.
	 */
	public void showPopup(View rootView) {
		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

}
