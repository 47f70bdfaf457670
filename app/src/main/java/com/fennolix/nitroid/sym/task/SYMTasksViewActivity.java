package com.fennolix.nitroid.sym.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.ISYMNavBarHolder;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

/**
 * Hosts the task list, detail and add/edit fragments in sidePane and mainPane, like
 * SYMEmailViewActivity does for mail. Reached by windroid.VIEW_TASKS, SHOW_TASK (extra ITEM_ID or OBJECT_ID)
 * and EDIT_TASK (ITEM_ID, or a new task filled from EXTRA_SUBJECT / EXTRA_TEXT / CategoryIds).
 */
public class SYMTasksViewActivity extends SYMBaseHostActivity implements ISYMNavBarHolder {

	/**
	 * Set only when there is no intent action on a phone, or always on a tablet; otherwise null,
	 * and the list calls below do nothing.
	 */
	SYMTasksListFragment mListFragment = null;
	private Stack<SYMBaseFragment> mBackFragmentStack = null;

	/**
	 * -1 means no task is selected; showTasksListView resets it to -1 when a single-pane tablet
	 * shows the list alone.
	 */
	private long mSelectedTaskId = -1;
	/** "List", "Details" or "Compose". */
	private String mCurrentVisisbleView = "List";

	public String getCurrentVisisbleView() {
		return mCurrentVisisbleView;
	}

	public void setCurrentVisisbleView(String currentVisisbleView) {
		mCurrentVisisbleView = currentVisisbleView;
	}

	public long getSelectedTaskId() {
		return mSelectedTaskId;
	}

