/*
 * Fills a list with article rows. Each entry's title, description and read count go into three
 * text views, and its img address is loaded into the image through the shared ImageLoader with
 * BitmapHelper's options. The adapter holds the caller's list by reference, and notify replaces
 * that reference wholesale. Because getCount reads the list's size, the list must not be null.
 * Rows are reused through an AfterStrokeHolder stored as each view's tag.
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
import com.brivivex.mass.holder.AfterStrokeHolder;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.model.PopularScienceData;

import java.util.List;

/**
 * 脑卒中后期康复
 * @ClassName AfterStrokeAdapter
 */
public class AfterStrokeAdapter extends BaseAdapter {

	private Context context;
	private List<PopularScienceData.PopularScience> science;
	public AfterStrokeAdapter(Context context, List<PopularScienceData.PopularScience> science) {
		this.context = context;
		this.science = science;
	}

	/**
	 * Swaps in the new list without copying it, then has the list view rebuild its rows. It
	 * overloads Object.notify rather than overriding it, since it takes an argument.
	 */
	public void notify(List<PopularScienceData.PopularScience> science){
		this.science = science;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return science.size();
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
		AfterStrokeHolder holder;
		if (convertview == null || convertview.getTag() == null) {
			holder = new AfterStrokeHolder();
			// Inflates with a null parent, so the inflater does not apply the XML root's layout
			// params against the list.
			convertview = View.inflate(context, R.layout.item_afterstroke, null);
			holder.title = (TextView) convertview.findViewById(R.id.afterstroke_title);
			holder.content = (TextView) convertview.findViewById(R.id.afterstroke_content);
			holder.readSize = (TextView) convertview.findViewById(R.id.afterstroke_readsize);
			holder.image = (ImageView) convertview.findViewById(R.id.afterstroke_image);
			convertview.setTag(holder);
		} else {
			holder = (AfterStrokeHolder) convertview.getTag();
		}
		// If binding throws a NullPointerException, the row becomes an empty View with no tag,
		// which is inflated anew when it comes back for reuse.
		try {
			// Only NullPointerException is caught, such as one from a null entry or a missing
			// child view. A position outside the list still throws IndexOutOfBoundsException.
			PopularScienceData.PopularScience mScience = science.get(position);
			//设置标题
			holder.title.setText(mScience.title);
			//设置内容
			holder.content.setText(mScience.description);
			//设置阅读数量
			holder.readSize.setText(mScience.viewed);
			//从网络获取帖子图片
			//设置图片
			ImageLoader.getInstance().displayImage(mScience.img, holder.image, BitmapHelper.getImageLoaderOption());
		} catch (NullPointerException e) {
			e.printStackTrace();
			convertview = new View(context);
		}
		return convertview;
	}

}
