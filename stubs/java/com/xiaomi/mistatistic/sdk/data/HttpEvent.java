// Stand-in for the Xiaomi statistics SDK (com.xiaomi): a recorded HTTP event. The stand-in
// records none; this names what the filter reads.
package com.xiaomi.mistatistic.sdk.data;

public interface HttpEvent {

	String getUrl();

	String toJSON();
}
