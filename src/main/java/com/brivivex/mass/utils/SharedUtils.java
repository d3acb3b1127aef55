package com.brivivex.mass.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a title, its description and a link through the system's chooser.
 */
public class SharedUtils {

	public SharedUtils(Context context, String title, String description, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
