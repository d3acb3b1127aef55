package com.brivivex.mass.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.cache.ImageCache;

/**
 * The pictures the image loader keeps in memory, least recently used dropped first; sized in KB.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {
	private static BitmapCache instance;

	private BitmapCache(int maxSizeKb) {
		super(maxSizeKb);
	}

	/** One eighth of the memory the app may use, read from the context when one is given. */
	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			int memoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
			if (context != null) {
				memoryKb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024;
			}
			instance = new BitmapCache(memoryKb / 8);
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}

	@Override
	public void invalidateBitmap(String key) {
		remove(key);
	}
}
