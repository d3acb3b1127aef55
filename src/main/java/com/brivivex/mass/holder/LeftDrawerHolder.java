package com.brivivex.mass.holder;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one drawer row. */
public class LeftDrawerHolder {
	public ImageView leftDrawer_image;
	public TextView leftDrawer_text;
	public TextView leftdrawer_line;
}
