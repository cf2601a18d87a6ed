// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a message to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** What a message carries: a web page or an image. */
	public interface IMediaObject {
	}
}
