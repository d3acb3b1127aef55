/*
 * Plain stand-in for Umeng's update SDK (a third-party service, not served here): there is never
 * a newer version, so a check answers status 1 ("no update") to the listener that is set, and
 * nothing ever pops up.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
		}
	}

	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton("确定", null).show();
	}
}
