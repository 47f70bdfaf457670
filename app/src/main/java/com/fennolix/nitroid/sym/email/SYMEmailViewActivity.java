/*
 * Hosts the email screens (list, detail, conversation and compose fragments) and places them in a
 * side pane and a main pane. onCreate reads the intent action to choose the main pane fragment. It
 * then adds fragments according to the isTablet and isDualPane flags, and records them on a
 * private fragment stack. That stack runs alongside the FragmentManager back stack, and the top
 * fragment gets the first chance to handle back and home presses. Pane visibility is set only
 * through LinearLayout weights in showEmailDetailView and showEmailListView. mSelectedEmailId and
 * mCurrentVisisbleView carry the selection and visible view between onCreate, configuration
 * changes and the list and detail fragments.
 */
package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MediaUpdate;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.ISYMNavBarHolder;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Implements both action bar listener interfaces so the list and detail fragments can report when
 * their action bar appears, letting the activity dismiss the other pane's action sheet and keep
 * only one visible.
 */
public class SYMEmailViewActivity extends SYMBaseHostActivity implements ISYMNavBarHolder, SYMEmailListFragment.onActionBarApprearedInListViewListner, SYMEmailDetailFragment.onActionBarApprearedInDetailsViewListner {

	/**
	 * Set only when this activity itself creates a list fragment in onCreate; otherwise it stays
	 * null and folder selection, focus and drawer callbacks do nothing.
	 */
	SYMEmailListFragment mListFragment = null;
	/**
	 * Created lazily and pushed in onCreate and addToBackStack; back and home ask the top entry
	 * first and pop it only when that fragment does not handle the press.
	 */
	private Stack<SYMBaseFragment> mBackFragmentStack = null;

	/**
	 * -1 means no email chosen, which makes the list view pick the first email of the active list;
	 * 999999 is set when the main pane came from an intent, and loadMainPane then skips reloading
	 * details from the side list.
	 */
	private long mSelectedEmailId = -1;
	/**
	 * Holds "List" or "Compose" from this class, or any value a fragment passes to the setter;
	 * loadMainPane compares it case-insensitively with "details".
	 */
	private String mCurrentVisisbleView = "List";

	public String getCurrentVisisbleView() {
		return mCurrentVisisbleView;
	}

	public void setCurrentVisisbleView(String mCurrentVisisbleView) {
		this.mCurrentVisisbleView = mCurrentVisisbleView;
	}

	public long getSelectedEmailId() {
		return mSelectedEmailId;
	}

