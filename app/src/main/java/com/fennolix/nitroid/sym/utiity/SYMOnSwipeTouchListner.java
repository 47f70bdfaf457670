package com.fennolix.nitroid.sym.utiity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener that turns flings into onSwipeLeft/Right/Top/Bottom calls. Subclasses override
 * the directions they handle. Touches are not consumed, so the view still gets its clicks.
 */
public class SYMOnSwipeTouchListner implements OnTouchListener
{
	/**
	 * Minimum travel in pixels; the velocity threshold is in pixels per second.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector mGestureDetector;

	public SYMOnSwipeTouchListner(Context context)
	{
		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		mGestureDetector.onTouchEvent(event);
		return false;
	}

	public void onSwipeRight()
	{
	}

	public void onSwipeLeft()
	{
	}

	public void onSwipeTop()
	{
	}

	public void onSwipeBottom()
	{
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// GestureDetector reports a fling only for a gesture whose down event was accepted.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// e1 can be null when the detector did not see the down event.
			if (e1 == null || e2 == null)
				return false;
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// The longer axis decides the direction: dx 150 with dy 120 is horizontal.
			if (Math.abs(diffX) > Math.abs(diffY))
			{
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
				{
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			}
			else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
			{
				if (diffY > 0)
					onSwipeBottom();
				else
					onSwipeTop();
				return true;
			}
			return false;
		}
	}
}
