/*
 * Stand-in for the Volley fork with ExImageLoader (not served by any registry here): only the
 * download progress callback is used.
 */
package com.android.volley;

public class Response<T> {

	public interface ProgressListener {
		void onProgress(long transferredBytes, long totalSize);
	}
}
