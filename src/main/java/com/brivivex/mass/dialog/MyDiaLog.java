/*
 * Builds and shows the app's dialogs, each inflated from a layout into a styled Dialog and wired
 * to one of the MyDialogCallBack interfaces. Button handlers cancel the dialog before calling the
 * callback. showDialog, showUploadUsernameDialog and showLoginDialog cast the Context to Activity
 * and show at once. createLoadingDialog only builds a dialog and leaves showing and dismissing to
 * the caller, as BasePager does. showAddressDialog delegates to ChangeAddressDialog and reports
 * the chosen province and city as one comma-joined string.
 */
package com.brivivex.mass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivex.mass.R;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.widght.wheel.ChangeAddressDialog;

public class MyDiaLog {
	/**选择获取图片的弹出框*/
	public static  void showDialog(Context context,final MyDialogCallBack.SelectPhoneCallBack selectPhoneCB) {
		// The Activity cast means a Context that is not an Activity, such as the application
		// context, throws ClassCastException here.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);

		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);

		Button camera;
		camera = (Button) view.findViewById(R.id.btn1);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each sheet button cancels the dialog before forwarding its view, so the callback
				// runs with the sheet already closing.
				dialog.cancel();
				selectPhoneCB.camera(v);
			}

		});
		Button picture;
		picture = (Button) view.findViewById(R.id.btn2);
		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				selectPhoneCB.picture(v);

			}
		});
		Button cancel;
		cancel = (Button) view.findViewById(R.id.btn3);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// Offsets the window by half the display height, for example 960 on a 1920-pixel display;
		// the direction depends on the gravity the window style sets.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() / 2;// 让高对齐屏幕

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Pushes the edited position and size to the window so they take effect before show.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 触摸弹出框以外的地方弹出框消失
		dialog.show();
	}
	

	/**用户修改等属性的dialog*/
	public static void showUploadUsernameDialog(final Context context,String title, String hint,final int type,final MyDialogCallBack.UpdateUsernameCallBack updateUserNameCB) {
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_updateusername, null);

		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		
		TextView title_t;
		final EditText edittext;
		TextView ok;
		TextView cancel;
		title_t=(TextView) view.findViewById(R.id.updateusername_title);
		edittext=(EditText) view.findViewById(R.id.updateusername_edittext);
		ok=(TextView) view.findViewById(R.id.updateusername_ok);
		cancel=(TextView) view.findViewById(R.id.updateusername_cancel);
		//type为0时只允许输入数字
		if(type==0){
			// Type 0 restricts the keyboard to digits; any other type keeps the layout's default
			// input type.
			edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		title_t.setText(title);
		edittext.setHint(hint);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Passes the raw text, which may be empty; nothing is trimmed or validated here.
				updateUserNameCB.OK(edittext.getText().toString());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				updateUserNameCB.cancel();
			}
		});


		dialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		dialog.getWindow();
		
		dialog.setCanceledOnTouchOutside(false);// 触摸弹出框以外的地方弹出框不会消失
		dialog.show();
	}

	
	/**登录弹出框*/
	public static void showLoginDialog(final Context context,String title, String leftBtnText, String rightBtnText ,final MyDialogCallBack.UserRegistDialogCallBack urdCB) {
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dlalog_user, null);

		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);

		Button leftBtn;
		leftBtn = (Button) view
				.findViewById(R.id.dialog_user_findpassword);
		TextView title_text = (TextView) view.findViewById(R.id.dialog_title_text);
		Button rightBtn;
		rightBtn = (Button) view.findViewById(R.id.dialog_user_ok);
		// A null title or button text keeps the text from the layout, so callers can override only
		// some labels.
		if(title!=null){
			title_text.setText(title);
		}
		if(leftBtnText!=null){
			leftBtn.setText(leftBtnText);
		}
		if(rightBtnText!=null){
			rightBtn.setText(rightBtnText);
		}
		// The left button (id dialog_user_findpassword) calls resultOk and the right button (id
		// dialog_user_ok) calls cancel, so callers map results by position.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				urdCB.resultOk(v);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				urdCB.cancel(v);
			}
		});


		dialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		
		dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);// 触摸弹出框以外的地方弹出框不会消失
		dialog.show();
	}
	
	/**进度条*/
	public static Dialog createLoadingDialog(Context context, String msg) {

		// Uses LayoutInflater.from, so unlike the other builders it does not cast the Context to
		// Activity.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// 显示动画的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.text_view_message);// 提示文字

		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);

		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context,
				R.style.DialogLoadingTheme);// 创建自定义样式dialog
		// Because it is cancelable, the back key can close it without the caller's dismiss method
		// running.
		loadingDialog.setCancelable(true);// 设置为false则点击其它地方不会消失
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}
	
	/**区域选择弹出框*/
	public static void showAddressDialog(Context context,String zone,final MyDialogCallBack.SelectZoneCallBack szCB)
	{
		// zone is expected as "province,city"; a null zone throws NullPointerException.
		final String[] split = zone.split(",");
		
		ChangeAddressDialog mChangeAddressDialog=new ChangeAddressDialog(context);
		// Anything other than exactly two parts, such as "北京" alone (one part) or "a,b,c" (three),
		// falls back to 北京 and 东城区 as the initial selection.
		if(split.length!=2){
			mChangeAddressDialog.setAddress("北京", "东城区");

		}else{
			mChangeAddressDialog.setAddress(split[0], split[1]);

		}
		
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
			
			@Override
			public void onClick(String province, String city) {
				// Joins the choice into the same "province,city" form that zone is split from, so
				// the result can be passed back in as the next zone.
				szCB.selector(province+","+city);
			}
		});

	}
	
}
