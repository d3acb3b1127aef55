package com.brivivex.mass;

import android.app.Application;
import android.content.Context;

import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.constant.PreferenceConsts;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: starts the image loader and keeps the logged-in user's id.
 */
public class MassApplication extends Application {
	private static MassApplication instance;
	/** The logged-in user's id, or "visitor". */
	public static String userId;

	public static MassApplication getInstenes() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		userId = getUserId_2();
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public void setUserId(String id) {
		userId = id;
	}

	/** The saved user id; "visitor" when nobody is logged in. */
	public String getUserId_2() {
		return SharedPreferencesUtil.getString(this, PreferenceConsts.KEY_LOGIN_USERID, Consta.VISITOR_USERID);
	}

	/** After logout the saved login becomes a visitor's. */
	public void exitAccountNumber() {
		SharedPreferencesUtil.saveBoolean(this, PreferenceConsts.KEY_LOGIN_INFO, true);
		SharedPreferencesUtil.saveString(this, PreferenceConsts.KEY_LOGIN_USERID, Consta.VISITOR_USERID);
		SharedPreferencesUtil.saveString(this, PreferenceConsts.KEY_LOGIN_PHONE, "");
		userId = Consta.VISITOR_USERID;
	}
}
