/*
 * Lists popular-science entries in a ListView. Each entry's img is loaded into the row image
 * through the shared ImageLoader, and its title, description, viewed and liked values go into four
 * text views. The adapter keeps the caller's list by reference, and notify replaces it before
 * asking for a redraw. getCount and getView both read that list directly, so it must be non-null
 * and each position must fall inside it. Rows are reused through a PopularScienceHolder kept as
 * the view's tag.
 */
package com.brivivex.mass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivivex.mass.R;
import com.brivivex.mass.holder.PopularScienceHolder;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.model.PopularScienceData;

import java.util.List;

public class PopularScienceAdapter extends BaseAdapter {

	private Context mContext;
	private List<PopularScienceData.PopularScience> mScienceList;

	public PopularScienceAdapter(Context context, List<PopularScienceData.PopularScience> mScienceList) {
		this.mContext = context;
		this.mScienceList = mScienceList;
	}

	/**
	 * Assigns the new list as is, with no copy, so later changes the caller makes to it show at
	 * the next redraw.
	 */
	public void notify(List<PopularScienceData.PopularScience> mScienceList) {
		this.mScienceList = mScienceList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mScienceList.size();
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
		PopularScienceHolder scienceholder;
		if (convertview == null) {
			scienceholder = new PopularScienceHolder();
			convertview = View.inflate(mContext, R.layout.item_popularscience, null);
			scienceholder.popularscience_image = (ImageView) convertview.findViewById(R.id.popularscience_image);
			scienceholder.title_txt = (TextView) convertview.findViewById(R.id.item_popularscience_title);
			scienceholder.content_txt = (TextView) convertview.findViewById(R.id.item_popularscience_content);
			scienceholder.readsize_txt = (TextView) convertview.findViewById(R.id.science_readsize_text);
			scienceholder.collectsize_txt = (TextView) convertview.findViewById(R.id.science_collectsize_text);
			convertview.setTag(scienceholder);
		} else {
			scienceholder = (PopularScienceHolder) convertview.getTag();
		}
		//添加图片
		ImageLoader.getInstance().displayImage(mScienceList.get(position).img, scienceholder.popularscience_image, BitmapHelper.getImageLoaderOption());
		// Each field read calls get(position) again on the current list rather than caching the
		// entry.
		scienceholder.title_txt.setText(mScienceList.get(position).title);
		scienceholder.content_txt.setText(mScienceList.get(position).description);
		// viewed and liked are passed to setText as they are, with no formatting.
		scienceholder.readsize_txt.setText(mScienceList.get(position).viewed);
		scienceholder.collectsize_txt.setText(mScienceList.get(position).liked);

		return convertview;

	}

}
