package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;

/**
 * 底部添加图片弹窗：拍照(ll_camera)和相册(ll_pic)的点击由调用方设置，取消关闭弹窗。
 */
public class InputImagePopup extends PopupWindow {

	public LinearLayout ll_camera;
	public LinearLayout ll_pic;

	public InputImagePopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_input_image, null);
		ll_camera = (LinearLayout) view.findViewById(R.id.popup_ll_camera);
		ll_pic = (LinearLayout) view.findViewById(R.id.popup_ll_pic);
		view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void showPopup(View rootView) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
}
