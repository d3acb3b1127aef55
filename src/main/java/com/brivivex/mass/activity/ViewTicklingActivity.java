/*
 * Feedback form that checks the contact email and the feedback text, then posts them with the
 * stored login id and shows the server's answer in a toast. The loading dialog opened before the
 * request is closed on every outcome, and the screen stays open after a success.
 */
package com.brivivex.mass.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.UserUtil;
import com.brivivex.mass.utils.jsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表意见反馈界面
 */
public class ViewTicklingActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title_text)
	private TextView title; 
	
	@ViewInject(R.id.title_submit)
	private TextView submit;
	
	/*联系方式（E_mail）*/
	@ViewInject(R.id.viewtickling_email)
	private EditText email;
	
	/*反馈内容*/
	@ViewInject(R.id.viewtickling_tickling_text)
	private EditText ticklint;
	
	@ViewInject(R.id.title_return)
	private ImageView return_btn;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_viewtickling;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title.setText("意见反馈");
		// The submit control is made visible here, and initListener attaches its click handler.
		submit.setVisibility(View.VISIBLE);
		// 下划线
		submit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		return_btn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_submit:
			/*提交*/
			if(!UserUtil.checkEmail(email.getText().toString())){
				UIUtils.showToast(getApplicationContext(), "您输入的邮箱格式有错误，请检查。");
				return;
			}
			
			// Feedback that is empty or only whitespace is rejected, but the untrimmed text is
			// what gets sent.
			if(ticklint.getText().toString().trim().equals("")){
				UIUtils.showToast(getApplicationContext(), "请输入反馈信息");
				return;
			}
			
			/*获取系统账号*/
			String userId = SharedPreferencesUtil.getString(ViewTicklingActivity.this, "key_login_userid", "");
			// userId is an empty string when no login id is stored, and it is sent unchanged.
			submitTicklingData(userId,email.getText().toString(),ticklint.getText().toString());
			break;
		case R.id.title_return:
			/*返回*/
			finish();
			break;
		}
	}
	
	
	/*后台提交意见反馈信息*/
	private void submitTicklingData(String userId,String mail, String detail) {
		onShowLoadingDialog();

		HttpManager.addAdvice(userId, mail, detail,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String retCode = jsonUtil.getRetCode(jo);
					// A "200" reply only shows a thank-you toast; the fields are not cleared, so
					// pressing submit again sends the same feedback again.
					if (retCode.equals("200")) {
					
						UIUtils.showToast(getApplicationContext(), "您的反馈信息已提交，谢谢您的支持！");
						onDismissLoadingDialog();
						
					} else {
						String retmsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(getApplicationContext(), retmsg);
						onDismissLoadingDialog();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON shows the same network-failure message as
					// onFailure.
					e.printStackTrace();
					UIUtils.showToast(getApplicationContext(), "网络连接失败，请检查网络。");
					onDismissLoadingDialog();
				}
			}


			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(getApplicationContext(), "网络连接失败，请检查网络。");
				onDismissLoadingDialog();
			}
		});
	
	}	
}
