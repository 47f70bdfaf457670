package com.fennolix.nitroid.sym.email.foldersearch;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.sym.email.SYMSearchHistoryadapter;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * The mail folder search (windroid.MAIL_SEARCH_FOLDER): the account's mail folders, narrowed to
 * those whose name holds the typed words, with the earlier words offered while the field is empty.
 * Started by the Move dialog (fromMoveFolderDialog=1) a tapped folder goes back as
 * OutgoingSelectedFolderID; started by the drawer the mail list opens on it.
 */
public class SYMEmailFolderSearchActivity extends BaseActivity {

	private ArrayList<Folder> mFolders = null;
	private ListView mFolderList = null;
	private ListView mSearchHistoryListview = null;
	private SearchView mSearchView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sym_email_folder_search);

		// A move, as the Move dialog, may only go to synced folders unless the account allows any folder.
		boolean fromMove = getIntent().getIntExtra("fromMoveFolderDialog", 0) == 1;
		mFolders = Folder.getEmailFolderArray(BaseServiceProvider.getDatabase(this, false),
				fromMove && !BaseServiceProvider.getAccountInfo(this, "Exchange Mail").isMoveToAnyFolder());
		// A null result becomes an empty list, so showFolders can always iterate.
		if (mFolders == null)
			mFolders = new ArrayList<Folder>();

		mFolderList = (ListView) findViewById(R.id.lstFolders);
		mFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFolderPicked((Folder) parent.getItemAtPosition(position));
			}
		});

		final SYMSearchHistoryadapter historyAdapter = new SYMSearchHistoryadapter(this,
				SYMSearchHistoryadapter.SEARCH_HISTORY_TYPE.FOLDER_SEARCH);
		mSearchHistoryListview = (ListView) findViewById(R.id.searchHistoryList);
		mSearchHistoryListview.setAdapter(historyAdapter);
		mSearchHistoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Column 1 of the history cursor holds the words.
				mSearchView.setQuery(((Cursor) historyAdapter.getItem(position)).getString(1), false);
			}
		});

		mSearchView = (SearchView) findViewById(R.id.searchView);
		// Opens the field expanded from the start.
		mSearchView.onActionViewExpanded();
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				showFolders(newText);
				return false;
			}
		});
		// Empty words match every folder and show the history.
		showFolders("");
	}

	/** Lists the folders whose name holds the words; the history shows while there are none. */
	private void showFolders(String words) {
		// Case is ignored by lowering both sides. A folder with no name never shows.
		String w = words.trim().toLowerCase();
		ArrayList<Folder> shown = new ArrayList<Folder>();
		for (Folder fld : mFolders)
			if (fld.Name != null && fld.Name.toLowerCase().contains(w))
				shown.add(fld);
		mFolderList.setAdapter(new SYMEmailFolderSearchAdapter(this, shown));
		mSearchHistoryListview.setVisibility(w.length() == 0 ? View.VISIBLE : View.GONE);
	}

	private void onFolderPicked(Folder fld) {
		// The words that found the folder join the history, which keeps the last ten.
		String query = mSearchView.getQuery().toString().trim();
		if (query.length() > 0) {
			LinkedHashMap<String, Long> history = SYMUtils.getEmailFolderSearchHistory(this);
			if (history == null)
				history = new LinkedHashMap<String, Long>();
			// A LinkedHashMap keeps insertion order, so the first key is the oldest. A repeated
			// query is neither added again nor moved up. At ten entries, the oldest goes before
			// the new one is put.
			if (!history.containsKey(query)) {
				if (history.size() > 9)
					history.remove(history.keySet().iterator().next());
				history.put(query, Calendar.getInstance().getTimeInMillis());
				SYMUtils.saveEmailFolderSearchHistory(this, history);
			}
		}

		if (getIntent().getIntExtra("fromMoveFolderDialog", 0) == 1) {
			Intent data = new Intent();
			data.putExtra("OutgoingSelectedFolderID", fld.FolderID);
			setResult(RESULT_OK, data);
		} else {
			// As a folder picked in the drawer's tree (SYMEmailListFragment.setChosenFolder): it
			// becomes the open folder, which the mail list shows as it comes back.
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
			bsp.mAccountParams.CurrentOpenFolder = fld.FolderID;
			bsp.mAccountParams.saveRuntime(db, "");
		}
		finish();
	}
}
