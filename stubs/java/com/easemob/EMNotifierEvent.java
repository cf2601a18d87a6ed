// Stand-in for the Easemob chat SDK (com.easemob): a chat event. Events come from the chat
// server, which the stand-in has not, so it makes none; this names what listeners read.
package com.easemob;

public interface EMNotifierEvent {

	Event getEvent();

	Object getData();

	enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}
}
