// Stand-in for the Easemob chat SDK (com.easemob): a chat group. Groups are made on the chat
// server, which the stand-in has not; this names what callers read.
package com.easemob.chat;

public interface EMGroup {

	String getGroupId();
}
