package com.brivivex.mass.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们: the app's name and version.
 */
public class AboutOurActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_text)
	private TextView title;

	@ViewInject(R.id.title_return)
	private ImageView return_btn;

	@ViewInject(R.id.about_name)
	private TextView name;

	@ViewInject(R.id.about_version)
	private TextView version;

	@Override
	protected int getLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title.setText("关于我们");
	}

	@Override
	protected void initData() {
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initListener() {
		return_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
