package com.fennolix.nitroid.sym.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.ISYMNavBarHolder;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;

import java.util.Stack;

/**
 * Hosts the contact list, detail and add/edit fragments in sidePane and mainPane, like
 * SYMEmailViewActivity does for mail. Reached by windroid.VIEW_CONTACTS, SHOW_CONTACT (extra
 * ITEM_ID or OBJECT_ID) and EDIT_CONTACT (an existing contact, or a new one from the CONTACT_*
 * extras).
 */
public class SYMContactsViewActivity extends SYMBaseHostActivity implements ISYMNavBarHolder, SYMContactDetailFragment.OnContactIdUpdatedListener {

	SYMContactsListFragment mListFragment = null;
	private Stack<SYMBaseFragment> mBackFragmentStack = null;

	/** ContactID of the contact shown in the detail pane, "-1" for none. */
	private String mSelectedContactId = "-1";
	/** The directory (GAL) contact shown in the detail pane, if it is one. */
	private Contact mSelectedGALContact = null;
	/** "List", "Details" or "Compose". */
	private String mCurrentVisisbleView = "List";

	public String getCurrentVisisbleView() {
		return mCurrentVisisbleView;
	}

	public void setCurrentVisisbleView(String currentVisisbleView) {
		mCurrentVisisbleView = currentVisisbleView;
	}

	public String getSelectedContactId() {
		return mSelectedContactId;
	}

	public void setSelectedContactId(String contactId) {
		mSelectedContactId = contactId;
	}

	public Contact getSelectedGALContact() {
		return mSelectedGALContact;
	}

	public void setSelectedGALContact(Contact contact) {
		mSelectedGALContact = contact;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addDrawerLayout(VIEW_CONTACTS, this);

		// Restored fragments are removed so that only those built below exist.
		if (savedInstanceState != null) {
			clearBackStackOnRecreate();
		}

		SYMBaseFragment mainPaneFragment = null;
		Intent intent = getIntent();
		String action = (intent != null) ? intent.getAction() : null;
		if ("windroid.SHOW_CONTACT".equals(action)) {
			mainPaneFragment = new SYMContactDetailFragment();
			mainPaneFragment.setArguments(intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle());
			mCurrentVisisbleView = "Details";
		} else if ("windroid.EDIT_CONTACT".equals(action)) {
			mainPaneFragment = new SYMContactAddEditFragment();
			mainPaneFragment.setArguments(intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle());
			mCurrentVisisbleView = "Compose";
		}

		mBackFragmentStack = new Stack<SYMBaseFragment>();
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		// On a tablet the list always sits in the side pane. The host stack holds the list only in
		// dual pane with nothing opened in the main pane.
		if (isTablet) {
			// the list always sits in the side pane
			mListFragment = new SYMContactsListFragment();
			tr.add(R.id.sidePane, mListFragment);
			if (isDualPane && mainPaneFragment == null)
				mBackFragmentStack.push(mListFragment);
			if (mainPaneFragment != null)
				tr.add(R.id.mainPane, mainPaneFragment, mainPaneFragment instanceof SYMContactDetailFragment ? "SYMCONTACTDETAIL" : null);
		} else {
			// phone: everything goes in the main pane
			if (mainPaneFragment == null) {
				mListFragment = new SYMContactsListFragment();
				mainPaneFragment = mListFragment;
			}
			tr.add(R.id.mainPane, mainPaneFragment, mainPaneFragment instanceof SYMContactDetailFragment ? "SYMCONTACTDETAIL" : null);
		}
		tr.commit();

		if (mainPaneFragment != null)
			mBackFragmentStack.push(mainPaneFragment);

		// The list layout is used when the main pane holds the list on a phone, or is empty on a
		// tablet.
		if (mainPaneFragment != null && mainPaneFragment != mListFragment)
			showContactDetailView();
		else
			showContactListView();
	}

