/*
 * Groups the listener interfaces that MyDiaLog's dialogs call: text entry OK or cancel, photo
 * source choice, comma-joined zone selection, and a two-button prompt.
 */
package com.brivivex.mass.callback;

import android.view.View;

public class MyDialogCallBack {

	/**修改用户名等属性的dialog回调接口*/
	public interface UpdateUsernameCallBack {

		public abstract void OK(String strResult);
		public abstract void cancel();

	};
	/**选择照片方式*/
	public interface SelectPhoneCallBack {
		public abstract void camera(View view);
		public abstract void picture(View view);

	}
	/**选择区域的地方*/
	public interface SelectZoneCallBack {
		public abstract void selector(String strResult);
	}
	public interface UserRegistDialogCallBack {

		public abstract void resultOk(View view);

		public abstract void cancel(View view);
	}
}
