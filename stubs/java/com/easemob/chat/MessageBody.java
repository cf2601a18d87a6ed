// Stand-in for the Easemob chat SDK (com.easemob): base of the message bodies.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
