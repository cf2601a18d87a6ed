// Stand-in for the Easemob chat SDK (com.easemob): a chat event, as EMChatManager hands a message
// to its listeners (the data is the message); this names what listeners read.
package com.easemob;

public interface EMNotifierEvent {

	Event getEvent();

	Object getData();

	enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}
}
