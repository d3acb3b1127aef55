package com.brivivex.mass.holder;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one course cell. */
public class SchoolRoomHolder {
	public ImageView schoolRoom_img;
	public TextView schoolRoom_title;
	public TextView schoolRoom_content;
}
