/*
 * Loads an image from a URL into an ImageView through Universal Image Loader. It uses memory and
 * disc caching, shows a placeholder resource while loading, and stretches the image to the view's
 * exact size. Both methods return false for a null or empty URL and leave the view untouched. True
 * only means the load was requested, since the library loads asynchronously.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class LoadImageUtil {

	public static boolean displayImage(String url, ImageView iv, Context context, int defaultImage) {
		boolean result = true;
		if (!TextUtils.isEmpty(url)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// init runs on every call, with the default configuration built from the context
			// passed in.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(defaultImage);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			DisplayImageOptions options = builder.build();
			imageLoader.displayImage(url, iv, options);
		} else {
			result = false;
		}
		return result;
	}

    public static boolean displayRoundImage(String url, ImageView iv, Context context, int defaultImage,int radius){
        boolean result = true;
        if (!TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showImageOnLoading(defaultImage);
            // Differs from displayImage only by this displayer, which rounds the corners with the
            // given radius.
            builder.displayer(new RoundedBitmapDisplayer(radius));
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            DisplayImageOptions options = builder.build();
            imageLoader.displayImage(url, iv, options);
        } else {
            result = false;
        }
        return result;
    }
}
