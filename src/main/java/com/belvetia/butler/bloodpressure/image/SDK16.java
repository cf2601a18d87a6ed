/*
 * Calls View.postOnAnimation for the given view; the method needs API level 16.
 */
package com.belvetia.butler.bloodpressure.image;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
