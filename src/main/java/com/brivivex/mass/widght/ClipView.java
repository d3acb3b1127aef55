package com.brivivex.mass.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims all but the square that ClipPictureActivity crops: 20 px in from each side, as wide as the
 * view less 40, with its top at (height - width - 40) / 2.
 */
public class ClipView extends View {
	private final Paint dim = new Paint();
	private final Paint frame = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dim.setColor(Color.argb(0x99, 0, 0, 0));
		frame.setColor(Color.WHITE);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int left = 20;
		int top = (height - width - 40) / 2;
		int right = width - 20;
		int bottom = top + width - 40;
		canvas.drawRect(0, 0, width, top, dim);
		canvas.drawRect(0, bottom, width, height, dim);
		canvas.drawRect(0, top, left, bottom, dim);
		canvas.drawRect(right, top, width, bottom, dim);
		canvas.drawRect(left, top, right, bottom, frame);
	}
}
