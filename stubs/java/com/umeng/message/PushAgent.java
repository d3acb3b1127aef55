/*
 * Plain stand-in for Umeng's push SDK (a third-party service, not served here): no messages are
 * ever pushed; enable() registers this device under a random id.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private String registrationId;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
		if (callback != null) {
			callback.onRegistered(registrationId);
		}
	}
}
