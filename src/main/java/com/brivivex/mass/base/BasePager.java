package com.brivivex.mass.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.brivivex.mass.dialog.MyDiaLog;

/**
 * Subclass instance fields are not yet set when getView, initView and initListener run from this
 * constructor, except the @ViewInject fields, which are set from getView's views before initView.
 * initData is not called here, so callers must call it.
 */
public abstract class BasePager {
	private Dialog loadingDialog = null;
	public Context mContext;
	public BasePager(Context context){
		mContext = context;
		rootView = getView();
		ViewUtils.inject(this, rootView);
		
		initView();
		initListener();
	}
	public View rootView;
	
	public View getRootView(){
		return rootView;
	}
	
	/**
	 * 由界面的UI返回View对象
	 * @return
	 */
	protected abstract View getView();
	
	protected abstract void initView();
	
	protected abstract void initListener();
	
	public abstract void initData();
	
    /**
     * Keeps only the latest dialog, and only that one is dismissed later.
     */
    public void  onShowLoadingDialog(){
		
		loadingDialog = MyDiaLog.createLoadingDialog(mContext,"请稍候...");
		loadingDialog.show();
	}
	
	public void  onShowLoadingDialog(String msg){

		loadingDialog = MyDiaLog.createLoadingDialog(mContext,msg);
		loadingDialog.show();
	}
	
   public void onDismissLoadingDialog(){
       
	   // Null check makes repeated dismiss calls harmless.
	   if(loadingDialog != null){
		   loadingDialog.dismiss();
		   loadingDialog=null;
	   }
	}

}
