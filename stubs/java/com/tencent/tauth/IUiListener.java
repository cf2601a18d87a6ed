// Stand-in for the QQ SDK (com.tencent.tauth): the sign-in callback.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
