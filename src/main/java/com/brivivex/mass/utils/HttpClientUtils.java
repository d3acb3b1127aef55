package com.brivivex.mass.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Sends the app's form posts through xUtils; the callback runs on the main thread.
 */
public class HttpClientUtils {
	private final HttpUtils httpUtils = new HttpUtils();

	public void post(RequestParams params, String url, RequestCallBack<String> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
