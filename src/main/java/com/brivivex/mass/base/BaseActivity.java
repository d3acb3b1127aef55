package com.brivivex.mass.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.brivivex.mass.dialog.MyDiaLog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类: sets the layout, binds the @ViewInject fields, then calls initView,
 * initData and initListener, in BaseFragment's order.
 */
public abstract class BaseActivity extends Activity {
	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		ViewUtils.inject(this);
		initView(savedInstanceState);
		initData();
		initListener();
	}

	protected abstract int getLayout();

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void initListener();

	public void onShowLoadingDialog() {
		onShowLoadingDialog("请稍候...");
	}

	public void onShowLoadingDialog(String loadingText) {
		loadingDialog = MyDiaLog.createLoadingDialog(this, loadingText);
		loadingDialog.show();
	}

	public void onDismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		onDismissLoadingDialog();
		super.onDestroy();
	}

	/* 友盟数据统计 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
