// Stand-in for the Easemob chat SDK (com.easemob): the chat, with the chat server's part kept in
// memory for the process (EMChat.init starts it empty). Login and logout complete at once; each
// user has his own conversations. A sent message is kept in the sender's conversation and reported
// sent, and the server keeps it for its addressee: the user it is sent to, or the group's other
// members (EMGroupManager). What is kept for the logged-in user is handed to the app on the main
// thread as the SDK hands a message: put in his conversation, announced by the new-message ordered
// broadcast (extras msgid and from; each once the one before it has been received), and given to
// the listeners registered for EventNewMessage, or for EventOfflineMessage when it waited for his
// login. No acks, command messages or connection changes are sent.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	/** Each user's conversations, by the user or group they are with. */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** The chat server: the messages received for each user, kept until he is handed them. */
	private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private Context context;
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The process starts: no user, conversation, kept message or listener yet. */
	synchronized void start(Context context) {
		this.context = context;
		currentUser = null;
		conversations.clear();
		waiting.clear();
		listeners.clear();
	}

	/** No server checks the password: the given user is logged in and handed what waited for him. */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = username;
		}
		callback.onSuccess();
		hand(EMNotifierEvent.Event.EventOfflineMessage);
	}

	/** Drops the user and his local conversations. */
	public synchronized void logout() {
		conversations.remove(currentUser);
		currentUser = null;
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are kept in memory, so they are always loaded. */
	public void loadAllConversations() {
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
	}

	public void removeConnectionListener(EMConnectionListener listener) {
	}

	/** The logged-in user's conversation with a user or group, made empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		return mine().computeIfAbsent(username, EMConversation::new);
	}

	public synchronized void clearConversation(String username) {
		mine().remove(username);
	}

	private Map<String, EMConversation> mine() {
		return conversations.computeIfAbsent(currentUser, user -> new HashMap<String, EMConversation>());
	}

	/** Kept for the addressee: the user it is sent to, or each other member of the group. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		saveMessage(message);
		callback.onSuccess();
		List<String> to = message.getChatType() == EMMessage.ChatType.Chat ? Collections.singletonList(message.getTo())
				: EMGroupManager.getInstance().getOtherMembers(message.getTo(), message.getFrom());
		synchronized (this) {
			for (String user : to) {
				waiting.computeIfAbsent(user, u -> new ArrayList<EMMessage>()).add(message.received());
			}
		}
		hand(EMNotifierEvent.Event.EventNewMessage);
	}

	/** On the main thread, what is kept for the logged-in user is handed to him, each message as this event. */
	private void hand(final EMNotifierEvent.Event event) {
		new Handler(Looper.getMainLooper()).post(() -> {
			List<EMMessage> messages;
			List<EMEventListener> told = new ArrayList<EMEventListener>();
			synchronized (this) {
				messages = waiting.remove(currentUser);
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> listener : listeners.entrySet()) {
					if (listener.getValue().contains(event)) {
						told.add(listener.getKey());
					}
				}
			}
			if (messages != null) {
				hand(messages, 0, told, event);
			}
		});
	}

	/**
	 * Hands over the message at this index; the next one follows from the main thread's queue, behind
	 * the receivers this one's ordered broadcast reached, so one broadcast finishes before the next.
	 */
	private void hand(final List<EMMessage> messages, final int index, final List<EMEventListener> told,
			final EMNotifierEvent.Event event) {
		if (index == messages.size()) {
			return;
		}
		final EMMessage message = messages.get(index);
		saveMessage(message);
		context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.getMsgId())
				.putExtra("from", message.getFrom()), null);
		new Handler(Looper.getMainLooper()).post(() -> hand(messages, index + 1, told, event));
		for (EMEventListener listener : told) {
			listener.onEvent(new EMNotifierEvent() {
				@Override
				public Event getEvent() {
					return event;
				}

				@Override
				public Object getData() {
					return message;
				}
			});
		}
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
		for (EMConversation conversation : mine().values()) {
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
