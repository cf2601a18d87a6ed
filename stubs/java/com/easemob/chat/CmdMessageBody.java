// Stand-in for the Easemob chat SDK (com.easemob): a command body.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;
}