	public void setSelectedEmailId(long mMailId) {
		this.mSelectedEmailId = mMailId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addDrawerLayout(1, this, this);

		SYMBaseFragment mainPaneFragment = null;

		// A restored instance already has its old fragments re-added by the framework, so they are
		// removed first to avoid stacking the fragments added below on top of them.
		if (savedInstanceState != null) {
			clearBackStackOnRecreate();
		}

		// Without an action, mainPaneFragment stays null and only the list fragment is shown.
		if ((getIntent() != null) && (getIntent().getAction() != null)) {

			// Make an email coming from intent
			String action = getIntent().getAction();

			// This test runs before the send branch below, so a VIEW action always lands here and
			// never reaches that branch.
			if (action.equals("windroid.VIEW_MESSAGE") || action.equals("android.intent.action.VIEW") || action.equals("android.intent.action.GET_CONTENT")) {
				// Mail View
				if (getIntent().getData() != null && getIntent().getData().getScheme().equalsIgnoreCase("mailto")) {
					mainPaneFragment = new SYMEmailAddEditFragment();
					mainPaneFragment.setIntent(getIntent());
				} else {
					mainPaneFragment = new SYMEmailDetailFragment();
					if (getIntent().getData() != null)
						mainPaneFragment.setIntentData(getIntent().getData());
				}

				// Each extra is copied only when present, so the fragment can tell a missing value
				// from the -1 or false defaults.
				Bundle argument = new Bundle();

				if (getIntent().hasExtra("windroid.extra.ITEM_ID"))
					argument.putLong("windroid.extra.ITEM_ID", getIntent().getLongExtra("windroid.extra.ITEM_ID", -1));

				if (getIntent().hasExtra("windroid.extra.OBJECT_ID"))
					argument.putString("windroid.extra.OBJECT_ID", getIntent().getStringExtra("windroid.extra.OBJECT_ID"));

				if (getIntent().hasExtra("windroid.extra.OBJECT_TYPE"))
					argument.putInt("windroid.extra.OBJECT_TYPE", getIntent().getIntExtra("windroid.extra.OBJECT_TYPE", -1));

				if (getIntent().hasExtra("windroid.extra.IS_SEARCH_MODE"))
					argument.putBoolean("windroid.extra.IS_SEARCH_MODE", getIntent().getBooleanExtra("windroid.extra.IS_SEARCH_MODE", false));

				// windroid.extra.PARAM_EXTRA_FROM_HOME_OR_OUTSIDE
				argument.putBoolean("windroid.extra.PARAM_EXTRA_FROM_HOME_OR_OUTSIDE", true);
				// The marker is always true on this path and tells the fragment it was opened from
				// outside the list rather than by a tap in it.
				mainPaneFragment.setArguments(argument);

			} else if (action.equals("windroid.VIEW_MESSAGE_CONVERSATION")) {
				// Mail View
				mainPaneFragment = new SYMEmailConversationListFragment();
				// Carries the conversation id, IRM flags, message id and subject that
				// startConversationView puts on its intent.
				Bundle argument = new Bundle();

				if (getIntent().hasExtra("windroid.extra.CONVERSATION_ID"))
					argument.putString("windroid.extra.CONVERSATION_ID", getIntent().getStringExtra("windroid.extra.CONVERSATION_ID"));

				if (getIntent().hasExtra("windroid.extra.IRM_FLAGS"))
					argument.putInt("windroid.extra.IRM_FLAGS", getIntent().getIntExtra("windroid.extra.IRM_FLAGS", -1));

				if (getIntent().hasExtra("windroid.extra.OBJECT_ID"))
					argument.putString("windroid.extra.OBJECT_ID", getIntent().getStringExtra("windroid.extra.OBJECT_ID"));

				if (getIntent().hasExtra("windroid.extra.SUBJECT"))
					argument.putString("windroid.extra.SUBJECT", getIntent().getStringExtra("windroid.extra.SUBJECT"));

				mainPaneFragment.setArguments(argument);

			} else if (action.equals("windroid.SEND_MAIL")) {
				// Write Mail
				mainPaneFragment = new SYMEmailAddEditFragment();

				// Compose arguments cover draft, reply, reply-all, forward, prefilled fields and
				// attachment paths; only the extras the caller supplied are copied.
				Bundle argument = new Bundle();

				Intent intent = getIntent();
				// getIntent() was already checked non-null above, so this test always passes here.
				if (intent != null) {

					// Message to save/open for Draft
					if (intent.hasExtra("windroid.extra.DRAFT_ITEMID"))
						argument.putLong("windroid.extra.DRAFT_ITEMID", intent.getLongExtra("windroid.extra.DRAFT_ITEMID", -1));

					// Message to Reply to
					if (intent.hasExtra("windroid.extra.REPLY_ITEM_ID"))
						argument.putLong("windroid.extra.REPLY_ITEM_ID", intent.getLongExtra("windroid.extra.REPLY_ITEM_ID", -1));

					// Message to ReplyAll to
					if (intent.hasExtra("windroid.extra.REPLYALL_ITEM_ID"))
						argument.putLong("windroid.extra.REPLYALL_ITEM_ID", intent.getLongExtra("windroid.extra.REPLYALL_ITEM_ID", -1));

					// Message to Fwd to
					if (intent.hasExtra("windroid.extra.FWD_ITEM_ID"))
						argument.putLong("windroid.extra.FWD_ITEM_ID", intent.getLongExtra("windroid.extra.FWD_ITEM_ID", -1));

					// String to prefill unprotected body with decrypted body
					if (intent.hasExtra("windroid.extra.DECRYPTED_BODY"))
						argument.putString("windroid.extra.DECRYPTED_BODY", intent.getStringExtra("windroid.extra.DECRYPTED_BODY"));

					// type of decrypted body
					if (intent.hasExtra("windroid.extra.DECRYPTED_BODY_TYPE"))
						argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", intent.getStringExtra("windroid.extra.DECRYPTED_BODY_TYPE"));

					// To field
					if (intent.hasExtra("windroid.extra.TO_ADDRESS"))
						argument.putString("windroid.extra.TO_ADDRESS", intent.getStringExtra("windroid.extra.TO_ADDRESS"));

					// cc field
					if (intent.hasExtra("windroid.extra.CC_ADDRESS"))
						argument.putString("windroid.extra.CC_ADDRESS", intent.getStringExtra("windroid.extra.CC_ADDRESS"));

					// body of the email
					if (intent.hasExtra("windroid.extra.BODY"))
						argument.putString("windroid.extra.BODY", intent.getStringExtra("windroid.extra.BODY"));

					// string name of vcf attachment
					if (intent.hasExtra("windroid.extra.VCFATTACHMENT_NAME"))
						argument.putString("windroid.extra.VCFATTACHMENT_NAME", intent.getStringExtra("windroid.extra.VCFATTACHMENT_NAME"));

					// file path of a vcf
					if (intent.hasExtra("windroid.extra.VCFATTACHMENT"))
						argument.putString("windroid.extra.VCFATTACHMENT", intent.getStringExtra("windroid.extra.VCFATTACHMENT"));

					// string prefills subject of the email
					if (intent.hasExtra("windroid.extra.SUBJECT"))
						argument.putString("windroid.extra.SUBJECT", intent.getStringExtra("windroid.extra.SUBJECT"));

					// file path of a iCal
					if (intent.hasExtra("windroid.extra.ICALATTACHMENT"))
						argument.putString("windroid.extra.ICALATTACHMENT", intent.getStringExtra("windroid.extra.ICALATTACHMENT"));

					// if ICAL was sent , you might need to send in the
					// properties for iCal
					if (intent.hasExtra("windroid.extra.ICALATTACHMENT_PROP"))
						argument.putString("windroid.extra.ICALATTACHMENT_PROP", intent.getStringExtra("windroid.extra.ICALATTACHMENT_PROP"));

					// if ICAL was sent , you might need to send in the
					// properties for iCal
					if (intent.hasExtra("windroid.extra.ICALATTACHMENT_PROP"))
						argument.putString("windroid.extra.ICALATTACHMENT_PROP", intent.getStringExtra("windroid.extra.ICALATTACHMENT_PROP"));

					// list of pen underlay files
					if (intent.hasExtra("windroid.extra.PEN_UNDERLAY_FILE_LIST"))
						argument.putStringArray("windroid.extra.PEN_UNDERLAY_FILE_LIST", intent.getStringArrayExtra("windroid.extra.PEN_UNDERLAY_FILE_LIST"));

				}
				mainPaneFragment.setArguments(argument);

			} else if (action.equals("android.intent.action.SEND") || action.equals("android.intent.action.SENDTO")
					|| action.equals("android.intent.action.SEND_MULTIPLE") || action.equals("android.intent.action.VIEW")) {
				// Generic share and send actions pass an empty argument bundle; the compose
				// fragment reads the shared content from the intent itself.
				mainPaneFragment = new SYMEmailAddEditFragment();
				mainPaneFragment.setArguments(new Bundle());
				mainPaneFragment.setIntent(getIntent());
			}
		}

		if (isTablet) {
			if (isDualPane) {
				// Dual Pane

				// Let's get the list Fragment in there
				mListFragment = new SYMEmailListFragment();
				FragmentManager mFm = getSupportFragmentManager();
				FragmentTransaction tx = mFm.beginTransaction();
				tx.add(R.id.sidePane, mListFragment);
				tx.commit();

				// Check what's there in Main fragment
				if (mainPaneFragment != null) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.add(R.id.mainPane, mainPaneFragment);
					tr.commit();
					// Marks the detail or compose pane as opened from an intent so loadMainPane
					// does not replace it with the first list item.
					mSelectedEmailId = 999999;

					// Any main fragment other than a detail view is treated as compose here,
					// including a conversation list.
					if (!mainPaneFragment.getClass().equals(SYMEmailDetailFragment.class)) {
						setCurrentVisisbleView("Compose");
					}

					// Gives the main pane weight 5 and the side pane 0, so the list added above
					// stays hidden while the intent's fragment is shown.
					showEmailDetailView();

				}

			} else {
				// Single Pane
				if (mainPaneFragment == null) {
					// With no intent-driven fragment, the list goes into the side pane, and the
					// cast below is safe because the object was just created as a list fragment.
					mainPaneFragment = new SYMEmailListFragment();
					mListFragment = (SYMEmailListFragment) mainPaneFragment;

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.add(R.id.sidePane, mainPaneFragment);
					tr.commit();

				} else if (mainPaneFragment.getClass().equals(SYMEmailDetailFragment.class)) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.add(R.id.mainPane, mainPaneFragment);
					tr.commit();

					// The same intent marker as in dual pane, so a later configuration change
					// keeps this detail view.
					mSelectedEmailId = 999999;

					showEmailDetailView();

				} else if (mainPaneFragment.getClass().equals(SYMEmailAddEditFragment.class)) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.add(R.id.mainPane, mainPaneFragment);
					tr.commit();

					setCurrentVisisbleView("Compose");

					showEmailDetailView();
				} else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.add(R.id.mainPane, mainPaneFragment);
					tr.commit();

