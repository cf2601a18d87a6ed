// Stand-in for the Easemob chat SDK (com.easemob): a chat group as EMGroupManager lists it; this
// names what callers read.
package com.easemob.chat;

public interface EMGroup {

	String getGroupId();
}
