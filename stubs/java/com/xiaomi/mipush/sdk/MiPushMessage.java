// Stand-in for the Xiaomi push SDK (com.xiaomi): a pushed message, as a receiver gets it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

	private String content;
	private String topic;
	private String alias;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
