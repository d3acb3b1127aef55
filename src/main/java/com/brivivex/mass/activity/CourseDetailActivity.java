package com.brivivex.mass.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.utils.SharedUtils;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.jsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One course ("2") or interview ("3"): its text and video; the view is recorded, and it can be
 * collected and shared as an article can.
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUESTCODE_LOGIN = 2;

	@ViewInject(R.id.title_text)
	private TextView title_txt;
	@ViewInject(R.id.title_return)
	private ImageView title_finish;
	@ViewInject(R.id.coursedetail_video)
	private VideoView video;
	@ViewInject(R.id.coursedetail_title)
	private TextView course_title;
	@ViewInject(R.id.coursedetail_author)
	private TextView author;
	@ViewInject(R.id.coursedetail_time)
	private TextView time;
	@ViewInject(R.id.coursedetail_description)
	private TextView description;
	@ViewInject(R.id.coursedetail_collect)
	private Button collect;
	@ViewInject(R.id.coursedetail_share)
	private Button share;

	private CourseData.Course course;
	private String type;

	@Override
	protected int getLayout() {
		return R.layout.activity_coursedetail;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		course = (CourseData.Course) getIntent().getSerializableExtra("course");
		type = getIntent().getStringExtra(Consta.COLLECT_TYPE);
		title_txt.setText(Consta.COLLECT_INTERVIEW.equals(type) ? "专家访谈" : "患教课堂");
		course_title.setText(course.title);
		author.setText(course.author);
		time.setText(course.posttime);
		description.setText(course.description);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(course.video));
		video.start();
	}

	@Override
	protected void initData() {
		// Records that the item was viewed; the answer is not needed.
		RequestCallBack<String> ignored = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		};
		if (Consta.COLLECT_SCHOOLROOM.equals(type)) {
			HttpManager.viewedSchoolRoom(course.id, ignored);
		} else if (Consta.COLLECT_INTERVIEW.equals(type)) {
			HttpManager.viewedInterView(course.id, ignored);
		}
	}

	@Override
	protected void initListener() {
		title_finish.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursedetail_share:
			new SharedUtils(this, course.title, course.description, course.sharedurl);
			break;
		case R.id.coursedetail_collect:
			if (Consta.VISITOR_USERID.equals(MassApplication.getInstenes().getUserId_2())) {
				UIUtils.showToast(this, "请先登录后在收藏");
				MyDiaLog.showLoginDialog(this, "请先登录后在收藏，是否\n\n要去登录？", "取消", "确定",
						new MyDialogCallBack.UserRegistDialogCallBack() {
							@Override
							public void resultOk(View v) {
							}

							@Override
							public void cancel(View v) {
								IntentManager.MainstartLoginActivity(CourseDetailActivity.this, REQUESTCODE_LOGIN);
							}
						});
			} else {
				MyDiaLog.showLoginDialog(this, "您确定要收藏\n\n此内容吗？", "确定", "取消",
						new MyDialogCallBack.UserRegistDialogCallBack() {
							@Override
							public void resultOk(View v) {
								collect();
							}

							@Override
							public void cancel(View v) {
							}
						});
			}
			break;
		case R.id.title_return:
			finish();
			break;
		}
	}

	private void collect() {
		HttpManager.collectScience(MassApplication.getInstenes().getUserId_2(), course.id, type,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jsonUtil.getRetCode(jo).equals("200")) {
								UIUtils.showToast(CourseDetailActivity.this, "收藏成功");
							} else {
								UIUtils.showToast(CourseDetailActivity.this, jsonUtil.getErrMsg(jo));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIUtils.showToast(CourseDetailActivity.this, "网络连接失败，请检查网络。");
					}
				});
	}
}
