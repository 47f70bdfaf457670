package com.fennolix.nitroid.sym.utiity.swipeablemenu;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A list row with swipe menus: the content view lies over a left and a right menu. Sliding the
 * content right shows the left menu, sliding it left shows the right menu.
 */
public class SYMSwipeableMenuLayout extends FrameLayout
{
	private static final int ANIMATION_TIME = 250;

	private View mContentView;
	private SYMSwipeableMenuView mRightMenuView;
	private SYMSwipeableMenuView mLeftMenuView;
	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;
	/**
	 * 1 means the left menu is open, -1 the right, 0 closed.
	 */
	private int mOpenDirection = 0;

	public SYMSwipeableMenuLayout(View contentView, SYMSwipeableMenuView rightMenuView, SYMSwipeableMenuView leftMenuView,
			Interpolator closeInterpolator, Interpolator openInterpolator)
	{
		super(contentView.getContext());
		mContentView = contentView;
		mRightMenuView = rightMenuView;
		mLeftMenuView = leftMenuView;
		mCloseInterpolator = closeInterpolator;
		mOpenInterpolator = openInterpolator;

		if (mLeftMenuView != null)
		{
			addView(mLeftMenuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.LEFT));
		}
		if (mRightMenuView != null)
		{
			addView(mRightMenuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));
		}
		// Added last, so the content draws over both menus.
		addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both menus start hidden.
		setMenusVisible(0);
	}

	public View getContentView()
	{
		return mContentView;
	}

	public boolean isOpen()
	{
		return mOpenDirection != 0;
	}

	/** Moves the content by dx while the finger drags it; only a side that has items opens. */
	void swipe(float dx)
	{
		// max stays 0 when the side in dx's direction is missing or empty, which pins the content
		// at 0. With a left width of 120, dx 200 becomes 120.
		int max = 0;
		if (dx > 0 && mLeftMenuView != null && mLeftMenuView.getChildCount() > 0)
			max = mLeftMenuView.getWidth();
		else if (dx < 0 && mRightMenuView != null && mRightMenuView.getChildCount() > 0)
			max = mRightMenuView.getWidth();
		float x = Math.max(-max, Math.min(max, dx));
		setMenusVisible(x > 0 ? 1 : (x < 0 ? -1 : 0));
		mContentView.setTranslationX(x);
	}

	/** Ends a drag: opens the menu if more than half of it shows, else closes. */
	void endSwipe()
	{
		float x = mContentView.getTranslationX();
		// Integer half-width: a 120-wide menu opens once more than 60 shows.
		if (x > 0 && x > mLeftMenuView.getWidth() / 2)
			smoothOpenMenu(1);
		else if (x < 0 && -x > mRightMenuView.getWidth() / 2)
			smoothOpenMenu(-1);
		else
			smoothCloseMenu();
	}

	/** direction 1 opens the left menu, -1 the right one. */
	public void smoothOpenMenu(int direction)
	{
		mOpenDirection = direction;
		setMenusVisible(direction);
		int width = direction > 0 ? mLeftMenuView.getWidth() : -mRightMenuView.getWidth();
		mContentView.animate().translationX(width).setDuration(ANIMATION_TIME).setInterpolator(mOpenInterpolator);
	}

	public void smoothCloseMenu()
	{
		mOpenDirection = 0;
		// The open menu stays visible while the content slides back over it.
		mContentView.animate().translationX(0).setDuration(ANIMATION_TIME).setInterpolator(mCloseInterpolator);
	}

	private void setMenusVisible(int direction)
	{
		if (mLeftMenuView != null)
			mLeftMenuView.setVisibility(direction > 0 ? View.VISIBLE : View.INVISIBLE);
		if (mRightMenuView != null)
			mRightMenuView.setVisibility(direction < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
