// Stand-in for the Easemob chat SDK (com.easemob): a local chat. Login and logout complete at
// once; a sent message is kept in its conversation and reported sent. No chat server is here, so
// nothing goes further and nothing arrives from others (no events, acks or broadcasts).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** No server checks the password: the given user is logged in. */
	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	/** Drops the user and the local conversations. */
	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are kept in memory, so they are always loaded. */
	public void loadAllConversations() {
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
	}

	public void addConnectionListener(EMConnectionListener listener) {
	}

	/** The conversation with a user or group, made empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized void clearConversation(String username) {
		conversations.remove(username);
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		saveMessage(message);
		callback.onSuccess();
	}

	/**
	 * Kept in the conversation with the other side: the group of a group message, the sender of
	 * a received message, the receiver of a sent one.
	 */
	public void saveMessage(EMMessage message) {
		boolean byTo = message.getChatType() != EMMessage.ChatType.Chat || message.direct == EMMessage.Direct.SEND;
		getConversation(byTo ? message.getTo() : message.getFrom()).addMessage(message);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public String getAckMessageBroadcastAction() {
		return "com.easemob.chat.ACK_MESSAGE";
	}

	public String getCmdMessageBroadcastAction() {
		return "com.easemob.chat.CMD_MESSAGE";
	}
}
