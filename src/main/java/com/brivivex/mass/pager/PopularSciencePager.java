/*
 * Loads paged popular-science entries for the member id stored in SharedPreferences, then a banner
 * request that creates the adapter and adds the header row. Later answers either append to
 * mScienceList or, after a refresh has swapped in a fresh empty list, fill that list before the
 * adapter is notified. A null mAdapter means nothing is shown yet. On network failure, answers
 * cached in SharedPreferences are replayed, and with nothing cached or shown a retry layout
 * appears. Clicking a row opens the entry in a web view. hintLogin offers a login dialog.
 */
package com.brivivex.mass.pager;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brivivex.mass.R;
import com.brivivex.mass.adapter.PopularScienceAdapter;
import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.Utils;
import com.brivivex.mass.utils.jsonUtil;
import com.brivivex.mass.view.BannerSlideView;
import com.brivivex.mass.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularSciencePager extends BasePager implements View.OnClickListener {
	private RefreshListView mLv;
	/**
	 * Pages already requested, counted from zero. The request asks for currentPage+1.
	 */
	private int currentPage;
	private List<PopularScienceData.PopularScience> mScienceList;
	/**
	 * The last parsed list page. The banner callback has its own field of the same name, so its
	 * parse leaves this one alone.
	 */
	private PopularScienceData scienceData;
	private PopularScienceAdapter mAdapter;
	private RelativeLayout failLayout;
	private List<PopularScienceData.PopularScience> headerList;
	private Button loading;
	private LinearLayout loading_layout;
	/**
	 * Read again on every initData call, so a login in between changes both the request and its
	 * cache key.
	 */
	private String memberid;

	public PopularSciencePager(Context context) {
		super(context);
	}

	@Override
	protected View getView() {
		return View.inflate(mContext, R.layout.pager_popularscience, null);
	}

	@Override
	protected void initView() {
		mLv = (RefreshListView) rootView.findViewById(R.id.popularscience_lv);
		failLayout = (RelativeLayout) rootView.findViewById(R.id.loading_fail);
		loading = (Button) rootView.findViewById(R.id.loading_btn);
		loading_layout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
	}

	@Override
	public void initData() {
		// The default is empty when no member id has been stored.
		memberid = SharedPreferencesUtil.getString(mContext, "key_login_userid", "");
		HttpManager.popularScienceData(memberid, Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resposneInfo) {
				onMessageLoad();
				try {
					JSONObject jo = new JSONObject(resposneInfo.result);
					//请求数据返回200回调
					if(jsonUtil.getRetCode(jo).equals("200")){
						JSONObject dataJO = jsonUtil.getData(jo);
						scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
						// mAdapter is null until the banner request has created it, so a first load,
						// a retry or a refresh with nothing shown yet takes this path. Only that
						// response is cached, and the banner request then creates mAdapter.
						if(mAdapter==null){
							//保存在本地
							SharedPreferencesUtil.saveString(mContext, "http://public.strokecn.net:8088/publicCAS/wiki/queryPage"+"memberid="+memberid
									+"&page="+String.valueOf(currentPage+1), resposneInfo.result);
							mScienceList = scienceData.list;
							initHeaderData(mScienceList);
						}else{
							//加载更多  数据为空
							if(scienceData.list.size()==0){
								currentPage -= 1;
								onDismissLoadingDialog();
							}else{
								// After a refresh, mScienceList is a new empty list, so this
								// replaces what was shown. Otherwise the page is appended.
								mScienceList.addAll(scienceData.list);
								mAdapter.notify(mScienceList);
							}
						}
					}else{
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(mContext, errMsg);
						onDismissLoadingDialog();
						onLoadFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onDismissLoadingDialog();
					onLoadFail();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
				onMessageLoad();
				onDismissLoadingDialog();
				//取本地缓存
				String result = SharedPreferencesUtil.getString(mContext, "http://public.strokecn.net:8088/publicCAS/wiki/queryPage"+"memberid="+memberid
						+"&page="+String.valueOf(currentPage+1), "");
				//不等于空，读取本地缓存
				if(!(result.equals(""))){
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
						// A cached answer takes the same branches as a live one, with no retCode
						// check.
						if(mAdapter==null){
							mScienceList = scienceData.list;
							initHeaderData(mScienceList);
						}else{
							if(scienceData.list.size()==0){
								currentPage -= 1;
								onDismissLoadingDialog();
							}else{
								mScienceList.addAll(scienceData.list);
								mAdapter.notify(mScienceList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(mAdapter==null){
					//值为空  显示重新加载页面
					failLayout.setVisibility(View.VISIBLE);
					if(loading_layout.getVisibility()!=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
				}else{
					// A failed load-more asks for the same page next time.
					currentPage -= 1;
				}
			}
		});
	}

	/**
	 * The adapter is built from the field mScienceList, which was set just before this call.
	 */
	private void initHeaderData(final List<PopularScienceData.PopularScience> scienceList) {
		HttpManager.queryTop(Consta.TOPPAGE, new RequestCallBack<String>() {
			// Shadows the outer scienceData, so parsing the banner answer does not overwrite the
			// list page.
			private PopularScienceData scienceData;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Loading and retry layouts are hidden as soon as any banner answer arrives.
				if(loading_layout.getVisibility()!=View.GONE){
					loading_layout.setVisibility(View.GONE);
				}
				onDismissLoadingDialog();
				if(failLayout.getVisibility()!=View.GONE){
					failLayout.setVisibility(View.GONE);
				}
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jsonUtil.getRetCode(jo).equals("200")){
						//保存在本地
						SharedPreferencesUtil.saveString(mContext, "http://public.strokecn.net:8088/publicCAS/wiki/queryTop", responseInfo.result);
						JSONObject dataJO = jsonUtil.getData(jo);
						scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
						// mAdapter becomes non-null here, and later list answers append or refresh
						// through notify.
						mAdapter = new PopularScienceAdapter(mContext, mScienceList);
						headerList = scienceData.list;
						// setHeader adds the header before setAdapter, which older ListView
						// versions require.
						setHeader(headerList);
						mLv.setAdapter(mAdapter);
					}else{
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(mContext, errMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// This failure is only printed, not shown as a toast.
				System.out.println("网络连接失败，请检查网络。");
				onDismissLoadingDialog();
				//取本地缓存
				String result = SharedPreferencesUtil.getString(mContext, "http://public.strokecn.net:8088/publicCAS/wiki/queryTop", "");
				// Uses the cached banner if one exists. Otherwise, with nothing shown, the retry
				// layout appears.
				if(!(result.equals(""))){
					if(loading_layout.getVisibility()!=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
						mAdapter = new PopularScienceAdapter(mContext, mScienceList);
						headerList = scienceData.list;
						setHeader(headerList);
						mLv.setAdapter(mAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(mAdapter==null){
					//值为空显示加载页面
					failLayout.setVisibility(View.VISIBLE);
					if(loading_layout.getVisibility()!=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	//头部轮播
	private void setHeader(List<PopularScienceData.PopularScience> mHeaderList) {
		// Builds the banner header and adds it to the list right away.
		View headerView = View.inflate(mContext, R.layout.header_lv_popularscience, null);
		BannerSlideView mBanner = (BannerSlideView) headerView.findViewById(R.id.pager_banner);
		mBanner.setData(mHeaderList);
		mLv.addHeaderView(headerView);
	}

	@Override
	protected void initListener() {
		//刷新时间
		mLv.setRefreshTime(Utils.getTime());
		//开启加载  
		mLv.setPullLoadEnable(true);
		//刷新加载监听
		mLv.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
			//刷新
			@Override
			public void onRefresh() {
				//是刷新
				mScienceList = new ArrayList<PopularScienceData.PopularScience>();
				currentPage = 0;
				initData();
			}
			//加载
			@Override
			public void onLoadMore() {
				// Raised before the request. Failure paths and empty pages lower it again.
				currentPage++;
				initData();
			}
		});
		//Item条目点击监听
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Two rows come before the first item, one of them the banner header added in
				// setHeader. Position 2 maps to index 0. While a refresh is under way the list is
				// empty, and its old rows, like the banner's row, open nothing.
				if(position>=2 && position-2<mScienceList.size()){
					PopularScienceData.PopularScience science = mScienceList.get(position-2);
					IntentManager.startWebviewActivity(mContext, science, Consta.COLLECT_SCIENCE);
				}
			}
		});
		// The retry button is wired to this pager's onClick.
		loading.setOnClickListener(this);
	}

	// A refused or unreadable answer: with nothing shown yet the retry screen appears; a failed
	// load-more asks for the same page next time.
	private void onLoadFail() {
		// Only a refused or unreadable list answer comes here. Network failures are handled in
		// onFailure.
		if(mAdapter==null){
			failLayout.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
		}else{
			currentPage -= 1;
		}
	}

	//消息结束加载
	private void onMessageLoad() {
		// Ends both indicators and updates the refresh time shown.
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(Utils.getTime());
	}

	//用户没用登录提示
	public void hintLogin() {
		// Shows a login prompt. The resultOk callback does nothing.
		MyDiaLog.showLoginDialog(mContext, "您还没有登录，请先\n\n登录吧。", "取消", "登录", new MyDialogCallBack.UserRegistDialogCallBack() {
			@Override
			public void resultOk(View v) {
				
			}
			@Override
			public void cancel(View v) {
				// The cancel callback is the one that opens the login screen, with the login
				// request code.
				IntentManager.MainstartLoginActivity(mContext, Consta.REQUESTCODE_LOGIN);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry hides the failure layout, shows loading and asks for the current page again.
		case R.id.loading_btn:
			failLayout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			initData();
			break;
		default:
			break;
		}
	}
}
