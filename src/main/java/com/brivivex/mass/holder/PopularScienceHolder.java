package com.brivivex.mass.holder;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one science row. */
public class PopularScienceHolder {
	public ImageView popularscience_image;
	public TextView title_txt;
	public TextView content_txt;
	public TextView readsize_txt;
	public TextView collectsize_txt;
}
