/*
 * Shows a long, screen-centred toast whose custom layout pairs an animated star image with the
 * given message.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

public class CustomToast {

	/**
	 * 显示默认带加载动画的Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void makeTaost(Context context, String message) {
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		// 自定义布局 既 获得自定义的 View
		View layout = LayoutInflater.from(context).inflate(
				R.layout.custom_toast, null);

		ImageView image = (ImageView) layout.findViewById(R.id.iv_toast_img);
		// star_anim must be an AnimationDrawable, because the drawable is cast to one below.
		image.setImageResource(R.drawable.star_anim);
		TextView title = (TextView) layout.findViewById(R.id.tv_toast_title);
		title.setText(message);
		toast.setView(layout);
		toast.show();
		AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
		// Started after show(); without start() the drawable would show only its first frame.
		animationDrawable.start();
	}


}
