/*
 * Shows a paged list of courses fetched over HTTP, topped by a banner built from a second request.
 * initData asks for page currentPage+1, and its answer does one of three things: it replaces the
 * list (refresh), appends to it (load more), or, while no adapter exists, hands the first page to
 * initHeaderData. initHeaderData fetches the banner courses and only then creates the adapter and
 * header. First pages and banner answers with retCode "200" are stored in SharedPreferences, so a
 * later network failure can replay them through the same branches. listviewType, currentPage,
 * schoolRoomList and mRoomAdapter are shared between the pull listeners and these asynchronous
 * callbacks.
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

public class patientEducationSchoolRoomPager extends BasePager implements View.OnClickListener{
	private RefreshListView mLv;
	private SchoolRoomAdapter mRoomAdapter;
	/**
	 * Set to 1 only by onRefresh once an adapter exists, and put back to 0 by the next answer that
	 * takes the refresh branch.
	 */
	private int listviewType = 0; //0表示第一次进入或加载更多，1表示刷新
	/**
	 * Zero-based: requests send currentPage+1, so 0 asks for page "1" and, after one load-more, 1
	 * asks for page "2".
	 */
	private int currentPage;
	private Button loading;
	private RelativeLayout failLayout;
	/**
	 * Null until the first page arrives. Adapter and header exist only once initHeaderData has
	 * answered; until then a page goes through initHeaderData instead of myNotify.
	 */
	private List<CourseData.Course> schoolRoomList;
	private LinearLayout loading_layout;
	public patientEducationSchoolRoomPager(Context context) {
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
		// The page sent is computed here, but currentPage itself is moved beforehand by onRefresh,
		// onLoadMore or the failure paths.
		HttpManager.getCourse(MassApplication.getInstenes().getUserId_2(),
				Consta.LISTVIEW_PAGE,
				String.valueOf(currentPage+1),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// Any retCode other than "200" counts as a refusal: the server's
							// message is toasted and onLoadFail picks between the failure screen
							// and stepping back a page.
							if (!jsonUtil.getRetCode(jo).equals("200")) {
								String errMsg = jsonUtil.getErrMsg(jo);
								UIUtils.showToast(mContext, errMsg);
								onDismissLoadingDialog();
								onLoadFail();
							}else{
								JSONObject dataJO = jsonUtil.getData(jo);
								CourseData schoolRoom= GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
								if(listviewType == 1){
									listviewType = 0;
									// The fresh ArrayList is replaced at once by the parsed page,
									// so later load-more answers addAll into the server's list
									// object.
									schoolRoomList = new ArrayList<>();
									schoolRoomList = schoolRoom.list;
									mRoomAdapter.myNotify(schoolRoomList);
									onMessageLoad();
								}else{
									// An empty page after the first only stops the refresh and
									// load-more indicators; the shown list is kept.
									if(schoolRoom.list.size() == 0 && mRoomAdapter != null){
										onMessageLoad();
										onDismissLoadingDialog();
									}else{
										// Only the first-load page (no adapter yet) is cached, keyed
										// by user id plus page number. onFailure builds the same
										// key, so both must stay identical.
										if(mRoomAdapter == null){
											// 缓存首次加载的数据，网络失败时使用
											SharedPreferencesUtil.saveString(mContext,
													"http://public.strokecn.net:8088/publicCAS/course/queryPagememberId"
															+ MassApplication.getInstenes().getUserId_2()
															+ "&page="
															+ String.valueOf(currentPage+1),
													responseInfo.result);
											// This list becomes the adapter's data only when the
											// banner request answers; until then mRoomAdapter
											// stays null.
											schoolRoomList = schoolRoom.list;
											initHeaderData(schoolRoomList);
										}else{
											// Earlier pages are kept: a first page of 10 courses
											// plus a second page of 10 leaves 20 items for
											// myNotify.
											schoolRoomList.addAll(schoolRoom.list);
											mRoomAdapter.myNotify(schoolRoomList);
											onMessageLoad();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onLoadFail();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
						onMessageLoad();
						onDismissLoadingDialog();
						// A hit replays the stored JSON through the same branches as onSuccess
						// without checking retCode again, since only answers with retCode "200"
						// were saved.
						String result = SharedPreferencesUtil.getString(mContext,
								"http://public.strokecn.net:8088/publicCAS/course/queryPagememberId"
										+ MassApplication.getInstenes().getUserId_2()
										+ "&page="
										+ String.valueOf(currentPage+1), "");
						// The empty-string default returned by getString marks a page with nothing
						// stored.
						if(!result.equals("")){

							try {
								JSONObject jo = new JSONObject(result);
								JSONObject dataJO = jsonUtil.getData(jo);
								CourseData schoolRoom= GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
								if(listviewType == 1){
									listviewType = 0;
									schoolRoomList = new ArrayList<>();
									schoolRoomList = schoolRoom.list;
									mRoomAdapter.myNotify(schoolRoomList);
									onMessageLoad();

								}else{
									if(schoolRoom.list.size() == 0 && mRoomAdapter != null){
										onMessageLoad();
										onDismissLoadingDialog();
									}else{
										if(mRoomAdapter == null){
											schoolRoomList = schoolRoom.list;
											initHeaderData(schoolRoomList);
										}else{
											schoolRoomList.addAll(schoolRoom.list);
											mRoomAdapter.myNotify(schoolRoomList);
											onMessageLoad();
										}
									}
								}
							} catch (JSONException e) {
								// An unreadable stored answer is only logged; the indicators were
								// already stopped above.
								e.printStackTrace();
							}
						}else{
							// The failure screen appears only when nothing is shown yet; with a
							// loaded list the toast alone reports the error, and a failed
							// load-more asks for the same page next time.
							if(mRoomAdapter == null){
								failLayout.setVisibility(View.VISIBLE);
								if(loading_layout.getVisibility() !=View.GONE){
									loading_layout.setVisibility(View.GONE);
								}
							}else{
								// Undoes the increment from onLoadMore so the next pull asks for
								// the same page again.
								--currentPage;
							}
						}



					}
				});
	}

	/**
	 * Banner data is fetched separately, and the adapter and header are built only when it answers
	 * or a stored copy exists; the page list passed in is what the adapter shows.
	 */
	private void initHeaderData(final List<CourseData.Course> schoolRoomList) {
		HttpManager.getCourseTop(Consta.TOPPAGE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both status views are hidden as soon as any banner answer arrives, even a
				// refused one, which creates no adapter, so the next page answer again takes the
				// first-load path.
				if(loading_layout.getVisibility() !=View.GONE){
					loading_layout.setVisibility(View.GONE);
				}
				if(failLayout.getVisibility() != View.GONE){
					failLayout.setVisibility(View.GONE);
				}
				onMessageLoad();
				onDismissLoadingDialog();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jsonUtil.getRetCode(jo).equals("200")) {
						SharedPreferencesUtil.saveString(mContext,
								"http://public.strokecn.net:8088/publicCAS/course/queryTop",
								responseInfo.result);
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData headerCourseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						List<CourseData.Course> headerCourse = headerCourseData.list;
						// The adapter wraps the list passed in, the same object the field held
						// when initHeaderData was called.
						mRoomAdapter = new SchoolRoomAdapter(mContext,schoolRoomList, Consta.COLLECT_SCHOOLROOM);
						View headerView = initHeaderView(headerCourse);
						// The header is added before setAdapter because older Android ListView
						// versions reject addHeaderView after an adapter is set.
						mLv.addHeaderView(headerView);
						mLv.setAdapter(mRoomAdapter);
					}else{
						String errMsg = jsonUtil.getErrMsg(jo);
						UIUtils.showToast(mContext, errMsg);
						onDismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception, String message) {
				onMessageLoad();
				onDismissLoadingDialog();
				UIUtils.showToast(mContext, "网络连接失败，请检查网络。");
				// On failure a stored banner answer still lets the list appear, using the page
				// list already received.
				String result = SharedPreferencesUtil.getString(mContext,"http://public.strokecn.net:8088/publicCAS/course/queryTop","");
				if(!result.equals("")){
					if(loading_layout.getVisibility() !=View.GONE){
						loading_layout.setVisibility(View.GONE);
					}
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject dataJO = jsonUtil.getData(jo);
						CourseData headerCourseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
						List<CourseData.Course> headerCourse = headerCourseData.list;
						mRoomAdapter = new SchoolRoomAdapter(mContext,schoolRoomList, Consta.COLLECT_SCHOOLROOM);
						View headerView = initHeaderView(headerCourse);
						mLv.addHeaderView(headerView);
						mLv.setAdapter(mRoomAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// With no stored banner and nothing shown, the failure screen replaces the
					// loading view so the retry button can be used.
					if(mRoomAdapter == null){
						failLayout.setVisibility(View.VISIBLE);
						if(loading_layout.getVisibility() !=View.GONE){
							loading_layout.setVisibility(View.GONE);
						}
					}
				}

			}
		});

	}

	/**
	 * Inflates a new header on each call and gives its banner slider the banner courses.
	 */
	private View initHeaderView(List<CourseData.Course> headerSchoolRoomList) {
		View headerView = View.inflate(mContext, R.layout.header_lv_popularscience, null);
		BannerSlideView mBannerSlideView = (BannerSlideView) headerView.findViewById(R.id.pager_banner);
		mBannerSlideView.setData(headerSchoolRoomList, Consta.COLLECT_SCHOOLROOM);
		return headerView;
	}

	@Override
	protected void initListener() {
		// Load-more is enabled here; pull-to-refresh and load-more both go through initData with
		// currentPage adjusted first.
		mLv.setRefreshTime(Utils.getTime());
		mLv.setPullLoadEnable(true);
		mLv.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
			@Override
			public void onRefresh() {
				// With nothing shown yet (no adapter) the answer is taken as a first load.
				if(mRoomAdapter != null){
					listviewType = 1; //刷新
				}
				// Refresh restarts at page "1".
				schoolRoomList = new ArrayList<>();
				// Resetting to 0 makes the next request ask for page "1".
				currentPage = 0;
				initData();
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; onLoadFail and the failure branch step
				// it back if the request fails.
				++currentPage;
				initData();
			}
		});

		loading.setOnClickListener(this);
	}
	/**
	 * A refused or unreadable answer stops the indicators; with nothing shown yet the failure
	 * screen appears, and a failed load-more asks for the same page next time.
	 */
	private void onLoadFail() {
		// Stops both pull indicators first, whichever one started the request.
		onMessageLoad();
		if(mRoomAdapter == null){
			failLayout.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
		}else{
			--currentPage;
		}
	}

	/**
	 刷新完成
     */
	private void onMessageLoad() {
		// Both are stopped because callers do not track whether a refresh or a load-more is
		// running; the time shown is then stamped.
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_btn:
				// The retry swaps the failure screen for the loading view and repeats the request
				// with currentPage unchanged.
				failLayout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.VISIBLE);
				initData();
				break;
		}
	}
}
