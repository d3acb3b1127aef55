/*
 * Loads a paged list of interview entries for the current member, then makes a second request for
 * banner entries that builds the list adapter and its header. Further pages are appended, and a
 * pull-to-refresh starts again from page 1. The callbacks share currentPage, listviewType,
 * schoolRoomList and roomAdapter, and a null roomAdapter means nothing is on screen yet. When the
 * network fails, it replays answers cached in SharedPreferences. With no cache and nothing shown,
 * a retry layout appears, and its button calls initData again.
 */
package com.brivivex.mass.pager;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.base.BasePager;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.model.CourseData;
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

/**
 * 专访
 */
public class InterViewPager	extends BasePager implements View.OnClickListener {
	private RefreshListView mLv;
	/**
	 * Set to 1 only by onRefresh, and only once the adapter exists. The success path puts it back
	 * to 0 after replacing the list, so the next load-more appends again.
	 */
	private int listviewType = 0;//1:刷新    0:加载
	private List<CourseData.Course> schoolRoomList;
	private SchoolRoomAdapter roomAdapter;
	/**
	 * Pages already requested, counted from zero. The request asks for currentPage+1. Load-more
	 * raises it before asking, and failure paths lower it again.
	 */
	private int currentPage;
	private RelativeLayout failLayout;
	private Button loading;
	private LinearLayout loading_layout;

	public InterViewPager(Context context) {
		super(context);
	}

	@Override
	protected View getView() {
		return View.inflate(mContext, R.layout.pager_patienteducationschoolroom, null);
	}

	@Override
	protected void initView() {
		mLv = (RefreshListView) rootView.findViewById(R.id.schoolroom_listview);
		failLayout = (RelativeLayout) rootView.findViewById(R.id.loading_fail);
		loading = (Button) rootView.findViewById(R.id.loading_btn);
		loading_layout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
	}

