/*
 * Bottom share popup that reports the tapped target as flag 0, 1 or 2 and closes after every tap;
 * cancel closes without a callback. The community target can be shown or removed from the layout
 * before the popup is displayed.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.view.View;

import com.belvetia.BloodPressure.R;

/**
 * 底部分享弹窗。选中后回调 0：微信好友，1：朋友圈，2：分享到社区，然后关闭弹窗。
 */
public class SharePopup extends BottomPopup implements View.OnClickListener {

	private View shareCommunity;
	private SharePopupOnClickListener listener;

	public SharePopup(Context context) {
		super(context, R.layout.popup_share);
		shareCommunity = getContentView().findViewById(R.id.share_community);
		setOnClickListener(this, R.id.share_weixin, R.id.share_circle, R.id.share_community, R.id.popup_cancel);
	}

	public void setShareToCommunityEnabled() {
		shareCommunity.setVisibility(View.VISIBLE);
	}

	public void setShareToCommunityDisabled() {
		// GONE frees the row's space in the popup, so the remaining rows close up.
		shareCommunity.setVisibility(View.GONE);
	}

	public void setOnSharePopupListener(SharePopupOnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener != null && id != R.id.popup_cancel) {
			// The community view, and any id not matched before it, maps to 2.
			listener.obtainMessage(id == R.id.share_weixin ? 0 : id == R.id.share_circle ? 1 : 2);
		}
		dismiss();
	}

	public interface SharePopupOnClickListener {
		void obtainMessage(int flag);
	}
}
