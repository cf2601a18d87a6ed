// Stand-in for the QQ SDK (com.tencent.tauth): a sign-in error.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
