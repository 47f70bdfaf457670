/*
 * Shows the messages of one email conversation, or one message, in a list, and lets the user
 * search, select, swipe and apply delete, move, mark, flag and category actions to them. The
 * fragment arguments name the conversation or message. onResume copies the account display
 * settings and then calls refreshConversationListAsync, which fills the list with either a cursor
 * adapter from ConversationListLoaderAsyncTask or an ObjectRef adapter from a local or server
 * search. The two adapters take turns: both are set to null before one is rebuilt, and the click
 * and long-click handlers choose their path by which one is set. The selection lives in the static
 * mSelectionIDs table, which drives the action sheet. Each action changes local database rows,
 * queues the matching server operation and then starts a sync through invokeRefreshThread.
 */
package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.EmailColumns;
import com.fennolix.nitroid.ItemArrayAdapter;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.SYMListHolder;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.swipemenu.SwipeToDismissTouchListener;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The action sheet, toolbar and refresh-receiver helpers that this class calls without defining
 * them come from its superclass chain.
 */
public class SYMEmailConversationListFragment extends SYMListHolder {

	/**
	 * This flag and the five after it are copied from the account settings in onResume and passed
	 * into each adapter built later. If the provider lookup fails, they keep their false defaults.
	 */
	boolean bSupportsFlags = false;
	boolean bSelectorsEnabled = false;
	boolean bCheckBoxOnRight = false;
	boolean bShowSummary = false;
	boolean bHighlightSender = false;
	boolean bHighlightUnread = false;
	/**
	 * Static, so every instance of the fragment shares it. The multi-select delete confirmation
	 * text and the status code chosen in deleteMessages both read this field, not the account
	 * setting.
	 */
	static boolean bNoServerDelete = false;
	/**
	 * When true, read-state changes only update the local IsSeen column. No mark operation is
	 * queued and no sync is started afterwards.
	 */
	boolean bNoServerRead = false;

	/**
	 * True while the search toolbar replaces the normal header. Loading, clicks, Back and the
	 * search tasks' result handling all branch on it.
	 */
	boolean bSearchMode = false;

	Folder mCurrentFolder = null;

	/**
	 * The last search text. It is kept so a reload or a return from the detail view can rerun the
	 * search and refill the bar. startEmailView and composeDraftMessage overwrite it from
	 * getPrefix, which gives null outside search mode.
	 */
	private String mSearchQuery = "";
	/**
	 * Set true in ServerSearchTask.onPreExecute and cleared at the end of its result handling.
	 */
	public boolean isServerSearchRunning = false;

	/**
	 * Set by the loader task's onPreExecute and cleared at the end of its onPostExecute, so
	 * refreshConversationListAsync starts at most one loader at a time.
	 */
	public boolean mListIsRefreshing = false;

	/**
	 * Read from the fragment arguments. Together with the encryption policy and IRMFlags it
	 * decides whether the conversation ID is encrypted before the lookup.
	 */
	private boolean isSMIME = false;

	/**
	 * When this is not -1, moves act on this single item through moveItemToFolder. Otherwise they
	 * act on every id in mSelectionIDs.
	 */
	long tempiitem = -1; // used for confirmation

	/**
	 * Search history loaded through SYMUtils, keyed by query text with the time it was added as
	 * the value. Insertion order makes the first key the oldest, which is the one the ten-entry
	 * limit removes.
	 */
	public LinkedHashMap<String, Long> mHistoryStack = null;

	/**
	 * Cursor adapter for the conversation rows. When it is set, clicks and long-clicks are handled
	 * as conversation rows, not as search hits.
	 */
	SYMEmailListAdapter mAdapter = null;
	/**
	 * The item click listener checks this flag and clears it, skipping that one click.
	 */
	public boolean bAdapterViewLongclicked = false;

	/**
	 * Adapter over ObjectRef search hits. Its rows are resolved to messages by MessageID when they
	 * are clicked, swiped or selected.
	 */
	ItemArrayAdapter mSearchAdapter = null;

	/**
	 * IRM flags of the opened message, from the arguments, checked with MailMessage.isIRMProtected
	 * before the conversation lookup.
	 */
	int IRMFlags;

	private View mMainView = null;
	/**
	 * A single list view shows either the conversation or the search results, depending on which
	 * adapter is installed.
	 */
	ListView mconversationListView = null;
	private ListView mSearchHistoryListview = null;

	/**
	 * This is static, so the selection is shared across instances of this fragment. Keys are
	 * message _id values; getAllEmailIDs stores the read state as the value.
	 */
	public static Hashtable<Integer, Integer> mSelectionIDs = new Hashtable<Integer, Integer>();
	/**
	 * Kept so onActivityResult can dismiss the move dialog after a folder is picked in the
	 * search-folder screen.
	 */
	private SYMMoveToFolderDialog moveToFolderDialog;

	/**
	 * The subject with any reply or forward prefix removed, and the number of rows in the
	 * conversation. hideSearchBar puts both back into the result header.
	 */
	String mSubject = null;
	int mConversationsCount = 0;

	/**
	 * Written on the UI thread by SearchTask and read in ServerSearchTask.doInBackground on a
	 * worker thread; volatile makes the write visible to that thread.
	 */
	volatile boolean isLocalSearchRunning = false;

	// Removes the focus from the search bar so that the cursor wont blink and
	// softkeypad wont be displayed
	private void clearSearchViewFocus() {

		// Outside search mode the search view is hidden, so there is no focus to clear.
		if (bSearchMode) {
			SearchView searchView = (SearchView) mMainView
					.findViewById(R.id.searchView);

			if (searchView != null) {
				searchView.clearFocus();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		mMainView = inflater.inflate(R.layout.sym_conversation_listview,
				container, false);

		mSearchHistoryListview = (ListView) mMainView
				.findViewById(R.id.searchHistoryList);

		mconversationListView = (ListView) mMainView.findViewById(R.id.lstChatter);
		
		// This touch listener lasts only until an adapter is installed. setOnTouchListener keeps
		// just one listener, and the swipe-to-dismiss listener installed later replaces it.
		mconversationListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (bSearchMode) {
					clearSearchViewFocus();
					mSearchHistoryListview.setVisibility(View.GONE);

				}

				// The event is passed to the list's own touch handling and its result returned, so
				// scrolling and clicks still work after the search bar is closed.
				return v.onTouchEvent(event);
			}
		});

		// The toolbar becomes the support action bar with a back arrow. Home presses come back
		// through onHomeButtonClicked, which treats them as Back.
		mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		// The drawable id is also the button's tag, which onHeaderButtonsClick matches to find the
		// pressed button.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_search);

		setupToolBarActions(buttonIds);

