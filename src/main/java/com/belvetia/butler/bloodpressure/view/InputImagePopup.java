/*
 * A BottomPopup that shows the popup_input_image layout with camera and album rows.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belvetia.BloodPressure.R;

/**
 * 底部添加图片弹窗：拍照(ll_camera)和相册(ll_pic)的点击由调用方设置，取消关闭弹窗。
 */
public class InputImagePopup extends BottomPopup {

	public LinearLayout ll_camera;
	public LinearLayout ll_pic;

	public InputImagePopup(Context context) {
		super(context, R.layout.popup_input_image);
		View view = getContentView();
		ll_camera = (LinearLayout) view.findViewById(R.id.popup_ll_camera);
		ll_pic = (LinearLayout) view.findViewById(R.id.popup_ll_pic);
		// Cancel only dismisses; the camera and album rows get their listeners from the caller
		// through the public fields.
		view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
