/*
 * Base fragment that fixes the order of view setup. onCreateView inflates getLayoutId's layout
 * with no parent and injects annotated fields through xUtils ViewUtils. It then runs initView,
 * initData and initListener, so injected fields are ready in all three, and returns the root kept
 * in rootView.
 */
package com.brivivex.mass.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//创建View
		rootView = View.inflate(getActivity(), getLayoutId(), null);
		//控件绑定
		ViewUtils.inject(this, rootView);
		//常用View控件的初始化
		initView(savedInstanceState);
		//数据的初始化
		initData();
		//设置监听事件
		initListener();
		
		//若View已有父容器则先移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Returning a view that already has a parent makes the framework's addView throw, so any
		// parent an init hook attached is removed first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	protected abstract int getLayoutId();
	//初始化需要的View控件
	protected abstract void initView(Bundle savedInstanceState);
	//初始化需要的数据
	protected abstract void initData();
	//设置监听事件
	protected abstract void initListener();
	
	protected void initTitleView() {};
        
}
