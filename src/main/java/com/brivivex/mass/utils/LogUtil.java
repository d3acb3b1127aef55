package com.brivivex.mass.utils;

import android.util.Log;

import com.brivivex.mass.constant.Consta;

public class LogUtil {

	public static void LogError(String msg) {
		if (Consta.DEBUG) {
			Log.e(Consta.APPLICATION_KEY, msg);
		}
	}
}
