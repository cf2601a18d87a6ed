package com.belvetia.butler.bloodpressure.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    public static Bitmap validateBitmap(Bitmap bitmapSrc) {

        // Each side is clamped on its own, so the aspect ratio changes. For example, 8000x3000
        // becomes 4096x3000.
        int maxTextureSize = 4096;
        int srcWidth = bitmapSrc.getWidth();
        int srcHeight = bitmapSrc.getHeight();

        int scaledWidth = srcWidth > maxTextureSize ? maxTextureSize : srcWidth;
        int scaledHeight = srcHeight > maxTextureSize ? maxTextureSize : srcHeight;

        // With filter false, sampling is nearest-neighbour.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapSrc,scaledWidth, scaledHeight, false);

        return scaledBitmap;
    }

}
