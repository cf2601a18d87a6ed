package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;

/**
 * 底部分享弹窗。选中后回调 0：微信好友，1：朋友圈，2：分享到社区，然后关闭弹窗。
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

	private View shareCommunity;
	private SharePopupOnClickListener listener;

	public SharePopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
		view.findViewById(R.id.share_weixin).setOnClickListener(this);
		view.findViewById(R.id.share_circle).setOnClickListener(this);
		shareCommunity = view.findViewById(R.id.share_community);
		shareCommunity.setOnClickListener(this);
		view.findViewById(R.id.popup_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void setShareToCommunityEnabled() {
		shareCommunity.setVisibility(View.VISIBLE);
	}

	public void setShareToCommunityDisabled() {
		shareCommunity.setVisibility(View.GONE);
	}

	public void setOnSharePopupListener(SharePopupOnClickListener l) {
		listener = l;
	}

	public void showPopup(View rootView) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener != null && id != R.id.popup_cancel) {
			listener.obtainMessage(id == R.id.share_weixin ? 0 : id == R.id.share_circle ? 1 : 2);
		}
		dismiss();
	}

	public interface SharePopupOnClickListener {
		void obtainMessage(int flag);
	}
}
