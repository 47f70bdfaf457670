package com.fennolix.nitroid.sym.utiity.swipeablemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * ListView whose rows (SYMSwipeableMenuLayout, made by the adapters from getLeftMenu/getRightMenu)
 * open a swipe menu when dragged sideways. One row is open at a time.
 */
public class SYMSwipeableMenuListView extends ListView
{
	public interface OnMenuItemClickListener
	{
		boolean onMenuItemClick(View view, int tag, Object data);
	}

	private SYMSwipeableMenu mLeftMenu;
	private SYMSwipeableMenu mRightMenu;
	private Interpolator mOpenInterpolator = new DecelerateInterpolator();
	private Interpolator mCloseInterpolator = new DecelerateInterpolator();

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping = false;
	private float mStartTranslation = 0;
	private SYMSwipeableMenuLayout mTouchView;
	private SYMSwipeableMenuLayout mOpenView;

	public SYMSwipeableMenuListView(Context context)
	{
		super(context);
		init(context);
	}

	public SYMSwipeableMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SYMSwipeableMenuListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftMenu(SYMSwipeableMenu menu)
	{
		mLeftMenu = menu;
	}

	public SYMSwipeableMenu getLeftMenu()
	{
		return mLeftMenu;
	}

	public void setRightMenu(SYMSwipeableMenu menu)
	{
		mRightMenu = menu;
	}

	public SYMSwipeableMenu getRightMenu()
	{
		return mRightMenu;
	}

	public Interpolator getOpenInterpolator()
	{
		return mOpenInterpolator;
	}

	public Interpolator getCloseInterpolator()
	{
		return mCloseInterpolator;
	}

	public void closeOpenedMenu()
	{
		if (mOpenView != null)
		{
			mOpenView.smoothCloseMenu();
			mOpenView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Off any row, pointToPosition gives -1, the child lookup finds no view, and
			// mTouchView is null.
			View child = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
			mTouchView = child instanceof SYMSwipeableMenuLayout ? (SYMSwipeableMenuLayout) child : null;
			// Touching another row closes the open one; touching the open row keeps it.
			if (mOpenView != null && mOpenView != mTouchView)
			{
				closeOpenedMenu();
			}
		}
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchView != null && startsSwipe(ev))
		{
			// Once a swipe starts, intercepting takes the rest of the gesture away from the row's
			// children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// No row under the finger: plain ListView handling.
		if (mTouchView == null)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwiping || startsSwipe(ev))
				{
					// Adding the start translation makes dragging an open row continue from where
					// it sits.
					mTouchView.swipe(ev.getX() - mDownX + mStartTranslation);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping)
				{
					mTouchView.endSwipe();
					// Remembered so the next touch on another row closes it.
					mOpenView = mTouchView.isOpen() ? mTouchView : null;
					mSwiping = false;
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev)
	{
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// The move must pass the touch slop and be more than twice the vertical move: dx 30 with
		// dy 10 swipes, with dy 20 it does not.
		if (!mSwiping && dx > mTouchSlop && dx > dy * 2)
		{
			mSwiping = true;
			// The start point is reset here so the content does not jump by the slop distance.
			mDownX = ev.getX();
			mStartTranslation = mTouchView.getContentView().getTranslationX();
			// A cancel makes the ListView drop its press and scroll state for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return mSwiping;
	}
}
