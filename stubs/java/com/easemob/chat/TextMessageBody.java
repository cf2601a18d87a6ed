// Stand-in for the Easemob chat SDK (com.easemob): a text body.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