					showEmailDetailView();
				}
			}

		} else {

			// Phone: everything goes in the main pane
			if (mainPaneFragment == null) {
				// On a phone the list is created only when the intent chose nothing, and whichever
				// fragment results goes into the main pane.
				mainPaneFragment = new SYMEmailListFragment();
				mListFragment = (SYMEmailListFragment) mainPaneFragment;
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			tr.add(R.id.mainPane, mainPaneFragment);
			tr.commit();
		}

		// Creating our stack
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		// The list is pushed on its own only in dual pane with no intent fragment; for example, a
		// dual-pane tablet opened with a VIEW_MESSAGE intent pushes just the detail fragment.
		if (mListFragment != null && isDualPane && mainPaneFragment == null)
			mBackFragmentStack.push(mListFragment);

		// In every other case the fragment placed in onCreate becomes the single entry of the
		// stack, including a list fragment created for single pane or phone.
		if (mainPaneFragment != null) {
			mBackFragmentStack.push(mainPaneFragment);
		}

	}

	/**
	 * Removes each restored fragment in its own transaction and pops one back stack entry per
	 * fragment; exceptions are ignored so one failed removal does not stop the rest.
	 */
	private void clearBackStackOnRecreate() {
		List<Fragment> mList = getSupportFragmentManager().getFragments();

		if (mList != null && mList.size() > 0) {
			FragmentManager fm = getSupportFragmentManager();

			for (Fragment f : mList) {
				try {
					fm.beginTransaction().remove(f).commit();
					fm.popBackStack();
				} catch (Exception ex) {
				}
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Registered here and unregistered in onStop, so the finish broadcast reaches this
		// activity only while it is started.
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Runs before the pane logic below, which reads isDualPane.
		super.enableDuelPane();

		// Dismisses any action sheet open in the details pane before the layout changes.
		onActionBarAppearedInListView();

		// Rebuilds pane weights and selection for the new configuration before the superclass
		// handles the change.
		loadMainPane();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Chooses which pane is visible after a configuration change, based on the fragments currently
	 * in each pane, the visible view name and the selection.
	 */
	private void loadMainPane() {
		if (isTablet) // Tablet
		{
			if (isDualPane) // Dual
			{
				// When details were showing full width and the layout is now dual pane, the
				// details entry is popped so the list is visible again beside the main pane.
				if (getCurrentVisisbleView().equalsIgnoreCase("details")) {
					// back to list fragment on side panel
					popTop();
				}

				// Find it in side pane
				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.sidePane);
				// With no fragment in the side pane, the main pane takes the whole width.
				if (frag == null) {
					// put some details pane
					showEmailDetailView();
				}

				// Lets check out if current main pane is for write
				frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if (frag != null && frag.getClass().equals(SYMEmailAddEditFragment.class)) {
					showEmailDetailView();
				} else {
					// Current Side Pane Fragment
					SYMBaseFragment currSideFrag = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.sidePane);

					// Skips reloading when the main pane was opened from an intent (999999). For
					// -1 it first picks the first email of the side list, so the dual pane never
					// starts with an empty detail pane.
					if (currSideFrag != null && mSelectedEmailId != 999999) {
						// Reload what we have on side Pane

						if (mSelectedEmailId == -1) {
							if (currSideFrag.getClass().equals(SYMEmailListFragment.class))
								mSelectedEmailId = ((SYMEmailListFragment) currSideFrag).getFirstEmailIdFromActiveList();
							else
								mSelectedEmailId = ((SYMEmailConversationListFragment) currSideFrag).getFirstEmailIdFromActiveList();
						}

						if (currSideFrag.getClass().equals(SYMEmailListFragment.class))
							((SYMEmailListFragment) currSideFrag).loadEmailDetailsForId(mSelectedEmailId);
						else
							((SYMEmailConversationListFragment) currSideFrag).loadEmailDetailsForId(mSelectedEmailId);

					}
				}

				// In dual pane the list containers get a right-edge line drawable that separates
				// them from the detail pane.
				View mView = findViewById(R.id.lstContainer);
				if (mView != null) {
					mView.setBackgroundResource(R.drawable.sym_list_view_right_vertical_line);
				}
				View mView1 = findViewById(R.id.lstConvListContainer);
				if (mView1 != null) {
					mView1.setBackgroundResource(R.drawable.sym_list_view_right_vertical_line);
				}
			} else {
				// Check out if current main pane is for write

				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
				// A compose fragment keeps the full width so the draft in progress stays on
				// screen.
				if (frag != null && frag.getClass().equals(SYMEmailAddEditFragment.class)) {
					showEmailDetailView();
				} else {
					// Current Side Pane Fragment

					// Check if we have anything on
					frag = getSupportFragmentManager().findFragmentById(R.id.sidePane);

					if (frag == null) {
						// List Fragment on Main
						showEmailDetailView();
					} else {
						// Single pane keeps showing details if they were visible, reloading the
						// selected email through the side fragment; otherwise it returns to the
						// list.
						if (getCurrentVisisbleView().equalsIgnoreCase("details")) {
							if (frag.getClass().equals(SYMEmailListFragment.class)) {
								((SYMEmailListFragment) frag).loadEmailDetailsForId(mSelectedEmailId);
							} else
								((SYMEmailConversationListFragment) frag).loadEmailDetailsForId(mSelectedEmailId);
							showEmailDetailView();
						} else {
							// List Fragment on Side
							mSelectedEmailId = -1;
							showEmailListView();
						}
					}
				}

				// In single pane the separator line is replaced by the themed activity background,
				// with white as the fallback color.
				View mView = findViewById(R.id.lstContainer);
				if (mView != null) {
					mView.setBackgroundColor(UIHelpers.getThemedColor(this, R.attr.ActivityBackground, R.color.white));
				}
				View mView1 = findViewById(R.id.lstConvListContainer);
				if (mView1 != null) {
					mView1.setBackgroundColor(UIHelpers.getThemedColor(this, R.attr.ActivityBackground, R.color.white));
				}
			}
		} else { // Mobile
			// On a phone everything lives in the main pane, so it always takes the full width.
			showEmailDetailView();
		}

	}

	/**
	 * Pushes onto the private stack only; the caller is responsible for the matching
	 * FragmentManager transaction.
	 */
	public void addToBackStack(SYMBaseFragment mFragment) {
		if (mBackFragmentStack == null)
			mBackFragmentStack = new Stack<SYMBaseFragment>();
		mBackFragmentStack.push(mFragment);
	}

	/**
	 * Returns true when the top fragment handled back itself. Otherwise the entry is popped from
	 * the private stack and false is returned so the caller performs the default back, because the
	 * fragment is not removed from the FragmentManager here.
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
	 * Pops the private stack and the FragmentManager together; with an empty FragmentManager back
	 * stack it falls back to the activity's default back, which can finish the activity.
	 */
	public void popTop() {
		if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
			mBackFragmentStack.pop();
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				try {
					getSupportFragmentManager().popBackStack();
				} catch (Exception e)
				{
				}
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The count is read before any pop, so the branches below act on the state before this
		// press.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// Check nav bar
		if (closeMainNavDrawerIfOpen())
			;
		else {
			if (backStackCount > 0) {
				Log.d("Back Pressed", "" + backStackCount);
				if (!popBackFragment()) {
					// For example, with a count of 1 and an unhandled top fragment the activity
					// finishes instead of popping to an empty screen; with a count of 3 one entry
					// is popped.
					if (backStackCount <= 1) // restricting to 1st fragment to finish the activity
						finish();
					else {
						// Normal Back
						getSupportFragmentManager().popBackStack();

						Log.d("Fragment Count", "" + getSupportFragmentManager().getBackStackEntryCount());
					}
				}
			} else {
				Log.d("Back Pressed", "" + getSupportFragmentManager().getBackStackEntryCount());
				// With no FragmentManager entries the press still goes to the top fragment first,
				// and only then to the default handling.
				if (!popBackFragment()) {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

		// Paired with the registration in onResume.
		unregisterFinishActivityReceiver();

		super.onStop();
	}

	// General Helpers
	@Override
	public void onFolderSelected(Folder selFolder) {
		if (mListFragment != null)
			mListFragment.setChosenFolder(selFolder);
	}

	/**
	 * Uses the VIEW_MESSAGE action that onCreate maps to a detail fragment, passing the item id it
	 * copies into the arguments.
	 */
	public static void startEmailView(Activity act, long itemId) {

		Intent in = new Intent();
		in.putExtra("windroid.extra.ITEM_ID", itemId);
		in.setAction("windroid.VIEW_MESSAGE");
		CallLogger.Log("Calling start activity");
		act.startActivity(in);
	}

	/**
	 * Does nothing when the copy-paste policy flag is set, because the mail subject and body would
	 * be copied into a new item.
	 */
	public static void makeEvent(Activity act, String subject, String body, String catIds) {
		if (!PolicyManager.polDisableCopyPaste()) {
			Intent i = new Intent();

			// The start time rounds down to the hour and adds one. For example, 14:37:12 becomes
			// 15:00:00, and because Calendar.add carries over, 23:40 becomes midnight of the next
			// day.
			Calendar start = Calendar.getInstance();
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			start.add(Calendar.HOUR_OF_DAY, 1);
			i.putExtra("windroid.extra.START_TIME", start.getTimeInMillis());

			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			i.putExtra(android.content.Intent.EXTRA_TEXT, body);

			i.putExtra("CategoryIds", catIds);
			i.setAction("windroid.EDIT_EVENT");
			act.startActivity(i);
		}
	}

	/**
	 * Same policy gate and subject, body and category extras as makeEvent, but with no start time.
	 */
	public static void makeTask(Activity act, String subject, String body, String catIds) {
		if (!PolicyManager.polDisableCopyPaste()) {
			Intent i = new Intent();
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			i.putExtra(android.content.Intent.EXTRA_TEXT, body);
			i.putExtra("CategoryIds", catIds);
			i.setAction("windroid.EDIT_TASK");
			act.startActivity(i);
		}
	}

	/**
	 * Asks for confirmation; choosing yes deletes the meeting from the calendar and then deletes
	 * the message through whichever fragment type requested it, while choosing no does nothing.
	 */
	public static void cancelAppointmentAfterConfirm(final MailMessage msg, final Context activity, final SYMBaseFragment parentFragment) {
		AlertDialog.Builder bldr = new AlertDialog.Builder(activity);
		bldr.setTitle(R.string.confirm_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_remove_the_meeting_from_your_calendar_);
		final MailMessage mMsg = msg;
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.database.sqlite.SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
				try {
					Event evt = new Event();
					evt = evt.getEventForGUID(db, mMsg.MeetingID);
					// A non-empty recurrence id means the invitation refers to one occurrence, so
					// only that instance is deleted rather than the whole series.
					if (!StoopidHelpers.isNullOrEmpty(mMsg.MeetingRecurrenceID)) {
						SliderViewBase.deleteEventInstance(evt, mMsg.MeetingRecurrenceID);
					} else
						SliderViewBase.deleteEvent(evt);

					UIHelpers.showToast(activity, activity.getString(R.string.appointment_has_been_removed_from_your_calendar));

					if (parentFragment instanceof SYMEmailDetailFragment)
						((SYMEmailDetailFragment) parentFragment).deleteMessage(mMsg, activity);
					else if (parentFragment instanceof SYMEmailListFragment) {
						// The fragment's background delete takes selected ids as a table, so the
						// single id is stored mapping to itself.
						Hashtable<Integer, Integer> selIDs = new Hashtable<Integer, Integer>();
						selIDs.put(mMsg._id, mMsg._id);
						((SYMEmailListFragment) parentFragment).deleteMessagesBackGround(selIDs);
					}

				} catch (Exception ex) {
					// Any failure in the lookup or the deletes is only logged, so the toast and
					// the message deletion may not happen.
					Log.e("WND-DBG", "Exception marking message:" + ex.getMessage());
				}
			}
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();

	}

	/**
	 * Loads the compact message by row id and shows the same confirmation; any exception is
	 * swallowed, so no dialog appears when the load fails.
	 */
	public static void cancelAppointmentAfterConfirm(final long id, final SYMEmailViewActivity activity, final SYMBaseFragment parentFragment) {
		android.database.sqlite.SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		try {
			MailMessage msg = MailMessage.getMessageForIDCompact(db, id);
			cancelAppointmentAfterConfirm(msg, activity, parentFragment);

		} catch (Exception ex) {
		}
	}

	@Override
	public RefreshableView.VIEW_TYPE getViewType() {
		return RefreshableView.VIEW_TYPE.EmailList;
	}

	@Override
	public void doRefreshView() {
		CallLogger.Log(true, "DoRefresh called on Email Activity");
		SYMBaseFragment fragment;
		if (isTablet) {
			// The list sits in the side pane on tablets and in the main pane on phones.
			fragment = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.sidePane);
		} else {
			fragment = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainPane);
		}

		// Refresh is skipped while a list refresh or a server search is already running; the
		// scroll position is captured first so it can be restored after refreshing.
		if (fragment != null && fragment instanceof SYMEmailListFragment && !((SYMEmailListFragment) fragment).mListIsRefreshing) {
			if (((SYMEmailListFragment) fragment).isServerSearchRunning == false) {
				CallLogger.Log(true, "Calling email refresh list from Activity");
				((SYMEmailListFragment) fragment).grabEmailListScrollPosition();
				((SYMEmailListFragment) fragment).refreshList();
			}

		}

		// A conversation list is refreshed under the same conditions, without capturing the scroll
		// position.
		if (fragment != null && fragment instanceof SYMEmailConversationListFragment && !((SYMEmailConversationListFragment) fragment).mListIsRefreshing) {
			if (((SYMEmailConversationListFragment) fragment).isServerSearchRunning == false) {
				((SYMEmailConversationListFragment) fragment).refreshConversationList();
			}

		}
	}

	/**
	 * Builds the VIEW_MESSAGE_CONVERSATION intent whose extras onCreate copies into the
	 * conversation fragment's arguments.
	 */
	public static void startConversationView(Context act, MailMessage msg, AccountParameters accParams) {
		Intent in = new Intent();
		in.putExtra("windroid.extra.CONVERSATION_ID", msg.ConversationID);
		in.putExtra("windroid.extra.IRM_FLAGS", msg.IRMFlags);
		in.putExtra("windroid.extra.OBJECT_ID", msg.MessageID);
		in.putExtra("windroid.extra.SUBJECT", msg.Subject);
		in.setAction("windroid.VIEW_MESSAGE_CONVERSATION");
		act.startActivity(in);
	}

	@Override
	public void gotFocus(boolean gotFocus) {
		if (mListFragment != null) {
			// The list is disabled while focus is gained and enabled again when it is lost.
			mListFragment.enableList(!gotFocus);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		if (mListFragment != null)
			mListFragment.onNavBarOpened();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		if (mListFragment != null)
			mListFragment.onNavBarClosed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled only when the superclass did not consume the item, and this method
		// always returns true.
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
					case android.R.id.home:
						// app icon in action bar clicked

						if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
							SYMBaseFragment topFragment = mBackFragmentStack.peek();

							if (topFragment != null) {
								// Mirrors back handling: the top fragment may consume the home
								// press; otherwise its entry is popped from both stacks, or the
								// default back runs when the FragmentManager stack is empty.
								boolean status = topFragment.onHomeButtonClicked();

								if (!status) {
									mBackFragmentStack.pop();
									if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
										getSupportFragmentManager().popBackStack();
									} else
										super.onBackPressed();
								}
							}

						}

						break;
					default:
						break;
				}
		}
		return true;
	}

	/**
	 * Side weight 0 and main weight 5 give the main pane the full width, and tablet and phone use
	 * the same weights here.
	 */
	public void showEmailDetailView() {
		View lstView = findViewById(R.id.sidePane);
		View detailView = findViewById(R.id.mainPane);

		if (isTablet) {
			// Tablet
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
			lstView.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
			detailView.setLayoutParams(params1);

		} else {
			// Mobile
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
			lstView.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
			detailView.setLayoutParams(params1);

		}
	}

	public void showEmailListView() {
		View lstView = findViewById(R.id.sidePane);
		View detailView = findViewById(R.id.mainPane);

		if (isTablet) {
			if (isDualPane) {
				// A 2:3 weight split gives the list 40% and the detail pane 60% of the width.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
				lstView.setLayoutParams(params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
				detailView.setLayoutParams(params1);

				// first email selected in the dual pane
				SYMBaseFragment currSideFrag = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.sidePane);

				if (currSideFrag != null) {
					// Reload what we have on side Pane

					if (mSelectedEmailId == -1) {
						if (currSideFrag.getClass().equals(SYMEmailListFragment.class))
							mSelectedEmailId = ((SYMEmailListFragment) currSideFrag).getFirstEmailIdFromActiveList();
						else
							mSelectedEmailId = ((SYMEmailConversationListFragment) currSideFrag).getFirstEmailIdFromActiveList();
					}

					if (currSideFrag.getClass().equals(SYMEmailListFragment.class))
						((SYMEmailListFragment) currSideFrag).loadEmailDetailsForId(mSelectedEmailId);
					else
						((SYMEmailConversationListFragment) currSideFrag).loadEmailDetailsForId(mSelectedEmailId);

				}
			} else {
				// Single-pane tablet shows only the list, so the selection is cleared and the
				// detail pane gets weight 0.
				mSelectedEmailId = -1;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
				lstView.setLayoutParams(params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
				detailView.setLayoutParams(params1);
			}

		} else {
			// On a phone the list itself lives in the main pane, so the main pane still takes the
			// full width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
			lstView.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
			detailView.setLayoutParams(params1);

		}

	}

	/**
	 * Pops only the private stack, for callers that already changed the FragmentManager
	 * themselves.
	 */
	public void popTopFragment() {
		if (mBackFragmentStack != null && mBackFragmentStack.size() > 0) {
			mBackFragmentStack.pop();
		}
	}

	@Override
	public void onActionBarAppearedInListView() {
		if (isTablet) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
			// Only a detail fragment in the main pane has its open action sheet dismissed.
			if (frag != null && frag.getClass().equals(SYMEmailDetailFragment.class)) {
				if (((SYMEmailDetailFragment) frag).isActionSheetVisible()) {
					((SYMEmailDetailFragment) frag).dismissActionSheet();
				}
			}
		}
	}

	private boolean actionSheetIsVisibleDuringConfChange = false;

	/**
	 * Returns true only in dual pane with a detail fragment in the main pane whose action sheet is
	 * open.
	 */
	public boolean isActionSheetVisibleInDetailsPane() {
		if (isDualPane) {
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.mainPane);
			if (frag != null && frag.getClass().equals(SYMEmailDetailFragment.class)) {
				if (((SYMEmailDetailFragment) frag).isActionSheetVisible()) {
					return true;
				} else
					return false;
			} else
				return false;
		} else {
			return false;
		}
	}

	@Override
	public void onActionBarAppearedInDetailsView() {
		if (isTablet) {
			// Dismisses the action sheet of whichever list type sits in the side pane; other
			// fragment types are ignored.
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.sidePane);
			if (frag != null && frag.getClass().equals(SYMEmailListFragment.class)) {
				((SYMEmailListFragment) frag).dismissActionSheet();
			} else if (frag != null && frag.getClass().equals(SYMEmailConversationListFragment.class)) {
				((SYMEmailConversationListFragment) frag).dismissActionSheet();
			}
		}
	}

	/**
	 * Must be set through setCurrentAttachmentListBeingSaved before the folder chooser returns,
	 * because onActivityResult indexes into it.
	 */
	private ArrayList<AttachmentInfo> mAttachmentInfoList;

	public void setCurrentAttachmentListBeingSaved(ArrayList<AttachmentInfo> lst) {
		mAttachmentInfoList = lst;
	}

	@Override
	/* For saving attachments to a chosen folder */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 1008 is the request code for the folder chooser result; a missing result intent or any
		// other failure is swallowed by the catch below.
		if (requestCode == 1008) {
			try {
				String selFolder = data.getStringExtra("windroid.extra.SELECTED_PATH");

				if (selFolder != null) {
					File folder = new File(selFolder);

					// Attachments are copied only when the returned path exists and is a
					// directory.
					if (folder.exists() && folder.isDirectory()) {
						long iitem = data.getLongExtra("windroid.extra.ITEM_ID", -1);
						boolean bsaveall = data.getBooleanExtra("windroid.extra.SAVE_ALL_FLAG", false);
						boolean bAllDone = true;

						// The item id is used as an index into the attachment list; for example, 2
						// saves the third attachment unless the save-all flag is set.
						if (iitem != -1 && (bsaveall == false)) {
							// save 1
							AttachmentInfo ai = mAttachmentInfoList.get((int) iitem);
							// Attachments that are not yet downloaded are skipped and recorded in
							// bAllDone, which triggers the partial-save toast.
							if (ai.isDownloaded == false)
								bAllDone = false;
							else
								ai.copyToPath(selFolder);
						} else if (bsaveall) {
							for (int ii = 0; ii < mAttachmentInfoList.size(); ii++) {
								AttachmentInfo ai = mAttachmentInfoList.get(ii);
								if (ai.isDownloaded == false)
									bAllDone = false;
								else
									ai.copyToPath(selFolder);
							}
						}

						if (bAllDone == false) {
							Toast tst = Toast.makeText(this, R.string.only_the_downloaded_attachments_have_been_saved, Toast.LENGTH_SHORT);
							tst.show();
						}

						// ask the system to update the media library now

						new MediaUpdate(selFolder, null);

					}
				}

			} catch (Exception ex) {
			}
		}

	}

	public void startMultiSelectOnListinDualPane() {
		// Multi-select is started only in dual pane, on whichever list type occupies the side
		// pane.
		if (isDualPane) {
			// Current Side Pane Fragment
			SYMBaseFragment currSideFrag = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.sidePane);

			if (currSideFrag != null) {
				if (currSideFrag.getClass().equals(SYMEmailListFragment.class))
					((SYMEmailListFragment) currSideFrag).startEmailMultiselect();
				else
					((SYMEmailConversationListFragment) currSideFrag).startEmailMultiselect();

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SYMBaseFragment currMainFrag = (SYMBaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainPane);
		// Camera and volume keys go to a detail fragment in the main pane, and its return value
		// decides whether the key is consumed; all other keys use default handling.
		if (currMainFrag instanceof SYMEmailDetailFragment && (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return ((SYMEmailDetailFragment) currMainFrag).onKeyDown(keyCode, event);

		}

		return super.onKeyDown(keyCode, event);
	}
}
