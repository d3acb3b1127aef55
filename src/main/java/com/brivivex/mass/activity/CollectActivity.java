package com.brivivex.mass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.manager.IntentManager;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的收藏: one row per category, each opening that category's favourites.
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_text)
	private TextView title;

	@ViewInject(R.id.title_return)
	private ImageView return_btn;

	@ViewInject(R.id.collect_science_rl)
	private RelativeLayout science_rl;

	@ViewInject(R.id.collect_schoolroom_rl)
	private RelativeLayout schoolroom_rl;

	@ViewInject(R.id.collect_interview_rl)
	private RelativeLayout interview_rl;

	@ViewInject(R.id.collect_stroke_rl)
	private RelativeLayout stroke_rl;

	@Override
	protected int getLayout() {
		return R.layout.activity_collect;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title.setText("我的收藏");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		return_btn.setOnClickListener(this);
		science_rl.setOnClickListener(this);
		schoolroom_rl.setOnClickListener(this);
		interview_rl.setOnClickListener(this);
		stroke_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_science_rl:
			IntentManager.startMyCollectActivity(this, Consta.COLLECT_SCIENCE);
			break;
		case R.id.collect_schoolroom_rl:
			IntentManager.startMyCollectActivity(this, Consta.COLLECT_SCHOOLROOM);
			break;
		case R.id.collect_interview_rl:
			IntentManager.startMyCollectActivity(this, Consta.COLLECT_INTERVIEW);
			break;
		case R.id.collect_stroke_rl:
			IntentManager.startMyCollectActivity(this, Consta.COLLECT_STROKE);
			break;
		case R.id.title_return:
			finish();
			break;
		}
	}
}
