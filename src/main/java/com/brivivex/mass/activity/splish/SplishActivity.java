package com.brivivex.mass.activity.splish;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.SharedPreferencesUtil;

public class SplishActivity extends BaseActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected int getLayout() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		return R.layout.activity_splish;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// After a 2000 ms delay the saved flags pick the next screen. A saved login goes to the
		// main screen. A guide already seen goes there too, as a visitor. Otherwise the guide
		// opens. The splash finishes in every case. A splash left before then opens nothing.
		new Handler() {
			public void handleMessage(Message msg) {
				if (isFinishing() || isDestroyed()) {
					return;
				}
				if (SharedPreferencesUtil.getBoolean(SplishActivity.this,"key_login_info", false)) {//登录过
					IntentManager.startMainActivity(SplishActivity.this);
				} else if(SharedPreferencesUtil.getBoolean(SplishActivity.this,"key_guide_info", false)){//已经进入过一次主界面不会再进
					// Setting the login flag here makes the next launch take the first branch.
					SharedPreferencesUtil.saveBoolean(SplishActivity.this,"key_login_info", true);
					SharedPreferencesUtil.saveString(SplishActivity.this, "key_login_userid", "visitor");
					IntentManager.startMainActivity(SplishActivity.this);
				}else{
					IntentManager.startGuideActivity(SplishActivity.this);
				}
				finish();
			};
		}.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void initListener() {

	}

}
