package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that keeps its last measured width in {@link #width} and tells a listener when
 * its size changes (the address rows lay out their name chips by that width).
 */
public class SYMCustomLinearLayout extends LinearLayout
{
	public interface SYMSizeChanged
	{
		void onSizeChanged();
	}

	public int width = 0;

	private SYMSizeChanged mSizeChangedListener = null;

	public SYMCustomLinearLayout(Context context)
	{
		super(context);
	}

	public SYMCustomLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SYMCustomLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(SYMSizeChanged listener)
	{
		mSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		if (mSizeChangedListener != null && w != oldw)
		{
			mSizeChangedListener.onSizeChanged();
		}
	}
}
