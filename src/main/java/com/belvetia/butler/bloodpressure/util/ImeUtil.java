/*
 * Hides the soft keyboard through InputMethodManager, using the window token of the given
 * EditText.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ImeUtil {

	/**
	 * 隐藏输入框的软键盘
	 */
	public static void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window to have a token; flag 0 adds no hide conditions.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
