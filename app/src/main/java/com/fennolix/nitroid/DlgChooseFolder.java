package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMNavBarFolderListAdapter;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Folder picker. In every style but sync_folder a tap on a folder sets mSelectedFolder and closes
 * the dialog; display_folder also offers "show all folders", which closes with no folder. In
 * sync_folder style every folder is listed, a tap turns its sync on or off and adds it to
 * mChangedFolders, and the button closes the dialog. Callers tell a choice from a cancel by
 * Cancelled, which their cancel listener sets.
 */
public class DlgChooseFolder extends Dialog implements SYMNavBarFolderListAdapter.ISYMFolderHost
{
	public static enum DISPLAY_STYLE
	{
		display_folder,
		home_folder,
		moveto_folder,
		server_search_folder,
		sync_folder
	}

	/**
	 * Set only by a cancel listener the caller installs; nothing in this class writes it.
	 */
	public boolean Cancelled = false;
	public Folder mSelectedFolder = null;
	public ArrayList<Folder> mChangedFolders = new ArrayList<Folder>();

	private DISPLAY_STYLE mStyle;
	private boolean bEnabledOnly;
	private boolean bAlwaysExpand;
	private ArrayList<Folder> mFolders = null;
	private ListView mFolderList = null;
	private EditText mFilterET = null;
	private SYMNavBarFolderListAdapter mFolderListAdapter = null;

	/**
	 * @param title shown above the list; null shows none
	 * @param bEnabled list only the folders that are synced
	 * @param alwaysExpand show every level of the tree
	 */
	public DlgChooseFolder(Context context, DISPLAY_STYLE style, String title, boolean bEnabled, boolean alwaysExpand)
	{
		super(context);
		mStyle = style;
		// Sync selection has to offer the folders that are not synced yet.
		bEnabledOnly = (style == DISPLAY_STYLE.sync_folder) ? false : bEnabled;
		bAlwaysExpand = alwaysExpand;
		// Window features must be requested before the content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_choosefolder_dialog);
		setCancelable(true);

		// The layout may lack these views, so each is looked up and null-checked before use.
		TextView tvTitle = (TextView) findViewById(R.id.dialogBackground);
		if (tvTitle != null)
		{
			if (title != null)
				tvTitle.setText(title);
			else
				tvTitle.setVisibility(View.GONE);
		}
		View recent = findViewById(R.id.tbtnRecent);
		if (recent != null)
			recent.setVisibility(View.GONE);

		mFolderList = (ListView) findViewById(R.id.menuListView);
		mFilterET = (EditText) findViewById(R.id.edtFilter);
		if (mFilterET != null)
		{
			// Each edit rebuilds the list from mFolders, so clearing the text brings back the
			// normal tree.
			mFilterET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					showFolders();
				}
			});
		}

		Button btn = (Button) findViewById(R.id.btnShowAllFolders);
		if (btn != null)
		{
			switch (mStyle)
			{
			case display_folder:
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No folder chosen means all folders.
						mSelectedFolder = null;
						dismiss();
					}
				});
				break;
			case sync_folder:
				btn.setVisibility(View.VISIBLE);
				btn.setText(R.string.ok);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				break;
			default:
				btn.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A reused dialog starts with no choice and no pending changes.
		mSelectedFolder = null;
		mChangedFolders = new ArrayList<Folder>();
		updateFolders();
	}

	protected void updateFolders()
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false);
		mFolders = Folder.getFolderArrayWithLevels(db, mStyle != DISPLAY_STYLE.sync_folder, bEnabledOnly);
		showFolders();
	}

	/**
	 * Rebuilds the list from mFolders. The list is hidden only when there are no folders at all; a
	 * filter that matches nothing shows an empty list.
	 */
	public void showFolders()
	{
		if (mFolderList == null)
			return;
		if (mFolders == null || mFolders.size() == 0)
		{
			mFolderList.setVisibility(View.GONE);
			return;
		}
		mFolderList.setVisibility(View.VISIBLE);
		// Filter and folder names are both lowercased, so the match ignores case and can hit
		// anywhere in the name.
		String strFilter = (mFilterET != null) ? mFilterET.getText().toString().toLowerCase() : "";
		ArrayList<Folder> flds = new ArrayList<Folder>();
		for (int i = 0; i < mFolders.size(); i++)
		{
			Folder fld = mFolders.get(i);
			// While filtering, every matching folder is listed whatever the expand state of its
			// parent.
			if (strFilter.length() > 0)
			{
				if (fld.Name != null && fld.Name.toLowerCase().contains(strFilter))
					flds.add(fld);
			}
			else if (bAlwaysExpand || fld.mParent == null || fld.IsFolderVisible(bEnabledOnly))
			{
				flds.add(fld);
			}
		}
		// A new adapter is made on every call, which resets the scroll position; expandFolder
		// restores it.
		mFolderListAdapter = new SYMNavBarFolderListAdapter(getContext(), R.layout.sym_navbar_folder_row, R.id.txtFolderName, flds, bEnabledOnly, true, bAlwaysExpand, this, false);
		mFolderListAdapter.setShowThemeColor(true);
		// Shows synced folders apart from the others.
		mFolderListAdapter.setForMoveFolderPopup(true);
		mFolderListAdapter.bShowCount = false;
		mFolderList.setAdapter(mFolderListAdapter);
		mFolderList.setOnItemClickListener(listClickListener);
	}

	@Override
	public void expandFolder(Folder fld)
	{
		// Keeps the first visible row and its pixel offset across the rebuild. If row 12 is
		// scrolled 30 px up, top is -30 and setSelectionFromTop(12, -30) puts it back.
		int scroll = mFolderList.getFirstVisiblePosition();
		View v = mFolderList.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		fld.bExpanded = !fld.bExpanded;
		showFolders();
		mFolderList.setSelectionFromTop(scroll, top);
	}

	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
		{
			Object itm = adapter.getItemAtPosition(pos);
			// Rows that are not Folder objects ignore taps.
			if (!(itm instanceof Folder))
				return;
			Folder fld = (Folder) itm;
			if (mStyle == DISPLAY_STYLE.sync_folder)
			{
				// The sync flag is changed on the Folder object only. A folder is listed once in
				// mChangedFolders even when toggled back to its first state.
				fld.IsEnabled = !fld.IsEnabled;
				if (!mChangedFolders.contains(fld))
					mChangedFolders.add(fld);
				// Refreshes the rows in place, keeping the scroll position.
				mFolderListAdapter.notifyDataSetChanged();
			}
			else
			{
				mSelectedFolder = fld;
				dismiss();
			}
		}
	};
}
