package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * The vertical scroller of a day, week or month page. All registered scrollers move together, so
 * flipping to the next page keeps the same hours in view; a new scroller starts at the position of
 * the others (at first, the initial scroll). It tells its listener its size and its page position.
 */
public class CalScroller extends ScrollView
{
	/**
	 * Static, so a scroller stays referenced until removeScroller or clearScrollers.
	 */
	private static final ArrayList<CalScroller> mScrollers = new ArrayList<CalScroller>();
	private static int mScrollY = 0;
	/**
	 * scrollTo on the other scrollers fires their onScrollChanged. This flag stops those calls
	 * from broadcasting again.
	 */
	private static boolean bSyncing = false;

	private ICalendarActionListener mSizeListener = null;
	private int mOffsetPosition = 0;

	public CalScroller(Context context)
	{
		super(context);
	}

	public CalScroller(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CalScroller(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangeListener(ICalendarActionListener l)
	{
		mSizeListener = l;
	}

	public void setOffsetPosition(int pos)
	{
		mOffsetPosition = pos;
	}

	public static void setInitialScroll(int y)
	{
		mScrollY = y;
	}

	public static synchronized void addSyncScroller(final CalScroller sv)
	{
		if (!mScrollers.contains(sv))
			mScrollers.add(sv);
		// Scrolls once the page is laid out, when its content height is known.
		sv.post(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, mScrollY);
			}
		});
	}

	public static synchronized void removeScroller(CalScroller sv)
	{
		mScrollers.remove(sv);
	}

	public static synchronized void clearScrollers()
	{
		mScrollers.clear();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (bSyncing)
			return;
		// Stored so that a scroller added later starts at this position.
		mScrollY = t;
		bSyncing = true;
		try
		{
			// Iterates over a copy, so the list can change while scrolling.
			for (CalScroller sv : new ArrayList<CalScroller>(mScrollers))
			{
				if (sv != this && sv.getScrollY() != t)
					sv.scrollTo(0, t);
			}
		}
		finally
		{
			bSyncing = false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeListener != null)
			mSizeListener.onSizeChanged(this, w, h, mOffsetPosition);
	}
}
