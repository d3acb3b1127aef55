/*
 * Stand-in for the Volley fork with ExImageLoader (not served by any registry here): a failed
 * load.
 */
package com.android.volley.error;

public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}
}
