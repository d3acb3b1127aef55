/*
 * Central launcher for the app's screens: each static method builds an explicit Intent for one
 * Activity, optionally adds extras, and starts it from the caller's Context. Most calls start the
 * screen with context.startActivity and expect nothing back. MainstartLoginActivity and
 * startSettingActivity instead cast the context to Activity and use startActivityForResult, so the
 * caller gets the outcome in onActivityResult under the request code it passed. Extras use plain
 * string keys ("science", "id", "type", "course", "collect_type") that the target screens must
 * read back with the same keys.
 */
package com.brivivex.mass.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivivex.mass.activity.AboutOurActivity;
import com.brivivex.mass.activity.CollectActivity;
import com.brivivex.mass.activity.CourseDetailActivity;
import com.brivivex.mass.activity.GuideActivity;
import com.brivivex.mass.activity.MainActivity;
import com.brivivex.mass.activity.SettingActivity;
import com.brivivex.mass.activity.ViewTicklingActivity;
import com.brivivex.mass.activity.WebviewActivity;
import com.brivivex.mass.activity.collect.CollectScienceActivity;
import com.brivivex.mass.activity.login.FindPasswordActivity;
import com.brivivex.mass.activity.login.LoginActivity;
import com.brivivex.mass.activity.login.RegistActivity;
import com.brivivex.mass.activity.mine.MineActivity;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.model.PopularScienceData;

/**
 * 页面跳转管理类
 *
 */
public class IntentManager {
    /**
     * 进入主页
     *
     * @param context
     */
    public static void startMainActivity(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added here or in the other plain launchers, so the context
        // is expected to be an Activity rather than the application context.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入引导页
     *
     * @param context
     */
    public static void startGuideActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入我的
     *
     * @param context
     */
    public static void startMineActivity(Context context) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入注册页面
     *
     * @param context
     */
    public static void startRegistActivity(Context context) {
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入登录页面
     *
     * @param context
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入登录页面
     *
     * @param context
     */
    public static void MainstartLoginActivity(Context context, int code) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The boolean extra marks a login started through this helper, unlike startLoginActivity,
        // which sends no extras. The context is cast to Activity, so any other Context throws
        // ClassCastException, and the result returns to that Activity under code.
        intent.putExtra("key_flag_mainislogin", true);
        ((Activity) context).startActivityForResult(intent, code);
    }

    /**
     * 进入修改密码页面
     *
     * @param context
     */
    public static void startFindPasswordActivity(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置
     *
     * @param context
     */
    public static void startSettingActivity(Context context, int requestCode) {
        // context must be an Activity, because it is cast for
        // startActivityForResult.
        Intent intent = new Intent(context, SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 退出账号
     *
     * @param context
     */
    public static void exitAccountNumber(Context context) {
        // Opens the same RegistActivity as startRegistActivity, with no extras and no flags.
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入关于我们
     *
     * @param context
     */
    public static void startAboutOurActivity(Context context) {
        Intent intent = new Intent(context, AboutOurActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入视觉刺激型页面
     *
     * @param context
     */
    public static void startViewTicklingActivity(Context context) {
        Intent intent = new Intent(context, ViewTicklingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入收藏页面
     *
     * @param context
     */
    public static void startCollectActivity(Context context) {
        Intent intent = new Intent(context, CollectActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入WebviewActivity
     *
     * @param context
     * @param science
     * @param type    页面类型
     **/
    public static void startWebviewActivity(Context context, PopularScienceData.PopularScience science, String type) {
        Intent intent = new Intent(context, WebviewActivity.class);
        // Passed as a Serializable extra under "science". startPushWebviewActivityy sends an "id"
        // instead, so the target screen gets either the whole item or only its id, alongside
        // "type".
        intent.putExtra("science", science);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param urlID
     * @param type    页面类型
     */
    public static void startPushWebviewActivityy(Context context, String urlID, String type) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", urlID);
        context.startActivity(intent);
    }

    /**
     * 进入 CourseDetailActivity
     */
    public static void startCourseDetailActivity(Context context, CourseData.Course data, String type) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        // Course goes in as a Serializable extra under "course". The collect type uses the key
        // "collect_type", the same key startMyCollectActivity uses for CollectScienceActivity.
        intent.putExtra("course", data);
        intent.putExtra("collect_type", type);
        context.startActivity(intent);
    }

    /**
     * 进入 CollectScienceActivity
     */
    public static void startMyCollectActivity(Context context, String type) {
        Intent intent = new Intent(context, CollectScienceActivity.class);
        // Only the collect type is sent, so CollectScienceActivity has nothing but this string to
        // decide what to list.
        intent.putExtra("collect_type", type);
        context.startActivity(intent);
    }


}
