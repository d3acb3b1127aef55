/*
 * Adds nothing to MyGridView; each of the three constructors passes its arguments straight to the
 * matching MyGridView constructor.
 */
package com.brivivex.mass.view;

import android.content.Context;
import android.util.AttributeSet;

public class TrandsGridView extends MyGridView {

	public TrandsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrandsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrandsGridView(Context context) {
		super(context);
	}

}