	@Override
	public void initData() {
		// Example: after a refresh, currentPage is 0 and page "1" is sent. One load-more makes it
		// 1 and sends "2".
		HttpManager.getInterView(MassApplication.getInstenes().getUserId_2(), Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stops both the refresh and the load-more indicators, whichever gesture started
				// this request.
				onMessageLoad();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Only a retCode of "200" is taken as data. Any other code shows the server's
					// message and goes through onLoadFail.
					if(jsonUtil.getRetCode(jo).equals("200")){
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData schoolRoom = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						//刷新加载更多
						if(listviewType==1){
							listviewType = 0;
							schoolRoomList = new ArrayList<CourseData.Course>();
							schoolRoomList = schoolRoom.list;
							// roomAdapter is created only in initHeaderData; onRefresh asks for
							// a refresh only once it has been built.
							roomAdapter.myNotify(schoolRoomList);
						}else{
							//加载更多
							if(schoolRoom.list.size()==0 && roomAdapter!=null){
								// An empty page on load-more only ends the loading state and
								// leaves the shown list as it is.
								onMessageLoad();
								onDismissLoadingDialog();
							}else{
								// roomAdapter is null until the banner request has built it, so a
								// first load, a retry or a refresh with nothing shown yet takes
								// this path. Only that response is cached, keyed by member id and
								// page, and it triggers the banner request that builds the adapter.
								if(roomAdapter==null){
									SharedPreferencesUtil.saveString(mContext,
											"http://public.strokecn.net:8088/publicCAS/interview/queryPage"+"memberid="+MassApplication.getInstenes().getUserId_2()
											+"&page="+String.valueOf(currentPage+1), responseInfo.result);
									schoolRoomList = schoolRoom.list;
									// The adapter is built later from this same list object. Items
									// appended to it afterwards reach the screen through myNotify.
									initHeaderData(schoolRoomList);
								}else{
									// Appends to the list the adapter holds, so the old rows stay
									// and the new page follows them.
									schoolRoomList.addAll(schoolRoom.list);
									roomAdapter.myNotify(schoolRoomList);
									onMessageLoad();
								}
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
				onMessageLoad();
				onDismissLoadingDialog();
				UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
				// The key is built the same way as when saving, for the page now being asked for.
				// An empty default means nothing was cached.
				String result = SharedPreferencesUtil.getString(mContext, "http://public.strokecn.net:8088/publicCAS/interview/queryPage"+"memberid="+MassApplication.getInstenes().getUserId_2()
						+"&page="+String.valueOf(currentPage+1), "");
				//不等于空，读取本地缓存
				if(!(result.equals(""))){
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData schoolRoom = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						//刷新加载更多
						if(listviewType==1){
							listviewType = 0;
							schoolRoomList = new ArrayList<CourseData.Course>();
							schoolRoomList = schoolRoom.list;
							roomAdapter.myNotify(schoolRoomList);
						}else{
							//加载更多
							if(schoolRoom.list.size()==0 && roomAdapter!=null){
								// Unlike the live path, an empty cached page also tells the user
								// there is no more data.
								UIUtils.showToast(mContext, "没有数据啦");
								onMessageLoad();
								onDismissLoadingDialog();
							}else{
								if(roomAdapter==null){
									schoolRoomList = schoolRoom.list;
									initHeaderData(schoolRoomList);
								}else{
									schoolRoomList.addAll(schoolRoom.list);
									roomAdapter.myNotify(schoolRoomList);
									onMessageLoad();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(roomAdapter==null){
					//值为空，重新加载页面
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
	 * Asks for the banner entries, then builds roomAdapter over the given list. The header is
	 * added before setAdapter, which older ListView versions require.
	 */
	private void initHeaderData(final List<CourseData.Course> schoolRoomList) {
		HttpManager.getInterViewTop(Consta.TOPPAGE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Loading and retry layouts are hidden as soon as any answer arrives, even one the
				// server refuses.
				onDismissLoadingDialog();
				if(loading_layout.getVisibility()!=View.GONE){
					loading_layout.setVisibility(View.GONE);
				}
				if(failLayout.getVisibility()!=View.GONE){
					failLayout.setVisibility(View.GONE);
				}
				onMessageLoad();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jsonUtil.getRetCode(jo).equals("200")){
						//保存在本地
						SharedPreferencesUtil.saveString(mContext, "http://public.strokecn.net:8088/publicCAS/interview/queryTop", responseInfo.result);
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData headerCourseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						List<CourseData.Course> headerCourse = headerCourseData.list;
						// From here on roomAdapter is non-null, so later list answers take the
						// append or refresh branches.
						roomAdapter = new SchoolRoomAdapter(mContext, schoolRoomList, Consta.COLLECT_INTERVIEW);
						View headerView = initHeaderView(headerCourse);
						mLv.addHeaderView(headerView);
						mLv.setAdapter(roomAdapter);
					}else{
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(mContext, errMsg);
						onDismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onDismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
				onMessageLoad();
				onDismissLoadingDialog();
				// Falls back to the last cached banner. If there is none and nothing is shown, the
				// retry layout appears.
				String result = SharedPreferencesUtil.getString(mContext, "http://public.strokecn.net:8088/publicCAS/interview/queryTop", "");
				//不为空 读取缓存
				if(!result.equals("")){
					if(loading_layout.getVisibility()!=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData headerCourseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						List<CourseData.Course> headerCourse = headerCourseData.list;
						roomAdapter = new SchoolRoomAdapter(mContext, schoolRoomList, Consta.COLLECT_INTERVIEW);
						View headerView = initHeaderView(headerCourse);
						mLv.addHeaderView(headerView);
						mLv.setAdapter(roomAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(roomAdapter==null){
					//为空重新加载页面
					failLayout.setVisibility(View.VISIBLE);
					if(loading_layout.getVisibility()!=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	//头部轮播
	private View initHeaderView(List<CourseData.Course> headerSchoolRoomList) {
		// Builds a banner header from the given entries, tagged with the interview collect type.
		View headerView = View.inflate(mContext, R.layout.header_lv_popularscience, null);
		BannerSlideView mBanner = (BannerSlideView) headerView.findViewById(R.id.pager_banner);
		mBanner.setData(headerSchoolRoomList, Consta.COLLECT_INTERVIEW);
		return headerView;
	}

	@Override
	protected void initListener() {
		//刷新时间
		mLv.setRefreshTime(Utils.getTime());
		//开启加载
		mLv.setPullLoadEnable(true);
		//刷新 加载监听
		mLv.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
			//刷新
			@Override
			public void onRefresh() {
				//刷新
				// With nothing shown yet (no adapter) the answer is taken as a first load.
				if(roomAdapter!=null){
					listviewType = 1;
				}
				// Page numbering restarts at 1.
				schoolRoomList = new ArrayList<CourseData.Course>();
				currentPage = 0;
				initData();
			}
			//加载
			@Override
			public void onLoadMore() {
				// Raised before the request. A failed or refused load-more lowers it, so the same
				// page is asked for again.
				currentPage++;
				initData();
			}
		});
		// The retry button is wired to this pager's onClick.
		loading.setOnClickListener(this);
	}

	// A refused or unreadable answer: with nothing shown yet the retry screen appears; a failed
	// load-more asks for the same page next time.
	private void onLoadFail() {
		if(roomAdapter==null){
			failLayout.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
		}else{
			currentPage -= 1;
		}
	}

	//消息结束加载
	private void onMessageLoad() {
		// Ends both indicators together, since one method serves refresh and load-more alike.
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry hides the failure layout, shows the loading layout and asks for the current page
		// again.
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
