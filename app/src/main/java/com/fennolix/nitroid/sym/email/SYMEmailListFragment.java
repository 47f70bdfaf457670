package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.EmailColumns;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.swipemenu.SwipeToDismissTouchListener;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * The mail list of the open folder (the account's CurrentOpenFolder), newest first, narrowed by
 * the mail filter (mCurrentFilter) and the applied categories. It shares the row handling,
 * selection, action sheet, search and mail actions of SYMEmailConversationListFragment; only
 * what the list shows differs: a folder instead of one conversation.
 */
public class SYMEmailListFragment extends SYMEmailConversationListFragment {

	public interface onActionBarApprearedInListViewListner {
		void onActionBarAppearedInListView();
	}

	/** Whether rows show a body summary; the conversation list reads it too. */
	static boolean bShowSummary = false;

	/**
	 * The mail filter: 0 all, 1 unread, 2 flagged, 6 not flagged, 7 unread and flagged (the
	 * detail screen drops a message from the selection when a change takes it out of these).
	 */
	public static int mCurrentFilter = 0;

	/** Comma separated category ids the list is narrowed to; empty for none. */
	public static String mAppliedCategoriesFilters = "";

	private int mSavedScrollPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// the list's home button opens the navigation bar
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav);
		return v;
	}

	@Override
	public boolean onHomeButtonClicked() {
		showBar();
		return true;
	}

	@Override
	public void onResume() {
		// Loaded before super.onResume, so whatever that runs sees the saved filter and the
		// account's summary setting.
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		if (rts != null)
			mCurrentFilter = rts.EmailFilterMode;
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if (bsp != null)
			bShowSummary = bsp.mAccountParams.isShowEmailSummary();
		super.onResume();
	}

	@Override
	public void refreshConversationList() {
		refreshList();
	}

	@Override
	public void refreshConversationListAsync() {
		refreshList();
	}

	/** Keeps the list's position for the next refresh. */
	public void grabEmailListScrollPosition() {
		if (mconversationListView != null)
			mSavedScrollPosition = mconversationListView.getFirstVisiblePosition();
	}

	public void updateList() {
		grabEmailListScrollPosition();
		refreshList();
	}

	/**
	 * Builds extra WHERE terms for the mail filter and the categories. Category values are
	 * appended to args in placeholder order, so the caller must add its own args first.
	 */
	private String getFilterClause(ArrayList<String> args) {
		StringBuilder where = new StringBuilder();
		switch (mCurrentFilter) {
			case 1:
				where.append(" AND IsSeen=0");
				break;
			// FlagStatus<>0 is not true for NULL, so filter 2 skips mail with no flag status,
			// while filter 6 counts NULL as not flagged.
			case 2:
				where.append(" AND FlagStatus<>0");
				break;
			case 6:
				where.append(" AND (FlagStatus IS NULL OR FlagStatus=0)");
				break;
			case 7:
				where.append(" AND IsSeen=0 AND FlagStatus<>0");
				break;
			default:
				break;
		}
		if (!StoopidHelpers.isNullOrEmpty(mAppliedCategoriesFilters)) {
			StringBuilder cats = new StringBuilder();
			for (String cat : mAppliedCategoriesFilters.split(",")) {
				// Empty pieces, as from "3,,5" or a trailing comma, are skipped. With none left,
				// no category term is added.
				if (cat.trim().length() == 0)
					continue;
				if (cats.length() > 0)
					cats.append(" OR ");
				// Both sides are wrapped in commas so an id matches whole: CatIDs "15,4" becomes
				// ",15,4,", which matches "%,4,%" but not "%,5,%".
				cats.append("(',' || CatIDs || ',') LIKE ?");
				args.add("%," + cat.trim() + ",%");
			}
			if (cats.length() > 0)
				where.append(" AND (").append(cats).append(")");
		}
		return where.toString();
	}

	/** Loads the open folder's mail into the list. */
	public void refreshList() {
		if (mconversationListView == null || getActivity() == null)
			return;
		// Stays set for the whole load. The finally clears it on every return, the search one
		// included.
		mListIsRefreshing = true;
		try {
			setHeaderTitle(mCurrentFolder != null ? mCurrentFolder.Name : getString(R.string.All));
			setListClickListeners();
			// local search over all mail for the bar's words; with none (as the bar opens, or back
			// from a mail, which rebuilds the bar empty) the folder's mail shows
			if (bSearchMode && !StoopidHelpers.isNullOrEmpty(getPrefix())) {
				// A null mAdapter tells the click handlers to read rows from mSearchAdapter.
				mAdapter = null;
				ArrayList<ObjectRef> objs = BlobDBHelper.searchFor(getPrefix(), 1, 100);
				initSearchAdapter(objs);
				return;
			}
			String[] projection = new String[] { "_id", "Subject", "StrFrom", "ReceivedOn", "IsSeen", "AttachmentCount",
					"MessageType", "Importance", "IsSentItem", "StrTo", "TruncatedBodySize", "FlagStatus", "IsReplied",
					"IsForwarded", "MessageFlags", "EmailColor", "IRMFlags", "CatIDs", "ConversationID", "Summary",
					"(SELECT count(*) FROM ND_MailMessage c WHERE c.Direction=1 AND c.ConversationID=ND_MailMessage.ConversationID"
							+ " AND (c.IsSearchResult IS NULL OR c.IsSearchResult=0)) AS ConvCount" };
			// the adapter reads the conversation count last: after the summary, or in its place
			if (!bShowSummary) {
				// Drops Summary but keeps ConvCount last: the 21 columns become 20, with ConvCount
				// at index 19 where Summary was.
				String[] p = new String[projection.length - 1];
				System.arraycopy(projection, 0, p, 0, p.length);
				p[p.length - 1] = projection[projection.length - 1];
				projection = p;
			}

			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
			String currentFolder = (bsp != null) ? bsp.mAccountParams.CurrentOpenFolder : null;

			ArrayList<String> args = new ArrayList<String>();
			// This arg must stay first to match the order of the placeholders.
			args.add("1");
			String where = "Direction=?";
			// With no open folder, the mail of every folder shows.
			if (currentFolder != null) {
				where += " AND FolderID=?";
				args.add(currentFolder);
			}
			where += " AND (IsSearchResult is null OR IsSearchResult=0)";
			where += getFilterClause(args);

			Cursor cursor = StoopidHelpers.doPlatformQuery(getActivity(), EmailColumns.CONTENT_URI, projection, where,
					args.toArray(new String[args.size()]), "ReceivedOn DESC");

			// the bar that names a conversation has nothing to show here
			View resultsView = getView() != null ? getView().findViewById(R.id.searchResultsView) : null;
			if (resultsView != null)
				resultsView.setVisibility(View.GONE);

			mAdapter = new SYMEmailListAdapter(getActivity(), this, R.layout.sym_email_list_row, cursor,
					new String[] { "Subject" }, new int[] { R.id.subject }, bShowSummary, bSelectorsEnabled,
					bCheckBoxOnRight, bHighlightSender, bHighlightUnread, false, mconversationListView);
			mSearchAdapter = null;
			mconversationListView.setVisibility(View.VISIBLE);
			mconversationListView.setAdapter(mAdapter);
			// A saved position is restored only if it is still in range, and only once.
			if (mSavedScrollPosition >= 0 && mSavedScrollPosition < mAdapter.getCount())
				mconversationListView.setSelection(mSavedScrollPosition);
			mSavedScrollPosition = -1;

			SwipeToDismissTouchListener<SYMEmailListAdapter> swipeToDismissTouchListener = new SwipeToDismissTouchListener<SYMEmailListAdapter>(
					mAdapter, new SwipeToDismissTouchListener.DismissCallbacks<SYMEmailListAdapter>() {
						public boolean canDismiss(int position) {
							return true;
						}

						public void onDismiss(SYMEmailListAdapter view, int position, int direction) {
							// A swipe with direction 0 does nothing.
							if (direction != 0 && mAdapter != null) {
								long itemId = mAdapter.getItemId(position);
								// -1 deletes (after confirmation), the other way toggles read
								if (direction == -1) {
									confirmDeleteItem(itemId, true);
								} else {
									MailMessage msg = MailMessage.getMessageForIDCompact(BaseServiceProvider.getAppDatabase(), itemId);
									if (msg != null)
										markItem(itemId, !msg.IsSeen);
								}
							}
						}

						public void onPendingDismiss(SYMEmailListAdapter recyclerView, int position) {
						}

						public void onSwipeStarted(View backview, int position, int direction) {
							if (direction != 0 && mAdapter != null && backview != null)
								mAdapter.updateSwipableView(backview, direction);
						}

						public void onSwipeCanceled() {
						}
					});
			swipeToDismissTouchListener.setParent(this);
			swipeToDismissTouchListener.setDismissDelay(500);
			mconversationListView.setOnTouchListener(swipeToDismissTouchListener);

			// dual pane: the first message opens when none is selected
			if (((SYMBaseHostActivity) getActivity()).isDualPane && ((SYMEmailViewActivity) getActivity()).getSelectedEmailId() == -1
					&& mAdapter.getCount() > 0) {
				startEmailView(mAdapter.getItemId(0));
			}
		} finally {
			mListIsRefreshing = false;
		}
	}

	/** Taps open the message (a draft in the editor); long taps select. */
	private void setListClickListeners() {
		mconversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long itemid) {
				// a long-click also produces a click: that one is skipped
				if (bAdapterViewLongclicked) {
					bAdapterViewLongclicked = false;
					return;
				}
				SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
				MailMessage msg = null;
				if (mAdapter != null) {
					// In list mode the row id is the message id. In search mode the row's
					// ObjectRef is looked up by message id, and only for ObjectType 1.
					msg = MailMessage.getMessageForIDCompact(db, itemid);
				} else if (mSearchAdapter != null) {
					ObjectRef item = mSearchAdapter.getItem(pos);
					if (item.ObjectType == 1)
						msg = MailMessage.getMessageForMessageIDCompact(db, item.ObjectID);
				}
				// a draft opens in the editor; with Open conversation on, a mail opens its conversation
				if (msg != null && msg.isDraftMessage())
					composeDraftMessage(msg);
				else if (msg != null && ((BaseActivity) getActivity()).mAccountParams.openAsConversation())
					SYMEmailViewActivity.startConversationView(getActivity(), msg, ((BaseActivity) getActivity()).mAccountParams);
				else if (msg != null)
					startEmailView(msg._id);
			}
		});
		mconversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter != null) {
					// Selection is keyed by the row id cast to int.
					toggleSelectedID((int) id);
					mAdapter.updateSelection(view, (int) id);
				} else if (mSearchAdapter != null && view.getTag() instanceof SymEmailViewHolder) {
					// Search rows carry their message id in the holder's mTag.
					int itemId = ((SymEmailViewHolder) view.getTag()).mTag;
					toggleSelectedID(itemId);
					mSearchAdapter.updateSelection(view, itemId);
				}
				startEmailMultiselect();
				return true;
			}
		});
	}

	@Override
	public void setChosenFolder(Folder folder) {
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if (bsp != null) {
			// Saved to the account because refreshList reads CurrentOpenFolder from there.
			// mCurrentFolder only sets the header title.
			bsp.mAccountParams.CurrentOpenFolder = (folder != null) ? folder.FolderID : null;
			bsp.mAccountParams.saveRuntime(BaseServiceProvider.getDatabase(getActivity(), false), "");
		}
		mCurrentFolder = folder;
		// The old folder's selection is dropped.
		clearSelections();
		((SYMEmailViewActivity) getActivity()).setSelectedEmailId(-1);
		refreshList();
	}

	@Override
	public void enableList(boolean isEnable) {
		if (mconversationListView != null)
			mconversationListView.setEnabled(isEnable);
	}

	/** The navigation bar covers the list: its action sheet closes. */
	public void onNavBarOpened() {
		if (isActionSheetVisible())
			dismissActionSheet();
	}

	public void onNavBarClosed() {
	}

	/** Drops a chip of the applied filters: a Byte is the mail filter, a String a category id. */
	public void clearAppliedFilter(Object filterToClear) {
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
		// A Byte chip resets the filter to all, both in memory and in the saved settings.
		if (filterToClear instanceof Byte) {
			mCurrentFilter = 0;
			rts.EmailFilterMode = 0;
		} else if (filterToClear instanceof String && mAppliedCategoriesFilters != null) {
			mAppliedCategoriesFilters = mAppliedCategoriesFilters.replace((String) filterToClear, "");
		}
		try {
			// A failed save is ignored. The in-memory filter still applies to this refresh.
			RuntimeSettings.saveSettings(BaseServiceProvider.getDatabase(getActivity(), true), rts);
		} catch (Exception e) {
		}
		((SYMEmailViewActivity) getActivity()).setSelectedEmailId(-1);
		refreshList();
	}

	public boolean isSelectedMail(int id) {
		return isIdSelected(id);
	}

	public static boolean isIdSelected(int id) {
		// Selection ids are boxed Integer keys.
		return mSelectionIDs.containsKey(Integer.valueOf(id));
	}

	/** The mail options live in the app's settings. */
	public static void showEmailOptions(Activity act) {
		Intent i = new Intent();
		// Opened by action name rather than by class.
		i.setAction("windroid.NEW_PREFERENCES");
		act.startActivity(i);
	}
}
