/*
 * Resets a forgotten password by phone in three network steps: send a code to the entered number,
 * check the code the user typed, then post the new password. Each request has an xUtils callback
 * that parses the JSON reply and treats only a return code of "200" as success; any other code
 * shows the server's errMsg. A successful send sets codeFlag, which the reset button requires, and
 * starts a one-second Timer whose ticks reach the button through uiHandler. A successful reset
 * closes this screen and opens the login screen.
 */
package com.brivivex.mass.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.utils.LogUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.UserUtil;
import com.brivivex.mass.utils.jsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own two buttons, which initListener registers.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.findpassword_phone)
    private EditText phone;

    @ViewInject(R.id.findpassword_getcode)
    private Button getCode;//获取验证码

    @ViewInject(R.id.findpassword_phonecode)
    private EditText phonecode;

    @ViewInject(R.id.findpassword_password)
    private EditText password;

    @ViewInject(R.id.regist_affirmpassword)
    private EditText affirmPassword;

    @ViewInject(R.id.findlassword_findpassword)
    private Button findpassword;

    /**
     * Set to true only after the server confirms a code was sent; onClick refuses to check a code
     * until then, and nothing sets it back to false.
     */
    private boolean codeFlag = false;

    /**
     * Seconds left on the resend countdown; MyTask writes it on the Timer thread and uiHandler
     * reads it when it redraws the button label.
     */
    private int curr;
    /**
     * A new Timer is made on each successful send; onDestroy cancels it so no ticks arrive after
     * the screen is gone.
     */
    private Timer timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_findpassword;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        findpassword.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The two buttons start separate flows: the send button only asks for a code, while the
        // reset button checks the code before any password is posted.
        switch (v.getId()) {
            case R.id.findpassword_getcode:

                String tel = phone.getText().toString();
                initDataGetCode(tel);

                break;

            case R.id.findlassword_findpassword:

                // A code must already have been sent, so codeFlag is tested first; an empty code
                // field is then rejected locally, without a request.
                if (!codeFlag){
                    UIUtils.showToast(this,"您还没有获取验证码，请先获取验证码");
                }else {
                    if (phonecode.getText().toString() == null || phonecode.getText().toString().length() == 0){
                        UIUtils.showToast(this,"验证码不能为空");
                    }else {
                        //校验验证码，如果正确，则重置密码
                        initDataValidateCode(phone.getText().toString(),phonecode.getText().toString());
                    }
                }

                break;
        }
    }



    /********************************************************
     *    校验验证码
     ********************************************************/
    private void initDataValidateCode(String number, String code) {

        // Every outcome of this request below closes this dialog.
        onShowLoadingDialog("正在校验验证码");

        HttpManager.ValidateCode(number, code, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    String code = jsonUtil.getRetCode(jo);//获取返回码
                    JSONObject dataJO = jsonUtil.getData(jo);

                    // Only "200" counts as a valid code; on that path this dialog is closed before
                    // the reset step, which opens its own dialog if its local check passes.
                    if (code.equals("200")){

                        //校验验证码成功，在这里重置密码
                        onDismissLoadingDialog();
                        // Rereads all four fields now, not the arguments given to
                        // initDataValidateCode, so edits made while the check was pending go into
                        // the reset.
                        initDataResetFindPassword(phone.getText().toString(),phonecode.getText().toString(),password.getText().toString(),affirmPassword.getText().toString());


                    }else {

                        // getString throws JSONException when errMsg is absent, which lands in the
                        // catch below and shows the generic network message instead.
                        String msg = dataJO.getString("errMsg");
                        UIUtils.showToast(FindPasswordActivity.this,msg);
                        onDismissLoadingDialog();

                    }

                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or a field read fails, so the user
                    // sees the same message as for a transport failure.
                    e.printStackTrace();
                    UIUtils.showToast(FindPasswordActivity.this, "网络连接失败，请检查网络。");
                    onDismissLoadingDialog();
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {

                onDismissLoadingDialog();
                UIUtils.showToast(FindPasswordActivity.this,"网络连接失败，请检查网络。");

            }
        });

    }



    /********************************************************
     *   重置密码
     ********************************************************/
    private void initDataResetFindPassword(String phone, String phoneCode, String password, String affirmPassword) {

        // When userInfo returns false, no dialog is shown and no request is made.
        if (UserUtil.userInfo(this,phone,phoneCode,password,affirmPassword)){

            onShowLoadingDialog("正在重置，请稍候.");

            // Only the phone, code and new password are posted; the confirmation field is used
            // solely by the check above.
            HttpManager.resetPwd(phone, phoneCode, password, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    Log.e("FindPasswordActivity",responseInfo.result);
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        String code = jsonUtil.getRetCode(jo);
                        JSONObject dataJO = jsonUtil.getData(jo);

                        // On "200" the dialog is closed and the activity finishes; finish() only
                        // marks it to end, so the following start call still runs with this
                        // context.
                        if (code.equals("200")){

                            //请求成功
                            onDismissLoadingDialog();
                            LogUtil.LogError("responseInfo_"+responseInfo.result);

                            //重置成功，结束此界面并打开登陆页面
                            finish();
                            IntentManager.startLoginActivity(FindPasswordActivity.this);

                        }else {

                            // A non-200 reply leaves the screen open with the server's errMsg
                            // shown, so the user can try again.
                            String msg = dataJO.getString("errMsg");
                            UIUtils.showToast(FindPasswordActivity.this,msg);
                            onDismissLoadingDialog();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        UIUtils.showToast(FindPasswordActivity.this, "网络连接失败，请检查网络。");
                        onDismissLoadingDialog();
                    }

                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    onDismissLoadingDialog();
                    UIUtils.showToast(FindPasswordActivity.this,"网络连接失败，请检查网络。");
                }

            });

        }

    }




    /********************************************************
     *    发送验证码
     ********************************************************/
    private void initDataGetCode(String number) {

        // Checks run in order, empty number then format via UserUtil.validateNumber; either
        // failure shows a toast and sends nothing.
        if (number == null || number.length() == 0){
            UIUtils.showToast(this,"手机号不能为空");
        }else {
            if (!UserUtil.validateNumber(number)){
                UIUtils.showToast(this,"请输入正确的手机号");
            }else {
                onShowLoadingDialog("正在发送验证码");
                HttpManager.getCode(number, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            String code = jsonUtil.getRetCode(jo);//获取返回码
                            JSONObject dataJO = jsonUtil.getData(jo);

                            // On "200" the countdown disables the send button and codeFlag unlocks
                            // the reset button; on any other code neither happens, so the user can
                            // ask again at once.
                            if (code.equals("200")){

                                UIUtils.showToast(FindPasswordActivity.this,"验证码已发送，请查收");

                                //验证码已发送，重置获取验证码按钮
                                resetGetCodeBtn();
                                codeFlag = true;
                                onDismissLoadingDialog();

                            }else {

                                String msg = dataJO.getString("errMsg");
                                UIUtils.showToast(FindPasswordActivity.this,msg);
                                onDismissLoadingDialog();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIUtils.showToast(FindPasswordActivity.this, "网络连接失败，请检查网络。");
                            onDismissLoadingDialog();
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        onDismissLoadingDialog();
                        UIUtils.showToast(FindPasswordActivity.this,"网络连接失败，请检查网络。");
                    }
                });
            }
        }

    }



    /********************************************************
     *    重置获取验证码按钮，从60开始倒计时，到1时恢复按钮
     ********************************************************/
    private void resetGetCodeBtn() {

        // Blocks repeat sends until the stop message makes the button clickable again.
        getCode.setClickable(false);

        curr = 60;

        timer = new Timer();
        MyTask myTask = new MyTask();
        // Ticks run every 1000 ms starting with no delay: tick 1 takes curr from 60 to 59, tick 59
        // shows 1, and tick 60, about 59 seconds after the send, sees curr == 1, cancels the timer
        // and restores the button.
        timer.schedule(myTask,0,1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code has been sent, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * One countdown tick, run on the Timer's background thread; it does not touch views itself but
     * posts a message to uiHandler, which handles it on the main thread.
     */
    class MyTask extends TimerTask{

        @Override
        public void run() {

            // Cancelling from inside the task stops further runs; the stop message then redraws
            // the label without a number.
            if (curr == 1){

                timer.cancel();
                uiHandler.sendEmptyMessage(UIHANDLER_STOPBUTTON);

            }else {

                curr --;
                uiHandler.sendEmptyMessage(UIHANDLER_UPDATEBUTTON);

            }

        }

    }


    /**
     * Message codes for uiHandler: UPDATE redraws the label with the current curr, STOP restores
     * the plain label and makes the button clickable.
     */
    private static final int UIHANDLER_UPDATEBUTTON = 0;
    private static final int UIHANDLER_STOPBUTTON = 1;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it binds to
     * the main thread's looper, and handleMessage runs there, where views may be changed.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case UIHANDLER_UPDATEBUTTON:

                    // curr is read when the message is handled, not when it was sent.
                    getCode.setText("重获验证码("+curr+")");
                    break;

                case UIHANDLER_STOPBUTTON:

                    getCode.setText("重获验证码");
                    getCode.setClickable(true);
                    break;

            }

        }
    };





}
