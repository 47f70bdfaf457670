package com.fennolix.nitroid.sym.notes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.ISYMNavBarHolder;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;

import java.util.Stack;

/**
 * Hosts the note list, detail and add/edit fragments in sidePane and mainPane, like
 * SYMEmailViewActivity does for mail. Reached by windroid.VIEW_NOTES; with the extra ITEM_ID
 * (startNoteView) it opens that note.
 */
public class SYMNotesViewActivity extends SYMBaseHostActivity implements ISYMNavBarHolder, SYMNoteDetailFragment.OnNoteIdUpdatedListener {

	SYMNotesListFragment mListFragment = null;
	private Stack<SYMBaseFragment> mBackFragmentStack = null;

	/** NoteID of the note shown in the detail pane, "-1" for none. */
	private String mSelectedNoteId = "-1";
	/** "List", "Details" or "Compose". */
	private String mCurrentVisisbleView = "List";

	public String getCurrentVisisbleView() {
		return mCurrentVisisbleView;
	}

	public void setCurrentVisisbleView(String currentVisisbleView) {
		mCurrentVisisbleView = currentVisisbleView;
	}

	public String getSelectedNoteId() {
		return mSelectedNoteId;
	}

	public void setSelectedNoteId(String noteId) {
		mSelectedNoteId = noteId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addDrawerLayout(VIEW_NOTES, this);

		if (savedInstanceState != null) {
			// The fragment manager restores the last instance's fragments. Removing them lets the
			// code below add fresh ones without doubles. A failure on one fragment is ignored.
			clearBackStackOnRecreate();
		}

		SYMBaseFragment mainPaneFragment = null;
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("windroid.extra.ITEM_ID")) {
			mainPaneFragment = new SYMNoteDetailFragment();
			Bundle argument = new Bundle();
			// Read with getLongExtra, so startNoteView must put a long.
			argument.putLong("windroid.extra.ITEM_ID", intent.getLongExtra("windroid.extra.ITEM_ID", -1));
			mainPaneFragment.setArguments(argument);
			mCurrentVisisbleView = "Details";
		}
		mBackFragmentStack = new Stack<SYMBaseFragment>();
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		if (isTablet) {
			// the list always sits in the side pane
			mListFragment = new SYMNotesListFragment();
			tr.add(R.id.sidePane, mListFragment);
			// The list joins the back stack only in dual pane with no note to show. On a single
			// pane tablet it stays off, so back from the list leaves the activity.
			if (isDualPane && mainPaneFragment == null)
				mBackFragmentStack.push(mListFragment);
			if (mainPaneFragment != null)
				tr.add(R.id.mainPane, mainPaneFragment, mainPaneFragment instanceof SYMNoteDetailFragment ? "SYMNOTEDETAIL" : null);
		} else {
			// phone: everything goes in the main pane
			if (mainPaneFragment == null) {
				mListFragment = new SYMNotesListFragment();
				mainPaneFragment = mListFragment;
			}
			tr.add(R.id.mainPane, mainPaneFragment, mainPaneFragment instanceof SYMNoteDetailFragment ? "SYMNOTEDETAIL" : null);
		}
		tr.commit();

		// On a phone this is the list or the note detail. On a tablet it is the detail only, and
		// it sits above the list when that was pushed.
		if (mainPaneFragment != null)
			mBackFragmentStack.push(mainPaneFragment);

		if (mainPaneFragment != null && mainPaneFragment != mListFragment)
			showNotesDetailView();
		else
			showNoteListView();
	}

	private void clearBackStackOnRecreate() {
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dual pane is re-evaluated before the panes are re-weighted for the view now shown.
		super.enableDuelPane();
		if ("List".equalsIgnoreCase(mCurrentVisisbleView))
			showNoteListView();
		else
			showNotesDetailView();
		super.onConfigurationChanged(newConfig);
	}

	public void addToBackStack(SYMBaseFragment fragment) {
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		mBackFragmentStack.push(fragment);
	}

	/**
	 * The top fragment gets back first, and true means it handled it. False pops it and returns
	 * false, so onBackPressed then pops the manager or finishes.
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
	 * Drops the top entry and goes back one manager step, or finishes when the manager has none.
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
		// Back first closes an open drawer and does nothing else.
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
		// Always reports the item handled.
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
		return RefreshableView.VIEW_TYPE.Notes;
	}

	@Override
	public void doRefreshView() {
		refreshNotesList();
	}

	/** Reloads the note list, wherever it is shown. */
	public void refreshNotesList() {
		if (mListFragment != null && mListFragment.isAdded())
			mListFragment.refreshList();
	}

	/**
	 * Widths are 0, so weight alone sizes the panes, and weight 0 takes no space. The weights add
	 * to 5: 2 to 3 in dual pane, and 0 to 5 or 5 to 0 for a single pane.
	 */
	private void setPaneWeights(float listWeight, float detailWeight) {
		View lstView = findViewById(R.id.sidePane);
		View detailView = findViewById(R.id.mainPane);
		if (lstView != null)
			lstView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, listWeight));
		if (detailView != null)
			detailView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, detailWeight));
	}

	public void showNotesDetailView() {
		if (isTablet && isDualPane)
			setPaneWeights(2.0f, 3.0f);
		else
			setPaneWeights(0f, 5.0f);
	}

	public void showNoteListView() {
		if (isTablet) {
			if (isDualPane)
				setPaneWeights(2.0f, 3.0f);
			else {
				// A single pane tablet shows only the list, so no note stays selected.
				mSelectedNoteId = "-1";
				setPaneWeights(5.0f, 0f);
			}
		} else
			setPaneWeights(0f, 5.0f);
	}

	public boolean isActionSheetVisisbleInDetailsPane() {
		if (isDualPane) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
			return frag instanceof SYMBaseFragment && ((SYMBaseFragment) frag).isActionSheetVisible();
		}
		return false;
	}

	public void dismissActionVisibleinDetailsPane() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
		if (frag instanceof SYMNoteDetailFragment && ((SYMNoteDetailFragment) frag).isActionSheetVisible())
			((SYMNoteDetailFragment) frag).dismissActionSheet();
	}

	/** The edited note has a new NoteID: the detail pane reloads under it. A new note (no ID yet) selects none. */
	@Override
	public void onUpdate(String newNoteID) {
		mSelectedNoteId = (newNoteID != null) ? newNoteID : "-1";
		// Found by the tag onCreate gives the detail fragment.
		Fragment frag = getSupportFragmentManager().findFragmentByTag("SYMNOTEDETAIL");
		if (frag instanceof SYMNoteDetailFragment)
			((SYMNoteDetailFragment) frag).refreshCurrentNoteID(newNoteID);
	}

	public static void startNoteView(Activity act, long itemId) {
		Intent i = new Intent();
		i.putExtra("windroid.extra.ITEM_ID", itemId);
		i.setAction("windroid.VIEW_NOTES");
		act.startActivity(i);
	}
}
