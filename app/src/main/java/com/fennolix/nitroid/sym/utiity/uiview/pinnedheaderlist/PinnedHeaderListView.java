package com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuListView;

/**
 * List (with swipe menus) that keeps the header of the top row's section pinned at its top; the
 * next section's header pushes it up. With header transparency changes on, the pinned header
 * fades while it is pushed.
 */
public class PinnedHeaderListView extends SYMSwipeableMenuListView
{
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private boolean mEnableHeaderTransparencyChanges = true;

	public PinnedHeaderListView(Context context)
	{
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view)
	{
		mHeaderView = view;
		if (mHeaderView != null)
		{
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setEnableHeaderTransparencyChanges(boolean enable)
	{
		mEnableHeaderTransparencyChanges = enable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null)
		{
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null)
		{
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private SearchablePinnedHeaderListViewAdapter<?> getPinnedAdapter()
	{
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter)
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SearchablePinnedHeaderListViewAdapter ? (SearchablePinnedHeaderListViewAdapter<?>) adapter : null;
	}

	public void configureHeaderView(int position)
	{
		SearchablePinnedHeaderListViewAdapter<?> adapter = getPinnedAdapter();
		if (mHeaderView == null || adapter == null || position >= adapter.getCount())
		{
			mHeaderViewVisible = false;
			return;
		}
		if (!adapter.isPinnedHeaderVisible(position))
		{
			mHeaderViewVisible = false;
			return;
		}
		adapter.configurePinnedHeader(mHeaderView, position);
		int y = 0;
		int alpha = 255;
		View firstView = getChildAt(0);
		if (adapter.isLastOfSection(position) && firstView != null)
		{
			int bottom = firstView.getBottom();
			if (bottom < mHeaderViewHeight)
			{
				y = bottom - mHeaderViewHeight;
				if (mEnableHeaderTransparencyChanges)
					alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
		}
		mHeaderView.setAlpha(alpha / 255f);
		if (mHeaderView.getTop() != y)
		{
			mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
		}
		mHeaderViewVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible)
		{
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
