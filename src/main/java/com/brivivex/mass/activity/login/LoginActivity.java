/*
 * Signs a user in with phone and password and records the session. After local checks the
 * credentials go to HttpManager.Login; on a "200" reply the member id and phone are saved to
 * SharedPreferences, the id is set on the application object, and the screen either returns a
 * result or opens the main screen, depending on an extra read in initView. The register and
 * find-password links finish this screen before starting the other one.
 */
package com.brivivex.mass.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.LogUtil;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.UserUtil;
import com.brivivex.mass.utils.jsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.login_phone)
    private EditText phone;

    @ViewInject(R.id.login_password)
    private EditText password;

    @ViewInject(R.id.login_login)
    private Button login;

    @ViewInject(R.id.login_regist)
    private TextView regist;

    @ViewInject(R.id.login_findpassword)
    private TextView findpassword;

    /**
     * Chooses what a successful login does: true returns RESULT_OK to the caller, false starts the
     * main activity itself.
     */
    private boolean flag;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Defaults to false when the extra is missing, so a plain launch opens the main screen
        // after login.
        flag = intent.getBooleanExtra("key_flag_mainislogin",false);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        login.setOnClickListener(this);
        regist.setOnClickListener(this);
        findpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.login_login:

                initDataLogin(phone.getText().toString(),password.getText().toString());

                break;

            case R.id.login_regist:

                // finish() runs before the next screen starts, so this screen is not kept beneath
                // it.
                finish();
                IntentManager.startRegistActivity(this);
                break;

            case R.id.login_findpassword:

                finish();
                IntentManager.startFindPasswordActivity(this);
                break;

        }

    }




    /********************************************************
     *  登陆
     ********************************************************/
    private void initDataLogin(String phone, String password) {

        // Checks run in order: empty phone, empty password, then phone format; the first failure
        // shows a toast and no request is sent.
        if (phone == null || phone.length() == 0){
            UIUtils.showToast(this,"手机号不能为空");
        }else {
            if (password == null || password.length() == 0){
                UIUtils.showToast(this,"密码不能为空");
            }else {
                if (!UserUtil.validateNumber(phone)){
                    UIUtils.showToast(this,"手机格式不正确，请检查。");
                }else {

                    onShowLoadingDialog("正在登录，请稍候");

                    HttpManager.Login(phone, password, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                String code = jsonUtil.getRetCode(jo);
                                JSONObject dataJO = jsonUtil.getData(jo);

                                // On "200" the session is stored before any navigation: memberid
                                // becomes the user id in preferences and on MassApplication,
                                // key_login_info marks the user as logged in, and the phone is
                                // taken from the field, not the argument.
                                if (code.equals("200")){

                                    LogUtil.LogError("responseInfo___"+responseInfo.result);
                                    //登陆成功
                                    String userId = dataJO.getString("memberid");

                                    //保存登陆信息
                                    SharedPreferencesUtil.saveString(LoginActivity.this,"key_login_userid",userId);
                                    SharedPreferencesUtil.saveBoolean(LoginActivity.this,"key_login_info",true);
                                    SharedPreferencesUtil.saveString(LoginActivity.this,"key_login_phone",LoginActivity.this.phone.getText().toString());

                                    MassApplication.getInstenes().setUserId(userId);

                                    onDismissLoadingDialog();

                                    //界面跳转，回到MainActivity
                                    if (flag){

                                        SharedPreferencesUtil.saveBoolean(LoginActivity.this,"key_flag_updateuserismain",true);
                                        Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                                        setResult(Activity.RESULT_OK,intent);
                                        finish();

                                    }else {

                                        SharedPreferencesUtil.saveBoolean(LoginActivity.this,"key_flag_updateuserismain",true);
                                        IntentManager.startMainActivity(LoginActivity.this);
                                        finish();

                                    }



                                }else {

                                    // A non-200 reply shows and logs the server's errMsg and
                                    // leaves the screen open for another attempt.
                                    String msg = dataJO.getString("errMsg");
                                    UIUtils.showToast(LoginActivity.this,msg);
                                    LogUtil.LogError("initDataValidateCode__onSuccess__"+msg);
                                    onDismissLoadingDialog();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                UIUtils.showToast(LoginActivity.this, "网络连接失败，请检查网络。");
                                onDismissLoadingDialog();
                            }

                        }

                        @Override
                        public void onFailure(HttpException exception, String message) {

                            // Shows the toast through the application context, then closes the
                            // dialog.
                            UIUtils.showToast(getApplicationContext(),"网络连接失败，请检查网络。");
                            onDismissLoadingDialog();

                        }
                    });

                }
            }
        }

    }





}
