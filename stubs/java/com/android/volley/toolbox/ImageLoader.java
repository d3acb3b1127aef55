/*
 * Stand-in for the Volley fork with ExImageLoader (not served by any registry here): answers from
 * the ImageCache when it holds the picture; otherwise it answers at once with no bitmap, then
 * loads the picture through Universal Image Loader, keeps it in the cache and answers again.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.cache.ImageCache;
import com.android.volley.error.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoader {
	private final ImageCache mCache;
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

	public ImageLoader(ImageCache imageCache) {
		mCache = imageCache;
	}

	public interface ImageListener {
		void onResponse(ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}

	public class ImageContainer {
		private final Bitmap mBitmap;

		public ImageContainer(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	public ImageContainer get(String requestUrl, ImageListener imageListener) {
		return get(requestUrl, imageListener, null, 0, 0);
	}

	/**
	 * Unlike Volley's ImageLoader, which throws when get is called off the main thread and fetches
	 * through a RequestQueue, this stub checks no thread. It downloads through Universal Image
	 * Loader's singleton, which must be initialised first.
	 */
	public ImageContainer get(final String requestUrl, final ImageListener listener,
			final Response.ProgressListener progressListener, int maxWidth, int maxHeight) {
		final String cacheKey = maxWidth == 0 && maxHeight == 0 ? requestUrl
				: requestUrl + "#" + maxWidth + "x" + maxHeight;
		Bitmap cached = mCache.getBitmap(cacheKey);
		if (cached != null) {
			ImageContainer container = new ImageContainer(cached);
			listener.onResponse(container, true);
			return container;
		}
		ImageContainer empty = new ImageContainer(null);
		listener.onResponse(empty, true);
		ImageSize size = maxWidth > 0 && maxHeight > 0 ? new ImageSize(maxWidth, maxHeight) : null;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(requestUrl, size, mOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mCache.putBitmap(cacheKey, loadedImage);
						listener.onResponse(new ImageContainer(loadedImage), false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						listener.onErrorResponse(new VolleyError(failReason.getType() + ": " + requestUrl));
					}
				}, progressListener == null ? null : new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						progressListener.onProgress(current, total);
					}
				});
		return empty;
	}
}
