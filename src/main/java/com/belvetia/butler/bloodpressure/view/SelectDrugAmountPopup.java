/*
 * Shows a full-screen, bottom-anchored popup of ten tappable amount options and reports the chosen
 * one to a single listener as an integer code. The constructor builds the PopupWindow and inflates
 * its content through initViews, which makes this object the click handler for every option.
 * onClick maps the tapped view's id to a code from 0 to 9, passes it to the listener and closes
 * the popup. Because onClick calls the listener directly, it must be set through
 * setOnSelectDrugAmountPopupListener before showPopup lets the user tap.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class SelectDrugAmountPopup implements View.OnClickListener{
	/**
	 * Public and also returned by getmPopupWindow, so callers can reach the window directly.
	 */
	public PopupWindow mPopupWindow;
	private Context mContext;
	private TextView halfpiece;
	private TextView onepiece;
	private TextView twopiece;
	private TextView threepiece;
	private TextView fourpiece;
	
	private TextView mil_v0;
	private TextView mil_v1;
	private TextView mil_v2;
	private TextView mil_v3;
	private TextView mil_v4;
	
	
	

	/**
	 * Holds the one receiver of option codes; each call to setOnSelectDrugAmountPopupListener
	 * replaces it.
	 */
	private SelectDrugAmountPopupOnClickListener selectDrugAmountPopupListener;

	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	public SelectDrugAmountPopup(Context context) {
		mContext = context;
		mPopupWindow = new PopupWindow(context);
		// A non-null background is what lets PopupWindow react to outside touches, together with
		// setOutsideTouchable below.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// With both sizes filling the parent, the popup covers the anchor window, so taps beside
		// the options land on the content view rather than outside it.
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);// 设置视图宽度
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);// 设置视图高度
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);// 设置动画
		mPopupWindow.setContentView(initViews());// 设置视图布局

		// Only touches that no option view consumes reach this listener, and each of them closes
		// the popup; returning true keeps them from passing through.
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.setFocusable(false);
				mPopupWindow.dismiss();
				return true;
			}
		});
	}

	/**
	 * Inflates with a null parent because the PopupWindow supplies the container, then keeps the
	 * ten option views in fields and gives each of them this object as its click listener.
	 */
	public View initViews() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.selectdrugamount_pop_window, null);

		this.halfpiece = (TextView) view.findViewById(R.id.tv_halfpiece);
		this.onepiece = (TextView) view.findViewById(R.id.tv_onepiece);
		this.twopiece = (TextView) view.findViewById(R.id.tv_twopiece);
		this.threepiece = (TextView) view.findViewById(R.id.tv_threepiece);
		this.fourpiece = (TextView) view.findViewById(R.id.tv_fourpiece);
		
		this.mil_v0 = (TextView) view.findViewById(R.id.tv_mil_v0);
		this.mil_v1 = (TextView) view.findViewById(R.id.tv_mil_v1);
		this.mil_v2 = (TextView) view.findViewById(R.id.tv_mil_v2);
		this.mil_v3 = (TextView) view.findViewById(R.id.tv_mil_v3);
		this.mil_v4 = (TextView) view.findViewById(R.id.tv_mil_v4);

		halfpiece.setOnClickListener(this);
		onepiece.setOnClickListener(this);
		twopiece.setOnClickListener(this);
		threepiece.setOnClickListener(this);
		fourpiece.setOnClickListener(this);
		mil_v0.setOnClickListener(this);
        mil_v1.setOnClickListener(this);
        mil_v2.setOnClickListener(this);
        mil_v3.setOnClickListener(this);
        mil_v4.setOnClickListener(this);

		return view;
	}

	 @Override
	    public void onClick(View v) {
	        // The codes follow the layout: halfpiece to fourpiece send 0 to 4, and mil_v0 to
	        // mil_v4 send 5 to 9. For example, tapping tv_threepiece sends 3 and tapping tv_mil_v3
	        // sends 8; any other id sends nothing but still closes the popup.
	        switch (v.getId())
	        {
	            case R.id.tv_halfpiece:
	            	selectDrugAmountPopupListener.obtainMessage(0);
	                break;
	            case R.id.tv_mil_v0:
	            	selectDrugAmountPopupListener.obtainMessage(5);
	                break;
	            case R.id.tv_onepiece:
	            	selectDrugAmountPopupListener.obtainMessage(1);
	                break;
	            case R.id.tv_mil_v1:
	            	selectDrugAmountPopupListener.obtainMessage(6);
	                break;
	            case R.id.tv_twopiece:
	            	selectDrugAmountPopupListener.obtainMessage(2);
	                break;
	            case R.id.tv_mil_v2:
	            	selectDrugAmountPopupListener.obtainMessage(7);
	                break;
	            case R.id.tv_threepiece:
	            	selectDrugAmountPopupListener.obtainMessage(3);
	                break;
	            case R.id.tv_mil_v3:
	            	selectDrugAmountPopupListener.obtainMessage(8);
	                break;
	            case R.id.tv_fourpiece:
	            	selectDrugAmountPopupListener.obtainMessage(4);
	                break;
	            case R.id.tv_mil_v4:
	            	selectDrugAmountPopupListener.obtainMessage(9);
	                break;

	        }
	        dismiss();
	    }

	public void setOnSelectDrugAmountPopupListener(SelectDrugAmountPopupOnClickListener listener) {
		selectDrugAmountPopupListener = listener;
	}

	/**
	 * 让popwindow隐藏
	 */
	public void dismiss() {
		// Checking isShowing makes a second call do nothing, such as one made after the touch
		// listener has already closed the window.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 让popwindow显示
	 * @param view
	 */
	public void showPopup(View view) {
		// The anchor view only supplies the window to attach to; Gravity.BOTTOM with zero offsets
		// puts the popup at the bottom edge, where the AnimBottom style animates it.
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Implemented by the caller to receive the 0 to 9 code of the tapped option.
	 */
	public static interface SelectDrugAmountPopupOnClickListener {
		void obtainMessage(int what);
	}


}
