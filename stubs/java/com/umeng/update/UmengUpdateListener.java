/*
 * Plain stand-in for Umeng's update SDK (a third-party service, not served here).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
