/*
 * Holds one image loader and one bitmap cache behind a single instance from getInstance.
 * getImageLoader runs init with the class defaults the first time a loader is needed, and every
 * getImage variant goes through it, so loading works without an explicit init call. removeBitmap,
 * getBitmap and putBitmap use the cache field directly under keys from createKey, so they depend
 * on init having already run, either explicitly or through an earlier getImageLoader call.
 */
package com.brivivex.mass.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.ExImageLoader;
import com.android.volley.Response;
import com.android.volley.cache.ImageCache;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.utils.Utils;

/**
 * Image cache manager.
 * 
 */
public class ImageCacheManager {
	private DiskLruImageCache mDiskImageCache;
	private ExImageLoader mImageLoader;
	private ImageCache mImageCache;
	/**
	 * Passed to init as the memoryCacheSize argument when getImageLoader initializes lazily.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10; // 10mb

	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	private static int DISK_IMAGECACHE_QUALITY = 100;

	private static ImageCacheManager mInstance;

	public enum CacheType {
		DISK, MEMORY
	};

	/**
	 * Get the only instance of the cache manager.
	 */
	public static ImageCacheManager getInstance() {
		// Created on the first call and reused by every later call.
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * Image loader initialization method
	 */
	public void init(Context context, String diskCacheDir, int memoryCacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {

		// Whatever type is passed, the cache ends up as BitmapCache.getInstance(null), because the
		// assignment after the switch runs in every case; the loader is then built on that cache.
		switch (type) {
		case MEMORY:
			mImageCache = BitmapCache.getInstance(null);
			break;

		default:
			break;
		}
		mImageCache = BitmapCache.getInstance(null);
		mImageLoader = new ExImageLoader(context, mImageCache);
	}

	/**
	 * remove picture according to the url.
	 */
	public void removeBitmap(String url) {
		// Uses the same hash-derived key as putBitmap and getBitmap, so removal hits entries
		// stored under the same url.
		mImageCache.invalidateBitmap(createKey(url));
	}

	/**
	 * Get a picture from memory according to the url address.
	 * 
	 */
	public Bitmap getBitmap(String url) {
		// A null cache before init or a null url both surface here as NullPointerException and are
		// rethrown as IllegalStateException.
		try {
			return mImageCache.getBitmap(createKey(url));
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	/**
	 * Cache the picture to the memory layer according to the url address.
	 */
	public void putBitmap(String url, Bitmap bmp) {
		try {
			mImageCache.putBitmap(createKey(url), bmp);
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	/**
	 * Request the picture according to the url address.
	 */
	public void getImage(String url, final ImageLoader.ImageListener listener) {
		try {
			// Any exception from the loader reaches the listener as a VolleyError carrying the
			// exception text, so callers see one error path.
			getImageLoader().get(url, listener);
		} catch (Exception e) {
			listener.onErrorResponse(new VolleyError(e.toString()));
		}
	}

	/**
	 * Request the picture according to the url address.
	 */
	public void getImage(String url, final ImageLoader.ImageListener listener,
			final Response.ProgressListener progresslistener) {
		// Both bounds use the longer screen side; for example, a 1080x1920 screen gives 1920 for
		// both width and height.
		int maxSize = Math.max(
				Utils.getScreenHeight(MassApplication.getInstenes()
						.getContext()),
				Utils.getScreenWidth(MassApplication.getInstenes().getContext()));
		getImage(url, listener, progresslistener, maxSize, maxSize);
	}

	/**
	 * Request the picture according to the url address.
	 */
	public void getImage(String url, final ImageLoader.ImageListener listener,
			final Response.ProgressListener progresslistener, int maxWidth, int maxHeight) {
		try {
			getImageLoader().get(url, listener, progresslistener, maxWidth,
					maxHeight);
		} catch (Exception e) {
			listener.onErrorResponse(new VolleyError(e.toString()));
		}
	}

	/**
	 * Pass the picture to ImageView according to the url address.
	 */
	public void getImage(String url, final ImageView imageView,
			final int defaultImageResId, final int errorImageResId) {
		// A null url does nothing: no listener is made and the view keeps its current image.
		if (url != null) {
			ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A zero resource id means no error image, so the view is left as it was.
					if (errorImageResId != 0) {
						imageView.setImageResource(errorImageResId);
					}
				}

				@Override
				public void onResponse(
						ImageLoader.ImageContainer response,
						boolean isImmediate) {
					// When the bitmap is null, the default image is shown if one was given.
					if (response.getBitmap() != null) {
						imageView.setImageBitmap(response.getBitmap());
					} else if (defaultImageResId != 0) {
						imageView.setImageResource(defaultImageResId);
					}
				}

			};

			getImageLoader().get(url, listener);
		}
	}

	/**
	 * Get the image loader
	 */
	public ImageLoader getImageLoader() {
		// This lazy setup also fills mImageCache, so a first getImage call makes the bitmap
		// accessors usable.
		if (mImageLoader == null) {
			init(MassApplication.getInstenes().getContext(),
					BitmapHelper.getDir("images"), DISK_IMAGECACHE_SIZE,
					DISK_IMAGECACHE_COMPRESS_FORMAT,
					DISK_IMAGECACHE_QUALITY,
					CacheType.MEMORY);
		}
		return mImageLoader;
	}

	private String createKey(String data) {
		// The key is the url's String.hashCode as a decimal string, so two urls with equal hash
		// codes share one cache entry.
		return String.valueOf(data.hashCode());
	}

}
