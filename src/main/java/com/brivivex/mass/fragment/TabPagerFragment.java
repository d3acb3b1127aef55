package com.brivivex.mass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.mass.R;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.base.BaseFragment;
import com.brivivex.mass.base.BasePager;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * A tab of MainActivity: a title bar whose menu button opens the drawer, above one pager, whose
 * data it loads.
 */
public abstract class TabPagerFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.title_text)
	private TextView title;

	@ViewInject(R.id.fragment_menu)
	private ImageView menu;

	@ViewInject(R.id.fragment_content)
	private FrameLayout content;

	private BasePager pager;

	protected abstract String getTitle();

	protected abstract BasePager createPager(Context context);

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title.setText(getTitle());
		pager = createPager(getActivity());
		content.addView(pager.getRootView());
	}

	@Override
	protected void initData() {
		pager.initData();
	}

	@Override
	protected void initListener() {
		menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).toggle();
	}
}
