package com.brivivex.mass.holder;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one after-stroke row. */
public class AfterStrokeHolder {
	public TextView title;
	public TextView content;
	public TextView readSize;
	public ImageView image;
}
