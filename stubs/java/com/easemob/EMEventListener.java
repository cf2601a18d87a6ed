// Stand-in for the Easemob chat SDK (com.easemob): listener of chat events.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
