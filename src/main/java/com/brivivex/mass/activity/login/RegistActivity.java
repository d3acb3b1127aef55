/*
 * Registration screen: the user asks for an SMS code for a phone number, then submits the form,
 * which first checks the code with the server and only then sends the registration request,
 * returning to login on success. After a code is sent, a Timer counts down on a background thread
 * and posts messages to a Handler that rewrites the get-code button label. codeFlag blocks the
 * register button until one code request has succeeded. A visitor button skips registration by
 * storing login flags in shared preferences.
 */
package com.brivivex.mass.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.LogUtil;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.UserUtil;
import com.brivivex.mass.utils.jsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: RegistActivity </br> 
 * Description: 注册 </br> 
 *
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.regist_phone)
	private EditText phoneNumber;// 手机号
	@ViewInject(R.id.regist_getcode)
	private Button getCode;// 获取验证码
	@ViewInject(R.id.regist_phonecode)
	private EditText phoneCode;// 手机验证码
	@ViewInject(R.id.regist_password)
	private EditText password;// 密码
	@ViewInject(R.id.regist_affirmpassword)
	private EditText affirmPassword;// 确认密码
	@ViewInject(R.id.regist_regist)
	private Button regist;// 注册按钮
	@ViewInject(R.id.regist_login)
	private TextView login;// 登录按钮
	@ViewInject(R.id.regist_visitorlogin)
	private Button visitorLogin;// 游客登录

	/**
	 * Set to true only after the get-code request returns "200"; nothing in this class sets it
	 * back to false.
	 */
	private boolean codeFlag = false;// 标记是否已获取验证码
	private Timer timer;
	private String codeMsg;
	/**
	 * Seconds left in the countdown; the timer thread decrements it and the Handler reads it to
	 * build the button label.
	 */
	private int curr;
	// UI处理：更新button
	private static final int UIHANDLER_UPDATEBUTTON = 0;
	// UI处理：停止button
	private static final int UIHANDLER_STOPBUTTON = 1;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity; the
	 * timer thread cannot touch views, so it only sends message codes here.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UIHANDLER_UPDATEBUTTON:
				getCode.setText("重获验证码" + "(" + curr + ")");// 更新button文字
				break;
			case UIHANDLER_STOPBUTTON:
				getCode.setText("重获验证码"); // 重置button文字
				// The button was made unclickable in resetGetCodeBtn, so this is the only place it
				// becomes usable again.
				getCode.setClickable(true);// 重获验证码按钮可用
				break;
			}
		}
	};
	
	@Override
	protected int getLayout() {
		return R.layout.activity_regist;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		regist.setOnClickListener(this);
		getCode.setOnClickListener(this);
		login.setOnClickListener(this);
		visitorLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 获取验证码
		case R.id.regist_getcode:
			String number =phoneNumber.getText().toString().trim();
			// An empty field and a malformed number get different toasts, chosen by whether
			// anything was typed.
			if (UserUtil.validateNumber(number)) {
				initDataCode(number);
			}else {
				if (number.length()>0) {
					UIUtils.showToast(RegistActivity.this, "请输入正确的手机号");
				}
				else {
					UIUtils.showToast(RegistActivity.this, "请输入手机号");
				}
			}
			break;
		// 注册
		case R.id.regist_regist:
			// 没有获取验证码,点击注册
			if (!codeFlag) {
				UIUtils.showToast(RegistActivity.this, "您还没有获取验证码哦，请先获取验证码.");
				return;
			}
			// Registration goes ahead only when UserUtil.userInfo returns true for the four raw
			// field values.
			if (UserUtil.userInfo(RegistActivity.this, phoneNumber.getText().toString(), phoneCode.getText().toString(), password.getText().toString(), affirmPassword.getText().toString())) {
				initDataValidateCode(phoneNumber.getText().toString(), phoneCode.getText().toString());
			}
			break;
		// 跳转至登录
		case R.id.regist_login:
			// The activity is finished before the login screen is started, so going back from
			// login does not return here.
			finish();
			IntentManager.startLoginActivity(RegistActivity.this);
			break;
		// 游客登录
		case R.id.regist_visitorlogin:
			// Visitor login stores a logged-in flag with the fixed user id "visitor" and goes
			// straight to the main screen.
			SharedPreferencesUtil.saveBoolean(this, "key_login_info", true);
			SharedPreferencesUtil.saveString(this, "key_login_userid", "visitor");
			finish();
			IntentManager.startMainActivity(this);
			break;
		}
	}

	// 控制获取验证码按钮
	private void resetGetCodeBtn() {
		getCode.setClickable(false);// 设置不可点击
		// Trace with a 60 start: the first tick runs at once and shows 59; the tick at about 58
		// seconds reaches 1; the next tick cancels and resets the label.
		curr = 60;

		// The field keeps only the latest timer, the one that onDestroy cancels.
		timer = new Timer();

		MyTask myTask = new MyTask();
		timer.schedule(myTask, 0, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is still null if no code was ever sent; cancelling stops further ticks posting to
		// the Handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	class MyTask extends TimerTask {
		@Override
		public void run() {
			// The check runs before the decrement, so the label never shows 0.
			if (curr == 1) {
				timer.cancel();
				uiHandler.sendEmptyMessage(UIHANDLER_STOPBUTTON);
				return;
			} else {
				curr--;
				uiHandler.sendEmptyMessage(UIHANDLER_UPDATEBUTTON);
			}
		}
	}
	
	/**
	 * 校验验证码接口数据拉取方法，校验通过后开始注册
	 */
	private void initDataValidateCode(final String userPhone,String phoneCode) {
		onShowLoadingDialog("正在校验验证码");
		HttpManager.ValidateCode(userPhone, phoneCode, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 请求结果
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					//解析retCode和data
					String code = jsonUtil.getRetCode(jo);
					JSONObject dataJO = jsonUtil.getData(jo); 
					// The retCode is compared as the string "200"; any other code shows the
					// server's errMsg from the data object.
					if (code.equals("200")) {
						LogUtil.LogError("responseInfo___"+responseInfo.result);
						onDismissLoadingDialog();
						// The loading dialog stays up across both requests; initDataRegist's
						// callbacks dismiss it.
						onShowLoadingDialog("正在注册，请稍候...");
						// 开始注册
						initDataRegist(userPhone,password.getText().toString());
					}else {
						String msg = dataJO.getString("errMsg");
						UIUtils.showToast(RegistActivity.this, msg);
						LogUtil.LogError("initDataValidateCode__onSuccess__"+msg);
						onDismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
					onDismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
				onDismissLoadingDialog();
			}
		});
	}
	
	/**
	 * 注册接口拉取数据方法
	 */
	private void initDataRegist(String mobile, String pass) {
		// This method shows no dialog of its own; it relies on the one left open by
		// initDataValidateCode.
		HttpManager.Regist(mobile, pass, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.LogError("responseinfo_"+responseInfo.result);
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					String code = jsonUtil.getRetCode(jo);
					JSONObject dataJO = jsonUtil.getData(jo);
					if (!code.equals("200")) {
						String msg = dataJO.getString("errMsg");
						UIUtils.showToast(RegistActivity.this, msg);
						LogUtil.LogError("initDataValidateCode__onSuccess__"+msg);
						onDismissLoadingDialog();
					}else {
						onDismissLoadingDialog();
						LogUtil.LogError("responseInfo___"+responseInfo.result);
						// On success the activity closes and the user is sent to log in with the
						// new account.
						finish();
						IntentManager.startLoginActivity(RegistActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
					onDismissLoadingDialog();
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
				onDismissLoadingDialog();
			}
		});
	}

	/**
	 * 获取验证码接口数据拉取方法
	 */
	private void initDataCode(String number) {
		onShowLoadingDialog("正在发送验证码");
		HttpManager.getCode(number, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("responseInfo___"+responseInfo.result);
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					String code = jsonUtil.getRetCode(jo);
					JSONObject dataJO = jsonUtil.getData(jo);
					if (!code.equals("200")) {
						String msg = dataJO.getString("errMsg");
						UIUtils.showToast(RegistActivity.this, msg);
						onDismissLoadingDialog();
					}else {
						UIUtils.showToast(RegistActivity.this, "验证码已发送，请查收");
						// The countdown and codeFlag start only once the server confirms the code
						// was sent.
						resetGetCodeBtn();
						codeFlag = true;
						onDismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
					onDismissLoadingDialog();
				}
			}

			// A failed request leaves codeFlag and the button unchanged, so the user can try again
			// at once.
			@Override
			public void onFailure(HttpException exception, String message) {
				UIUtils.showToast(RegistActivity.this, "网络连接失败，请检查网络。");
				onDismissLoadingDialog();
			}
		});
	}
}
