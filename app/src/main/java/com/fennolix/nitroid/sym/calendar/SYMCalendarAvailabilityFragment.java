package com.fennolix.nitroid.sym.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.FreeBusyView;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * The event editor's availability screen (the fragment form of calendar/Availability): the
 * attendees' free/busy over 14 days; a tap picks a slot and Apply hands its start and end to the
 * parent SYMCalendarAddEditFragment through onResult.
 */
public class SYMCalendarAvailabilityFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener {

	/**
	 * This detector is fed from the scroll view's touch listener and handles taps and sideways
	 * scrolling.
	 */
	protected GestureDetector mGestureDetector = null;
	ScrollView mFBScrollview = null;
	FreeBusyView mFBView = null;
	Date mStartTime = null;
	Date mEndTime = null;
	/** Slot length in minutes; getFBInfo asks for the same. */
	int mInterval = 30;
	ArrayList<FreeBusyData> mFBdata = new ArrayList<FreeBusyData>();
	/**
	 * Sideways offset of the grid in pixels. The scroll view only scrolls vertically, so this
	 * offset is kept here and never drops below 0.
	 */
	int mScrollX = 0;
	int mScrollY = 0;
	private static final int NUMDAYS = 14;

	private SYMCalendarAddEditFragment mParentFragment = null;
	private View mMainView = null;

	public void setParentFragment(SYMCalendarAddEditFragment parent) {
		mParentFragment = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.view_freebusy, container, false);
		mGestureDetector = new GestureDetector(getActivity(), this);
		mFBScrollview = (ScrollView) mMainView.findViewById(R.id.viewScroll);
		// the taps and the sideways scrolling of the grid; the scroll view keeps the vertical one
		mFBScrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning false lets the ScrollView still handle the same event for its vertical
				// scrolling.
				return false;
			}
		});
		Button bapply = (Button) mMainView.findViewById(R.id.btnApply);
		// stays disabled until a tap lands on a selectable slot
		bapply.setEnabled(false);
		bapply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("windroid.extra.START_TIME", mFBView.getStartTime());
				data.putExtra("windroid.extra.END_TIME", mFBView.getEndTime());
				if (mParentFragment != null)
					mParentFragment.onResult(Activity.RESULT_OK, data);
				// The parent hears the result before this fragment is popped from the host's
				// stack.
				close();
			}
		});
		Button bcancel = (Button) mMainView.findViewById(R.id.btnCancel);
		bcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mParentFragment != null)
					mParentFragment.onResult(Activity.RESULT_CANCELED, null);
				close();
			}
		});
		return mMainView;
	}

	/**
	 * This assumes the host is SYMCalendarViewActivity; the cast fails under any other activity.
	 */
	private void close() {
		((SYMCalendarViewActivity) getActivity()).popTop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The rows are rebuilt on every resume, so coming back resets the grid and fetches again.
		mFBdata = new ArrayList<FreeBusyData>();
		long startTime = 0;
		long endTime = 0;
		Bundle data = getArguments();
		if (data != null) {
			String emails = data.getString("windroid.extra.FREEBUSY_EMAILS");
			long freeBusyStartTime = data.getLong("windroid.extra.FREEBUSY_START_TIME", 0);
			startTime = data.getLong("windroid.extra.START_TIME", 0);
			endTime = data.getLong("windroid.extra.END_TIME", 0);

			// The range starts today, or on the morning of FREEBUSY_START_TIME when one is given.
			mStartTime = StoopidHelpers.getTodayDateOnly();
			if (freeBusyStartTime > 0)
				mStartTime = new Date(StoopidHelpers.getMorningTime(freeBusyStartTime));
			// The range ends 14 × 86,400,000 ms = 1,209,600,000 ms after the start.
			mEndTime = new Date(mStartTime.getTime() + 86400000L * NUMDAYS);

			if (!StoopidHelpers.isNullOrEmpty(emails)) {
				// The addresses are separated by ";". Each piece becomes a placeholder row,
				// including empty middle pieces, since split drops only trailing empties.
				String[] splat = emails.split(";");
				for (int i = 0; i < splat.length; i++) {
					mFBdata.add(new FreeBusyData(splat[i], mStartTime, mEndTime, mInterval));
				}
			}
		}

		mFBView = new FreeBusyView(getActivity(), mGestureDetector);
		mFBScrollview.removeAllViews();
		mFBScrollview.addView(mFBView);

		// The event's own slot is preselected only when both times are given.
		if (startTime > 0 && endTime > 0)
			mFBView.setTimes(startTime, endTime);

		mScrollX = 0;
		mScrollY = 0;
		mFBScrollview.scrollTo(0, 0);
		// The placeholder rows are drawn now. fetchFreeBusy redraws them once the server answers.
		mFBView.updateFreeBusyData(mFBdata, mScrollX, mScrollY, NUMDAYS, mStartTime);
		fetchFreeBusy();
	}

	@Override
	public boolean onBackPressed() {
		if (mParentFragment != null)
			mParentFragment.onResult(Activity.RESULT_CANCELED, null);
		// Returning false lets the host pop this fragment from its stack.
		return false;
	}

	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is positive when the finger moves left. The offset is clamped at 0 here, with
		// no upper bound.
		mScrollX = (int) Math.max(mScrollX + distanceX, 0);
		mFBView.scrollX(mScrollX);
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// The touch point is turned into grid coordinates by adding both scroll offsets.
		int x = ((int) e.getX()) + mScrollX;
		int y = ((int) e.getY()) + mFBScrollview.getScrollY();
		Button bapply = (Button) mMainView.findViewById(R.id.btnApply);
		bapply.setEnabled(mFBView.setTap(x, y));
		return true;
	}

	protected void fetchFreeBusy() {
		// The Handler is created on the calling UI thread, so doneInUIThread runs there.
		final Handler uiThreadCallback = new Handler();
		final Runnable doneInUIThread = new Runnable() {
			public void run() {
				mScrollX = 0;
				mScrollY = 0;
				mFBScrollview.scrollTo(0, 0);
				mFBView.updateFreeBusyData(mFBdata, mScrollX, mScrollY, NUMDAYS, mStartTime);
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// on failure the placeholder rows stay as drawn
					if (getFBInfo())
						uiThreadCallback.post(doneInUIThread);
				} catch (Exception exc) {
				} finally {
					// This runs whether the fetch returned, failed or threw.
					BaseServiceProvider.cleanupDatabases();
				}
			}
		};
		thread.start();
	}

	/** Replaces mFBdata only when the server returns one entry per requested address. */
	private boolean getFBInfo() {
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		ArrayList<String> emailID = new ArrayList<String>();
		for (int i = 0; i < mFBdata.size(); i++) {
			emailID.add(mFBdata.get(i).mSMTP);
		}
		// The slot length 30 is fixed here; it must match mInterval.
		ArrayList<FreeBusyData> fbd = bsp.getFreeBusyInfo(emailID, mStartTime, NUMDAYS, 30);
		if (fbd != null && fbd.size() == mFBdata.size()) {
			// mFBdata is replaced on the worker thread before the redraw is posted.
			mFBdata = fbd;
			return true;
		}
		return false;
	}
}
