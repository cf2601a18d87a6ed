/*
 * A one-field event whose text tag lets subscribers tell different posts apart.
 */
package com.belvetia.butler.bloodpressure.otto;

/**
 * 总线上传递的消息，msg 说明发生了什么（如 "delete"、"comment"、"position"），无参构造时为空字符串
 */
public class MessageEvent {
	public String msg = "";

	public MessageEvent() {
	}

	public MessageEvent(String msg) {
		this.msg = msg;
	}
}
