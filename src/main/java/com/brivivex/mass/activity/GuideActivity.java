package com.brivivex.mass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.constant.PreferenceConsts;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 引导页: shown on the first launch; entering marks the guide as seen and opens registration.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.guide_enter)
	private Button enter;

	@Override
	protected int getLayout() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		enter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferencesUtil.saveBoolean(this, PreferenceConsts.KEY_GUIDE_INFO, true);
		IntentManager.startRegistActivity(this);
		finish();
	}
}
