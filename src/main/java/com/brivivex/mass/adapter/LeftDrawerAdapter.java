/*
 * Builds the rows of a drawer menu from an array of labels. Each row shows its label, and the
 * first four positions also get a fixed icon. Rows are reused through a LeftDrawerHolder stored as
 * the view's tag.
 */
package com.brivivex.mass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.mass.R;
import com.brivivex.mass.holder.LeftDrawerHolder;

public class LeftDrawerAdapter extends BaseAdapter {

	private Context context;
	private String[] leftdrawertexts;

	public LeftDrawerAdapter(Context context, String[] leftdrawertexts) {
		this.context = context;
		this.leftdrawertexts = leftdrawertexts;
	}

	@Override
	public int getCount() {
		// A null array throws here, and an empty one gives no rows.
		return leftdrawertexts.length;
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
		LeftDrawerHolder holder;
		// Only a null convertview is inflated. A recycled view is cast straight to the holder it
		// was tagged with.
		if (convertview == null) {
			holder = new LeftDrawerHolder();
			convertview = View.inflate(context, R.layout.item_leftdrawer, null);
			holder.leftDrawer_image = (ImageView) convertview.findViewById(R.id.leftdrawer_item_iv);
			holder.leftDrawer_text = (TextView) convertview.findViewById(R.id.leftdrawer_item_text);
			holder.leftdrawer_line = (TextView) convertview.findViewById(R.id.leftdrawer_item_line);
			convertview.setTag(holder);
		} else {
			holder = (LeftDrawerHolder) convertview.getTag();
		}
		holder.leftDrawer_text.setText(leftdrawertexts[position]);
		// The icon follows the position, not the label text: 0 house, 1 objection, 2 setting, 3
		// home. From position 4 on, no icon is set, so a recycled row keeps the icon it last
		// showed.
		switch (position) {
		case 0:
			holder.leftDrawer_image.setImageResource(R.drawable.house);
			break;
		case 1:
			holder.leftDrawer_image.setImageResource(R.drawable.objection);
			break;
		case 2:
			holder.leftDrawer_image.setImageResource(R.drawable.setting);
			break;
		case 3:
		 holder.leftDrawer_image.setImageResource(R.drawable.home);
			break;
		default:
			break;
		}
		return convertview;
	}
}
