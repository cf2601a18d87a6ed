// Stand-in for the Easemob chat SDK (com.easemob): a chat message, held in memory with its
// attributes and body.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

/**
 * A message is one object in this process: EMChatManager.sendMessage keeps the sender's instance
 * and queues a RECEIVE copy made by received() for each addressee, where the SDK sends it through
 * its chat server.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	public boolean isAcked;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private MessageBody body;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** Sent by the user logged in to the chat. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value != null ? value : defaultValue;
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** The receiver: a user, or the group for a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The copy its addressee receives: the same id, time, sender, receiver and content. */
	EMMessage received() {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.chatType = chatType;
		message.from = from;
		message.to = to;
		message.msgId = msgId;
		message.msgTime = msgTime;
		message.attributes = new HashMap<String, String>(attributes);
		// Unlike a message delivered by the SDK's server, where the receiver gets its own copy,
		// this copy shares the sender's body object; only the attributes map is new.
		message.body = body;
		return message;
	}

	@Override
	public String toString() {
		return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", type:" + type + ", chatType:" + chatType
				+ ", attributes:" + attributes + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(type);
		out.writeSerializable(direct);
		out.writeSerializable(chatType);
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeInt(isAcked ? 1 : 0);
		out.writeSerializable(attributes);
		out.writeSerializable(body);
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage((Type) in.readSerializable(), (Direct) in.readSerializable());
			message.chatType = (ChatType) in.readSerializable();
			message.from = in.readString();
			message.to = in.readString();
			message.msgId = in.readString();
			message.msgTime = in.readLong();
			message.isAcked = in.readInt() == 1;
			message.attributes = (HashMap<String, String>) in.readSerializable();
			message.body = (MessageBody) in.readSerializable();
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