	public void setSelectedTaskId(long taskId) {
		mSelectedTaskId = taskId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addDrawerLayout(VIEW_TASKS, this);

		// On recreation the fragment manager restores the old fragments, so they are removed here
		// to keep the panes from holding them twice.
		if (savedInstanceState != null) {
			clearBackStackOnRecreate();
		}

		SYMBaseFragment mainPaneFragment = null;
		Intent intent = getIntent();
		String action = (intent != null) ? intent.getAction() : null;
		if ("windroid.SHOW_TASK".equals(action)) {
			mainPaneFragment = new SYMTaskDetailFragment();
			Bundle argument = new Bundle();
			// A missing ITEM_ID becomes -1; OBJECT_ID is passed along as well, and may be null.
			long itemId = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
			argument.putLong("windroid.extra.ITEM_ID", itemId);
			argument.putString("windroid.extra.OBJECT_ID", intent.getStringExtra("windroid.extra.OBJECT_ID"));
			mainPaneFragment.setArguments(argument);
			mSelectedTaskId = itemId;
			mCurrentVisisbleView = "Details";
		} else if ("windroid.EDIT_TASK".equals(action)) {
			mainPaneFragment = new SYMTaskAddEditFragment();
			Bundle argument = new Bundle();
			// Each extra is copied only when present, so a new task gets no ITEM_ID at all rather
			// than -1.
			if (intent.hasExtra("windroid.extra.ITEM_ID"))
				argument.putLong("windroid.extra.ITEM_ID", intent.getLongExtra("windroid.extra.ITEM_ID", -1));
			if (intent.hasExtra(Intent.EXTRA_SUBJECT))
				argument.putString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_SUBJECT));
			if (intent.hasExtra(Intent.EXTRA_TEXT))
				argument.putString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
			if (intent.hasExtra("CategoryIds"))
				argument.putString("CategoryIds", intent.getStringExtra("CategoryIds"));
			mainPaneFragment.setArguments(argument);
			mCurrentVisisbleView = "Compose";
		}

		// Back walks this stack: its top fragment gets onBackPressed before the fragment manager
		// does.
		mBackFragmentStack = new Stack<SYMBaseFragment>();
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		if (isTablet) {
			// the list always sits in the side pane
			mListFragment = new SYMTasksListFragment();
			tr.add(R.id.sidePane, mListFragment);
			// On a dual-pane tablet with nothing opened, the list is the only entry; a single-pane
			// tablet never pushes the list.
			if (isDualPane && mainPaneFragment == null)
				mBackFragmentStack.push(mListFragment);
			if (mainPaneFragment != null)
				tr.add(R.id.mainPane, mainPaneFragment);
		} else {
			// phone: everything goes in the main pane
			if (mainPaneFragment == null) {
				mListFragment = new SYMTasksListFragment();
				mainPaneFragment = mListFragment;
			}
			tr.add(R.id.mainPane, mainPaneFragment);
		}
		tr.commit();

		// On a phone this is the list or the opened fragment, so the stack always starts with
		// exactly one entry.
		if (mainPaneFragment != null)
			mBackFragmentStack.push(mainPaneFragment);

		// The pane weights follow what the main pane holds; on a phone with no action that is the
		// list.
		if (mainPaneFragment != null && mainPaneFragment != mListFragment)
			showTasksDetailView();
		else
			showTasksListView();
	}

	private void clearBackStackOnRecreate() {
		java.util.List<Fragment> list = getSupportFragmentManager().getFragments();
		if (list != null && list.size() > 0) {
			for (Fragment f : list) {
				// Failures are ignored per fragment, so one failed removal does not stop the rest.
				try {
					getSupportFragmentManager().beginTransaction().remove(f).commit();
					getSupportFragmentManager().popBackStack();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Registered before the check below, which may send the finish broadcast.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dual-pane state is read again for the new orientation before the pane weights are set.
		super.enableDuelPane();
		if ("List".equalsIgnoreCase(mCurrentVisisbleView))
			showTasksListView();
		else
			showTasksDetailView();
		super.onConfigurationChanged(newConfig);
	}

	public void addToBackStack(SYMBaseFragment fragment) {
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		mBackFragmentStack.push(fragment);
	}

	/**
	 * True means the top fragment handled Back itself and stays on the stack; false pops it so the
	 * caller falls back.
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
	 * Drops the top entry without asking it, then pops the fragment manager or, with no entries
	 * there, hands over to super.onBackPressed.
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
		// Read before the fragment handles Back, so it counts the entries as they were beforehand.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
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
		// Home reaches the fragments only when the base class did not handle the item; true is
		// returned either way.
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
		return true;
	}

	@Override
	public void onFolderSelected(Folder selFolder) {
		if (mListFragment != null)
			mListFragment.setChosenFolder(selFolder);
	}

	@Override
	public void gotFocus(boolean gotFocus) {
		if (mListFragment != null)
			mListFragment.enableList(!gotFocus);
	}

	@Override
	public RefreshableView.VIEW_TYPE getViewType() {
		return RefreshableView.VIEW_TYPE.Tasks;
	}

	@Override
	public void doRefreshView() {
		refreshTaskList();
	}

	/** Reloads the task list, wherever it is shown. */
	public void refreshTaskList() {
		if (mListFragment != null && mListFragment.isAdded())
			mListFragment.refreshList();
	}

	/**
	 * Widths are 0 and split by weight, and a weight of 0 hides the pane. With 2 and 3, the list
	 * gets 2/5 of the width and the detail 3/5.
	 */
	private void setPaneWeights(float listWeight, float detailWeight) {
		View lstView = findViewById(R.id.sidePane);
		View detailView = findViewById(R.id.mainPane);
		if (lstView != null)
			lstView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, listWeight));
		if (detailView != null)
			detailView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, detailWeight));
	}

	public void showTasksDetailView() {
		if (isTablet && isDualPane)
			setPaneWeights(2.0f, 3.0f);
		else
			setPaneWeights(0f, 5.0f);
	}

	public void showTasksListView() {
		if (isTablet) {
			if (isDualPane)
				setPaneWeights(2.0f, 3.0f);
			else {
				// Only the list shows, so no task stays selected.
				mSelectedTaskId = -1;
				setPaneWeights(5.0f, 0f);
			}
		} else
			setPaneWeights(0f, 5.0f);
	}

	public boolean isActionSheetVisisbleInDetailsPane() {
		// Only in dual pane can the details pane be on screen next to the list.
		if (isDualPane) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
			return frag instanceof SYMBaseFragment && ((SYMBaseFragment) frag).isActionSheetVisible();
		}
		return false;
	}

	public void dismissActionVisibleinDetailsPane() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
		if (frag instanceof SYMTaskDetailFragment && ((SYMTaskDetailFragment) frag).isActionSheetVisible())
			((SYMTaskDetailFragment) frag).dismissActionSheet();
	}

	/**
	 * No ITEM_ID is given, so the editor starts a new task.
	 */
	public static void newTask(Activity act) {
		Intent i = new Intent();
		i.setAction("windroid.EDIT_TASK");
		act.startActivity(i);
	}

	public static void startTaskView(Activity act, long itemId) {
		Intent i = new Intent();
		i.putExtra("windroid.extra.ITEM_ID", itemId);
		i.setAction("windroid.SHOW_TASK");
		act.startActivity(i);
	}

	public static void startTaskEdit(Activity act, long itemId) {
		Intent i = new Intent();
		i.putExtra("windroid.extra.ITEM_ID", itemId);
		i.setAction("windroid.EDIT_TASK");
		act.startActivity(i);
	}

	/**
	 * Status 4 marks the task complete, 5 not complete. The change is saved the way the task
	 * editor saves one (a change row, Operation 2, that the next sync sends), the stored row takes
	 * the new state at once, and a sync is started. A null task does nothing.
	 */
	public static void setTaskStatus(int status, Task tsk) {
		if (tsk == null)
			return;
		boolean bComplete = (status == 4);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		String error = "";

		long originalId = tsk._id;
		// The change row is built from the stored row, not from tsk; if no row is stored, nothing
		// is saved and no sync starts.
		Task chg = Task.getTaskForID(db, originalId);
		if (chg == null)
			return;
		chg._id = -1;
		chg.Operation = 2;
		chg.Direction = 2;
		chg.Status = 2;
		// Only an empty OriginalTaskID is filled, so a task that already has one keeps it.
		if (chg.OriginalTaskID == null || chg.OriginalTaskID.length() == 0)
			chg.OriginalTaskID = chg.TaskID;
		chg.OriginalTaskChangeKey = chg.TaskChangeKey;
		// The change row's TaskID is the current time in milliseconds, written as a decimal
		// string.
		chg.TaskID = "" + Calendar.getInstance().getTime().getTime();
		chg.IsComplete = bComplete;
		chg.CompletedDate = bComplete ? new Date() : null;
		chg.CompletePercent = bComplete ? 100 : 0;
		// tsk and its stored row change only after the change row is saved.
		if (chg.save(db, error)) {
			tsk.IsComplete = chg.IsComplete;
			tsk.CompletedDate = chg.CompletedDate;
			tsk.CompletePercent = chg.CompletePercent;
			tsk.save(db, error);
		} else {
			Log.e("WND-DBG", "Could not save the task status");
		}
		// The sync starts even when the save failed.
		StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
	}
}
