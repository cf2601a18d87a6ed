// Stand-in for the Easemob chat SDK (com.easemob): groups. They come from the chat server, which
// the stand-in has not, so none are known and no group change is reported.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>();
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
	}
}
