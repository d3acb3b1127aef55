/*
 * Shows one category of the user's saved items (prevention science, patient classroom, expert
 * interviews or after-stroke), picked by the collect_type intent extra, in a paged pull-to-refresh
 * list. initView fixes type and the title and shows a loading dialog. initData asks the server for
 * page currentPage+1 and, on a reply, either replaces the list, appends to it or builds the
 * adapter on the first non-empty page. initListener wires refresh, load-more, item clicks and
 * long-clicks; a long-click goes through removeCollect, which confirms, asks the server to drop
 * the item, then removes it locally. Every method branches on type, so initView must run before
 * initData and initListener.
 */
package com.brivivex.mass.activity.collect;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.R;
import com.brivivex.mass.adapter.AfterStrokeAdapter;
import com.brivivex.mass.adapter.PopularScienceAdapter;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.Utils;
import com.brivivex.mass.utils.jsonUtil;
import com.brivivex.mass.view.TrandsGridView;
import com.brivivex.mass.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏（防治科普、患教课堂、专家访谈、卒中之后）
 * 由type区分类目
 */

public class CollectScienceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh list that shows whichever adapter initData builds; its adapter stays null
     * until a first non-empty page arrives, and onRefresh checks for that.
     */
    @ViewInject(R.id.mycollect_listview)
    private RefreshListView mLv;

    @ViewInject(R.id.title_text)
    private TextView title_txt;

    @ViewInject(R.id.title_return)
    private ImageView return_img;


    /**
     * Only 0 and 1 are used: onRefresh sets 1, and the next successful reply resets it to 0 after
     * replacing the list. onFailure leaves it as is, so after a failed refresh the next successful
     * reply still replaces the list.
     */
    private int listviewType=0;//0上拉加载更多，1刷新

    /**
     * Set once in initView and compared with the four Consta collect values everywhere; a value
     * that matches none leaves the title unset and makes initData send no request.
     */
    private String type;

    /**
     * Zero-based count of pages already loaded or under way. The page sent to the server is
     * currentPage+1, so the first load asks for page 1.
     */
    private int currentPage;

    /**
     * Shared by the science and stroke types, which never meet in one instance since type is
     * fixed; null until the first non-empty page, then appended to, replaced on refresh and shrunk
     * by removeCollect.
     */
    private List<PopularScienceData.PopularScience> scienceList;

    private PopularScienceAdapter scienceAdapter;

    /**
     * List for the patient classroom type, shown through roomAdapter and passed to removeCollect
     * from the grid long-click.
     */
    private List<CourseData.Course> courseList;

    private SchoolRoomAdapter roomAdapter;
    /**
     * List for the interview type; it is shown through its own SchoolRoomAdapter instance,
     * interAdapter.
     */
    private List<CourseData.Course> interList;

    private SchoolRoomAdapter interAdapter;
    /**
     * Adapter for the after-stroke type over scienceList, built on the first non-empty page like
     * the others.
     */
    private AfterStrokeAdapter strokeAdapter;
    @Override
    protected int getLayout() {
        return R.layout.activity_mycollect;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The intent must carry collect_type; without it type is null and the first equals call
        // throws a NullPointerException.
        type = getIntent().getStringExtra("collect_type");//收藏的类型(1---防治科普;2---患教课堂;3---专家访谈;4---卒中之后)

        if (type.equals(Consta.COLLECT_SCIENCE)) {
            title_txt.setText("防治科普");
        } else if (type.equals(Consta.COLLECT_SCHOOLROOM)) {
            title_txt.setText("患教课堂");
        } else if (type.equals(Consta.COLLECT_INTERVIEW)) {
            title_txt.setText("专家访谈");
        } else if (type.equals(Consta.COLLECT_STROKE)) {
            title_txt.setText("卒中之后");
        }
        // The dialog shown here is closed by onSuccess or onFailure of whichever request initData
        // sends first.
        onShowLoadingDialog();
    }

    @Override
    protected void initData() {
        // The four branches share one pattern and differ only in model class, list and adapter.
        // With currentPage 0 the request asks for page "1"; after two load-mores, currentPage 2
        // asks for "3".
        if (type.equals(Consta.COLLECT_SCIENCE)){
            HttpManager.getCollectScienceData(Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), Consta.COLLECT_SCIENCE,MassApplication.getInstenes().getUserId_2(),new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Dialog and refresh indicators are cleared before parsing, so a non-200 code
                    // or a JSONException still leaves the screen idle.
                    onDismissLoadingDialog();
                    onMessageLoad();
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        String retCode = jsonUtil.getRetCode(jo);
                        // On a non-200 code only the server message is shown; lists and adapters
                        // stay as they were, and currentPage changes only in onFailure.
                        if (!retCode.equals("200")) {
                            String errMsg = jsonUtil.getErrMsg(jo);
                            UIUtils.showToast(CollectScienceActivity.this, errMsg);
                        } else {
                            JSONObject dataJO = jsonUtil.getData(jo);
                            PopularScienceData scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
                            // A refresh sets listviewType to 1, so this reply becomes the whole
                            // list, even when it is empty.
                            if (listviewType==1){
                                listviewType=0;
                                scienceList = new ArrayList<>();
                                scienceList=scienceData.list;
                                scienceAdapter.notify(scienceList);
                            }else {
                                // An empty page changes nothing here, so a first load with no
                                // items leaves mLv without an adapter and the next refresh loads
                                // as a first load.
                                if (scienceData.list.size()!=0){
                                    // The first non-empty page builds the adapter over this list
                                    // object; later pages add into the same object and re-notify
                                    // the adapter.
                                    if (scienceList==null){
                                        scienceList=scienceData.list;
                                        scienceAdapter=new PopularScienceAdapter(CollectScienceActivity.this,scienceList);
                                        mLv.setAdapter(scienceAdapter);
                                    }else {
                                        scienceList.addAll(scienceData.list);
                                        scienceAdapter.notify(scienceList);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply is only logged; the dialog and indicators were already
                        // cleared above.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    onMessageLoad();
                    onDismissLoadingDialog();
                    // A failed load-more takes its page back, so the next one asks for it again.
                    if (currentPage>0){
                        currentPage--;
                    }
                }
            });
        }else if (type.equals(Consta.COLLECT_SCHOOLROOM)){
            HttpManager.getCollectScienceData(Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), Consta.COLLECT_SCHOOLROOM,MassApplication.getInstenes().getUserId_2(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    onDismissLoadingDialog();
                    onMessageLoad();
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        String retCode = jsonUtil.getRetCode(jo);
                        if (!retCode.equals("200")) {
                            String errMsg = jsonUtil.getErrMsg(jo);
                            UIUtils.showToast(CollectScienceActivity.this, errMsg);
                        } else {
                            JSONObject dataJO = jsonUtil.getData(jo);
                            // The classroom and interview types both parse into CourseData and
                            // differ only in which list and adapter they fill.
                            CourseData courseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
                            if (listviewType==1){
                                listviewType=0;
                                courseList = new ArrayList<>();
                                courseList=courseData.list;
                                roomAdapter.myNotify(courseList);
                            }else {
                                if (courseData.list.size()!=0){
                                    if (courseList==null){
                                        courseList=courseData.list;
                                        roomAdapter=new SchoolRoomAdapter(CollectScienceActivity.this,courseList,type);
                                        // Long-clicks for course items come from the grid the
                                        // adapter exposes, not from mLv. The grid position is
                                        // passed unshifted, and courseList is read when the click
                                        // happens, so a refreshed list is the one indexed.
                                        TrandsGridView roomGv = roomAdapter.getmGv();
                                        roomGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                            @Override
                                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                removeCollect(position,courseList);
                                                return true;
                                            }
                                        });
                                        mLv.setAdapter(roomAdapter);
                                    }else {
                                        courseList.addAll(courseData.list);
                                        roomAdapter.myNotify(courseList);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    onMessageLoad();
                    onDismissLoadingDialog();
                    if (currentPage>0){
                        currentPage--;
                    }
                }
            });
        }else if (type.equals(Consta.COLLECT_INTERVIEW)){
            // Same flow as the classroom branch, using interList and interAdapter.
            HttpManager.getCollectScienceData(Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), Consta.COLLECT_INTERVIEW,MassApplication.getInstenes().getUserId_2(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    onDismissLoadingDialog();
                    onMessageLoad();
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        String retCode = jsonUtil.getRetCode(jo);
                        if (!retCode.equals("200")) {
                            String errMsg = jsonUtil.getErrMsg(jo);
                            UIUtils.showToast(CollectScienceActivity.this, errMsg);
                        } else {
                            JSONObject dataJO = jsonUtil.getData(jo);
                            CourseData courseData = GsonUtil.getInstense().fromJson(dataJO.toString(), CourseData.class);
                            if (listviewType==1){
                                listviewType=0;
                                interList = new ArrayList<>();
                                interList=courseData.list;
                                interAdapter.myNotify(interList);
                            }else {
                                if (courseData.list.size()!=0){
                                    if (interList==null){
                                        interList=courseData.list;
                                        interAdapter=new SchoolRoomAdapter(CollectScienceActivity.this,interList,type);
                                        mLv.setAdapter(interAdapter);
                                        TrandsGridView roomGv = interAdapter.getmGv();
                                        roomGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                            @Override
                                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                removeCollect(position,interList);
                                                return true;
                                            }
                                        });
                                    }else {
                                        interList.addAll(courseData.list);
                                        interAdapter.myNotify(interList);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    onMessageLoad();
                    onDismissLoadingDialog();
                    if (currentPage>0){
                        currentPage--;
                    }
                }
            });
        }else if (type.equals(Consta.COLLECT_STROKE)){
            // Parses like the science branch into scienceList but shows it with
            // AfterStrokeAdapter; its long-click listener is attached here on mLv once the first
            // non-empty page arrives, not in initListener.
            HttpManager.getCollectScienceData(Consta.LISTVIEW_PAGE, String.valueOf(currentPage+1), type,MassApplication.getInstenes().getUserId_2(),new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    onDismissLoadingDialog();
                    onMessageLoad();
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        String retCode = jsonUtil.getRetCode(jo);
                        if (!retCode.equals("200")) {
                            String errMsg = jsonUtil.getErrMsg(jo);
                            UIUtils.showToast(CollectScienceActivity.this, errMsg);
                        } else {
                            JSONObject dataJO = jsonUtil.getData(jo);
                            PopularScienceData scienceData = GsonUtil.getInstense().fromJson(dataJO.toString(), PopularScienceData.class);
                            if (listviewType==1){
                                listviewType=0;
                                scienceList = new ArrayList<>();
                                scienceList=scienceData.list;
                                strokeAdapter.notify(scienceList);
                            }else {
                                if (scienceData.list.size()!=0){
                                    if (scienceList==null){
                                        scienceList=scienceData.list;
                                        strokeAdapter=new AfterStrokeAdapter(CollectScienceActivity.this,scienceList);
                                        mLv.setAdapter(strokeAdapter);
                                        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                            @Override
                                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The list view position is shifted by one: position
                                                // 1 becomes scienceList index 0. null is passed
                                                // because removeCollect reads scienceList for this
                                                // type.
                                                removeCollect(position-1,null);
                                                return true;
                                            }
                                        });
                                    }else {
                                        scienceList.addAll(scienceData.list);
                                        strokeAdapter.notify(scienceList);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    onMessageLoad();
                    onDismissLoadingDialog();
                    if (currentPage>0){
                        currentPage--;
                    }
                }
            });
        }
    }

    /**
     * 取消收藏
     */
    public void removeCollect(int position,List<CourseData.Course> mCourses){
        // Asks for confirmation first; the removal runs in the cancel callback while resultOk does
        // nothing. position must already be an index into the list, so callers on mLv subtract one
        // and the grid listeners do not.
        MyDiaLog.showLoginDialog(this, "您确定要取消收藏\n\n此条内容吗？", "取消", "确定", new MyDialogCallBack.UserRegistDialogCallBack() {
            // Server id of the chosen item, read once the user confirms.
            private String id;

            @Override
            public void resultOk(View v) {

            }

            @Override
            public void cancel(View v) {
                // Science and stroke items come from scienceList and ignore mCourses; the course
                // types index mCourses. An out-of-range index or null list throws, is logged, and
                // no request is sent.
                if (type.equals(Consta.COLLECT_SCIENCE)||type.equals(Consta.COLLECT_STROKE)){
                    try {
                        id=scienceList.get(position).id;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }else {
                    try {
                        id=mCourses.get(position).id;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // The request carries the user id, item id and type, the same id and type that
                // initData uses for listing.
                HttpManager.removeCollect(MassApplication.getInstenes().getUserId_2(), id, type, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jo=new JSONObject(responseInfo.result);
                            String retCode = jsonUtil.getRetCode(jo);
                            if (!retCode.equals("200")){
                                String errMsg = jsonUtil.getErrMsg(jo);
                                UIUtils.showToast(CollectScienceActivity.this,errMsg);
                            }else {
                                UIUtils.showToast(CollectScienceActivity.this,"取消收藏成功");
                                // On success the item is removed locally at the same index and the
                                // adapter re-notified; nothing is reloaded, so currentPage is
                                // unchanged. Example: removing index 2 of 5 leaves 4 items, and
                                // later items move up one.
                                if (type.equals(Consta.COLLECT_SCIENCE)){
                                    scienceList.remove(position);
                                    scienceAdapter.notify(scienceList);
                                }else if (type.equals(Consta.COLLECT_SCHOOLROOM)){
                                    courseList.remove(position);
                                    roomAdapter.myNotify(courseList);
                                }else if (type.equals(Consta.COLLECT_INTERVIEW)){
                                    interList.remove(position);
                                    interAdapter.myNotify(interList);
                                }else if (type.equals(Consta.COLLECT_STROKE)){
                                    scienceList.remove(position);
                                    strokeAdapter.notify(scienceList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String s) {
                        // On network failure only a toast is shown; the list keeps the item.
                        UIUtils.showToast(CollectScienceActivity.this,"网络连接失败，请检查网络。");
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        return_img.setOnClickListener(this);

        // The refresh time label starts at the current time and is updated on every reply by
        // onMessageLoad.
        mLv.setRefreshTime(Utils.getTime());
        mLv.setPullLoadEnable(true);
        mLv.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first non-empty page there is no adapter to refresh, so page 1 is
                // loaded as the first time.
                if (mLv.getAdapter()==null){
                    currentPage=0;
                    initData();
                    return;
                }
                // A refresh marks the next reply as a replacement, empties this type's list and
                // resets currentPage to 0, so the request asks for page 1 and its reply becomes
                // the whole list.
                listviewType=1;
                if (type.equals(Consta.COLLECT_SCIENCE)){
                    scienceList=new ArrayList<>();
                }else if (type.equals(Consta.COLLECT_SCHOOLROOM)){
                    courseList=new ArrayList<>();
                }else if (type.equals(Consta.COLLECT_INTERVIEW)){
                    interList=new ArrayList<>();
                }else if (type.equals(Consta.COLLECT_STROKE)){
                    scienceList=new ArrayList<>();
                }
                currentPage=0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request. Example: currentPage 2 asks for page 3; if
                // that fails, onFailure steps back to 2 and the next load-more asks for 3 again.
                currentPage++;
                initData();
            }
        });

        // Item clicks are only handled for the two types backed by scienceList; the course types
        // take their clicks in their own grid adapters.
        if (type.equals(Consta.COLLECT_SCIENCE)||type.equals(Consta.COLLECT_STROKE)){
            mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                private PopularScienceData.PopularScience science;

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position-1 maps list view rows to scienceList; position 0 gives index
                        // -1, which throws and is ignored, as does a click while scienceList is
                        // null.
                        science=scienceList.get(position-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Opens the web view for the chosen item, passing type along with it.
                    IntentManager.startWebviewActivity(CollectScienceActivity.this,science,type);
                }
            });
        }

        // Only the science type gets its long-click here, up front; stroke attaches its own in
        // initData and the course types use the grid. Only the first branch inside takes any
        // action.
        if (type.equals(Consta.COLLECT_SCIENCE)){
            mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (type.equals(Consta.COLLECT_SCIENCE)) {
                        removeCollect(position - 1,null);
                    }else if (type.equals(Consta.COLLECT_SCHOOLROOM)){

                    }else if (type.equals(Consta.COLLECT_INTERVIEW)){

                    }else if (type.equals(Consta.COLLECT_STROKE)){

                    }
                    return true;
                }
            });
        }
    }

    /**
     * Runs on every reply and stops both the refresh and the load-more indicator, whichever
     * gesture started the request, then stamps the refresh time.
     */
    private void onMessageLoad() {
        mLv.stopRefresh();
        mLv.stopLoadMore();
        mLv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onClick(View v) {
        // Only the title return button is registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.title_return:
                finish();
                break;
        }
    }
}
