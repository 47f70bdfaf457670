package com.fennolix.nitroid.sym.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.CalendarView;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.ISYMNavBarHolder;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.SYMNavBarLayout;

import java.util.Stack;

/**
 * Hosts the calendar (SYMCalendarFlipViewFragment: agenda, day, week, month) in the main pane,
 * with the event detail, add/edit and availability fragments stacked over it. Reached by
 * windroid.VIEW_CALENDAR_DAY (extras SHOW_TODAY, SHOW_DATE, CALENDAR_MODE), SHOW_EVENT and
 * EDIT_EVENT (their extras and data go to the event fragment). The nav bar's calendar modes
 * switch the flip view.
 */
public class SYMCalendarViewActivity extends SYMBaseHostActivity implements ISYMNavBarHolder {

	public SYMCalendarFlipViewFragment mFlipViewFragment = null;
	/**
	 * This mirrors the fragments on screen: the top one gets back and home first, and the flip
	 * view stays at the bottom.
	 */
	private Stack<SYMBaseFragment> mBackFragmentStack = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addDrawerLayout(VIEW_CALENDAR, this);
		setCalViewListenerToDrawerLayout(new SYMNavBarLayout.ISYMCalViewSelectedListener() {
			@Override
			public void setChoosenCalendarMode(CalendarView.VIEW_MODE mode) {
				if (mFlipViewFragment != null)
					mFlipViewFragment.setChoosenCalMode(mode);
			}
		});

		// After recreation, the fragments the system restored are removed and their back-stack
		// entries popped, so only the fragments built below remain.
		if (savedInstanceState != null) {
			java.util.List<Fragment> list = getSupportFragmentManager().getFragments();
			if (list != null && list.size() > 0) {
				for (Fragment f : list) {
					try {
						getSupportFragmentManager().beginTransaction().remove(f).commit();
						getSupportFragmentManager().popBackStack();
					} catch (Exception ex) {
					}
				}
			}
		}

		Intent intent = getIntent();
		String action = (intent != null) ? intent.getAction() : null;
		// The extras are copied. Missing extras give an empty Bundle.
		Bundle extras = (intent != null && intent.getExtras() != null) ? new Bundle(intent.getExtras()) : new Bundle();

		mBackFragmentStack = new Stack<SYMBaseFragment>();

		// the calendar itself is always underneath
		mFlipViewFragment = new SYMCalendarFlipViewFragment();
		// SHOW_EVENT and EDIT_EVENT extras belong to the event fragment, so the flip view does not
		// get them.
		if (!"windroid.SHOW_EVENT".equals(action) && !"windroid.EDIT_EVENT".equals(action))
			mFlipViewFragment.setArguments(extras);
		getSupportFragmentManager().beginTransaction().add(R.id.mainPane, mFlipViewFragment).commit();
		mBackFragmentStack.push(mFlipViewFragment);

		SYMBaseFragment eventFragment = null;
		if ("windroid.SHOW_EVENT".equals(action))
			eventFragment = new SYMCalendarDetailFragment();
		else if ("windroid.EDIT_EVENT".equals(action))
			eventFragment = new SYMCalendarAddEditFragment();
		if (eventFragment != null) {
			eventFragment.setArguments(extras);
			if (intent.getData() != null)
				eventFragment.setIntentData(intent.getData());
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			// The event fragment replaces the calendar on the back stack, so popping it brings the
			// calendar back.
			tr.replace(R.id.mainPane, eventFragment);
			tr.addToBackStack(null);
			tr.commit();
			mBackFragmentStack.push(eventFragment);
		}
	}

	@Override
	public void onResume() {
		registerFinishActivityReceiver();

		// not configured: go to the home page
		if ((mAccountParams == null) || (!(mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB")) && ((mAccountParams.ServerName == null) || (mAccountParams.ServerName.length() == 0)))) {
			Intent i = new Intent();
			i.setAction("windroid.VIEW_TODAY");
			CallLogger.Log("Not configure, Going to Home Page");
			startActivity(i);
			sendBroadcast(new Intent("INTENT_FILTER_FINISH_ACTIVITY"));
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		unregisterFinishActivityReceiver();
		super.onStop();
	}

	public void addToBackStack(SYMBaseFragment fragment) {
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		mBackFragmentStack.push(fragment);
	}

	/**
	 * This returns true when the top fragment consumed the back press. Otherwise that fragment
	 * leaves the host stack, and the caller pops the fragment manager.
	 */
	private boolean popBackFragment() {
		boolean status = false;
		if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
			SYMBaseFragment currentFragment = mBackFragmentStack.peek();
			if (currentFragment != null) {
				status = currentFragment.onBackPressed();
				if (!status) {
					mBackFragmentStack.pop();
				}
			}
		}
		return status;
	}

	/**
	 * Fragments call this to close themselves. It pops both stacks, and with no fragment manager
	 * entry left the activity handles back itself.
	 */
	public void popTop() {
		if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
			mBackFragmentStack.pop();
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				try {
					getSupportFragmentManager().popBackStack();
				} catch (Exception e) {
				}
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// An open drawer consumes the back press.
		if (closeMainNavDrawerIfOpen())
			;
		else if (!popBackFragment()) {
			if (backStackCount > 0)
				getSupportFragmentManager().popBackStack();
			else
				super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled here only when the base class did not handle it.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == android.R.id.home && mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
				SYMBaseFragment topFragment = mBackFragmentStack.peek();
				if (topFragment != null && !topFragment.onHomeButtonClicked()) {
					mBackFragmentStack.pop();
					if (getSupportFragmentManager().getBackStackEntryCount() > 0)
						getSupportFragmentManager().popBackStack();
					else
						super.onBackPressed();
				}
			}
		}
		// The item always counts as handled.
		return true;
	}

	@Override
	public void onFolderSelected(Folder selFolder) {
		if (mFlipViewFragment != null)
			mFlipViewFragment.setChosenFolder(selFolder);
	}

	@Override
	public void gotFocus(boolean gotFocus) {
		if (mFlipViewFragment != null)
			mFlipViewFragment.enableList(!gotFocus);
	}

	@Override
	public RefreshableView.VIEW_TYPE getViewType() {
		return RefreshableView.VIEW_TYPE.Calendar;
	}

	@Override
	public void doRefreshView() {
		// The refresh happens only while the fragment is attached.
		if (mFlipViewFragment != null && mFlipViewFragment.isAdded())
			mFlipViewFragment.refreshView();
	}
}
