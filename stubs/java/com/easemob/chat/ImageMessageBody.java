// Stand-in for the Easemob chat SDK (com.easemob): an image body. Nothing is uploaded, so the
// image stays the local file and has no remote copy.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private String localUrl;

	public ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public void setSendOriginalImage(boolean sendOriginal) {
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return null;
	}
}
