/*
 * Stand-in for the Volley fork's ExImageLoader (not served by any registry here): an ImageLoader
 * made from a Context, which starts Universal Image Loader for it if the app has not.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.cache.ImageCache;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ExImageLoader extends ImageLoader {

	public ExImageLoader(Context context, ImageCache imageCache) {
		super(imageCache);
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
