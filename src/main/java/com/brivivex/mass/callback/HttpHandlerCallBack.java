/*
 * Abstract receiver of HTTP results through onSuccess and onFailure; its own handleMessage
 * dispatches nothing, so HttpResponseHandlerCallBack calls these methods.
 */
package com.brivivex.mass.callback;

import android.os.Handler;
import android.os.Message;

import com.brivivex.mass.info.ResponseErrorInfo;
import com.brivivex.mass.info.ResponseInfo;

public abstract class HttpHandlerCallBack<T> extends Handler{
	    public  abstract void onSuccess(ResponseInfo resultInfo);
	    public abstract void onFailure(ResponseErrorInfo errorInfo);
	
	@Override
	public void handleMessage(Message msg) {
		int what=msg.what;
		super.handleMessage(msg);
	}

	
}
