/*
 * Plain stand-in for Umeng's push SDK (a third-party service, not served here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
