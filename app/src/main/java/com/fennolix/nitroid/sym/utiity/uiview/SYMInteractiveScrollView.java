package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when it has been scrolled to the bottom of its content.
 */
public class SYMInteractiveScrollView extends ScrollView
{
	public interface OnBottomReachedListener
	{
		void onBottomReached();
	}

	private OnBottomReachedListener mListener = null;

	public SYMInteractiveScrollView(Context context)
	{
		super(context);
	}

	public SYMInteractiveScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SYMInteractiveScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null || getChildCount() == 0)
			return;
		View child = getChildAt(getChildCount() - 1);
		if (child.getBottom() - (getHeight() + getScrollY()) <= 0)
		{
			mListener.onBottomReached();
		}
	}
}
