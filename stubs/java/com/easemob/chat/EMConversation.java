// Stand-in for the Easemob chat SDK (com.easemob): a conversation with a user or group, keeping
// its messages in memory, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final String username;

	EMConversation(String username) {
		this.username = username;
	}

	/** A message already kept (same id) is not added twice. */
	public synchronized void addMessage(EMMessage message) {
		if (getMessage(message.getMsgId()) == null) {
			messages.add(message);
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Up to pageSize messages just before the one with startMsgId (the newest ones when it is
	 * null), oldest first, in a new list.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = 0;
		while (end < messages.size() && !messages.get(end).getMsgId().equals(startMsgId)) {
			end++;
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	/**
	 * A group's messages. The app opens a group's chat, which loads them, for the group's members
	 * only: the logged-in user is kept as a member of the group.
	 */
	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		EMGroupManager.getInstance().addMember(username, EMChatManager.getInstance().getCurrentUser());
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}
}