		return mMainView;

	}

	@Override
	public boolean onHomeButtonClicked() {

		// The toolbar home arrow behaves the same as the system Back key.
		return onBackPressed();
	}

	@Override
	protected void onHeaderButtonsClick(View v) {

		if (v != null) {
			Object tag = v.getTag();

			// Only buttons whose tag is an Integer drawable id are handled; any other click is
			// ignored.
			if (tag instanceof Integer) {
				int tagId = (Integer) tag;

				switch (tagId) {

				case R.drawable.appb_search:
					// Dismiss action sheet if open
					dismissActionSheet();
					// toggleSearch opens or closes the search bar, and clears the selection either
					// way.
					toggleSearch();
					break;

				default:
					break;
				}
			}

		}

	}

	@Override
	public void onPause() {
		// The receiver is unregistered and the cursor released here. onResume registers the
		// receiver again and reloads the list.
		super.onPause();
		unregisterRefreshViewReceiver();
		cleanupCursor();

	}

	@Override
	public void onStop() {
		super.onStop();

		// cleanupCursor can run again here after onPause because it sets both adapters to null, so
		// a second call finds nothing to release.
		cleanupCursor();

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onResume() {

		super.onResume();
		// The order matters: the receiver is registered and the action sheet items built before
		// the settings are read, and the settings are read before the reload, which passes them
		// into the new adapter.
		registerRefreshViewReceiver();

		populateActionSheetItems();

		// The provider is found by the account name "Exchange Mail". Without one, the display
		// flags and mCurrentFolder keep their old values.
		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(getActivity(),
						"Exchange Mail");

		if (bsp != null) {
			bSupportsFlags = (bsp.supportsFlags());
			bShowSummary = bsp.mAccountParams.isShowEmailSummary();
			bSelectorsEnabled = bsp.mAccountParams.isSelectorEnabled();
			bCheckBoxOnRight = bsp.mAccountParams.checkBoxOnRight();
			bHighlightSender = bsp.mAccountParams.isHighlightSender();
			bHighlightUnread = bsp.mAccountParams.getHighlightUnread();
			bNoServerRead = bsp.mAccountParams.isServerReadSuppressed();

			// Any exception from the folder lookup is swallowed, which leaves mCurrentFolder as it
			// was. ServerSearchTask stops early while it is null.
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
			try {

				if (bsp.mAccountParams.CurrentOpenFolder != null) {

					mCurrentFolder = Folder.getFolderForFolderID(db,
							bsp.mAccountParams.CurrentOpenFolder);

				}
			} catch (Exception e) {

			}

		}

		// Returning in search mode brings the bar back with its current text; passing null does
		// not overwrite the query.
		if (bSearchMode) {
			invokeSearchBar(null);
		} else {
			SearchView searchView = (SearchView) mMainView
					.findViewById(R.id.searchView);

			if (searchView != null) {
				searchView.clearFocus();
				SYMUtils.hideInputMethod(getActivity(), searchView);
			}

		}

		// The list is reloaded on every resume because onPause released the cursor.
		refreshConversationListAsync();

		// The selection table is static and outlives the pause, so any survived selection reopens
		// the action sheet here.
		startEmailMultiselect();

	}

	@Override
	public void onDestroy() {
		unregisterRefreshViewReceiver();
		super.onDestroy();
	}

	/**
	 * Fills the strip above the list. For a conversation it shows the subject and row count with
	 * the conversation icon. For a search it shows the query, or the no-results text, and the hit
	 * count, without the icon.
	 */
	private void updateResultView(String subject, int count,
			boolean isSearchResult) {

		RelativeLayout searchResultsView = (RelativeLayout) mMainView
				.findViewById(R.id.searchResultsView);

		if (searchResultsView != null) {

			// Setting an empty click listener makes the strip clickable, so taps on it are
			// consumed there and do not reach the views beneath.
			searchResultsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			SYMRobotoTextView resultTV = (SYMRobotoTextView) searchResultsView
					.findViewById(R.id.searchResultsTV);

			if (resultTV != null) {

				// In search mode, zero results show the no-results text instead of the query. The
				// count is blank when it is 0 or less.
				resultTV.setText((isSearchResult && count <= 0) ? getResources()
						.getString(R.string.no_results_found) : subject);

			}

			SYMRobotoTextView resultTV1 = (SYMRobotoTextView) searchResultsView
					.findViewById(R.id.searchResultsCountTV);

			if (resultTV1 != null) {

				resultTV1.setText(isSearchResult ? (count > 0 ? Integer
						.toString(count) : "") : (count > 0 ? Integer
						.toString(count) : ""));
			}

			// This lookup has no null check, unlike the two text views above.
			ImageView conversationIcon = (ImageView) searchResultsView
					.findViewById(R.id.conversationIcon);
			conversationIcon.setVisibility(isSearchResult ? View.GONE
					: View.VISIBLE);

		}

	}

	@Override
	protected void refreshView() {

		// refreshView runs the synchronous load on the calling thread. clearSelections, selectAll,
		// deleteItem and the move paths use it, while onResume uses the asynchronous loader.
		refreshConversationList();
	}

	// Strips a leading forward or reply prefix from the subject
	private String getHeader(String subject) {

		// Each check tests lowsubject, which is computed once, and the four prefixes cannot both
		// match. So at most one prefix is removed and the rest is not trimmed again. For example,
		// "RE: FW: Budget" becomes " FW: Budget", and "Fwd: x" becomes " x" because "fwd:" does
		// not start with "fw:".
		try {

			if (subject != null && subject.length() > 0) {

				subject = subject.trim();
				String lowsubject = subject.toLowerCase().trim();
				String prefix = "fw:";
				if (lowsubject.startsWith(prefix)) {
					subject = subject.substring(prefix.length());
				}
				prefix = "aw:";
				if (lowsubject.startsWith(prefix)) {
					subject = subject.substring(prefix.length());
				}
				prefix = "re:";
				if (lowsubject.startsWith(prefix)) {
					subject = subject.substring(prefix.length());
				}
				prefix = "fwd:";
				if (lowsubject.startsWith(prefix)) {
					subject = subject.substring(prefix.length());
				}

			}

		} catch (Exception e) {

		}

		return subject;

	}

	/**
	 * The synchronous counterpart of refreshConversationListAsync: the conversation query runs on
	 * the calling thread, and a search-mode call also runs the local search inline.
	 */
	public void refreshConversationList() {

		Bundle argument = getArguments();
		
		// Without arguments there is nothing to show, so the list is emptied.
		if (argument == null) {
			mconversationListView.setAdapter(null);
			unregisterForContextMenu(mconversationListView);
		} else {

			mSubject = argument.getString("windroid.extra.SUBJECT");

			// The stripped subject is what the result header shows.
			mSubject = getHeader(mSubject);

			String conversationID = argument
					.getString("windroid.extra.CONVERSATION_ID");
			IRMFlags = argument.getInt("windroid.extra.IRM_FLAGS", 0);
			isSMIME = argument.getBoolean("windroid.extra.PARAM_EXTRA_SMIME_FLAGS");
			String MsgID = argument.getString("windroid.extra.OBJECT_ID");

			// A conversation ID or a message ID is needed. With neither, the list is emptied and
			// no listeners are attached.
			if (StoopidHelpers.isNullOrEmpty(conversationID)
					&& StoopidHelpers.isNullOrEmpty(MsgID)) {
				mconversationListView.setAdapter(null);
			} else {
				// Column positions matter. getAllEmailIDs reads column 0 as _id and column 4 as
				// IsSeen. Summary is only ever added last, so the other indexes are the same in
				// both projections.
				String[] conversationProjection = new String[] { "_id",
						"Subject", "StrFrom",
						"ReceivedOn", "IsSeen",
						"AttachmentCount", "MessageType",
						"Importance", "IsSentItem",
						"StrTo", "TruncatedBodySize",
						"FlagStatus", "IsReplied",
						"IsForwarded", "MessageFlags",
						"EmailColor", "IRMFlags",
						"CatIDs", "ConversationID", "Summary"};

				if (!bShowSummary) {

					conversationProjection = new String[] { "_id",
							"Subject", "StrFrom",
							"ReceivedOn", "IsSeen",
							"AttachmentCount",
							"MessageType", "Importance",
							"IsSentItem", "StrTo",
							"TruncatedBodySize",
							"FlagStatus", "IsReplied",
							"IsForwarded", "MessageFlags",
							"EmailColor", "IRMFlags",
							"CatIDs", "ConversationID" };

				}
				String sPrefix = mSearchQuery;

				// Both adapters are dropped before one is rebuilt, so after this call only the
				// adapter for the current mode is set.
				mAdapter = null;
				mSearchAdapter = null;

				Cursor cursor;

				BaseServiceProvider bsp = BaseServiceProvider
						.getServiceProviderForAccount(getActivity(),
								"Exchange Mail");

				// A null current folder changes the query shape below: the conversation lookup
				// then spans all folders.
				String currentFolder = bsp.mAccountParams.CurrentOpenFolder;

				if (!bSearchMode) {

					if (!StoopidHelpers.isNullOrEmpty(conversationID)) {

						// Conversation IDs are stored encrypted for S/MIME, IRM-protected messages
						// or when the device-encryption policy applies. The lookup value must be
						// encrypted the same way, or the equality match finds nothing.
						if (isSMIME
								|| PolicyManager.polDeviceEncryptionRequired()
								|| MailMessage.isIRMProtected(IRMFlags)) {
							conversationID = SecurityConfig
									.encrypt(conversationID);
						}

						String folderIDWhereClause = "";
						String[] args;
						// The folder filter is only added when a folder is open. The args array
						// must list its values in the same order as the placeholders: Direction,
						// then FolderID, then ConversationID.
						if (currentFolder != null) {
							folderIDWhereClause = "FolderID=? and ";

							args = new String[] { "1", currentFolder,
									conversationID };
						} else {
							args = new String[] { "1", conversationID };
						}

						cursor = StoopidHelpers.doPlatformQuery(getActivity(),
								EmailColumns.CONTENT_URI,
								conversationProjection, "Direction=? and "
										+ folderIDWhereClause
										+ "ConversationID=? AND (IsSearchResult is null OR IsSearchResult=0)",
								args, "ReceivedOn DESC");

					} else {

						// Without a conversation ID, the single message is looked up by MessageID
						// inside the current folder.
						cursor = StoopidHelpers.doPlatformQuery(getActivity(),
								EmailColumns.CONTENT_URI,
								conversationProjection,
								"Direction=? and FolderID=? and MessageID=? AND (IsSearchResult is null OR IsSearchResult=0)",
								new String[] { "1", currentFolder, MsgID },
								"ReceivedOn DESC");

					}
					// An empty or missing result hides the list. The adapter is still built and
					// installed, so the count and header below are updated.
					if (cursor == null || !cursor.moveToFirst()) {
						if (mconversationListView != null)
							mconversationListView.setVisibility(View.GONE);
					}

					
					int mailrow = R.layout.sym_email_list_row;
					// The adapter is bound to the Subject column for the row's subject view. The
					// other row fields come from the projection inside the adapter.
					mAdapter = new SYMEmailListAdapter(getActivity(), this, mailrow,
							cursor, new String[] { "Subject" },
							new int[] { R.id.subject }, bShowSummary,
							bSelectorsEnabled, bCheckBoxOnRight,
							bHighlightSender, bHighlightUnread, false, mconversationListView);
					// This marks the adapter as being used on the conversation screen rather than
					// in a folder list.
					mAdapter.isConversationsScreen = true;
					
					mconversationListView.setAdapter(mAdapter);
					
					SwipeToDismissTouchListener<SYMEmailListAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<SYMEmailListAdapter>(
							mAdapter,
							new SwipeToDismissTouchListener.DismissCallbacks<SYMEmailListAdapter>() {
								public boolean canDismiss(int position) {
									// Every row can be swiped, both conversation rows and search
									// rows.
									return true;
								}

								public void onDismiss(SYMEmailListAdapter view,
										int position, int direction) {

									// A zero direction means no real swipe happened, so nothing is
									// done.
									if (direction != 0) {
										
										clearSearchViewFocus();

										long itemId = -1;

										// If the adapter was dropped while the swipe was running,
										// itemId stays -1 for the delete or mark call.
										if (mAdapter != null) {

											itemId = mAdapter
													.getItemId(position);

										}

										if (direction == -1) {

											confirmDeleteItem(itemId, true);

										} else {
											// Toggle the read state
											new MarkMailInBackgroundTask()
													.execute(itemId);

										}

									}

								}

								public void onPendingDismiss(
										SYMEmailListAdapter recyclerView,
										int position) {

								}

								public void onSwipeStarted(View backview,
										int position, int direction) {

									if (direction != 0 && mAdapter != null) {
										if (backview != null) {

											// While a swipe runs, the row's back view is updated
											// for the swipe direction, so the user sees which
											// action will happen.
											mAdapter.updateSwipableView(
													backview, direction);

										}
									}
								}

								public void onSwipeCanceled() {

								}
							});

					// The parent link goes to this fragment, and the listener also takes over as
					// the list's touch listener below.
					swipeToDismissTouchListener.setParent(this);
					// Dismiss callbacks arrive after a 500 ms delay. A direction of -1 means
					// delete; any other non-zero direction toggles the read state.
					swipeToDismissTouchListener.setDismissDelay(500);
					mconversationListView
							.setOnTouchListener(swipeToDismissTouchListener);
					// The count is kept so hideSearchBar can restore the conversation header after
					// a search.
					mConversationsCount = cursor != null ? cursor.getCount()
							: 0;

					// The same auto-open rule as in the loader task: the newest row opens when
					// nothing is selected yet, and an empty list opens the detail pane with -1.
					if (((SYMBaseHostActivity) getActivity()).isDualPane) {
						SQLiteDatabase db = BaseServiceProvider
								.getAppDatabase();
						long id = mAdapter.getItemId(0);
						MailMessage msg = MailMessage.getMessageForID(db, id);
						if (msg != null) {
							if (((SYMEmailViewActivity) getActivity())
									.getSelectedEmailId() == -1) {
								startEmailView(msg._id);
							}
						} else {
							startEmailView(-1);
						}

					}

					updateResultView(mSubject, mConversationsCount, false);
				} else {
					// Search mode looks in the local index instead of the conversation query. The
					// hits become the search adapter, and the bar is refilled with the same text.
					ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();

					ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(
							sPrefix, 1, 100);
					objs.addAll(objeml);

					initSearchAdapter(objs);
					invokeSearchBar(sPrefix);

					// The result header shows the query and the number of hits.
					updateResultView(sPrefix, objs.size(), true);

				}

				// Drafts open in the compose fragment and every other message in the detail view.
				// The handler chooses between a conversation row and a search hit by which adapter
				// is set.
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long itemid) {

						// A long-click also produces a click. This flag lets one click be skipped
						// after a selection gesture.
						if (bAdapterViewLongclicked) {
							bAdapterViewLongclicked = false;
						} else {
							SQLiteDatabase db = BaseServiceProvider
									.getAppDatabase();

							if (mAdapter != null) {
								
								// The compact lookup is enough here, since only the draft check
								// and the _id are needed.
								MailMessage msg = MailMessage.getMessageForIDCompact(db, itemid);
								if (msg != null && msg.isDraftMessage()) {
									composeDraftMessage(msg);
								} else {
									startEmailView(itemid);
								}
								

							} else if (mSearchAdapter != null) {
								ObjectRef item = mSearchAdapter.getItem(pos);
								
								// Only hits with ObjectType 1 are resolved as messages; other hits
								// do nothing on click.
								if (item.ObjectType == 1) {
									MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, item.ObjectID);
									if (msg != null) {
										if (msg.isDraftMessage()) {
											composeDraftMessage(msg);
										} else {
											startEmailView(msg._id);
										}
									}
								}
							}

						}
					}
				};

				mconversationListView.setOnItemClickListener(listener);
				// Returning true tells the list the long press was handled. The selection is then
				// synced with the action sheet through startEmailMultiselect.
				mconversationListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {

								if (mAdapter != null) {
									// The row id is narrowed to int to match the Integer keys of
									// mSelectionIDs.
									toggleSelectedID((int) id);

									mAdapter.updateSelection(view, (int) id);

								}

								if (mSearchAdapter != null) {

									Object tag = view.getTag();

									// Search rows carry the message _id in the view holder's mTag.
									// The search adapter's own item ids are not used for the
									// selection.
									if (tag instanceof SymEmailViewHolder) {

										SymEmailViewHolder holder = (SymEmailViewHolder) tag;

										int itemId = holder.mTag;

										toggleSelectedID(itemId);

										mSearchAdapter.updateSelection(view, itemId);

									}

								}

								startEmailMultiselect();

								return true;
							}
						});

				// The reload ends by clearing the search view focus so the keyboard does not come
				// back after a refresh.
				clearSearchViewFocus();
				
			}

		}

	}

	/**
	 * Returns true only when the selection changed. Nothing changes while the main navigation
	 * drawer is open. A new id is stored against itself, so toggling 42 twice first adds 42=42 and
	 * then removes it.
	 */
	public boolean toggleSelectedID(Integer id) {
		boolean z;
		
		if (((SYMBaseHostActivity) getActivity()).isMainNavDrawerOpened()) {
			z = false;
		} else if (mSelectionIDs == null) {
			z = false;
		} else if (mSelectionIDs.containsKey(id)) {
			mSelectionIDs.remove(id);
			z = true;
		} else {
			((SYMEmailViewActivity) getActivity()).setSelectedEmailId(id);
			mSelectionIDs.put(id, id);
			z = true;
		}

		return z;
	}

	/**
	 * Keeps the action sheet in step with the selection. It opens when any id is selected and
	 * hides when none are. With animation type 2 it is hidden and reopened so it replays its
	 * animation.
	 */
	public void startEmailMultiselect() {

		// Exceptions are swallowed, so a call made while the fragment has no view leaves the
		// action sheet as it is.
		try {

			// Something is selected: show the action sheet
			if (mSelectionIDs != null && mSelectionIDs.size() > 0) {

				if (!isActionSheetVisibleForEmailList()) {
					openActionSheet();
				} else if (mAnimationType == 2) {
					// Hide and Show again
					
					RelativeLayout actionSheetContainer = ((RelativeLayout) getView()
							.findViewById(R.id.actionSheetContainer));
					
					actionSheetContainer.setVisibility(View.GONE);
					updateActionSheetStatusOnList(false);
					openActionSheet();
				}
			} else { // Nothing is selected: hide the action sheet
				
				// With animation type 1, a running animation is cleared before dismissing, even if
				// the sheet is not reported visible.
				if (mAnimationType == 1) {
					RelativeLayout actionSheetContainer = ((RelativeLayout) getView()
							.findViewById(R.id.actionSheetContainer));
					actionSheetContainer.clearAnimation();
					dismissActionSheet();
	
				} else {
					
					if (isActionSheetVisibleForEmailList()) {
						dismissActionSheet();
					}
				}
				
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Accounts with delete confirmation turned off delete at once. The others get dialog 29 with
	 * this item's id.
	 */
	protected void confirmDeleteItem(long iitem, boolean fromSwipe) {

		if (((BaseActivity) getActivity()).mAccountParams.noDeleteConfirmation()) {
			deleteItem(iitem);
		} else {
			// Dialog 29 expects an Object[] holding the item id as a Long and the swipe origin as
			// a Boolean, in that order.
			showDialog(29, new Object[] { iitem, fromSwipe });
		}

	}
	
	/**
	 * Search hits are identified by MessageID, so the message is found first. An unknown ID does
	 * nothing.
	 */
	protected void confirmDeleteItem(String objectID, boolean fromSwipe) {

		SQLiteDatabase db = BaseServiceProvider
				.getAppDatabase();

		MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, objectID);

		if (msg != null) {
			if (((BaseActivity) getActivity()).mAccountParams.noDeleteConfirmation()) {
				deleteItem(msg._id);
			} else {
				showDialog(29, new Object[] { msg._id, fromSwipe });
			}

		}

	}

	

	/**
	 * Deletes one message by _id. It is marked with status 30 when server delete is allowed and 40
	 * when it is suppressed, the same pair deleteMessages uses. Its attachments and its
	 * new-message notification are also removed.
	 */
	protected void deleteItem(long iitem) {
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),
				false);
		try {

			MailMessage msgold = null;

			// The message is read before it is marked, so its MessageID is still at hand to clear
			// the notification.
			msgold = MailMessage.getMessageForID(db, iitem);
			
			if (!((BaseActivity) getActivity()).mAccountParams
					.isServerDeleteSuppressed()) {
				MailMessage.markForDeletion(db, "_id=" + iitem,
						30);

			} else {
				MailMessage.markForDeletion(db, "_id=" + iitem,
						40);

			}
			AttachmentCleanupThread.deleteAttachmentForMail(iitem);
			StartupReceiver.clearSingleNewMessage(getActivity(), ((BaseActivity) getActivity()).mAccountParams.isNotifyOnNewEmail(),msgold.MessageID);

			// The response field in the layout is cleared along with the delete.
			EditText edit = (EditText) mMainView
					.findViewById(R.id.edtResponse);

			edit.setText("");

		} catch (Exception e) {
			// The exception is logged and the finally block still runs, so the list reloads
			// whether or not the delete succeeded.
			Log.e("WND-DBG",
					"Exception deleting message:" + e.getMessage());
		} finally {
			// The refresh, confirmation and widget updates run in finally, so they happen even
			// when the delete throws. The server sync is started only if server delete is allowed.
			refreshView();

			showConfirmationMessage(getString(R.string.email_deleted));

			Context ctx = MainApp.Instance;

			MailWidgetProvider.forceUpdate(ctx);
			MultiWidgetProvider.forceUpdate(ctx);

			if (!((BaseActivity) getActivity()).mAccountParams
					.isServerDeleteSuppressed()) {
				invokeRefreshThread(true);
			}

		}

	}

	protected void invokeRefreshThread(boolean instantRefresh) {

		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(getActivity(),
						"Exchange Mail");

		// With instantRefresh set, a sync starts only when the provider allows instant refresh.
		// Passing false always starts one.
		if (!instantRefresh || bsp.instantRefresh()) {
			StartupReceiver.startRefreshing(getActivity(), null, true, false, false);

		}

	}

	/**
	 * Dialog 4 is the folder picker for moves, dialog 29 the delete confirmation for one item. Any
	 * other id does nothing.
	 */
	void showDialog(int dlgid, Object object) {
		switch (dlgid) {

		case 4:

			// The search-folder button opens a separate folder search screen. Its choice comes
			// back to onActivityResult with request code 1033.
			SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener onSearchFolderButtonListener = new SYMMoveToFolderDialog.SYMOnSearchFolderButtonListener() {

				@Override
				public void onClick() {

					Intent data = new Intent();
					data.setAction("windroid.MAIL_SEARCH_FOLDER");
					data.putExtra("fromMoveFolderDialog", 1);
					// Starting from the fragment sends the result to this fragment's
					// onActivityResult.
					startActivityForResult(data, 1033);

				}

			};

			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					// The move dialog confirms with the chosen Folder. Any other payload is
					// ignored.
					if (dialog instanceof Folder) {

						Folder fldr = (Folder) dialog;

						if (fldr != null) {

							// Moving into the folder the message is already in shows an error
							// instead of queuing a move.
							if (mCurrentFolder != null
									&& fldr.FolderID
											.equals(mCurrentFolder.FolderID)) {

								// Display error message

								SYMCustomDialogFragment
										.showMessage(((SYMBaseHostActivity) getActivity()),
												getString(R.string.error),
												getString(R.string.the_message_is_already_in_the_selected_folder_));

							} else {
								// AlertDialog.show does not block, so the last-used folder is
								// recorded as soon as the move is started, not after it is
								// confirmed.
								moveItemToFolderConfirm(fldr, false);
								if (fldr != null) {
									SQLiteDatabase db = BaseServiceProvider
											.getDatabase(getActivity(), false);

									Folder.setLastFolder(db, fldr.FolderID);

								}
							}
						}

					}

				}

				@Override
				public void onCancelled(Object dialog) {
					// Cancelling drops any pending single-item move, so the next move acts on the
					// selection again.
					tempiitem = -1;
				}
			};

			// A new dialog is built for each call and kept in the field for onActivityResult.
			moveToFolderDialog = new SYMMoveToFolderDialog();
			moveToFolderDialog.setData(onSearchFolderButtonListener,
					getString(R.string.Move), mCurrentFolder, onActionListener,
					"IPF.Note");
			moveToFolderDialog
					.show(getActivity().getFragmentManager(), "conversationdialog" + dlgid);

			break;

		case 29:

			long item = -1;
			boolean fromSwipeOperation = false;
			// The array is unpacked with casts. Any other payload shape leaves item at -1 and
			// fromSwipe false.
			if (object instanceof Object[]) {
				Object objects = (Object[]) object;
				Object[] data = (Object[]) objects;
				item = (Long) data[0];
				fromSwipeOperation = (Boolean) data[1];
			}

			// The unpacked id is copied into a final local so the anonymous listener can use it.
			final long itm = item;
			onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					deleteItem(itm);
				}

				@Override
				public void onCancelled(Object dialog) {

				}

			};

			// This local hides the static field of the same name, so this dialog follows the
			// current account setting.
			boolean bNoServerDelete = ((BaseActivity) getActivity()).mAccountParams
					.isServerDeleteSuppressed();
			String msg;

			if (fromSwipeOperation) {
				if (bNoServerDelete) {
					msg = getString(R.string.delete_confirmation_on_swipe_from_device);
				} else {
					msg = getString(R.string.delete_confirmation_on_swipe_from_device);
				}
			} else {
				// The message format takes a count. With no selection, as when deleting a single
				// row, it shows 1. For example, three selected rows give "3".
				msg = String
						.format(bNoServerDelete ? getString(R.string.are_you_sure_you_want_to_delete_the_selected_d_messages_from_device_)
								: getString(R.string.are_you_sure_you_want_to_delete_the_selected_d_messages_),
								(mSelectionIDs.size() > 0 ? mSelectionIDs
										.size() : 1));
			}
			
			
			SYMAlertConfirmationDialog symAlertConfirmationDialog = new SYMAlertConfirmationDialog();
			symAlertConfirmationDialog
					.setData(getString(R.string.conf_delete), msg,  null, getString(R.string.Delete), true, onActionListener);
			
			symAlertConfirmationDialog
					.show(getActivity().getFragmentManager(), "conversationdialog" + dlgid);

			break;
		default:
			break;

		}
	}

	/**
	 * The conversation cursor is released through changeCursor(null) and the adapter is dropped.
	 * Both lists are rebuilt on the next refresh, which onResume starts.
	 */
	private void cleanupCursor() {
		// stopManagingCursor comes first so the activity no longer requeries or closes a cursor
		// that changeCursor(null) is about to close.
		if (mAdapter != null) {
			Cursor curs = mAdapter.getCursor();
			if (curs != null) {
				getActivity().stopManagingCursor(curs);
			}

			mAdapter.changeCursor(null);
			mAdapter = null;
		}

		// The search adapter holds no cursor, so it is just emptied and dropped.
		if (mSearchAdapter != null) {
			mSearchAdapter.clear();
			mSearchAdapter = null;
		}
	}

	/**
	 * Opens a message in SYMEmailDetailFragment in the main pane. An itemid of -1 is passed when a
	 * dual-pane conversation is empty. The current query is saved first so the search can be
	 * restored on return.
	 */
	void startEmailView(long itemid) {

		mSearchQuery = getPrefix();

		clearSearchViewFocus();

		// The detail view is not opened when a dual-pane layout is currently showing the compose
		// view.
		if (!((SYMEmailViewActivity) getActivity()).isDualPane
				|| !((SYMEmailViewActivity) getActivity())
						.getCurrentVisisbleView().equalsIgnoreCase(
								"compose")) {

			// The old detail fragment is only found if it is the one currently in the main pane.
			Fragment detFrag = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.mainPane);
			if (detFrag != null
					&& detFrag.getClass()
							.equals(SYMEmailDetailFragment.class)) {
				View mainDetailView = getActivity()
						.findViewById(R.id.mainPane).findViewById(
								R.id.mainDetailView);

				// On single pane, the old detail view is hidden before it is replaced so it does
				// not show during the transaction.
				if (mainDetailView != null
						&& !((SYMEmailViewActivity) getActivity()).isDualPane) {

					mainDetailView.setVisibility(View.INVISIBLE);
				}
			}

			// FROM_CONV_VIEW tells the detail fragment it was opened from a conversation.
			SYMEmailDetailFragment emailDetailFragment = new SYMEmailDetailFragment();

			Bundle argument = new Bundle();

			argument.putBoolean("windroid.extra.FROM_CONV_VIEW", true);

			argument.putLong("windroid.extra.ITEM_ID", itemid);

			emailDetailFragment.setArguments(argument);

			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// replace removes any fragment now in the main pane before adding the new detail.
			transaction.replace(R.id.mainPane, emailDetailFragment);

			((SYMEmailViewActivity) getActivity()).setSelectedEmailId(itemid);

			// Only on single pane is the detail added to the back stack and shown, so Back returns
			// to this list.
			if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
				((SYMEmailViewActivity) getActivity())
						.addToBackStack(emailDetailFragment);
				transaction.addToBackStack(null);
				((SYMEmailViewActivity) getActivity()).showEmailDetailView();
				((SYMEmailViewActivity) getActivity())
						.setCurrentVisisbleView("Details");
				
			}

			// commit throws IllegalStateException once the activity has saved its state; the
			// exception is caught here and the view is not switched.
			try {
				transaction.commit();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public boolean onBackPressed() {

		// A Back press also clears any pending skipped click from a long press.
		bAdapterViewLongclicked = false;

		// On phones, Back closes the action sheet, then the search bar, then pops this fragment,
		// in that order. Each press does only the first step that applies.
		if (!((SYMBaseHostActivity) getActivity()).isTablet) {

			((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();

			if (isActionSheetVisibleForEmailList()) {
				dismissActionSheet();
			} else {

				if (bSearchMode) {
					hideSearchBar();
				} else {

					((SYMEmailViewActivity) getActivity()).popTopFragment();

					getActivity().getSupportFragmentManager()
							.popBackStack();

				}

			}

		} else {

			// On tablets a refresh broadcast goes out first, so the other pane reloads before this
			// one changes.
			getActivity().sendBroadcast(
					new Intent((SYMBaseFragment.INTENT_FILTER_REFRESHVIEW)));

			if (((SYMEmailViewActivity) getActivity()).isDualPane) {

				Fragment frag = getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.mainPane);

				// On a dual-pane tablet, Back first closes an action sheet open in the detail
				// pane, and it goes no further.
				if (frag != null
						&& ((SYMEmailDetailFragment) frag)
								.isActionSheetVisible()) {
					((SYMEmailDetailFragment) frag).dismissActionSheet();
					return true;
				}
			}

			if (isActionSheetVisibleForEmailList()) {
				dismissActionSheet();

			} else {

				if (bSearchMode) {
					hideSearchBar();
				} else {

					((SYMBaseHostActivity) getActivity())
							.unlockMainNavDrawer();

					// A single-pane tablet also switches the host back to the list view. In dual
					// pane only the fragment is popped.
					if (!((SYMBaseHostActivity) getActivity()).isDualPane) {

						((SYMEmailViewActivity) getActivity())
								.popTopFragment();

						getActivity().getSupportFragmentManager()
								.popBackStack();

						((SYMEmailViewActivity) getActivity())
								.showEmailListView();
						((SYMEmailViewActivity) getActivity())
								.setCurrentVisisbleView("List");
					} else {
						((SYMEmailViewActivity) getActivity())
								.popTopFragment();

						getActivity().getSupportFragmentManager()
								.popBackStack();

					}

				}

			}

		}

		// Every path returns true, so the host treats Back as handled by this fragment.
		return true;
		
	}

	protected void toggleSearch() {

		// Opening or closing search drops the selection, since the rows about to be shown change.
		mSelectionIDs.clear();

		if (isActionSheetVisibleForEmailList()) {
			hideActionSheetForEmailList();
		}

		if (bSearchMode) {

			hideSearchBar();

		} else {

			invokeSearchBar(null);

		}

	}

	/**
	 * State is reset before the reload so refreshConversationList takes the conversation branch,
	 * not the search branch.
	 */
	protected void hideSearchBar() {

		mSelectionIDs.clear();

		bSearchMode = false;

		mSearchQuery = "";

		SearchView searchView = (SearchView) mMainView
				.findViewById(R.id.searchView);
		if (searchView != null) {

			searchView.setQuery("", false);

		}

		mSearchHistoryListview.setVisibility(View.GONE);

		clearSearchViewFocus();

		// The conversation subject and count saved at the last load are put back before the list
		// reloads.
		updateResultView(mSubject, mConversationsCount, false);

		View headerView = mMainView.findViewById(R.id.sym_toolbar);
		headerView.setVisibility(View.VISIBLE);

		View view = mMainView.findViewById(R.id.sym_toolbar_search);
		view.setVisibility(View.GONE);

		refreshConversationList();

	}

	/**
	 * Shows the search toolbar and rebinds all its listeners; it is called again on each resume
	 * and reload in search mode. A null string keeps whatever text is in the view.
	 */
	protected void invokeSearchBar(String string) {

		bSearchMode = true;

		View headerView = mMainView.findViewById(R.id.sym_toolbar);
		headerView.setVisibility(View.INVISIBLE);

		View view = mMainView.findViewById(R.id.sym_toolbar_search);
		view.setVisibility(View.VISIBLE);

		final SearchView searchView = (SearchView) view
				.findViewById(R.id.searchView);

		if (searchView != null) {

			// The inner text field is colored from the theme attribute, with the grey color as the
			// fallback.
			SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView
					.findViewById(R.id.search_src_text);

			int textColor = UIHelpers.getThemedColor(getActivity(),
					R.attr.SymTaskLabelsColor,
					getResources().getColor(R.color.sym_darl_grey));

			theTextArea.setTextColor(textColor);

			if (string != null) {
				searchView.setQuery(string, false);
			}
			// The query text is read but the result is not used.
			searchView.getQuery().toString();

			// Expands the search view as if its action view had been opened, so the text field
			// shows without an extra tap.
			searchView.onActionViewExpanded();

			// The search view is made non-focusable so it does not take focus, and open the
			// keyboard, as soon as the bar appears.
			searchView.setFocusable(false);

			searchView
					.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

						public void onFocusChange(View view, boolean hasFocus) {

							if (hasFocus) {

								if (isActionSheetVisibleForEmailList()) {
									dismissActionSheet();
								}

								// Showing the history list on focus follows the same "more than 2
								// characters" rule used in onQueryTextChange.
								if (mSearchHistoryListview.getVisibility() != View.VISIBLE) {

									String queryText = searchView.getQuery()
											.toString();

									if (queryText != null
											&& queryText.trim().length() > 2) {
										mSearchHistoryListview
												.setVisibility(View.VISIBLE);
									}
								}

								// The keyboard is shown for whichever child view actually holds
								// the focus.
								SYMUtils.showInputMethod(getActivity(),
										view.findFocus());
							} else {

								// Losing focus hides the history list and the keyboard together.
								mSearchHistoryListview.setVisibility(View.GONE);

								SYMUtils.hideInputMethod(getActivity(),
										searchView);
							}
						}
					});

			// A new history adapter is created each time the bar opens, and both listeners below
			// use this one.
			final SYMSearchHistoryadapter msearchHistoryAdapter = new SYMSearchHistoryadapter(
					getActivity(), (byte) 1);
			mSearchHistoryListview.setAdapter(msearchHistoryAdapter);

			mSearchHistoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mSearchHistoryListview.setVisibility(View.GONE);
					// Picking a history entry fills the search box without submitting; the
					// text-change listener then runs the local search.
					Cursor cursor = (Cursor) msearchHistoryAdapter.getItem(position);
					if (cursor != null) {
						// Column 1 of the history cursor holds the query text.
						String selectedItem = cursor.getString(1);
						searchView.setQuery(selectedItem, false);
					}
				}
			});

			// The server search button is made visible each time the bar opens.
			LinearLayout serverSrchBtnView = (LinearLayout) view
					.findViewById(R.id.btnServerSrchView);

			if (serverSrchBtnView != null) {

				serverSrchBtnView.setVisibility(View.VISIBLE);

				serverSrchBtnView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						String query = searchView.getQuery().toString();

						if (query != null && query.length() > 0) {
							mSearchHistoryListview.setVisibility(View.GONE);

							// The history is reloaded from storage on each search, so entries
							// saved elsewhere are kept.
							mHistoryStack = SYMUtils
									.getEmailSearchHistory(getActivity());

							if (mHistoryStack == null) {
								mHistoryStack = new LinkedHashMap<String, Long>();
							}

							if (!mHistoryStack.containsKey(query)) {

								// Keep at most ten entries, dropping the oldest
								if (mHistoryStack.size() > 9) {
									// Keys come back in insertion order, so index 0 is the oldest.
									// With ten stored queries, the oldest is removed before the
									// new one is added, leaving ten.
									ArrayList<String> valuesList = new ArrayList<String>(
											mHistoryStack.keySet());
									if (valuesList.size() > 0) {
										mHistoryStack.remove(valuesList.get(0));
									}
								}

							mHistoryStack.put(query, Calendar.getInstance()
									.getTimeInMillis());

							SYMUtils
									.saveEmailSearchHistory(getActivity(), mHistoryStack);
							
							// The history list is rebuilt so it includes the new query.
							msearchHistoryAdapter.createCursorlist();
						}
							// The server search runs for any non-empty query; only the history
							// update is skipped for queries already stored.
							mSearchQuery = query;
							new ServerSearchTask(SYMEmailConversationListFragment.this)
									.execute(query);
						}
					}
				});

			}

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				public boolean onQueryTextSubmit(String query) {

					// A submit is ignored while a local search is still running.
					if (!isLocalSearchRunning) {

						mSearchHistoryListview.setVisibility(View.GONE);

						// Same history handling as the server search button: reload, trim to ten,
						// save, then rebuild the list.
						mHistoryStack = SYMUtils
								.getEmailSearchHistory(getActivity());

						if (mHistoryStack == null) {
							mHistoryStack = new LinkedHashMap<String, Long>();
						}

						if (!mHistoryStack.containsKey(query)) {

							if (mHistoryStack.size() > 9) {
								ArrayList<String> valuesList = new ArrayList<String>(
										mHistoryStack.keySet());
								if (valuesList.size() > 0) {
									mHistoryStack.remove(valuesList.get(0));
								}
							}

							mHistoryStack.put(query, Calendar.getInstance()
									.getTimeInMillis());

							SYMUtils
									.saveEmailSearchHistory(getActivity(), mHistoryStack);
							
							msearchHistoryAdapter.createCursorlist();

						}

						mSearchQuery = query;
						// Submitting from the keyboard also starts a server search.
						new ServerSearchTask(SYMEmailConversationListFragment.this)
								.execute(query);

					}

					// Returning false leaves the SearchView's default submit handling in place.
					return false;

				}

				public boolean onQueryTextChange(String newText) {

					// Every change of the text drops the selection, because the search results are
					// about to change.
					mSelectionIDs.clear();

					// History suggestions appear only after more than 2 non-blank characters, and
					// a local search only after more than 3. For example, "abc" shows suggestions
					// but does not search.
					if (newText != null && newText.trim().length() > 2) {

						LinkedHashMap<String, Long> historyData = SYMUtils.getEmailSearchHistory(getActivity());

						LinkedHashMap<String, Long> newListToSearch = new LinkedHashMap<String, Long>();

						if (historyData != null && historyData.size() > 0) {
							// Only history entries that start with the typed text, both trimmed,
							// are offered. For example, "proj" matches "project plan" but not "my
							// project".
							Iterator<String> it = historyData.keySet()
									.iterator();

							// The do-while calls next() before checking hasNext(). This relies on
							// the non-empty check above so the first next() has an element.
							try {
								do {
									String key = it.next();
									// Matching entries are collected for the suggestion list; the
									// timestamp stored with them is only there to fill the map.
									if (key != null
											&& key.trim().startsWith(
													newText.trim())) {
										newListToSearch.put(key, Calendar.getInstance()
												.getTimeInMillis());
									}
								} while (it.hasNext());
							} catch (Exception e) {

							}

							if (newListToSearch.size() > 0) {
								msearchHistoryAdapter.updateCursorlist(newListToSearch);

							} else {
								
								// When no history entry matches, the typed text is shown first and
								// the full history follows it.
								LinkedHashMap<String, Long> newList = new LinkedHashMap<String, Long>();
								
								// For example, typing "zeta" with history "budget" and "plan"
								// lists "zeta", "budget", "plan".
								newList.put(newText.trim(), Calendar.getInstance()
										.getTimeInMillis());
								newList.putAll(historyData);

								msearchHistoryAdapter.updateCursorlist(newList);

							}
						} else {
							// With no saved history, the typed text is the only suggestion.
							LinkedHashMap<String, Long> newList = new LinkedHashMap<String, Long>();
							
							newList.put(newText.trim(), Calendar.getInstance()
									.getTimeInMillis());
							
							msearchHistoryAdapter.updateCursorlist(newList);
							
							
						}

						if (mSearchHistoryListview.getVisibility() != View.VISIBLE) {
							mSearchHistoryListview.setVisibility(View.VISIBLE);
						}

					} else {
						mSearchHistoryListview.setVisibility(View.GONE);
					}

					if (newText != null && newText.trim().length() > 3) {
						// The task reads the query itself through getPrefix, so no text is passed
						// in.
						new SearchTask(SYMEmailConversationListFragment.this)
								.execute();
					}
					
					return false;
				}
			});

		}

		ImageButton cancelSearchViewBtn = (ImageButton) view
				.findViewById(R.id.cancelsearchview);
		if (cancelSearchViewBtn != null) {

			// The first press both clears the text and, if the action sheet is open, closes only
			// the sheet. A second press then hides the search bar.
			cancelSearchViewBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (searchView != null) {
						mSearchQuery = "";
						searchView.setQuery("", false);
					}

					if (isActionSheetVisibleForEmailList()) {
						dismissActionSheet();
					} else {
						hideSearchBar();
					}
				}

			});

		}

	}

	/**
	 * Sets the read state of one message in one step on the calling thread, then reloads,
	 * confirms, updates widgets and syncs. For _id 42 and bread true the update becomes "Update
	 * <table> set IsSeen=1 where _id=42".
	 */
	protected void markItem(long iitem, boolean bread) {

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),
				false);
		try {

			int iop;

			String error = "";

			MailMessage msg = new MailMessage();

			// With server read suppressed, only the local IsSeen column changes and no server
			// operation is queued.
			if (!bNoServerRead) {

				// 6 queues a mark-read operation, 7 a mark-unread one
				if (bread) {
					iop = 6;
				} else {
					iop = 7;
				}

				MailMessage.queueOperation(db, iitem, iop, false, false, null);
			}

			// The 0 or 1 is written straight into the SQL text; only the table, column and id go
			// through the format.
			String qry = String.format("Update %s set %s=" + (bread ? "1" : "0") + " where %s=%d",
					msg.getTableName(), "IsSeen", "_id",
					iitem);

			if (!msg.doQuery(db, qry, error)) {
				Log.e("WND-DBG", error);
			}
		} catch (Exception e) {
			Log.e("WND-DBG",
					"Exception deleting message:" + e.getMessage());
		} finally {

			// The finally block reloads and reports success even when the update threw.
			refreshConversationList();

			showConfirmationMessage((bread ? getString(R.string.email_marked_successfully)
					: getString(R.string.email_unmarked_successfully)));
			Context ctx = MainApp.Instance;
			MailWidgetProvider.forceUpdate(ctx);
			MultiWidgetProvider.forceUpdate(ctx);

			if (!bNoServerRead)
				invokeRefreshThread(true);

		}

	}

	/**
	 * Builds the action sheet: delete, move and mark always, plus flag and category when the
	 * provider supports them. Each item's drawable id is also the tag onActionItemClick switches
	 * on.
	 */
	private void populateActionSheetItems() {

		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();

		SYMActionSheetItem item1 = new SYMActionSheetItem(R.drawable.actionb_delete,
				getString(R.string.Delete));
		SYMActionSheetItem item2 = new SYMActionSheetItem(R.drawable.actionb_move,
				getString(R.string.Move));
		SYMActionSheetItem item3 = new SYMActionSheetItem(R.drawable.actionb_mark,
				getString(R.string.Mark));

		items.add(item1);
		items.add(item2);
		items.add(item3);

		BaseServiceProvider bsp = BaseServiceProvider
				.getServiceProviderForAccount(getActivity(),
						"Exchange Mail");

		if (bsp.supportsFlags()) {
			SYMActionSheetItem item4 = new SYMActionSheetItem(R.drawable.actionb_flag,
					getString(R.string.Flag));

			items.add(item4);
		}

		if (bsp.supportsCategories()) {

			SYMActionSheetItem item5 = new SYMActionSheetItem(R.drawable.actionb_category,
					getString(R.string.Category));

			items.add(item5);

		}

		populateActionSheetDataForEmailList(items);
	}

	@Override
	public void onActionItemClick(SYMActionSheetItem item) {

		if (item != null && mSelectionIDs != null) {

			// Actions need at least one selected message; with none, an error dialog is shown
			// instead.
			if (mSelectionIDs.size() < 1) {

				SYMCustomDialogFragment
						.showMessage(((SYMBaseHostActivity) getActivity()),
								getString(R.string.error),
								getString(R.string.nothing_is_selected_));

			} else {

				// The switch matches the drawable ids used to build the items in
				// populateActionSheetItems.
				switch (item.getTag()) {

				case R.drawable.actionb_category:
					categoryDialog();
					break;

				case R.drawable.actionb_delete:
					confirmDeleteSelections();
					break;

				case R.drawable.actionb_flag:
					flagDialog();
					break;

				case R.drawable.actionb_mark:
					markDialog();
					break;

				case R.drawable.actionb_move:
					confirmMoveMessages();
					break;

				default:
					break;
				}

			}

		}

	}

	@Override
	public void onActionSheetSwipeToDismiss() {
		dismissActionSheet();
	}

	private void openActionSheet() {

		// Remove focus from the search bar if open
		clearSearchViewFocus();
		// The history list is hidden too, so it does not cover the action sheet.
		mSearchHistoryListview.setVisibility(View.GONE);

		showActionSheetForEmailList();

	}

	public void dismissActionSheet() {

		// Dismissing the sheet also ends the selection. Both adapters are notified so their row
		// checkmarks redraw.
		mSelectionIDs.clear();

		if (mAdapter != null) {

			mAdapter.notifyDataSetChanged();

		}

		if (mSearchAdapter != null) {

			mSearchAdapter.notifyDataSetChanged();

		}

		if (isActionSheetVisibleForEmailList()) {
			hideActionSheetForEmailList();
		}

	}

	/**
	 * Returns the text in the search view, or null outside search mode or when the view is not
	 * found.
	 */
	protected String getPrefix() {
		String prefix = null;

		if (bSearchMode) {

			View view = mMainView.findViewById(R.id.sym_toolbar_search);

			if (view != null) {
				SearchView searchView = (SearchView) view
						.findViewById(R.id.searchView);

				if (searchView != null) {

					prefix = searchView.getQuery().toString();
				}
			}
		}

		return prefix;
	}

	/**
	 * Installs the search hits as the list's adapter, with a swipe listener that replaces any
	 * earlier touch listener. The list is passed to the adapter as it is.
	 */
	void initSearchAdapter(ArrayList<ObjectRef> output) {

		mSearchAdapter = new ItemArrayAdapter(getActivity(), 0, output,
				bShowSummary, bSelectorsEnabled, bCheckBoxOnRight, bHighlightSender,
				bHighlightUnread,mconversationListView);

		mSearchAdapter.setParentFragment(this);
		
		mconversationListView.setAdapter(mSearchAdapter);

		SwipeToDismissTouchListener<ItemArrayAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<ItemArrayAdapter>(
				mSearchAdapter,
				new SwipeToDismissTouchListener.DismissCallbacks<ItemArrayAdapter>() {
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(ItemArrayAdapter view, int position,
							int direction) {
						if (direction != 0) {
							
							clearSearchViewFocus();

							ObjectRef obj = null;

							if (mSearchAdapter != null) {

								obj = mSearchAdapter.getItem(position);

							}

							// Hits without a MessageID cannot be looked up, so swipes on them do
							// nothing.
							if (obj != null && obj.ObjectID != null) {
								
								if (direction == -1) {

									// Deleting a search hit goes through the MessageID overload,
									// which finds the local _id first.
									confirmDeleteItem(obj.ObjectID, true);

								} else {
									
									// The String argument tells MarkMailInBackgroundTask to look
									// the message up by MessageID.
									new MarkMailInBackgroundTask().execute(obj.ObjectID);

								}

							}
						}
					}

					@Override
					public void onPendingDismiss(
							ItemArrayAdapter recyclerView, int position) {
					}

					public void onSwipeStarted(View backview, int position,
							int direction) {

						if (direction != 0 && mSearchAdapter != null) {
							if (backview != null) {

								mSearchAdapter.updateSwipableView(backview,
										direction);

							}

						}
					}

					public void onSwipeCanceled() {
					}

				});
		swipeToDismissTouchListener.setParent(this);

		swipeToDismissTouchListener.setDismissDelay(500);
		mconversationListView.setOnTouchListener(swipeToDismissTouchListener);
	}

	@Override
	protected void clearSelections() {

		// Clearing the table, reloading and then syncing the action sheet hides the sheet and
		// removes the row checkmarks.
		mSelectionIDs.clear();
		refreshView();
		startEmailMultiselect();

	}

	public void selectAll() {

		clearSearchViewFocus();

		// This replaces the shared selection table with a new one holding every id in the current
		// list.
		mSelectionIDs = getAllEmailIDs();
		refreshView();
		startEmailMultiselect();

	}

	/**
	 * Collects every message id in the active list, each mapped to its read state. For example,
	 * rows (_id 5, IsSeen 1) and (_id 8, IsSeen 0) give {5=1, 8=0}. If neither adapter has rows,
	 * the result is empty.
	 */
	private Hashtable<Integer, Integer> getAllEmailIDs() {

		Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>();

		if (mAdapter != null && mAdapter.getCount() > 0) {

			try {
				Cursor curs = mAdapter.getCursor();
				// The cursor is moved to the start because the adapter may have left it anywhere.
				curs.moveToFirst();
				while (!curs.isAfterLast()) {

					// Columns 0 and 4 are "_id" and "IsSeen" in both conversation projections. The
					// map therefore stores each id against its read state, not against itself the
					// way toggleSelectedID does.
					Integer id = curs.getInt(0);
					Integer isread = curs.getInt(4);
					ids.put(id, isread);

					curs.moveToNext();
				}

			} catch (Exception e) {

			}

		} else if (mSearchAdapter != null && mSearchAdapter.getCount() > 0) {

			try {

				SQLiteDatabase db = BaseServiceProvider
						.getAppDatabase();

				// Search hits need a database lookup each to turn their MessageID into an _id and
				// read state.
				int cnt = mSearchAdapter.getCount();

				for (int i = 0; i < cnt; i++) {

					ObjectRef oref = mSearchAdapter.getItem(i);
					
					MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, oref.ObjectID);
					
					// Each search hit is resolved to a local message by its MessageID.
					Integer id = msg._id;
					ids.put(id,  msg.IsSeen? 1 : 0);
					
				}

			} catch (Exception e) {

			}

		}

		return ids;

	}

	/**
	 * Loads a full message by _id. Any exception gives null, which the callers skip.
	 */
	private MailMessage getEmailItem(long itemid) {

		SQLiteDatabase db = BaseServiceProvider
				.getDatabase(getActivity(), false, false);
		MailMessage message = null;

		try {

			message = MailMessage.getMessageForID(db, itemid);
		} catch (Exception e) {
			
		}
		
		return message;

	}

	private void updateFolderName(SQLiteDatabase db) {

		// The header shows the current folder's name, or the "All" string when no folder is open.
		String st = getString(R.string.All);

		if (mCurrentFolder != null) {
			st = mCurrentFolder.Name;
		}

		setHeaderTitle(st);

	}
	
	/**
	 * Opens the category picker for the selection. With exactly one message selected, its current
	 * categories are preselected; with more, none are. On confirm every selected message gets the
	 * chosen category string.
	 */
	private void categoryDialog() {

		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

			@Override
			public void onConfirmed(Object dialog) {
				
				if (dialog instanceof String) {

					String selectedCategories = (String) dialog;

					if (mSelectionIDs != null && mSelectionIDs.size() > 0) {

						Enumeration<Integer> keys = mSelectionIDs.keys();
						while (keys.hasMoreElements()) {
							MailMessage msg = getEmailItem(keys
									.nextElement());
							if (msg != null) {
								Categorizer.updateMailMessage(msg,
										selectedCategories);

							}

						}
						// After the categories change, the title is refreshed and the selection
						// cleared, which reloads the list.
						updateFolderName(BaseServiceProvider
								.getDatabase(getActivity(), false));

						clearSelections();

						if (!bNoServerRead)
							invokeRefreshThread(true);
					}

				}

			}

			@Override
			public void onCancelled(Object dialog) {

			}
		};

		String appliedCategories = "";

		if (mSelectionIDs != null && mSelectionIDs.size() == 1) {

			Enumeration<Integer> keys = mSelectionIDs.keys();
			if (keys.hasMoreElements()) {

				MailMessage msg = getEmailItem(keys.nextElement());

				if (msg != null && msg.CatIDs != null) {

					appliedCategories = msg.CatIDs;
				}

			}

		}

		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories),
					appliedCategories, onActionListener);
		
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");

	}

	/**
	 * Marks every selected message read or unread: one queued server operation per id, then one
	 * UPDATE for all of them. Ids 3 and 7 marked read give "Update <table> set IsSeen=1 where _id
	 * IN (3,7)".
	 */
	protected void markMessages(Hashtable<Integer, Integer> selIDs,
			final Boolean bRead) {
		Enumeration<Integer> keys = selIDs.keys();
		SQLiteDatabase db = BaseServiceProvider
				.getDatabase(getActivity(), false);
		String MarkQuery = "(";
		while (keys.hasMoreElements()) {
			int iitem = keys.nextElement();
			MarkQuery += iitem + ",";
			
			int iop;
			if (!bNoServerRead) {
				if (bRead) {
					iop = 6;
				} else {
					iop = 7;
				}

				MailMessage.queueOperation(db, iitem, iop, false, false, null);

			}
			
		}

		// Same trimming as the delete query: "(3,7," becomes "(3,7)". It assumes selIDs has at
		// least one key.
		MarkQuery = MarkQuery.substring(0, MarkQuery.length() - 1) + ")";

		MailMessage msg = new MailMessage();
		String error = "";

		String qry = String.format("Update %s set %s=" + (bRead ? "1" : "0")
				+ " where %s IN %s", msg.getTableName(), "IsSeen",
				"_id", MarkQuery);

		if (!msg.doQuery(db, qry, error)) {
			Log.e("WND-DBG", error);
		}

		updateFolderName(db);

		// clearSelections reloads the list, so the new read states show before the confirmation.
		clearSelections();

		showConfirmationMessage(bRead ? getString(R.string.email_marked_successfully)
				: getString(R.string.email_unmarked_successfully));

		if (!bNoServerRead)
			invokeRefreshThread(true);

	}

	/**
	 * A null selection means the current shared selection, copied first. The marking itself runs
	 * synchronously in markMessages on the calling thread.
	 */
	protected void markMessagesBackGround(Hashtable<Integer, Integer> selections,
			final boolean bRead) {

		final Handler msgHandler = new Handler();

		final Runnable runAfterCompletion = new Thread() {
			public void run() {

				try {

					SQLiteDatabase db = BaseServiceProvider
							.getDatabase(MainApp.Instance, false);

					updateFolderName(db);

					clearSelections();

					if (!bNoServerRead)
						invokeRefreshThread(true);
				} catch (Throwable e) {
				}
			}
		};
		if (selections == null) {
			selections = (Hashtable<Integer, Integer>) mSelectionIDs.clone();
		}

		final Hashtable<Integer, Integer> hashtable = selections;

		markMessages(hashtable, bRead);

	}

	/**
	 * Offers Read (tag 0) and Unread (tag 1). A single selected message preselects its current
	 * state; otherwise nothing is preselected.
	 */
	public void markDialog() {
		
		ArrayList<SYMSubMenu> mark = new ArrayList<SYMSubMenu>();

		mark.add(new SYMSubMenu((byte) 0, getResources().getString(
				R.string.Read)));
		mark.add(new SYMSubMenu((byte) 1, getResources().getString(
				R.string.unread)));

		byte selectedValue = -1;
		
		if (mSelectionIDs != null && mSelectionIDs.size() == 1) {

			Enumeration<Integer> keys = mSelectionIDs.keys();
			if (keys.hasMoreElements()) {

				MailMessage msg = getEmailItem(keys.nextElement());

				if (msg != null) {

					if (msg.IsSeen) {
						selectedValue = 0;
					} else {
						selectedValue = 1;
					}

				}

			}

		}

		SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
		dialog.setData(getString(R.string.Mark), mark,
					selectedValue,
					new SYMCustomDialogFragment.SYMOnItemSelectedListener() {

						@Override
						public void onItemSelected(SYMSubMenu subMenu) {
							
							// Tag 0 means read, and the null selection makes the mark apply to the
							// current selection.
							markMessagesBackGround(null, subMenu.getTAG() == 0);
							
						}
					});

		dialog.show(getActivity().getFragmentManager(), "mark_dialog");

	}

	public void confirmMoveMessages() {

		if (mSelectionIDs.size() < 1) {

			SYMCustomDialogFragment
					.showMessage(((SYMBaseHostActivity) getActivity()),
							getString(R.string.error),
							getString(R.string.nothing_is_selected_));

		} else {
			// The move runs on the selection, since tempiitem is not set by this path.
			showDialog(4, null);

		}

	}

	/**
	 * Asks before a move if the account wants that for normal or junk moves. Both the dialog's Yes
	 * and the direct path send a single pending item to moveItemToFolder and otherwise move the
	 * whole selection.
	 */
	protected void moveItemToFolderConfirm(final Folder fldr, boolean bJunk) {

		AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());

		bldr.setTitle(R.string.confirm);

		if (bJunk) {
			bldr.setMessage(R.string.move_selected_message_s_to_junk_);
		} else {
			bldr.setMessage(String.format(
					getString(R.string.move_item_s_to_folder_s_), fldr.Name));
		}
		bldr.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Both paths route the move the same way: a pending single item in
						// tempiitem takes precedence over the multi-selection.
						if (tempiitem != -1) {

							moveItemToFolder(fldr);

						} else {

							moveToFolder(fldr);

						}
					}
				});

		// A null listener just closes the dialog without moving anything.
		bldr.setNegativeButton(R.string.no, (DialogInterface.OnClickListener) null);

		// The confirmation dialog is shown only when the account asks for it, for either junk
		// moves or normal moves. Otherwise the move runs at once.
		if ((bJunk && ((BaseActivity) getActivity()).mAccountParams
				.confirmJunkMessage())
				|| (!bJunk && ((BaseActivity) getActivity()).mAccountParams
						.confirmMoveMessage())) {
			bldr.show();
		} else {

			if (tempiitem != -1) {
				moveItemToFolder(fldr);
			} else {

				moveToFolder(fldr);
			}
		}

	}

	/**
	 * Moves the single message in tempiitem and does nothing when it is -1. The queued move is
	 * picked up by the sync started at the end.
	 */
	protected void moveItemToFolder(Folder fldr) {

		if (tempiitem != -1) {
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),
					false);
			try {

				MailMessage.queueMoveOperation(db, tempiitem, fldr.FolderID);

			} catch (Exception e) {

			} finally {

				// The moved message leaves this list, so it is also removed from the selection.
				removeSelectedID((int) tempiitem);

				refreshConversationList();

				Toast tst = Toast.makeText(getActivity(), R.string.message_moved,
						Toast.LENGTH_SHORT);

				tst.show();

				// tempiitem is reset so the next move acts on the selection again.
				tempiitem = -1;

				Context ctx = MainApp.Instance;

				MailWidgetProvider.forceUpdate(ctx);

				MultiWidgetProvider.forceUpdate(ctx);

				// In dual pane the moved message may be the one open, so the selected id is reset
				// and the list reloaded.
				if (((SYMEmailViewActivity) getActivity()).isDualPane) {

					((SYMEmailViewActivity) getActivity())
							.setSelectedEmailId(-1);

					refreshView();

				}

				invokeRefreshThread(true);

			}

		}

	}

	/**
	 * Static because it only touches the static selection table. An absent id is ignored.
	 */
	protected static void removeSelectedID(Integer id) {

		if (mSelectionIDs.containsKey(id)) {

			mSelectionIDs.remove(id);

		}

	}

	/**
	 * Queues one move per selected id. Any exception stops the loop, and the finally block still
	 * clears the selection, updates the widgets and syncs.
	 */
	protected void moveToFolder(Folder fldr) {

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),
				false);
		try {
			MailMessage msg = new MailMessage();
			Enumeration<Integer> keys = mSelectionIDs.keys();

			while (keys.hasMoreElements()) {

				int iitem = keys.nextElement();
				MailMessage.queueMoveOperation(db, iitem, fldr.FolderID);

			}

		} catch (Exception e) {

		} finally {

			// clearSelections reloads the list and hides the action sheet before the sync runs.
			clearSelections();

			Context ctx = MainApp.Instance;

			MailWidgetProvider.forceUpdate(ctx);
			MultiWidgetProvider.forceUpdate(ctx);

			if (((SYMEmailViewActivity) getActivity()).isDualPane) {

				((SYMEmailViewActivity) getActivity()).setSelectedEmailId(-1);

				refreshView();

			}

			invokeRefreshThread(true);

		}

	}

	/**
	 * A null selection means a copy of the current shared selection. The flag update runs
	 * synchronously in flagMessages.
	 */
	protected void flagMessagesBackGround(Hashtable<Integer, Integer> selections,
			final int flag) {

		final Handler msgHandler = new Handler();

		final Runnable runAfterCompletion = new Thread() {
			public void run() {

				try {

					SQLiteDatabase db = BaseServiceProvider
							.getDatabase(MainApp.Instance, false);

					updateFolderName(db);

					clearSelections();

					invokeRefreshThread(true);

				} catch (Throwable e) {
				}
			}
		};
		if (selections == null) {
			selections = (Hashtable<Integer, Integer>) mSelectionIDs.clone();
		}

		final Hashtable<Integer, Integer> hashtable = selections;

		flagMessages(hashtable, flag);

	}

	/**
	 * Sets the same flag on every selected message: one queued flag operation each, then one
	 * UPDATE of FlagStatus. Flag 2 for ids 4 and 12 gives "Update <table> set FlagStatus=2 where
	 * _id IN (4,12)".
	 */
	protected void flagMessages(Hashtable<Integer, Integer> selIDs, int flag) {

		Enumeration<Integer> keys = selIDs.keys();
		SQLiteDatabase db = BaseServiceProvider
				.getDatabase(getActivity(), false);
		String FlagQuery = "(";
		while (keys.hasMoreElements()) {
			int iitem = keys.nextElement();
			FlagQuery += iitem + ",";

			MailMessage.queueFlagOperation(db, iitem, flag);

		}

		// This trims the trailing comma from the id list, for example "(4,12," becomes "(4,12)".
		// An empty selection would leave only "" followed by ")".
		FlagQuery = FlagQuery.substring(0, FlagQuery.length() - 1) + ")";

		MailMessage msg = new MailMessage();
		String error = "";

		String qry = String.format("Update %s set %s=" + flag
				+ " where %s IN %s", msg.getTableName(), "FlagStatus",
				"_id", FlagQuery);

		if (!msg.doQuery(db, qry, error)) {
			Log.e("WND-DBG", error);
		}

		// The title refresh, selection clear and sync follow the update, as in markMessages.
		updateFolderName(db);

		clearSelections();

		invokeRefreshThread(true);

	}

	/**
	 * Offers Set, Complete and Clear with their menu tags. The listener maps each tag to the
	 * stored flag value before flagging the selection.
	 */
	public void flagDialog() {

		ArrayList<SYMSubMenu> flag = new ArrayList<SYMSubMenu>();

		flag.add(new SYMSubMenu((byte) 3, getResources().getString(
				R.string.txtSet)));
		flag.add(new SYMSubMenu((byte) 4, getResources().getString(
				R.string.complete)));
		flag.add(new SYMSubMenu((byte) 2, getResources().getString(
				R.string.clear)));

		SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {

			@Override
			public void onItemSelected(SYMSubMenu subMenu) {
				
				int flag = 0;
						
				// Map the menu entry to the message flag status
				switch (subMenu.getTAG()) {

				// The menu tags do not equal the stored flag values: tag 2 (Clear) stores 0, tag 3
				// (Set) stores 2 and tag 4 (Complete) stores 1. Any other tag leaves the flag at
				// 0.
				case 2:
					flag = 0;
					break;
				case 3:
					flag = 2;
					break;
				case 4:
					flag = 1;
					break;

				default:
					break;
				}

				// The null selection makes the flag apply to a copy of the current selection.
				flagMessagesBackGround(null,flag);

			}

		};
		
		byte selectedValue = -1;
		
		if (mSelectionIDs != null && mSelectionIDs.size() == 1) {

			Enumeration<Integer> keys = mSelectionIDs.keys();
			if (keys.hasMoreElements()) {

				MailMessage msg = getEmailItem(keys.nextElement());

				if (msg != null) {

					// This is the reverse of the tag-to-flag mapping in the listener above. It
					// lets a single selected message open the dialog with its current flag state
					// preselected. An unknown FlagStatus leaves the selection at -1, so nothing is
					// preselected.
					switch (msg.FlagStatus) {

					case 0:
						selectedValue = 2;
						break;
					case 1:
						selectedValue = 4;
						break;
					case 2:
						selectedValue = 3;
						break;

					default:
						break;
					}

				}

			}

		}
		
		SYMSinglechoiceDialog dialog = new SYMSinglechoiceDialog();
		dialog.setData(getString(R.string.Flag), flag,
					selectedValue, onItemSelectedListener);

		dialog.show(getActivity().getFragmentManager(), "flag_dialog");

	}

	/**
	 * Deletes the selection, with a confirmation dialog unless the account turned confirmation
	 * off. The dialog text gives the number of selected messages.
	 */
	public void confirmDeleteSelections() {

		if (mSelectionIDs.size() < 1) {

			SYMCustomDialogFragment.showMessage(
					((SYMBaseHostActivity) getActivity()),
					getString(R.string.error),
					getString(R.string.nothing_is_selected_));

		}

		else if (((BaseActivity) getActivity()).mAccountParams.noDeleteConfirmation()) {

			deleteMessagesBackGround(null);
		} else {

			SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					deleteMessagesBackGround(null);
				}

				@Override
				public void onCancelled(Object dialog) {

				}
			};

			String finalMsg = String
					.format(bNoServerDelete ? getString(R.string.are_you_sure_you_want_to_delete_the_selected_d_messages_from_device_)
							: getString(R.string.are_you_sure_you_want_to_delete_the_selected_d_messages_),
							mSelectionIDs.size());
			
			SYMAlertConfirmationDialog symAlertConfirmationDialog = new SYMAlertConfirmationDialog();
			symAlertConfirmationDialog.setData(
					getString(R.string.conf_delete), finalMsg, null, getString(R.string.Delete), true, actionListener);

			symAlertConfirmationDialog.show(getActivity().getFragmentManager(),"delete confirmation");

		}

	}

	/**
	 * Runs on the worker thread started by deleteMessagesBackGround. It marks all given ids in one
	 * call with status 30, or 40 when bNoServerDelete is set, then releases the database handles
	 * and clears the shared selection.
	 */
	protected void deleteMessages(Hashtable<Integer, Integer> selIDs) {

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(),
				false);
		try {

			MailMessage msg = new MailMessage();

			Enumeration<Integer> keys = selIDs.keys();
			String DelQuery = "_id IN (";

			while (keys.hasMoreElements()) {
				int iitem = keys.nextElement();
				DelQuery += iitem + ",";

			}

			// Trims the trailing comma in the same way as deleteMessagesBackGround, for example
			// "_id IN (5,9," becomes "_id IN (5,9)".
			DelQuery = DelQuery.substring(0, DelQuery.length() - 1) + ")";

			MailMessage.markForDeletion(db, DelQuery,
					bNoServerDelete ? 40
							: 30);

		} catch (Exception e) {
			Log.e("WND-DBG",
					"Exception deleting message:" + e.getMessage());

		} finally {

			// The database handles are released even if the marking throws.
			BaseServiceProvider.cleanupDatabases();

		}

		mSelectionIDs.clear();

	}

	/**
	 * Hides the selected messages at once and deletes them in the background. It builds the id
	 * list and removes attachments, sets Direction=3 and reloads, then deleteMessages runs on a
	 * worker thread. Afterwards the completion work syncs, updates widgets and the title, and
	 * confirms.
	 */
	protected void deleteMessagesBackGround(Hashtable<Integer, Integer> selections) {

		final Handler msgHandler = new Handler();

		final Runnable runAfterCompletion = new Thread() {
			public void run() {

				try {

					// The sync starts only when server delete is allowed.
					if (!bNoServerDelete) {

						invokeRefreshThread(true);

					}

					startEmailMultiselect();

					Context ctx = MainApp.Instance;

					MailWidgetProvider.forceUpdate(ctx);
					MultiWidgetProvider.forceUpdate(ctx);

					SQLiteDatabase db = BaseServiceProvider
							.getDatabase(MainApp.Instance, false);

					updateFolderName(db);

					// In search mode the search results are rebuilt, so deleted hits disappear
					// from them.
					if (bSearchMode) {

						refreshConversationList();

					}

					showConfirmationMessage(getString(R.string.emails_deleted));
					
					// In dual pane a deleted message may be open, so the selected id is reset and
					// the list reloaded.
					if (((SYMEmailViewActivity) getActivity()).isDualPane) {

						((SYMEmailViewActivity) getActivity())
								.setSelectedEmailId(-1);

						refreshView();

					}
					
				} catch (Throwable e) {
				}
			}
		};

		// When the caller passes null, a clone of the shared selection is used. clearSelections
		// below empties mSelectionIDs before the background thread reads its keys, so the clone is
		// what keeps those keys alive.
		Hashtable<Integer, Integer> selIDs;
		if (selections == null) {
			selIDs = (Hashtable<Integer, Integer>) mSelectionIDs.clone();
		} else {
			selIDs = selections;
		}

		Enumeration<Integer> keys = selIDs.keys();
		String DelQuery = "_id IN (";

		while (keys.hasMoreElements()) {
			int iitem = keys.nextElement();
			DelQuery += iitem + ",";
			AttachmentCleanupThread.deleteAttachmentForMail(iitem);

		}

		// This drops the trailing comma, so "_id IN (5,9," becomes "_id IN (5,9)". It relies on at
		// least one key; with none, the opening parenthesis would be cut off instead.
		DelQuery = DelQuery.substring(0, DelQuery.length() - 1) + ")";

		MailMessage msg = new MailMessage();

		// Take the messages out of the list at once; the actual deletion runs
		// on a background thread
		String qry = "update " + msg.getTableName() + " set Direction=3 where "
				+ DelQuery;

		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance,
				false);

		msg.doQuery(db, qry, null);

		// clearSelections reloads right after the Direction change, so the hidden rows are gone
		// from the list at once.
		clearSelections();

		final Hashtable<Integer, Integer> hashtable = selIDs;

		// The thread runs at minimum priority. Its completion work is posted through msgHandler,
		// which was created on the calling thread, so the view updates in runAfterCompletion run
		// back on that thread.
		Thread delThread = new java.lang.Thread() {
			public void run() {

				deleteMessages(hashtable);

				msgHandler.post(runAfterCompletion);

			}
		};

		// Minimum priority keeps the delete from competing with the UI thread.
		delThread.setPriority(Thread.MIN_PRIORITY);
		delThread.start();

	}
	
	/**
	 * Returns the _id of the first row in the adapter that matches the current mode, or -1 when
	 * that adapter is missing or its first message cannot be found.
	 */
	public long getFirstEmailIdFromActiveList() {
		long retVal = -1;
		SQLiteDatabase db = BaseServiceProvider
				.getAppDatabase();
		
		if (mAdapter != null && !bSearchMode) {
			
			long id = mAdapter.getItemId(0);
			MailMessage msg = MailMessage.getMessageForID(db, id);
			if (msg != null) {
				
				retVal = msg._id;
				
			}
		} else if (mSearchAdapter != null && bSearchMode) {

			long id = mSearchAdapter.getItemId(0);
			MailMessage msg = MailMessage.getMessageForID(db, id);
			if (msg != null) {
				
				retVal = msg._id;
				
			}
		}
		
		return retVal;
	}
	
	/**
	 * Opens the given message through the same path as a row click on a non-draft message.
	 */
	public void loadEmailDetailsForId(long emailId) {
		startEmailView(emailId);
	}
	
	/**
	 * The action bar settings are applied again when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		((AppCompatActivity) getActivity()).getSupportActionBar()
			.setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar()
			.setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		
		super.onConfigurationChanged(newConfig);
		
	}
	
	/**
	 * Opens a draft in SYMEmailAddEditFragment in the main pane and adds it to both the host's and
	 * the fragment manager's back stacks. The query is saved first so search can be restored on
	 * return.
	 */
	void composeDraftMessage(MailMessage msg) {
		
		mSearchQuery = getPrefix();
		
		// On tablets both panes are hidden while the compose fragment is swapped in, then shown
		// again after the commit.
		if (((SYMEmailViewActivity) getActivity()).isTablet) {

			getActivity()
					.findViewById(R.id.mainPane).setVisibility(
							View.INVISIBLE);
			getActivity()
					.findViewById(R.id.sidePane).setVisibility(
							View.INVISIBLE);
		}

		((SYMEmailViewActivity) getActivity()).showEmailDetailView();
		SYMEmailAddEditFragment editFragment = new SYMEmailAddEditFragment();

		Bundle argument = new Bundle();

		// The compose fragment gets the draft's _id under the DRAFT_ITEMID key.
		argument.putLong("windroid.extra.DRAFT_ITEMID", msg._id);

		editFragment.setArguments(argument);

		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainPane, editFragment);

		((SYMEmailViewActivity) getActivity())
				.addToBackStack(editFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		((SYMEmailViewActivity) getActivity())
				.setCurrentVisisbleView("Compose");

		if (((SYMEmailViewActivity) getActivity()).isTablet) {
			getActivity()
					.findViewById(R.id.mainPane).setVisibility(
							View.VISIBLE);
			getActivity()
					.findViewById(R.id.sidePane).setVisibility(
							View.VISIBLE);

		}
	}

	/**
	 * Only request 1033, from the search-folder screen, is handled. Other request codes are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1033:

			if (resultCode == Activity.RESULT_OK
					&& moveToFolderDialog != null) {

				// The move dialog is closed because the folder was chosen on the other screen.
				moveToFolderDialog.dismiss();
				moveToFolderDialog = null;

				String selectedFolderId = data
						.getStringExtra("OutgoingSelectedFolderID");

				// This handles the folder picked in the search-folder screen opened from the move
				// dialog, with request code 1033. It applies the same "already in this folder"
				// check as the dialog.
				if (selectedFolderId != null && selectedFolderId.length() > 0) {

					SQLiteDatabase db = BaseServiceProvider.getDatabase(
							getActivity(), false);
					// An id that matches no folder does nothing.
					Folder fldr = Folder.getFolderForFolderID(db,
							selectedFolderId);

					if (fldr != null) {

						if (mCurrentFolder != null
								&& fldr.FolderID.equals(mCurrentFolder.FolderID)) {

							// Display error message

							SYMCustomDialogFragment
									.showMessage(
											((SYMBaseHostActivity) getActivity()),
											getString(R.string.error),
											getString(R.string.the_message_is_already_in_the_selected_folder_));

						} else {

							// Same path as picking a folder in the dialog: confirm or move, then
							// record the last-used folder.
							moveItemToFolderConfirm(fldr, false);

							if (fldr != null) {

								Folder.setLastFolder(db, fldr.FolderID);
							}

						}

					}

				}

			}
			break;

		}

	}
	
	/**
	 * Toggles the read state of one swiped message off the UI thread. doInBackground writes the
	 * change, and onPostExecute reloads and reports on the UI thread. For a read message, isRead
	 * becomes false, IsSeen is set to 0 and operation 7 is queued.
	 */
	class MarkMailInBackgroundTask extends AsyncTask<Object, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// If the message cannot be found, isRead stays true and the write goes to itemId -1.
			boolean isRead = true;
			long itemId = -1;
			
			SQLiteDatabase db = BaseServiceProvider
					.getAppDatabase();
			
			MailMessage msg = null;
			
			// Swipes on the conversation list pass a Long _id; swipes on search results pass a
			// String MessageID, which must first be resolved to an _id.
			if (params[0] instanceof Long) {
				itemId = (Long) params[0]; 
				msg = MailMessage.getMessageForID(db, itemId);
			} else if (params[0] instanceof String) {
				
				msg = MailMessage.getMessageForMessageIDCompact(db, (String) params[0]);
				if (msg != null) {
					itemId = msg._id;
				}
			}

			// Toggle: a read message gets marked unread
			if (msg != null) {

				if (msg.IsSeen) {
					isRead = false;
				}
			}
			// The result is the new state, so onPostExecute can show the matching confirmation.
			markItemForBGTask(itemId, isRead);

			return isRead;
			
		}

		@Override
		protected void onPostExecute(Boolean isRead) {
			
			if (isRead != null) {
				
				refreshConversationList();

				showConfirmationMessage((isRead.booleanValue() ? getString(R.string.email_marked_successfully)
						: getString(R.string.email_unmarked_successfully)));
				Context ctx = MainApp.Instance;
				MailWidgetProvider.forceUpdate(ctx);
				MultiWidgetProvider.forceUpdate(ctx);

				// The sync follows the same server-read rule as the other mark paths.
				if (!bNoServerRead)
					invokeRefreshThread(true);
				
			}
		}

	}
	
	/**
	 * Does the database part of markItem without the reload, confirmation or widget updates, so
	 * doInBackground can call it off the UI thread. Those steps follow in onPostExecute.
	 */
	private void markItemForBGTask(long itemId, boolean bread) {

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
		try {

			int iop;

			String error = "";

			MailMessage msg = new MailMessage();

			if (!bNoServerRead) {

				if (bread) {
					iop = 6;
				} else {
					iop = 7;
				}

				MailMessage.queueOperation(db, itemId, iop, false, false, null);
			}

			// For itemId 42 and bread false this gives "Update <table> set IsSeen=0 where _id=42".
			String qry = String.format("Update %s set %s=" + (bread ? "1" : "0") + " where %s=%d",
					msg.getTableName(), "IsSeen", "_id", itemId);

			if (!msg.doQuery(db, qry, error)) {
				Log.e("WND-DBG", error);
			}
			
		} catch (Exception e) {
			Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
		}

	}
	
	/**
	 * Same argument handling as refreshConversationList, but the conversation query runs in
	 * ConversationListLoaderAsyncTask. A search with text still runs inline. The click listeners
	 * are attached at once and work with whichever adapter is set when a row is clicked.
	 */
	public void refreshConversationListAsync() {

		Bundle argument = getArguments();
		if (argument == null) {
			mconversationListView.setAdapter(null);
			unregisterForContextMenu(mconversationListView);
		} else {

			mSubject = argument.getString("windroid.extra.SUBJECT");

			mSubject = getHeader(mSubject);

			String conversationID = argument
					.getString("windroid.extra.CONVERSATION_ID");
			IRMFlags = argument.getInt("windroid.extra.IRM_FLAGS", 0);
			isSMIME = argument.getBoolean("windroid.extra.PARAM_EXTRA_SMIME_FLAGS");
			String MsgID = argument.getString("windroid.extra.OBJECT_ID");

			if (StoopidHelpers.isNullOrEmpty(conversationID)
					&& StoopidHelpers.isNullOrEmpty(MsgID)) {
				mconversationListView.setAdapter(null);
			} else {

				String sPrefix = mSearchQuery;

				// An empty query in search mode falls through to loading the conversation, not to
				// a search.
				if (bSearchMode && !StoopidHelpers.isNullOrEmpty(sPrefix)) {

					ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
					ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(sPrefix,
							1, 100);

					objs.addAll(objeml);

					initSearchAdapter(objs);
					updateResultView(sPrefix, objs.size(), true);
					
				} else {
					
					// mListIsRefreshing keeps a second loader from starting while one is still
					// running; the loader clears the flag at the end of onPostExecute.
					if (!mListIsRefreshing) {
						new ConversationListLoaderAsyncTask().execute(conversationID, MsgID);
					}
					
				}

				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long itemid) {

						if (bAdapterViewLongclicked) {
							bAdapterViewLongclicked = false;
						} else {
							SQLiteDatabase db = BaseServiceProvider
									.getAppDatabase();

							// Unlike the synchronous version, these checks also test bSearchMode,
							// so an adapter that does not fit the current mode is ignored.
							if (mAdapter != null && !bSearchMode) {
								
								MailMessage msg = MailMessage.getMessageForIDCompact(db, itemid);
								if (msg != null && msg.isDraftMessage()) {
									composeDraftMessage(msg);
								} else {
									startEmailView(itemid);
								}
								

							} else if (mSearchAdapter != null && bSearchMode) {
								ObjectRef item = mSearchAdapter.getItem(pos);
								
								if (item.ObjectType == 1) {
									MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, item.ObjectID);
									if (msg != null) {
										if (msg.isDraftMessage()) {
											composeDraftMessage(msg);
										} else {
											startEmailView(msg._id);
										}
										
									}
								}
							}

						}
					}
				};

				mconversationListView.setOnItemClickListener(listener);
				mconversationListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {

								if (mAdapter != null) {
									toggleSelectedID((int) id);

									mAdapter.updateSelection(view, (int) id);

								}

								if (mSearchAdapter != null) {

									Object tag = view.getTag();

									if (tag instanceof SymEmailViewHolder) {

										SymEmailViewHolder holder = (SymEmailViewHolder) tag;

										int itemId = holder.mTag;

										toggleSelectedID(itemId);

										mSearchAdapter.updateSelection(view, itemId);

									}

								}

								startEmailMultiselect();

								return true;
							}
						});

				clearSearchViewFocus();
				
				// The search bar is reopened with the saved query, so its text survives the
				// reload.
				if (bSearchMode) {
					invokeSearchBar(mSearchQuery);
				}
				
			}

		}

	}
	
	/**
	 * Loads the conversation rows. onPreExecute reads the UI state on the UI thread,
	 * doInBackground runs the query, and onPostExecute builds and installs the adapter. Its fields
	 * carry state between these steps.
	 */
	private class ConversationListLoaderAsyncTask extends AsyncTask<Object, Boolean, Boolean> {

		String[] conversationProjection;
		ProgressBar pbar;
		Cursor cursor = null;
		
		private String conversationID = null;
		String currentFolder = null;
		String MsgID = null;
		
		@Override
		public void onPreExecute() {
			
			mListIsRefreshing = true;
			
			// Passing false shows the loading view and hides the list and header until
			// onPostExecute.
			showHideLoaderView(false);
			
			conversationProjection = new String[] { "_id",
					"Subject", "StrFrom",
					"ReceivedOn", "IsSeen",
					"AttachmentCount", "MessageType",
					"Importance", "IsSentItem",
					"StrTo", "TruncatedBodySize",
					"FlagStatus", "IsReplied",
					"IsForwarded", "MessageFlags",
					"EmailColor", "IRMFlags",
					"CatIDs", "ConversationID", "Summary"};

			if (!bShowSummary) {

				conversationProjection = new String[] { "_id",
						"Subject", "StrFrom",
						"ReceivedOn", "IsSeen",
						"AttachmentCount",
						"MessageType", "Importance",
						"IsSentItem", "StrTo",
						"TruncatedBodySize",
						"FlagStatus", "IsReplied",
						"IsForwarded", "MessageFlags",
						"EmailColor", "IRMFlags",
						"CatIDs", "ConversationID" };

			}

			// Both adapters are dropped while loading, so clicks and long-clicks during the load
			// find no adapter and do nothing.
			mAdapter = null;
			mSearchAdapter = null;

			BaseServiceProvider bsp = BaseServiceProvider
					.getServiceProviderForAccount(getActivity(),
							"Exchange Mail");

			 // The folder is read on the UI thread so doInBackground does not need the provider.
			 currentFolder = bsp.mAccountParams.CurrentOpenFolder;
			
		}

		@Override
		public Boolean doInBackground(Object... params) {
			
			try {	

				// The arguments are the conversation ID and the message ID, in the order
				// refreshConversationListAsync passes them.
				conversationID = (String) params[0];
				MsgID = (String) params[1]; 
				
				if (!StoopidHelpers.isNullOrEmpty(conversationID)) {

					// Same encryption rule as the synchronous query, so the stored encrypted
					// conversation IDs still match.
					if (isSMIME
							|| PolicyManager.polDeviceEncryptionRequired()
							|| MailMessage.isIRMProtected(IRMFlags)) {
						conversationID = SecurityConfig.encrypt(conversationID);
					}

					String folderIDWhereClause = "";
					
					String[] args;
					if (currentFolder != null) {
						folderIDWhereClause = "FolderID=? and ";

						args = new String[] { "1", currentFolder , conversationID };
						
					} else {
						args = new String[] { "1", conversationID };
					}

					cursor = StoopidHelpers.doPlatformQuery(getActivity(),
							EmailColumns.CONTENT_URI, conversationProjection,
							"Direction=? and " + folderIDWhereClause + "ConversationID=? AND (IsSearchResult is null OR IsSearchResult=0)",
							args, "ReceivedOn DESC");

				} else {
					
					cursor = StoopidHelpers.doPlatformQuery(getActivity(),
							EmailColumns.CONTENT_URI, conversationProjection,
							"Direction=? and FolderID=? and MessageID=? AND (IsSearchResult is null OR IsSearchResult=0)",
							new String[] { "1", currentFolder , MsgID },
							"ReceivedOn DESC");
					
				}

			} finally {
				// The database handles are cleaned up even when the query throws; the cursor
				// itself stays open for the adapter.
				BaseServiceProvider.cleanupDatabases();
			}

			return true;
			
		}

		@Override
		public void onPostExecute(Boolean b) {
			
			// An empty or null cursor hides the list view. showHideLoaderView(true) at the end
			// makes it visible again.
			if (cursor == null || !cursor.moveToFirst()) {
				if (mconversationListView != null)
					mconversationListView.setVisibility(View.GONE);
			}

			int mailrow = R.layout.sym_email_list_row;

			// The adapter takes the loaded cursor, which may be null or empty; the header then
			// shows a count of 0.
			mAdapter = new SYMEmailListAdapter(getActivity(),
					SYMEmailConversationListFragment.this, mailrow, cursor,
					new String[] { "Subject" },
					new int[] { R.id.subject }, bShowSummary,
					bSelectorsEnabled, bCheckBoxOnRight, bHighlightSender,
					bHighlightUnread, false, mconversationListView);

			mAdapter.isConversationsScreen = true;
			mconversationListView.setAdapter(mAdapter);

			SwipeToDismissTouchListener<SYMEmailListAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<SYMEmailListAdapter>(
					mAdapter,
					new SwipeToDismissTouchListener.DismissCallbacks<SYMEmailListAdapter>() {
						public boolean canDismiss(int position) {
							return true;
						}

						public void onDismiss(SYMEmailListAdapter view,
								int position, int direction) {

							if (direction != 0) {
								
								clearSearchViewFocus();

								long itemId = -1;

								if (mAdapter != null) {

									itemId = mAdapter
											.getItemId(position);

								}

								if (direction == -1) {

									confirmDeleteItem(itemId, true);

								} else {
									new MarkMailInBackgroundTask()
											.execute(itemId);
								}

							}

						}

						public void onPendingDismiss(
								SYMEmailListAdapter recyclerView,
								int position) {

						}

						public void onSwipeStarted(View backview,
								int position, int direction) {

							if (direction != 0 && mAdapter != null) {
								if (backview != null) {

									mAdapter.updateSwipableView(
											backview, direction);

								}
							}
						}

						public void onSwipeCanceled() {

						}
					});

			swipeToDismissTouchListener.setParent(SYMEmailConversationListFragment.this);
			// Same swipe handling as the synchronous path: -1 deletes and any other non-zero
			// direction toggles the read state.
			swipeToDismissTouchListener.setDismissDelay(500);
			mconversationListView
					.setOnTouchListener(swipeToDismissTouchListener);
			mConversationsCount = cursor != null ? cursor.getCount()
					: 0;

			// In dual pane, the first row is opened only if nothing is selected yet. An empty list
			// opens the detail pane with -1.
			if (((SYMBaseHostActivity) getActivity()).isDualPane) {
				SQLiteDatabase db = BaseServiceProvider
						.getAppDatabase();
				long id = mAdapter.getItemId(0);
				MailMessage msg = MailMessage.getMessageForID(db, id);

				if (msg != null) {

					if (((SYMEmailViewActivity) getActivity())
							.getSelectedEmailId() == -1) {

						startEmailView(msg._id);

					}

				} else {

					startEmailView(-1);

				}

			}

			updateResultView(mSubject, mConversationsCount, false);
			
			// The list and header are shown again here, even after an empty result hid the list.
			showHideLoaderView(true);
			
			
			mListIsRefreshing = false;
		}

	}
	
	/**
	 * true hides the loading view and shows the list and result header; false does the opposite.
	 */
	private void showHideLoaderView(boolean hide) {
		
		if (hide) {
			mMainView.findViewById(R.id.loadingView).setVisibility(View.GONE);
			mMainView.findViewById(R.id.lstChatter).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.searchResultsView).setVisibility(View.VISIBLE);
			
		} else {
			mMainView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.lstChatter).setVisibility(View.GONE);
			mMainView.findViewById(R.id.searchResultsView).setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Runs the local index search for the current search text. Starting it drops the conversation
	 * adapter, and the hits replace the contents of the search adapter or create one.
	 */
	class SearchTask extends AsyncTask<Void, Void, Object> {

		private SYMEmailConversationListFragment mBaseFragment = null;
		private String mQuery = null;

		public SearchTask(SYMEmailConversationListFragment baseFragment) {
			// Creating a search task drops the conversation adapter, so that click and long-click
			// handlers treat rows as search results.
			mAdapter = null;
			mBaseFragment = baseFragment;
		}

		@Override
		protected void onPreExecute() {
			// The flag makes keyboard submits wait and holds a server search until this search is
			// done.
			isLocalSearchRunning = true;
		}

		@Override
		protected Object doInBackground(Void... params) {

			// The query is read when the task runs, so quick typing searches for the latest text
			// rather than the text that started the task.
			mQuery = mBaseFragment.getPrefix();

			ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();

			ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(mQuery,
					1, 100);

			objs.addAll(objeml);
			return objs;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Results that arrive after leaving search mode are dropped, but the running flag is
			// still cleared so a waiting server search can proceed.
			if (!bSearchMode) {
				isLocalSearchRunning = false;
				return;
			}

			if (result instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;
				if (output == null) {
					output = new ArrayList<ObjectRef>();
				}

				// An existing search adapter is refilled in place, which keeps its swipe listener.
				// Otherwise initSearchAdapter installs a new one.
				if (mSearchAdapter != null) {
					mSearchAdapter.clear();
					mSearchAdapter.addAll(output);
					mSearchAdapter.notifyDataSetChanged();
				} else {
					initSearchAdapter(output);
				}
				
				updateResultView(mQuery, output.size(), true);
			} else {
				updateResultView(mQuery, 0, true);
			}
			isLocalSearchRunning = false;

		}

	}

	/**
	 * Searches the current folder on the server and then reads back the rows the provider stored
	 * as search results. It shows a blocking progress dialog while it runs, and the hits replace
	 * the search list as in SearchTask.
	 */
	class ServerSearchTask extends AsyncTask<String, Void, Object> {
		ProgressDialog progressDialog = null;

		private SYMEmailConversationListFragment mBaseFragment = null;
		private String mQuery = null;

		public ServerSearchTask(SYMEmailConversationListFragment baseFragment) {
			mBaseFragment = baseFragment;

			mAdapter = null;
		}

		@Override
		protected void onPreExecute() {

			isServerSearchRunning = true;

			// The last argument makes the progress dialog indeterminate, since the search has no
			// progress to report.
			progressDialog = ProgressDialog.show(getActivity(),
					getActivity().getString(R.string.please_wait),
					getString(R.string.performing_search_on_server), true);

		}

		@Override
		protected void onPostExecute(Object result) {

			if (progressDialog != null) {
				progressDialog.dismiss();

			}

			// The database handles are released before the mode check, so they are released even
			// when the results are dropped.
			BaseServiceProvider.cleanupDatabases();

			// Leaving search mode during the server search drops its results.
			if (!bSearchMode) {
				return;
			}

			if (result instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<ObjectRef> output = (ArrayList<ObjectRef>) result;

				System.out
						.println("***********Conversations  server RESULT = "
								+ (output == null ? "result is null"
										: output.size() + ""));

				if (output == null) {
					output = new ArrayList<ObjectRef>();
				}

				if (mSearchAdapter != null) {
					mSearchAdapter.clear();

					mSearchAdapter.addAll(output);
					mSearchAdapter.notifyDataSetChanged();
				} else {
					initSearchAdapter(output);
				}

				updateResultView(mQuery, output.size(), true);
				
			} else {
				updateResultView(mQuery, 0, true);
			}

			isServerSearchRunning = false;

		}

		/**
		 * The runtime setting CurrentSearchHistoryCode is passed to the provider's search.
		 */
		private int getSearchHistorySelection() {
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
			return rts.CurrentSearchHistoryCode;
		}

		@Override
		protected Object doInBackground(String... params) {
			
			// Wait for a running local search to finish
			while (isLocalSearchRunning) {

			}

			// Earlier server results are cleared first. The query below selects every row with
			// IsSearchResult=1, so any leftovers would mix into this result.
			MailMessage.clearSearchResults();

			BaseServiceProvider bsp = BaseServiceProvider
					.getServiceProviderForAccount(getActivity(),
							"Exchange Mail");

			// Without a provider no search runs, and the null result gives a zero-result header.
			if (bsp == null) {
				return null;
			}

			// A server search needs a folder ID. With no current folder the task returns null, and
			// onPostExecute then shows a zero-result view.
			if (mCurrentFolder == null) {
				return null;
			}

			// The query comes from the execute argument, not from getPrefix.
			mQuery = params[0];

			bsp.searchMessages(mQuery, mCurrentFolder.FolderID, true, getSearchHistorySelection(), new StringBuilder());

			if (bsp != null) {
				// The connection and database handles are released before the local query reads
				// the stored results.
				bsp.releaseConnection();
				BaseServiceProvider.cleanupDatabases();
			}

			// MessageID takes ConversationID's place at index 18, and Summary, when present, comes
			// after it, so index 18 holds in both forms.
			String[] projection = new String[] { "_id",
					"Subject", "StrFrom",
					"ReceivedOn", "IsSeen",
					"AttachmentCount", "MessageType",
					"Importance", "IsSentItem",
					"StrTo", "TruncatedBodySize",
					"FlagStatus", "IsReplied",
					"IsForwarded", "MessageFlags",
					"EmailColor", "IRMFlags",
					"CatIDs", "MessageID", "Summary" };

			// This reads the summary setting from SYMEmailListFragment, not from this fragment's
			// bShowSummary field.
			if (!SYMEmailListFragment.bShowSummary) {

				projection = new String[] { "_id",
						"Subject", "StrFrom",
						"ReceivedOn", "IsSeen",
						"AttachmentCount",
						"MessageType", "Importance",
						"IsSentItem", "StrTo",
						"TruncatedBodySize",
						"FlagStatus", "IsReplied",
						"IsForwarded", "MessageFlags",
						"EmailColor", "IRMFlags",
						"CatIDs", "MessageID" };

			}
			// Only incoming rows flagged as search results are read, newest first.
			String selClause = "Direction=? and IsSearchResult=1";
			Cursor cursor = StoopidHelpers.doPlatformQuery(getActivity(),
					EmailColumns.CONTENT_URI, projection,
					selClause,
					new String[] { "1" }, "ReceivedOn DESC");

			ArrayList<ObjectRef> res = new ArrayList<ObjectRef>();

			if (cursor != null) {

				try {

					if (cursor.moveToFirst()) {

						do {

							ObjectRef oref = new ObjectRef();

							// Column 18 is MessageID
							oref.ObjectID = cursor
									.getString(18);

							// Each hit is recorded as ObjectType 1, the type the click handlers
							// open as a message.
							oref.ObjectType = 1;

							// The log line shows column 2, StrFrom, next to the hit's MessageID.
							CallLogger.Log("Search Result sortcol:"
									+ cursor.getString(2) + " oid:"
									+ oref.ObjectID);

							res.add(oref);

						} while (cursor.moveToNext());
					}
				} catch (Exception e) {

				}
			}

			// An empty list, not null, is returned when the query finds nothing or fails partway,
			// so onPostExecute shows zero hits.
			return res;
		}
	}

}
