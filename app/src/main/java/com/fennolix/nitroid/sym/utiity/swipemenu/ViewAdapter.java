package com.fennolix.nitroid.sym.utiity.swipemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * What SwipeToDismissTouchListener needs of the list it works on. The list adapters implement it
 * by passing the calls on to their ListView.
 */
public interface ViewAdapter
{
	Context getContext();

	int getWidth();

	int getChildCount();

	void getLocationOnScreen(int[] locations);

	View getChildAt(int index);

	int getChildPosition(View child);

	void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

	void onTouchEvent(MotionEvent e);

	AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener listener);
}