	/**
	 * Every restored fragment is removed and one back-stack entry is popped per fragment. Failures
	 * are ignored.
	 */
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
		// This runs before the weights are reapplied for the visible view.
		super.enableDuelPane();
		// "Details" and "Compose" both use the detail layout.
		if ("List".equalsIgnoreCase(mCurrentVisisbleView))
			showContactListView();
		else
			showContactDetailView();
		super.onConfigurationChanged(newConfig);
	}

	public void addToBackStack(SYMBaseFragment fragment) {
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		mBackFragmentStack.push(fragment);
	}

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
		return RefreshableView.VIEW_TYPE.ContactsList;
	}

	@Override
	public void doRefreshView() {
		refreshListView();
	}

	/** Reloads the contact list, wherever it is shown. */
	public void refreshListView() {
		if (mListFragment != null && mListFragment.isAdded())
			mListFragment.refreshList();
	}

	/**
	 * Both panes get width 0, so the row is split by weight. For example, 2:3 gives the list 40%
	 * and the detail 60%, and a weight of 0 hides that pane.
	 */
	private void setPaneWeights(float listWeight, float detailWeight) {
		View lstView = findViewById(R.id.sidePane);
		View detailView = findViewById(R.id.mainPane);
		if (lstView != null)
			lstView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, listWeight));
		if (detailView != null)
			detailView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, detailWeight));
	}

	public void showContactDetailView() {
		if (isTablet && isDualPane)
			setPaneWeights(2.0f, 3.0f);
		else
			setPaneWeights(0f, 5.0f);
	}

	public void showContactListView() {
		if (isTablet) {
			if (isDualPane)
				setPaneWeights(2.0f, 3.0f);
			else {
				// With a single pane on a tablet no detail is visible, so the selection is
				// cleared.
				mSelectedContactId = "-1";
				setPaneWeights(5.0f, 0f);
			}
		} else
			setPaneWeights(0f, 5.0f);
	}

	/** Drops the top fragment from the host's own stack only, leaving the fragment manager alone. */
	public void popTopFragment() {
		if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
			mBackFragmentStack.pop();
		}
	}

	/** Dual pane: shows the selected contact in the detail pane again. */
	public void loadContactInDetailsPane() {
		// Outside dual pane this does nothing. A failed commit is ignored.
		if (isDualPane) {
			SYMContactDetailFragment fragment = new SYMContactDetailFragment();
			Bundle argument = new Bundle();
			argument.putString("windroid.extra.OBJECT_ID", mSelectedContactId);
			fragment.setArguments(argument);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.mainPane, fragment, "SYMCONTACTDETAIL").commit();
			} catch (Exception e) {
			}
		}
	}

	/** The saved contact has a new ContactID: the detail pane reloads under it. */
	@Override
	public void onUpdate(String itemId) {
		mSelectedContactId = itemId;
		// Only a detail fragment under the "SYMCONTACTDETAIL" tag is refreshed.
		Fragment frag = getSupportFragmentManager().findFragmentByTag("SYMCONTACTDETAIL");
		if (frag instanceof SYMContactDetailFragment)
			((SYMContactDetailFragment) frag).refreshCurrentObjectID(itemId);
	}

	public boolean isActionSheetVisibleInDetailsPane() {
		// Outside dual pane this always reports false.
		if (isDualPane) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
			return frag instanceof SYMBaseFragment && ((SYMBaseFragment) frag).isActionSheetVisible();
		}
		return false;
	}

	public void dismissActionSheetInDetailsPane() {
		// Unlike isActionSheetVisibleInDetailsPane, this does not check for dual pane.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
		if (frag instanceof SYMContactDetailFragment && ((SYMContactDetailFragment) frag).isActionSheetVisible())
			((SYMContactDetailFragment) frag).dismissActionSheet();
	}

	public boolean isActionSheetVisibleInListPane() {
		if (isDualPane) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.sidePane);
			return frag instanceof SYMBaseFragment && ((SYMBaseFragment) frag).isActionSheetVisible();
		}
		return false;
	}

	public void dismissActionSheetInListView() {
		if (mListFragment != null && mListFragment.isActionSheetVisible())
			mListFragment.dismissActionSheet();
	}

	/** The bare address of an e-mail field stored as "Name" <address>; null stays null. */
	public static String cleanupEmail(String email) {
		if (email == null)
			return null;
		return new Addressee(email, null).Email;
	}

	/**
	 * Joins the non-null parts with single spaces ("Ann" null "Lee" gives "Ann Lee"). With neither
	 * first nor last part, the middle part or else the company is the name; a blank result is
	 * replaced by the company when there is one.
	 */
	public static String getFullName(String F, String M, String L, String Comp) {
		String fullName = null;
		if (L != null || F != null) {
			fullName = "";
			if (F != null)
				fullName = F;
			if (M != null) {
				// A space is added only after an earlier part, so null "Q" "Lee" gives "Q Lee"
				// with no leading space.
				if (fullName.length() > 0)
					fullName += " ";
				fullName += M;
			}
			if (L != null) {
				if (fullName.length() > 0)
					fullName += " ";
				fullName += L;
			}
			// Empty strings count as parts: "" null "" gives a blank name, which becomes the
			// company, or stays "" when there is no company.
			if (fullName.trim().length() <= 0) {
				if (Comp != null)
					fullName = Comp;
			}
		} else {
			// With all four parts null the result is null.
			fullName = (M != null) ? M : Comp;
		}
		return fullName;
	}

	public static void startContactAddEditView(FragmentActivity act, Bundle argument) {
		Intent i = new Intent();
		if (argument != null)
			i.putExtras(argument);
		i.setAction("windroid.EDIT_CONTACT");
		act.startActivity(i);
	}

	public static void startContactView(Activity act, long itemId) {
		Intent i = new Intent();
		// ITEM_ID is sent as a long.
		i.putExtra("windroid.extra.ITEM_ID", itemId);
		i.setAction("windroid.SHOW_CONTACT");
		act.startActivity(i);
	}
}
