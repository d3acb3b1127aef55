/*
 * Shows a paged, pull-to-refresh list of items fetched with HttpManager.story, and opens the
 * tapped item in WebviewActivity. initData asks for page currentPage + 1. A reply with code 200 is
 * saved in SharedPreferences under a key built from the user id and page number, then parsed, and
 * it either replaces the list (refresh), creates the adapter (first load) or appends (load more).
 * On a failed request the cached reply for the same key is used the same way. Refresh, load-more
 * and the retry button each adjust currentPage or listviewType and then call initData.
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
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.adapter.AfterStrokeAdapter;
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
import com.brivivex.mass.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterStrokePager extends BasePager implements View.OnClickListener {

	private RefreshListView mLv;

	/**
	 * Set back to 0 as soon as a refresh answer has been applied, so the next page appends again.
	 */
	private int listviewType = 0;// 0，加载更多。1，下拉刷新。

	private RelativeLayout failLayout;
	private Button loading;
	private LinearLayout loading_layout;

	/**
	 * Null until the first page arrives; both callbacks use null to tell a first load from a
	 * load-more.
	 */
	private List<PopularScienceData.PopularScience> storys;
	private AfterStrokeAdapter strokeAdapter;
	/**
	 * Zero-based: with currentPage 0 the request asks for page 1, and each load-more raises it by
	 * one before asking.
	 */
	private int currentPage;

	public AfterStrokePager(Context context) {
		super(context);
	}

	@Override
	protected View getView() {
		rootView = View.inflate(mContext, R.layout.pager_afterstroke, null);
		return rootView;
	}

	@Override
	protected void initView() {
		mLv = (RefreshListView) rootView.findViewById(R.id.afterstroke_listview);
		failLayout = (RelativeLayout) rootView.findViewById(R.id.loading_fail);
		loading = (Button) rootView.findViewById(R.id.loading_btn);
		loading_layout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
	}

	/**
	 * The request is asynchronous, so both callbacks read currentPage and listviewType as they are
	 * when the reply arrives.
	 */
	@Override
	public void initData() {
		// 中风后列表
		HttpManager.story(Consta.LISTVIEW_PAGE, String.valueOf(currentPage + 1), MassApplication.getInstenes()
				.getUserId_2(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				onDismissLoadingDialog();
				onMessageLoad();
				// 获取数据，失败
				UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
				// Only replies with code 200 are ever saved, so the cached copy is parsed without
				// checking its code again. An empty string means nothing is cached for this user
				// and page.
				String result = SharedPreferencesUtil.getString(mContext,
						"http://public.strokecn.net:8088/publicCAS/story/queryPagememberId="
								+ MassApplication.getInstenes().getUserId_2()
								+ "page=" + String.valueOf(currentPage + 1), "");
				if (!result.equals("")) {
					if (loading_layout.getVisibility() != View.GONE) {
						loading_layout.setVisibility(View.GONE);
					}
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						PopularScienceData storyData = GsonUtil.getInstense().fromJson(
								dataJO.toString(), PopularScienceData.class);

						// Same three-way merge as in onSuccess: refresh replaces, first load
						// builds the adapter and hides the failure screen, later pages append.
						if (listviewType == 1) {
							listviewType = 0;
							storys = new ArrayList<PopularScienceData.PopularScience>();
							storys = storyData.list;
							strokeAdapter.notify(storys);
						} else {
							if (storys == null) {
								failLayout.setVisibility(View.GONE);
								storys = storyData.list;
								strokeAdapter = new AfterStrokeAdapter(mContext, storys);
								mLv.setAdapter(strokeAdapter);
							} else {
								storys.addAll(storyData.list);
								strokeAdapter.notify(storys);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 获取数据，失败
					if (storys == null) {
						// The failure screen is shown only when nothing is displayed yet. A failed
						// load-more keeps the rows already shown and asks for the same page next
						// time.
						failLayout.setVisibility(View.VISIBLE);
						if (loading_layout.getVisibility() != View.GONE) {
							loading_layout.setVisibility(View.GONE);
						}
					} else {
						currentPage--;
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (loading_layout.getVisibility() != View.GONE) {
					loading_layout.setVisibility(View.GONE);
				}
				onDismissLoadingDialog();
				onMessageLoad();

				// Cleared here so that a success after an earlier failure brings the list back.
				if (failLayout.getVisibility() == View.VISIBLE) {
					failLayout.setVisibility(View.GONE);
				}

				try {
					JSONObject jo = new JSONObject(info.result);
					String code = jsonUtil.getRetCode(jo);
					// The return code is compared as a string. Any other value leaves the list
					// untouched and shows the server's error message.
					if (code.equals("200")) {
						SharedPreferencesUtil.saveString(mContext,
								"http://public.strokecn.net:8088/publicCAS/story/queryPagememberId="
								+ MassApplication.getInstenes().getUserId_2() + "page="
								+ String.valueOf(currentPage + 1), info.result);
						JSONObject dataJO = jsonUtil.getData(jo);
						PopularScienceData storyData = GsonUtil.getInstense().fromJson(
								dataJO.toString(), PopularScienceData.class);

						if (listviewType == 1) {
							listviewType = 0;
							storys = new ArrayList<PopularScienceData.PopularScience>();
							storys = storyData.list;
							strokeAdapter.notify(storys);
						} else {
							if (storys == null) {
								storys = storyData.list;
								strokeAdapter = new AfterStrokeAdapter(mContext, storys);
								mLv.setAdapter(strokeAdapter);
							} else {
								// Load-more adds the page's items to the shown list; for example,
								// 10 rows plus a page of 10 gives 20.
								storys.addAll(storyData.list);
								strokeAdapter.notify(storys);
							}
						}
					} else {
						if (storys != null) {
							// A refused load-more asks for the same page next time.
							currentPage--;
						}
						String err = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(mContext, err);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initListener() {
		mLv.setRefreshTime(Utils.getTime());
		mLv.setPullLoadEnable(true);
		mLv.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {

			public void onRefresh() {
				// With nothing shown yet (no adapter) the answer is taken as a first load.
				if (strokeAdapter != null) {
					listviewType = 1;
					storys = new ArrayList<PopularScienceData.PopularScience>();
				}
				currentPage = 0;
				initData();// 加载数据
			}

			public void onLoadMore() {
				// Raised before the request: after the first load currentPage becomes 1 and page 2
				// is asked for.
				currentPage++;
				initData();// 加载数据
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one: list row 1 maps to storys index 0, so row 0 is
				// never an item. While a refresh is under way storys is empty, and its old rows
				// open nothing.
				if (position - 1 < storys.size()) {
					PopularScienceData.PopularScience science = storys.get(position - 1);

					// The item itself goes to WebviewActivity with COLLECT_STROKE as its page
					// type.
					IntentManager.startWebviewActivity(mContext, science, Consta.COLLECT_STROKE);
				}
			}
		});
		loading.setOnClickListener(this);
	}

	/**
	 * 登录提示
	 */
	public void hintLogin() {
		// Login is tied to the cancel callback, and resultOk does nothing. MainstartLoginActivity
		// casts mContext to Activity, so this pager needs an Activity context to get the
		// REQUESTCODE_LOGIN result.
		MyDiaLog.showLoginDialog(mContext, "您还没有登录，请先\n\n登录吧。", "取消", "登录",
				new MyDialogCallBack.UserRegistDialogCallBack() {

					@Override
					public void resultOk(View v) {
					}

					@Override
					public void cancel(View v) {
						// 进入登录
						IntentManager.MainstartLoginActivity(mContext, Consta.REQUESTCODE_LOGIN);
					}
				});
	}

	/**
	 * 停止刷新
	 */
	private void onMessageLoad() {
		// Stops both indicators, whichever gesture started the load, and stamps the refresh time.
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_btn:
			// Retries with the same currentPage, so the failed page is requested again while the
			// loading layout replaces the failure screen.
			failLayout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}
}
