/*
 * Relays HTTP results sent as Messages to a wrapped HttpHandlerCallBack. handleMessage reads
 * msg.what and casts msg.obj to ResponseInfo for code 0 or ResponseErrorInfo for code 1. It then
 * forwards the result to onSuccess or onFailure on this Handler's thread.
 */
package com.brivivex.mass.callback;

import android.os.Handler;
import android.os.Message;

import com.brivivex.mass.info.ResponseErrorInfo;
import com.brivivex.mass.info.ResponseInfo;

public class HttpResponseHandlerCallBack extends Handler{
                private HttpHandlerCallBack<String> mHandler;
                public HttpResponseHandlerCallBack(
                                HttpHandlerCallBack<String> handler) {
                        this.mHandler = handler;
                }
                
                private HttpResponseHandlerCallBack() {
                }

                /**
                 * Senders must pair code 0 with a ResponseInfo in msg.obj and code 1 with a
                 * ResponseErrorInfo; a mismatched object throws ClassCastException in
                 * handleMessage.
                 */
                public static final int RESPONSEHANDLER_ONSUSSCES = 0;
                public static final int RESPONSEHANDLER_ONFUIL = 1;
                
                public void onSussces(ResponseInfo responseInfo){
                	this.mHandler.onSuccess(responseInfo);
                }
                public void onFailure(ResponseErrorInfo responseErrorInfo){
                	this.mHandler.onFailure(responseErrorInfo);
                }
                
                @Override
                public void handleMessage(Message msg) {
                        // Any other what value forwards nothing and only reaches Handler's default
                        // handling.
                        switch (msg.what) {
                        case RESPONSEHANDLER_ONSUSSCES:
                       
                        ResponseInfo responseInfo=(ResponseInfo) msg.obj;
                        	onSussces(responseInfo);
                        	break;
                        case RESPONSEHANDLER_ONFUIL:
                        ResponseErrorInfo responseErrorInfo=(ResponseErrorInfo) msg.obj;
                        	onFailure(responseErrorInfo);
                        default:
                                break;
                        }
                        super.handleMessage(msg);
                }
}
