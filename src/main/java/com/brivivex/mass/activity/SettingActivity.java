/*
 * Settings screen that uses BaseActivity's layout and setup hooks and gets its views by annotation
 * injection. One click handler handles password reset, the update check, Back and logout. Logout
 * is only reported to the caller: the screen finishes with RESULT_OK and MainActivity does the
 * logout.
 */
package com.brivivex.mass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.UIUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/** 重置密码 */
	@ViewInject(R.id.setting_resetpassword_rl)
	private RelativeLayout resetPassword_rl;

	/** 版本更新 */
	@ViewInject(R.id.setting_versionupdate_rl)
	private RelativeLayout versionUpdate_rl;

	/** 标题 */
	@ViewInject(R.id.title_text)
	private TextView title;

	/** 退出登录 */
	@ViewInject(R.id.setting_exit)
	private TextView exit;

	/** 返回按钮 */
	@ViewInject(R.id.title_return)
	private ImageView return_btn;

	@Override
	protected int getLayout() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title.setText("设置");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		resetPassword_rl.setOnClickListener(this);
		versionUpdate_rl.setOnClickListener(this);
		return_btn.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Password reset needs a non-visitor id; a visitor gets the login prompt instead.
		case R.id.setting_resetpassword_rl:
			/* 重置密码 */
			if (!"visitor".equals(MassApplication.getInstenes().getUserId_2())) {
				IntentManager.startFindPasswordActivity(SettingActivity.this);
			} else {
				hintLogin();
			}
			break;
		case R.id.setting_versionupdate_rl:
			/* 版本更新 */
			updateVersion();
			break;
		case R.id.setting_exit:
			/* 退出登录 */
			Intent intent = new Intent();
			// MainActivity checks only resultCode and requestCode, so it never reads the "operate"
			// extra.
			intent.putExtra("operate", 1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Finishing without setResult gives the caller RESULT_CANCELED, so MainActivity does
		// nothing.
		case R.id.title_return:
			/* 返回 */
			finish();
			break;
		}
	}

	/* 用户未登录时提示登录 */
	public void hintLogin() {
		MyDiaLog.showLoginDialog(SettingActivity.this, "您还没有登录，请先\n\n登录吧。",
				"取消", "登录", new MyDialogCallBack.UserRegistDialogCallBack() {

					@Override
					public void resultOk(View v) {
					}

					@Override
					public void cancel(View v) {
						/* 跳转到注册页面 */
						SettingActivity.this.finish();
						// This activity finishes first and then starts the registration screen,
						// whereas MainActivity's prompt opens login.
						IntentManager.startRegistActivity(SettingActivity.this);
					}
				});
	}

	/** 版本更新 */
	private void updateVersion() {
		/*
		 * 弹出加载框
		 */
		onShowLoadingDialog();
		// Auto popup is turned off so the listener decides what to show, and the loading dialog is
		// closed only when the listener is called.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				onDismissLoadingDialog();
				// Any status other than 0 or 1 only closes the loading dialog and shows no
				// message.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					UIUtils.showToast(SettingActivity.this, "已是最新版本");
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
}
