/*
 * Shows a whole course list inside one outer row. The outer adapter always reports one item and
 * returns a single view, inflated once, that holds a TrandsGridView. The inner GridViewAdapter
 * then draws one cell per course. Both adapters read the same schoolRoomList field, which myNotify
 * replaces before the outer list redraws. Tapping a cell opens the course detail screen with that
 * course and the type given to the constructor. hintLogin is a separate entry point that shows a
 * login prompt dialog.
 */
package com.brivivex.mass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivivex.mass.R;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.holder.SchoolRoomHolder;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.view.TrandsGridView;

import java.util.List;

public class SchoolRoomAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseData.Course> schoolRoomList;
	private List<CourseData.Course> headerSchoolRoomList;
	private TrandsGridView myGridView;
	/**
	 * Inflated once, with no parent, in the constructor. Every getView call returns this same
	 * instance.
	 */
	private View view;
	private String type;

	public SchoolRoomAdapter(Context context, List<CourseData.Course> Data, String type) {
		this.type = type;
		mContext = context;
		schoolRoomList = Data;
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_gridview, null);
		myGridView = (TrandsGridView) view.findViewById(R.id.view_mygridview);
	}
	public TrandsGridView getmGv() {
		return myGridView;
	}
	/**
	 * Replaces the shared list. notifyDataSetChanged makes the outer list call getView, which
	 * installs a fresh GridViewAdapter that reads the new list.
	 */
	public void myNotify(List<CourseData.Course> Data) {
		schoolRoomList = Data;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// Always one row whatever the list size, since the whole grid lives in it. With an empty
		// list that row holds an empty grid.
		return  1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		return gridView();

	}

	public View gridView() {

		// Every call sets a new inner adapter and listener, so each outer redraw makes the grid
		// rebuild all of its cells.
		myGridView.setAdapter(new GridViewAdapter());
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Looks up the course when the cell is clicked, so it uses the list last passed to
				// myNotify. The type is forwarded unchanged.
				IntentManager.startCourseDetailActivity(mContext, schoolRoomList.get(position),type);
			}
		});

		return view;
	}

	/**
	 * A non-static inner class, so it reads the outer mContext and the current schoolRoomList on
	 * each call.
	 */
	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schoolRoomList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			SchoolRoomHolder roomHolder;
			if (convertview == null) {
				roomHolder = new SchoolRoomHolder();
				convertview = View.inflate(mContext, R.layout.item_schoolroom, null);
				roomHolder.schoolRoom_img = (ImageView) convertview.findViewById(R.id.schoolroot_item_iv);
				roomHolder.schoolRoom_title = (TextView) convertview.findViewById(R.id.schoolroot_item_title);
				roomHolder.schoolRoom_content = (TextView) convertview.findViewById(R.id.schoolroot_item_content);
				convertview.setTag(roomHolder);

			} else {
				roomHolder = (SchoolRoomHolder) convertview.getTag();
			}
			ImageLoader.getInstance().displayImage(schoolRoomList.get(position).img, roomHolder.schoolRoom_img, BitmapHelper.getImageLoaderOption());
			roomHolder.schoolRoom_title.setText(schoolRoomList.get(position).title);
			roomHolder.schoolRoom_content.setText(schoolRoomList.get(position).description);
			return convertview;
		}
	}
	public void hintLogin(){
		// resultOk() does nothing here. cancel() opens the login screen with REQUESTCODE_LOGIN.
		MyDiaLog.showLoginDialog(mContext,"您还没有登录，请先\n\n"+"登录吧。","取消","登录",new MyDialogCallBack.UserRegistDialogCallBack() {
			@Override
			public void resultOk(View v) {

			}
			@Override
			public void cancel(View v) {
				IntentManager.MainstartLoginActivity(mContext, Consta.REQUESTCODE_LOGIN);
			}
		});
	}
}
