/*
 * A ListView that adds a header row while it is built and lets a downward drag at the top of the
 * list grow that row's inner content. Letting go past the threshold starts a refresh and calls the
 * listener, and stopRefresh collapses the header again. Touches are read in dispatchTouchEvent and
 * then always handed on to ListView, so normal scrolling and clicks go on working. A footer row,
 * added or removed by setPullLoadEnable, calls onLoadMore when tapped. mRefreshing and
 * mLoadingMore each block a second call until stopRefresh or stopLoadMore clears them.
 */
package com.brivivex.mass.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose own header row, added first and so at position 0, is pulled down to refresh;
 * while load more is enabled its footer row loads the next page when tapped.
 */
public class RefreshListView extends ListView {
	/** The header grows by half of the finger's way down. */
	private static final int OFFSET_RATIO = 2;

	/**
	 * onRefresh fires when a drag is released past the threshold, and onLoadMore when the footer
	 * is tapped. Each one fires again only after its matching stop method has run.
	 */
	public interface ListViewRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private ListViewRefreshListener mListener;
	/** The header row wraps this content, whose height follows the pull. */
	private LinearLayout mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooter;
	/**
	 * This is the current height of mHeader in pixels. It is never negative, because every change
	 * goes through setHeaderHeight.
	 */
	private int mHeaderHeight;
	/**
	 * This is 60 dp in pixels: on a density-2 screen it is 120.
	 */
	private final int mRefreshHeight;
	/**
	 * This holds the raw Y of the last event, so each MOVE adds only the change since the event
	 * before it.
	 */
	private float mLastY;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	/**
	 * This tracks whether the footer is in the list, so setPullLoadEnable never adds it twice or
	 * removes it when it is absent.
	 */
	private boolean mFooterAdded;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		LinearLayout headerRow = new LinearLayout(context);
		// The height starts at 0, so the header is collapsed. The list holds the wrapper row, and
		// changing mHeader's layout height resizes what shows inside it.
		headerRow.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, so taps on it are not item clicks. It is added here,
		// before any adapter is set, so it sits at position 0.
		addHeaderView(headerRow, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		// The padding is a quarter of the refresh height, for example 120 / 4 = 30 px.
		int padding = mRefreshHeight / 4;
		mFooter.setPadding(padding, padding, padding, padding);
		mFooter.setText("点击加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a load is running or when no listener is set. The flag
				// stays set until stopLoadMore.
				if (!mLoadingMore && mListener != null) {
					mLoadingMore = true;
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setListViewRefreshListener(ListViewRefreshListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !mFooterAdded) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooter);
		}
		// The new state is stored after either branch, so repeating a call with the same value
		// changes nothing.
		mFooterAdded = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooter.setText("点击加载更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header resizes only at the top of the list and when no refresh is running. It
			// also needs either a header already showing, so that an upward drag can shrink it, or
			// a downward drag. With the header at 0 and dy = -10, nothing happens.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				// The header grows by half the finger's movement, truncated on each MOVE: dy = 40
				// adds 20, and dy = 1 adds 0. At density 2, going from 0 to 120 takes 240 px of
				// dragging.
				setHeaderHeight(mHeaderHeight + (int) (dy / OFFSET_RATIO));
				mHeaderHint.setText(mHeaderHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL counts as a release. Past the threshold with a listener set, the header is
			// held at exactly mRefreshHeight while the refresh runs.
			if (!mRefreshing && mHeaderHeight >= mRefreshHeight && mListener != null) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				setHeaderHeight(mRefreshHeight);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		mHeader.getLayoutParams().height = mHeaderHeight;
		mHeader.requestLayout();
	}
}
