package com.fennolix.nitroid.sym.utiity.swipemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennolix.nitroid.sym.SYMListHolder;

/**
 * Touch listener for a list whose rows can be swiped sideways. While a row is dragged its content
 * slides over the row's swipe menus (onSwipeStarted tells which side shows: -1 when the row moves
 * right, 1 when it moves left). A row swiped far or fast enough is taken as dismissed:
 * onPendingDismiss is called at once and onDismiss, with the direction, after the dismiss delay;
 * the row then slides back. A short swipe slides back and calls onSwipeCanceled.
 * In contact mode only the row's inner view tagged "mTouchView" moves, so the section header
 * stays put.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener
{
	public interface DismissCallbacks<SomeCollectionView extends ViewAdapter>
	{
		boolean canDismiss(int position);

		void onSwipeStarted(View view, int position, int direction);

		void onPendingDismiss(SomeCollectionView recyclerView, int position);

		void onDismiss(SomeCollectionView recyclerView, int position, int direction);

		void onSwipeCanceled();
	}

	private static final String CONTACT_TOUCH_VIEW_TAG = "mTouchView";

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private final SomeCollectionView mRecyclerView;
	private final DismissCallbacks<SomeCollectionView> mCallbacks;
	private final Handler mHandler = new Handler();

	private SYMListHolder mParent = null;
	private boolean mContactMode = false;
	private long mDismissDelayMillis = 0;

	private int mViewWidth = 1;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private int mSwipingSlop;
	private int mSwipeDirection = 0;
	private VelocityTracker mVelocityTracker;
	private int mDownPosition = -1;
	private View mDownRow;
	private View mDownView;
	private boolean mAnimating = false;

	public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks)
	{
		ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mRecyclerView = recyclerView;
		mCallbacks = callbacks;
	}

	/** The list fragment the rows belong to: no row moves while its action sheet is up. */
	public void setParent(SYMListHolder parent)
	{
		mParent = parent;
	}

	public void setContactMode(boolean contactMode)
	{
		mContactMode = contactMode;
	}

	public void setDismissDelay(long dismissDelayMillis)
	{
		mDismissDelayMillis = dismissDelayMillis;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (mViewWidth < 2)
		{
			mViewWidth = mRecyclerView.getWidth();
		}

		switch (motionEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				if (mAnimating || (mParent != null && mParent.isActionSheetVisible()))
				{
					return false;
				}
				mViewWidth = mRecyclerView.getWidth();
				// find the row that was touched
				Rect rect = new Rect();
				int childCount = mRecyclerView.getChildCount();
				int[] listViewCoords = new int[2];
				mRecyclerView.getLocationOnScreen(listViewCoords);
				int x = (int) motionEvent.getRawX() - listViewCoords[0];
				int y = (int) motionEvent.getRawY() - listViewCoords[1];
				View child;
				mDownRow = null;
				for (int i = 0; i < childCount; i++)
				{
					child = mRecyclerView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y))
					{
						mDownRow = child;
						break;
					}
				}

				if (mDownRow != null)
				{
					mDownPosition = mRecyclerView.getChildPosition(mDownRow);
					if (mDownPosition >= 0 && mCallbacks.canDismiss(mDownPosition))
					{
						mDownView = getMovingView(mDownRow);
						mDownX = motionEvent.getRawX();
						mDownY = motionEvent.getRawY();
						mVelocityTracker = VelocityTracker.obtain();
						mVelocityTracker.addMovement(motionEvent);
					}
					else
					{
						mDownRow = null;
						mDownView = null;
					}
				}
				return false;
			}

			case MotionEvent.ACTION_CANCEL:
			{
				if (mVelocityTracker == null)
				{
					break;
				}
				if (mDownView != null && mSwiping)
				{
					slideBack(true);
				}
				resetState();
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				if (mVelocityTracker == null)
				{
					break;
				}

				float deltaX = motionEvent.getRawX() - mDownX;
				mVelocityTracker.addMovement(motionEvent);
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping)
				{
					dismiss = true;
					dismissRight = deltaX > 0;
				}
				else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
						&& absVelocityY < absVelocityX && mSwiping)
				{
					// a fling only dismisses in the direction the row was dragged
					dismiss = (velocityX < 0) == (deltaX < 0);
					dismissRight = mVelocityTracker.getXVelocity() > 0;
				}
				if (dismiss && mDownPosition >= 0 && mDownView != null)
				{
					performDismiss(mDownView, mDownPosition, dismissRight ? -1 : 1);
				}
				else if (mDownView != null && mSwiping)
				{
					slideBack(true);
				}
				resetState();
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				if (mVelocityTracker == null || mDownView == null)
				{
					break;
				}

				mVelocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - mDownX;
				float deltaY = motionEvent.getRawY() - mDownY;
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
				{
					mSwiping = true;
					mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
					mRecyclerView.requestDisallowInterceptTouchEvent(true);

					// let the list know the touch is no longer a tap or scroll
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL
							| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					mRecyclerView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (mSwiping)
				{
					int direction = deltaX > 0 ? -1 : 1;
					if (direction != mSwipeDirection)
					{
						mSwipeDirection = direction;
						mCallbacks.onSwipeStarted(mDownRow, mDownPosition, direction);
					}
					mDownView.setTranslationX(deltaX - mSwipingSlop);
					return true;
				}
				break;
			}
		}
		return false;
	}

	private View getMovingView(View row)
	{
		if (mContactMode)
		{
			View touchView = row.findViewWithTag(CONTACT_TOUCH_VIEW_TAG);
			if (touchView != null)
				return touchView;
		}
		else if (row instanceof FrameLayout && ((ViewGroup) row).getChildCount() > 1)
		{
			// the content lies over the swipe menus
			return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
		}
		return row;
	}

	private void slideBack(final boolean canceled)
	{
		final View view = mDownView;
		view.animate().translationX(0).setDuration(mAnimationTime).setListener(null);
		if (canceled)
		{
			mCallbacks.onSwipeCanceled();
		}
	}

	private void performDismiss(final View view, final int position, final int direction)
	{
		mAnimating = true;
		mCallbacks.onPendingDismiss(mRecyclerView, position);
		view.animate().translationX(direction == -1 ? mViewWidth : -mViewWidth).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								view.animate().setListener(null);
								view.setTranslationX(0);
								mAnimating = false;
								mCallbacks.onDismiss(mRecyclerView, position, direction);
							}
						}, mDismissDelayMillis);
					}
				});
	}

	private void resetState()
	{
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownX = 0;
		mDownY = 0;
		mDownRow = null;
		mDownView = null;
		mDownPosition = -1;
		mSwiping = false;
		mSwipeDirection = 0;
	}
}
