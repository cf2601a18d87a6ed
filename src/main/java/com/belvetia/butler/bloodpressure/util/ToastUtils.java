/*
 * Shows a toast with a custom layout. It keeps one static Toast, so each new message cancels the
 * one on screen instead of queuing behind it. A null context is ignored.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

/**
 * 可定制化的toast。
 *
 */
public class ToastUtils {

	private static Toast toast=null;
	public static void showToast(Context mContext,String toastMsg,ToastTime duration){
		if (mContext==null) return;
		if (toast==null) {
			toast=new Toast(mContext);
		}else {
			toast.cancel(); //关闭已显示的toast
			toast=null;
			toast=new Toast(mContext);
		}
		toast.setDuration(duration.intValue());
		LayoutInflater inflater=LayoutInflater.from(mContext);
		View inflatedView=inflater.inflate(R.layout.toast_view_layout, null, false);
		TextView tvmsg=(TextView)inflatedView.findViewById(R.id.tv_toast_msg);
		tvmsg.setText(toastMsg);
		toast.setView(inflatedView);
		toast.show();
	}
	/**
	 * Maps to 0 and 1, the same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, which
	 * setDuration receives.
	 */
	public static enum ToastTime{
		LENGTH_SHORT(0){
			protected int intValue(){
				return LENGTH_SHORT.value;
			}
		},
		LENGTH_LONG(1){
			protected int intValue(){
				return LENGTH_LONG.value;
			}
		};
		private int value;
		private ToastTime(int value) {
			this.value=value;
		}
		abstract protected int intValue();
	}
}
