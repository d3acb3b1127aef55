/*
 * Stand-in for the Volley fork with ExImageLoader (not served by any registry here): where the
 * loader keeps the pictures it loaded.
 */
package com.android.volley.cache;

import android.graphics.Bitmap;

public interface ImageCache {

	Bitmap getBitmap(String key);

	void putBitmap(String key, Bitmap bitmap);

	void invalidateBitmap(String key);
}
