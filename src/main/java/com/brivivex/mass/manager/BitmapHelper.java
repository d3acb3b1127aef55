package com.brivivex.mass.manager;

import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * Shared image loading settings.
 */
public class BitmapHelper {
	private static DisplayImageOptions imageLoaderOption;
	private static BitmapUtils bitmapUtils;

	/** The launcher icon stands in while loading, for no URL and on failure; cached in memory and on disk. */
	public static DisplayImageOptions getImageLoaderOption() {
		if (imageLoaderOption == null) {
			imageLoaderOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return imageLoaderOption;
	}

	public static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(MassApplication.getInstenes().getContext());
		}
		return bitmapUtils;
	}

	/** The path of a folder in the app's cache, made if missing. */
	public static String getDir(String name) {
		File dir = new File(MassApplication.getInstenes().getContext().getCacheDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
