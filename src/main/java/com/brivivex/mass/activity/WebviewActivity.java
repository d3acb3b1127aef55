/*
 * Shows one popular-science or story item in a WebView, taking the item either as a serialized
 * extra or by fetching it from the server with the "id" and "type" extras. Once the item is known,
 * init sets the title, loads its url and applies BrowserSettings, and a loading dialog covers each
 * page load. A floating menu button slides the share and collect buttons in and out, and collect
 * asks for login or confirmation before posting. initData reports a view by type using id, which
 * only init sets. onDestroy can hand back to MainActivity when the screen was opened by id.
 */
package com.brivivex.mass.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.SharedUtils;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.Utils;
import com.brivivex.mass.utils.jsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The item on display; it stays null until it is passed in or fetched, so share checks it
	 * before use.
	 */
	private PopularScienceData.PopularScience science;
	@ViewInject(R.id.webview_web)
	private WebView webView;
	@ViewInject(R.id.webview_layout)
	private RelativeLayout webView_Layout;
	@ViewInject(R.id.title_return)
	private ImageView title_finish;
	@ViewInject(R.id.title_text)
	private TextView title_txt;
	@ViewInject(R.id.webview_share)
	private ImageView share;
	@ViewInject(R.id.webview_collect)
	private ImageView collect;
	@ViewInject(R.id.webview_function_menu)
	private ImageView function_menu;
	/**
	 * Step for the menu buttons, set in init to one fifteenth of the screen height: a 1920 px
	 * screen gives 128, so share slides 128 px and collect slides 256 px. Before init runs it is
	 * 0, and the buttons animate no distance.
	 */
	private int scrolly;
	private boolean menuOpen;
	/**
	 * Id of the loaded item, copied from science in init and sent with the view report and the
	 * collect request.
	 */
	private String id;
	/**
	 * Raw "id" extra. A non-null value marks a screen opened by id, which decides what onDestroy
	 * starts.
	 */
	private String contentId;
	/**
	 * "type" extra. It picks the fetch endpoint, the view report and the collect category.
	 */
	private String type;
	/**
	 * Request code passed when the login screen is started from the collect dialog.
	 */
	private static final int REQUESTCODE_LOGIN = 2;

	public static final int API = Build.VERSION.SDK_INT;

	
	@Override
	protected int getLayout() {
		return R.layout.activity_webview;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView(Bundle savedInstanceState) {
		// A passed-in science item is shown at once. Without one, the item is fetched by the "id"
		// extra, and the "type" extra picks the endpoint: "1" for science, "4" for story. Any other
		// or no type leaves the page empty.
		science = (PopularScienceData.PopularScience) getIntent().getSerializableExtra("science");
		type= getIntent().getStringExtra("type");
		contentId = getIntent().getStringExtra("id");
		if(science==null){
			if(Consta.COLLECT_SCIENCE.equals(type)){
				initScienceData();
			}else if(Consta.COLLECT_STROKE.equals(type)){
				initStrokeData();
			}
		}else{
			init();
		}
		
		
	}

	/**
	 * Fetches a story by contentId for the current user. On retCode "200" it parses the data
	 * object into science and calls init. Any other code shows the server's errMsg. A JSON error
	 * is only printed, so the page stays empty. A network failure hides the whole WebView layout.
	 */
	private void initStrokeData(){
		HttpManager.storyByID(contentId,MassApplication.getInstenes().getUserId_2(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(!jsonUtil.getRetCode(jo).equals("200")){
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(WebviewActivity.this, errMsg);
					}else{
						JSONObject dataJO = jsonUtil.getData(jo);
						science = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.PopularScience.class);
						init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(WebviewActivity.this, "网络连接失败，请检查网络。");
				webView_Layout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Follows the same flow as initStrokeData but uses the science endpoint. It also prints the
	 * raw response and uses the application context for the failure toast.
	 */
	private void initScienceData(){
		HttpManager.scienceByID(contentId,MassApplication.getInstenes().getUserId_2(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("responseInfo : "+responseInfo.result);
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(!jsonUtil.getRetCode(jo).equals("200")){
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(WebviewActivity.this, errMsg);
					}else{
						JSONObject dataJO = jsonUtil.getData(jo);
						science = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.PopularScience.class);
						init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(getApplicationContext(), "网络连接失败，请检查网络。");
				webView_Layout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Needs science to be non-null. It is called either from initView with a passed-in item or
	 * from a successful fetch callback.
	 */
	private void init() {
		String url = science.url;
		String title =science.title;
		id = science.id;
		title_txt.setText(title);
		int windowHeight = Utils.getScreenHeight(getApplicationContext());
		scrolly = windowHeight/15;
		
		// Looks the WebView up again by id and replaces the injected reference with the result.
		webView  = (WebView) findViewById(R.id.webview_web);
		webView.loadUrl(url);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		// BrowserSettings configures the view it is given and returns that same view, so this
		// assignment keeps the reference unchanged.
		webView = BrowserSettings(webView);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The dialog opens at every page start and closes at every finish, link
				// navigations included.
				onShowLoadingDialog();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onDismissLoadingDialog();
			}
		});
	}
	

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public WebView BrowserSettings(WebView webView) {
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setAnimationCacheEnabled(false);
		webView.setDrawingCacheEnabled(false);
		webView.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.background_light));
		webView.setWillNotCacheDrawing(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

		// Web setting
		webView.setSaveEnabled(true);
		WebSettings webViewSettings = webView.getSettings();

		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSettings.setAllowFileAccess(false);
		webViewSettings.setLightTouchEnabled(true);
		webViewSettings.setSupportMultipleWindows(false);
		// 启用DOM存储
		webViewSettings.setDomStorageEnabled(true);
		// 启用应用缓存
		webViewSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/cache";
		webViewSettings.setAppCachePath(appCachePath);
		// 渲染优先级
		webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 地理位置.
		webViewSettings.setGeolocationEnabled(true);
		// 数据保存路径
		String dbPath = getApplicationContext().getFilesDir().getAbsolutePath();
		webViewSettings.setGeolocationDatabasePath(dbPath);
		// 启用数据库
		webViewSettings.setDatabaseEnabled(true);

		String dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/databases";
		webViewSettings.setDatabasePath(dir);

		// UA
		WebView userAgentView = new WebView(this);
		String ua = userAgentView.getSettings().getUserAgentString();
		userAgentView.destroy();
		webViewSettings.setUserAgentString(ua);

		// << ---- about viewports ---- >>

		// Zoom
		webViewSettings.setBuiltInZoomControls(true);
		webViewSettings.setSupportZoom(true);

		webViewSettings.setUseWideViewPort(true); // 设定是否使用广视角视口
		webViewSettings.setLoadWithOverviewMode(true); // 设定是否使用概观模式加载页面

		if (API >= Build.VERSION_CODES.HONEYCOMB) {
			webViewSettings.setDisplayZoomControls(false);
			webViewSettings.setAllowContentAccess(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		// 图片
		webViewSettings.setLoadsImagesAutomatically(true); // 设定是否自动加载图片
		// Cached copies are used even when expired, and the network is used only when nothing is
		// cached.
		webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		return webView;
	}

	@TargetApi(11)
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@TargetApi(11)
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// A screen opened by id (contentId set) starts MainActivity when it is left, whatever the
		// WebView's history; a destroy that is no leave (e.g. rotation) starts nothing. Both
		// branches of the resolveActivity check do the same thing.
		if (webView.canGoBack() && !isFinishing()) {
			// Reached only when the activity is not finishing and the WebView has history, so the
			// page steps back one entry.
			webView.goBack();
			super.onDestroy();
		}else{
			if(contentId==null || !isFinishing()){
				super.onDestroy();
			}else{
				Intent intent=new Intent(this,MainActivity.class);
				ComponentName cn = intent.resolveActivity(getPackageManager());
				if(cn!=null){
					IntentManager.startMainActivity(this);
					super.onDestroy();
				}else{
					IntentManager.startMainActivity(this);
					super.onDestroy();
				}
			}
		}
		// Runs after super.onDestroy on every branch, so the WebView is released last.
		webView.destroy();
	}

	@Override
	protected void initData() {
		if(Consta.COLLECT_SCIENCE.equals(type)){
			HttpManager.viewedScience(id, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}else if(Consta.COLLECT_STROKE.equals(type)){
			HttpManager.viewedStory(id, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}
	}


	@SuppressLint("NewApi")
	@Override
	protected void initListener() {
		// All four buttons share this activity's onClick, which dispatches on the view id.
		function_menu.setOnClickListener(this);
		share.setOnClickListener(this);
		collect.setOnClickListener(this);
		title_finish.setOnClickListener(this);
	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_function_menu:
			// Renders the menu button on a hardware layer while it rotates.
			function_menu.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			ObjectAnimator objectAnimator;
			// The menu button's current y is the start point for both buttons, so they open from
			// its position and close back onto it.
			float y = function_menu.getY();
			// menuOpen is false while the menu is collapsed. Expanding makes share and collect
			// visible, fades them in and slides them up. share moves one step of scrolly and
			// collect moves two.
			if(!menuOpen){
				if(!menuOpen){
					share.setVisibility(View.VISIBLE);
					collect.setVisibility(View.VISIBLE);
				}
				// The menu icon turns from 0 to 45 degrees while it opens and back from 45 to 0
				// while it closes. All the animations in a branch run in parallel for 300 ms.
				objectAnimator=ObjectAnimator.ofFloat(function_menu, "Rotation", 0,45);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				objectAnimator = ObjectAnimator.ofFloat(share, "y", y,y-scrolly);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				objectAnimator = ObjectAnimator.ofFloat(share, "alpha", 0f,1f);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				
				objectAnimator = ObjectAnimator.ofFloat(collect, "y", y,y-scrolly*2);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				objectAnimator = ObjectAnimator.ofFloat(collect, "alpha", 0f,1f);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				menuOpen =true;
			}else{
				
				objectAnimator=ObjectAnimator.ofFloat(function_menu, "Rotation", 45,0);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				// The listener sits on the rotation animator. The buttons are hidden and menuOpen is
				// reset only when that 300 ms rotation ends. A tap during the rotation takes the
				// collapse branch again.
				objectAnimator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if(menuOpen){
							share.setVisibility(View.GONE);
							collect.setVisibility(View.GONE);
						}
						menuOpen =false;
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
				

				// Collapsing reverses each slide from its open offset back to the menu button's y,
				// and fades both buttons out at the same time.
				objectAnimator = ObjectAnimator.ofFloat(share, "y",y-scrolly,y);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				objectAnimator = ObjectAnimator.ofFloat(share, "alpha", 1f,0f);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				
				objectAnimator = ObjectAnimator.ofFloat(collect, "y", y-scrolly*2,y);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
				objectAnimator = ObjectAnimator.ofFloat(collect, "alpha", 1f,0f);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				
			}
			
			
			break;
		case R.id.webview_share:
			// Shares the title, description and url of the loaded item; before it is loaded there
			// is nothing to share.
			if(science!=null){
				new SharedUtils(WebviewActivity.this,science.title,science.description,science.url);
			}
			break;
		case R.id.webview_collect:
			// A user id of "visitor" is treated as not logged in. In this dialog the labels are
			// passed in the reverse order of the logged-in dialog, and the cancel callback, not
			// resultOk, is the one that opens the login screen with REQUESTCODE_LOGIN.
			if(MassApplication.getInstenes().getUserId_2().equals("visitor")){
				UIUtils.showToast(WebviewActivity.this, "请先登录后在收藏");
				MyDiaLog.showLoginDialog(WebviewActivity.this, "请先登录后在收藏，是否\n\n要去登录？", "取消", "确定", new MyDialogCallBack.UserRegistDialogCallBack() {
					
					@Override
					public void resultOk(View v) {
						
					}
					
					@Override
					public void cancel(View v) {
						IntentManager.MainstartLoginActivity(WebviewActivity.this, REQUESTCODE_LOGIN);
					}
				});
			}else{
				// Only the confirming callback, resultOk, sends the collect request. Cancel does
				// nothing.
				MyDiaLog.showLoginDialog(WebviewActivity.this, "您确定要收藏\n\n此内容吗？", "确定", "取消", new MyDialogCallBack.UserRegistDialogCallBack() {
					
					@Override
					public void resultOk(View v) {
						initCollectData();
					}
					
					@Override
					public void cancel(View v) {
						
					}
				});
			}
			break;
		case R.id.title_return:
			// Both branches only finish: for a screen opened by id, onDestroy starts MainActivity.
			if(contentId==null){
				finish();
			}else{
				finish();
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Posts a collect request with the user id, the item id and type. A 200 retCode shows a
	 * success toast. A network failure shows the connection toast and changes no state.
	 */
	private void initCollectData() {
		HttpManager.collectScience(MassApplication.getInstenes().getUserId_2(), id,type, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(!jsonUtil.getRetCode(jo).equals("200")){
						// Unlike the fetch callbacks, which read errMsg at the top level, this
						// reads errMsg from inside the data object. A missing key throws
						// JSONException, which is only printed.
						JSONObject dataJO = jsonUtil.getData(jo);
						String errMsg = dataJO.getString("errMsg");
						UIUtils.showToast(WebviewActivity.this, errMsg);
					}else{
						UIUtils.showToast(WebviewActivity.this, "收藏成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(WebviewActivity.this, "网络连接失败，请检查网络。");
			}
		});
	}
	
	
	
}
