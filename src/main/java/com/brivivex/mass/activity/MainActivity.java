/*
 * Hosts the main screen, which has four fragment tabs switched by a radio group and a left drawer
 * whose list header shows the avatar, the user name and a login/register entry. onCreate looks up
 * the header views, fills the drawer and then loads the header data. onStart reloads the header
 * whenever a shared-preferences flag asks for it, and a successful load clears that flag. User
 * info is fetched over the network and cached, so a failed request can show the last good reply.
 */
package com.brivivex.mass.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.adapter.LeftDrawerAdapter;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.fragment.HealthManageFragment;
import com.brivivex.mass.fragment.NewConsultFragment;
import com.brivivex.mass.fragment.PopularScienceFragment;
import com.brivivex.mass.fragment.RoutineFragment;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.UserInfo;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.jsonUtil;
import com.brivivex.mass.view.CircularImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private FragmentTabHost mTabHost;
	private PushAgent mPushAgent;
	private DrawerLayout mDrawerLaView;
	private ListView mLeftDrawerLv;
	private LeftDrawerAdapter drawerAdapter;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long exitTime;

	/** 左抽屉头部个人头像 */
	private CircularImage cover_image, cover_img;
	private String[] leftdrawertexts;
	/**
	 * Holds the loading dialog now on screen, or null; onDismissLoadingDialog resets it to null.
	 */
	private Dialog loadingDialog = null;
	/* 标记是否需要刷新头部用户信息 */
	private boolean needRefreshHeader;
	private TextView name_txt, registAndLogin;
	/**
	 * Login id read from shared preferences by initHeaderData; the literal "visitor" marks a user
	 * who is not logged in.
	 */
	private String userId;

	/**
	 * fragment数组
	 */
	private final Class<?> mFragmentArray[] = { HealthManageFragment.class,
			NewConsultFragment.class, PopularScienceFragment.class,
			RoutineFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		/* 友盟消息推送服务 */
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);

		mLeftDrawerLv = (ListView) findViewById(R.id.left_drawer);
		mDrawerLaView = (DrawerLayout) findViewById(R.id.main_drawerlayout);

		/* 友盟自动更新服务 */
		UmengUpdateAgent.update(this);

		// The header is inflated once and passed to initHeader and initHeaderView; both must run
		// before initHeaderData and initListener, which use the views they look up.
		View headerView = View.inflate(getApplicationContext(),
				R.layout.header_leftdrawer, null);
		/* 头部布局 */
		initHeader(headerView);

		/* 设置左侧导航栏子条目文字 */
		leftdrawertexts = getResources().getStringArray(
				R.array.leftdrawertexts);

		drawerAdapter = new LeftDrawerAdapter(MainActivity.this,
				leftdrawertexts);
		// Adding the header makes it list position 0, so the drawer item positions handled in
		// initListener start at 1.
		mLeftDrawerLv.addHeaderView(headerView);
		mLeftDrawerLv.setAdapter(drawerAdapter);

		/* 初始化头部头像 和 用户名 */
		initHeaderView(headerView);

		/* 初始化头部数据 */
		initHeaderData();

		// 初始化控件
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = mFragmentArray.length;

		// Each tab's tag and indicator is its index as a string ("0" to "3"), and that order must
		// match the indices the radio listener below passes to setCurrentTab.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab设置标签和指示文字，以索引作为唯一标识
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(
					String.valueOf(i)).setIndicator(String.valueOf(i));

			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}

		RadioGroup mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to the index of its fragment in mFragmentArray; an id
				// not listed changes nothing.
				switch (checkedId) {
				case R.id.tab_healthmanage:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.tab_newconsult:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.tab_popularscience:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.tab_routime:
					mTabHost.setCurrentTab(3);
					break;
				}
			}
		});

		initListener();
	}

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
		}
	};

	/**
	 * 初始化头部数据
	 */
	private void initHeaderData() {

		userId = SharedPreferencesUtil.getString(MainActivity.this,
				"key_login_userid", "");

		// Only the exact string "visitor" takes this branch; any other value, including the empty
		// default, counts as logged in and sends the info request.
		if ("visitor".equals(userId)) {
			/* 当用户未登陆时 如果点击头像，需要弹出提示框，提醒用户登陆 */
			cover_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hintLogin();
				}
			});
		} else {

			/* 当用户已登陆时 取消登陆 注册按钮 */
			cover_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/* 启动我的个人主页 */
					IntentManager.startMineActivity(MainActivity.this);
				}
			});
			
			registAndLogin.setVisibility(View.GONE);

			HttpManager.getInfo(userId,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// The loading dialog opened by onStart is closed first, whatever the
							// reply holds; when onCreate started the request there is no dialog
							// and the call does nothing.
							onDismissLoadingDialog();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							String retCode = jsonUtil
									.getRetCode(jo);
							// Only a "200" reply is cached, so the cache read in onFailure always
							// holds a reply that once succeeded; clearing the flag here stops
							// onStart from reloading the header.
							if (retCode.equals("200")) {

								// 缓存用户信息
								SharedPreferencesUtil
										.saveString(
												MainActivity.this,
												"http://public.strokecn.net:8088/publicCAS/user/getinfomenberId="
														+ userId,
												responseInfo.result);

								/* 请求成功，保存一个表示信息，在下次切换界面时确定是否需要更新头像 */
								SharedPreferencesUtil
										.saveBoolean(
												MainActivity.this,
												"key_flag_updateuserismain",
												false);

								JSONObject data = jsonUtil
										.getData(jo);

								UserInfo userInfo = GsonUtil
										.getInstense().fromJson(
												data.toString(),
												UserInfo.class);
								name_txt.setText(userInfo.username);

								// The adapter is notified afterwards so the list redraws its
								// header.
								ImageLoader.getInstance().displayImage(
										userInfo.avatar, cover_img,
										BitmapHelper.getImageLoaderOption());
								/* 显示用户名和头像 */
								drawerAdapter.notifyDataSetChanged();

							} else {
								// A non-200 reply only shows the server's message and leaves the
								// header and the cache unchanged.
								String retmsg = jsonUtil
										.getErrMsg(jo);
								UIUtils.showToast(
										MainActivity.this, retmsg);

							}

							// 解析Json异常
						} catch (JSONException e) {
							// A malformed reply is only logged, and the header keeps what it
							// showed before.
							e.printStackTrace();
						}

						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// On network failure the last cached reply for this user id, if there
							// is one, is shown instead.
							UIUtils.showToast(MainActivity.this,
									"网络连接失败，请检查网络。");

							onDismissLoadingDialog();

							// 请求失败，以缓存数据方式在界面显示数据

							String strInfo = SharedPreferencesUtil
									.getString(
											MainActivity.this,
											"http://public.strokecn.net:8088/publicCAS/user/getinfomenberId="
													+ userId,
											"");

							// An empty string means nothing is cached for this id, so the header
							// stays as it is.
							if (!strInfo.equals("")) {
								try {
									JSONObject jo1 = new JSONObject(
											strInfo);

									JSONObject data1 = jsonUtil
											.getData(jo1);

									// bean对象
									UserInfo userInfo = GsonUtil
											.getInstense().fromJson(
													data1.toString(),
													UserInfo.class);

									name_txt.setText(userInfo.username);
									try {
										System.out
												.println("avatar___"
														+ userInfo.avatar);

										// This path loads the avatar through BitmapHelper's bitmap
										// utilities, not ImageLoader, and catches any exception so
										// the adapter refresh still runs.
										BitmapHelper.getBitmapUtils()
												.display(cover_img,
														userInfo.avatar);

									} catch (Exception e) {
										e.printStackTrace();
									}
									drawerAdapter
											.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}

	/** 初始化头像和用户名部分 */
	private void initHeaderView(View headerView) {
		// cover_img and cover_image (set in initHeader) are looked up by the same id in the same
		// header, so both refer to one view.
		cover_img = (CircularImage) headerView
				.findViewById(R.id.leftdrawer_header_cover_image);
		
		name_txt = (TextView) headerView
				.findViewById(R.id.leftdrawer_header_username);
		/*登陆  注册    按钮*/
		registAndLogin = (TextView) headerView.findViewById(R.id.leftdrawer_header_registandlogin);
	}

	/* 自定义网络加载Dialog */
	public void onShowLoadingDialog() {
		loadingDialog = MyDiaLog.createLoadingDialog(this, "请稍候...");
		loadingDialog.show();
	}

	/* 自定义网络加载Dialog */
	public void onShowLoadingDialog(String loadingText) {
		loadingDialog = MyDiaLog.createLoadingDialog(this, loadingText);
		loadingDialog.show();
	}

	/* 自定义网络加载Dialog */
	public void onDismissLoadingDialog() {
		// The null check lets this run when no dialog is shown, and clearing the field makes a
		// second call do nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/* 在界面Destory时确定是否需要关闭loadingDialog */
	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps its window from outliving the destroyed activity.
		onDismissLoadingDialog();
		super.onDestroy();
	}

	/* 打开左边抽屉 */
	public void toggle() {
		// Only opens the left drawer; it never closes it.
		mDrawerLaView.openDrawer(Gravity.LEFT);
	}

	/* 当用户未登录的状态下，用户点击部分 按钮时应该提示登陆 */
	public void hintLogin() {
		// The login screen is started from the cancel callback with REQUESTCODE_LOGIN, and
		// resultOk does nothing; onActivityResult has no case for that request code.
		MyDiaLog.showLoginDialog(MainActivity.this,
				"您还没有登录，请先\n\n登录吧。", "取消", "登录",
				new MyDialogCallBack.UserRegistDialogCallBack() {

					@Override
					public void resultOk(View v) {
					}

					@Override
					public void cancel(View v) {
						// 点击登录 跳转到登陆界面
						IntentManager.MainstartLoginActivity(
								MainActivity.this, Consta.REQUESTCODE_LOGIN);
					}
				});
	}

	/** 初始化头像部分 */
	private void initHeader(View headerView) {
		cover_image = (CircularImage) headerView
				.findViewById(R.id.leftdrawer_header_cover_image);
	}

	/* 左侧抽屉的子条目点击事件 */
	public void initListener() {
		/* 设置菜单栏点击监听 */
		mLeftDrawerLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and is ignored. Positions 1 and 2 need a non-visitor id
				// from MassApplication, not the preference read in initHeaderData, while 3 and 4
				// open for every user.
				switch (position) {
				case 1:
					/* 我的收藏 */
					if (!"visitor".equals(MassApplication.getInstenes().getUserId_2())) {
						IntentManager.startCollectActivity(MainActivity.this);
					} else {
						hintLogin();
					}
					break;
				case 2:
					/* 意见反馈 */
					if (!"visitor".equals(MassApplication.getInstenes().getUserId_2())) {
						IntentManager.startViewTicklingActivity(MainActivity.this);
					} else {
						hintLogin();
					}
					break;
				case 3:
					/* 设置选项界面 */
					IntentManager.startSettingActivity(MainActivity.this, Consta.ACCOUNT_NUMBER_exit);
					break;
				case 4:
					/* 关于我们 */
					IntentManager.startAboutOurActivity(MainActivity.this);
					break;
				}

			}
		});
		
		/*登陆  注册*/
		registAndLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*跳转到登陆页面*/
				IntentManager.MainstartLoginActivity(MainActivity.this, Consta.REQUESTCODE_LOGIN);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("mainactivity___requestCode___" + requestCode
				+ "___resultCode___" + resultCode);

		// Only RESULT_OK with ACCOUNT_NUMBER_exit (settings, started in initListener) acts.
		// SettingActivity returns RESULT_OK only from its exit button.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/* 从设置页面返回时，执行对应的操作 */
			case Consta.ACCOUNT_NUMBER_exit:

				/* 在此页面只是处理退出登录操作，页面返回消息 表示为用户点击退出登录 将数据置空，并且跳转到登录页面 */

				MassApplication.getInstenes().exitAccountNumber();

				/* 跳转到登录页面 */
				IntentManager.startLoginActivity(MainActivity.this);
				// Finishing after starting the login screen means Back from login does not return
				// to this logged-out screen.
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onStart() {
		/* 是否需要刷新头部用户信息 */
		needRefreshHeader = SharedPreferencesUtil.getBoolean(this,
				"key_flag_updateuserismain", false);
		// Only a successful info request in initHeaderData clears the flag, so the header reloads
		// on every start until a request succeeds.
		if (needRefreshHeader) {
			onShowLoadingDialog();
			/* 初始化头像，用户名等内容 */
			initHeaderData();
		}
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: exitTime starts at 0, so the first press shows the hint and is consumed. A
			// second press 1500 ms later goes to the default key handling, and one 2500 ms later
			// shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIUtils.showToast(getApplicationContext(), "再按一次返回键退出");
				exitTime = System.currentTimeMillis();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/*友盟数据统计*/
	@Override
	protected void onResume() {
	  // Analytics session tracking needs onResume and onPause to be called in pairs.
	  MobclickAgent.onResume(this);
	  super.onResume();
	}

	@Override
	protected void onPause() {
	  MobclickAgent.onPause(this);
	  super.onPause();
	}
	
}
