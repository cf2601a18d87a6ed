// Stand-in for the Easemob chat SDK (com.easemob): groups, whose members the chat server keeps in
// memory for the process (EMChat.init starts it empty). The app makes and joins groups on its
// backend, telling the chat nothing, but opens a group's chat for its members only: whoever is
// logged in when a group's messages are loaded (EMConversation) is kept as a member. No group
// change is reported.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	/** The members of each group, by group id. */
	private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	synchronized void start() {
		members.clear();
	}

	synchronized void addMember(String groupId, String username) {
		members.computeIfAbsent(groupId, id -> new LinkedHashSet<String>()).add(username);
	}

	/** The members of the group but this one. */
	synchronized List<String> getOtherMembers(String groupId, String username) {
		List<String> others = new ArrayList<String>(members.getOrDefault(groupId, new LinkedHashSet<String>()));
		others.remove(username);
		return others;
	}

	/** Groups are kept in memory, so they are always loaded. */
	public void loadAllGroups() {
	}

	/** The groups the logged-in user is a member of. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> groups = new ArrayList<EMGroup>();
		String user = EMChatManager.getInstance().getCurrentUser();
		for (Map.Entry<String, Set<String>> group : members.entrySet()) {
			if (group.getValue().contains(user)) {
				groups.add(group::getKey);
			}
		}
		return groups;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
	}
}
