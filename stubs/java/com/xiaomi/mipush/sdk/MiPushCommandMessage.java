// Stand-in for the Xiaomi push SDK (com.xiaomi): the result of a push command, as a receiver
// gets it.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Holds a push command's name, arguments, result code and reason; toString prints all four.
 */
public class MiPushCommandMessage {

	private String command;
	private List<String> commandArguments;
	private long resultCode;
	private String reason;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public void setCommandArguments(List<String> commandArguments) {
		this.commandArguments = commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode + ", reason=" + reason;
	}
}
