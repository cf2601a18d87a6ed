// Stand-in for the Umeng social SDK (com.umeng.socialize): share content. Nothing is shared,
// so nothing is kept.
package com.umeng.socialize.media;

public class BaseShareContent {

	public void setTitle(String title) {
	}

	public void setShareContent(String content) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
