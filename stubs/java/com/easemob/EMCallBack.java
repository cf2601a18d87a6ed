// Stand-in for the Easemob chat SDK (com.easemob): the callback of login and send.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
