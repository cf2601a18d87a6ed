package com.belvetia.butler.bloodpressure.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    public static Bitmap validateBitmap(Bitmap bitmapSrc) {

        // The longer side is clamped and the other is scaled to match, so the aspect ratio is kept.
        // For example, 8000x3000 becomes 4096x1536.
        int maxTextureSize = 4096;
        int srcWidth = bitmapSrc.getWidth();
        int srcHeight = bitmapSrc.getHeight();

        int maxSide = Math.max(srcWidth, srcHeight);
        int scaledWidth = maxSide > maxTextureSize ? Math.max(1, (int) ((long) srcWidth * maxTextureSize / maxSide)) : srcWidth;
        int scaledHeight = maxSide > maxTextureSize ? Math.max(1, (int) ((long) srcHeight * maxTextureSize / maxSide)) : srcHeight;

        // With filter false, sampling is nearest-neighbour.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapSrc,scaledWidth, scaledHeight, false);

        return scaledBitmap;
    }

}
