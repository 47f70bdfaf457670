/*
 * Shows one note read-only, with buttons to step to the previous or next note, set categories,
 * edit, or delete. onResume loads the note from the row id extra and finishes if none is found.
 * refreshNote redraws the fields and rewires the handlers whenever mNote changes, whether through
 * navigation, loadNote or doRefreshView. Deleting queues a pending row with operation 3 that
 * refers to the note, removes the local row and starts a refresh. The big-screen extra picks the
 * layout and decides whether edit and delete close this screen.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Note;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;

public class ShowNote extends BaseActivity {

	Note mNote = null;
	/**
	 * -1 means not yet captured. The layout's own size is kept so each refresh scales from it,
	 * instead of compounding on an already scaled size.
	 */
	private float mOriginalTextSize = -1;
	
    @Override
	public void onCreate(Bundle SavedInstanceState) {
    	super.onCreate(SavedInstanceState);
    	Intent intent = getIntent();
    	// Without an intent no layout is set.
    	if (intent!=null)
    	{
	    	boolean useBigScreen = intent.getBooleanExtra("windroid.extra.IS_BIGSCREEN",false); 
	    	if (useBigScreen)
	    		StoopidHelpers.setContentViewWithCatch(this, R.layout.big_shownote);
	    	else
	    		StoopidHelpers.setContentViewWithCatch(this, R.layout.shownote);
    	}
		
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    }
 

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent!=null)
		{
			long iitem = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
			if (iitem != -1)
			{
				SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
				mNote = Note.getNoteForID(db,iitem);
			}
			// With no id extra, a note kept from an earlier load is still shown. Only when there
			// is none does the screen close.
			if (mNote == null)
			{
				finish();
				return;
			}
			refreshNote();
		}
	}
	
	/**
	 * Called from every refreshNote, so each listener is replaced rather than added twice.
	 */
	private void setupHandlers()
	{
		final ShowNote note = this;
		// handle Previous button
		ImageButton btnPrevious = (ImageButton)findViewById(R.id.BtnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
					SQLiteDatabase db = BaseServiceProvider.getDatabase(note,true);
					// Moves relative to the current mNote. At either end mNote is unchanged and
					// only a toast is shown.
					Note nt = mNote.getPrevNote(db);
					if (nt != null)
					{
						mNote = nt;
						refreshNote();
						UIHelpers.showToastAfterTimeout(note,getString(R.string.previous_note));
					}
					else
						UIHelpers.showToastAfterTimeout(note,getString(R.string.no_more_notes));
			}
		});
		ImageButton btnNext = (ImageButton)findViewById(R.id.BtnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
					SQLiteDatabase db = BaseServiceProvider.getDatabase(note,true);
					Note tsk = mNote.getNextNote(db);
					if (tsk != null)
					{
						mNote = tsk;
						refreshNote();
						UIHelpers.showToastAfterTimeout(note,getString(R.string.next_note));
					}
					else
						UIHelpers.showToastAfterTimeout(note,getString(R.string.no_more_notes));
			}
		});
		// handle Categories
		ImageButton btnCategories = (ImageButton)findViewById(R.id.BtnCategories);
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		// When categories are unsupported the listener is removed, but the button stays visible.
		if (bsp.supportsCategories() == false)
			btnCategories.setOnClickListener(null);
		else
		{
			btnCategories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
					Categorizer catz = new Categorizer();
					catz.setCategories(mNote, mNote.CatIDs, null, note);
				}
			});
		}
		// handle Delete
		ImageButton btnDelete = (ImageButton)findViewById(R.id.BtnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				delNoteAfterConfirm();
			}
		});
		// Lite licenses hide both delete and edit.
		if (LicenseHelpers.IsLite()) {
        	btnDelete.setVisibility(View.GONE);
		}
		// handle Edit
		ImageButton btnEdit = (ImageButton)findViewById(R.id.BtnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				editNote();
			}
		});
		if (LicenseHelpers.IsLite()) {
			btnEdit.setVisibility(View.GONE);
		}
	}
	/**
	 * Opens the editor by action with the row id. In the normal layout this screen closes, so
	 * returning from the editor does not land on stale content.
	 */
	protected void editNote()
	{
    	Intent data = new Intent();
    	data.putExtra("windroid.extra.ITEM_ID", (long)mNote._id);
    	data.setAction("windroid.EDIT_NOTE");
        startActivity(data);
    	boolean useBigScreen = getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN",false);
    	if (!useBigScreen)
    		finish();
 	}
	private void refreshNote()
	{
		setupHandlers();
		TextView txt =  (TextView)findViewById(R.id.txtSubjectNote);
		if (mNote.Title != null)
			txt.setText(mNote.Title);
		else
			txt.setText("");
		if (GlobalPolicies.DisableLinks)
			txt.setAutoLinkMask(0);
		TextView txtCategory = (TextView)findViewById(R.id.txtCategoryNote);
		String scat = CategoryManager.getCategoryString(mNote.CatIDs);
		// The category line is hidden when the note has no category text.
		txtCategory.setVisibility(StoopidHelpers.isNullOrEmpty(scat)?View.GONE:View.VISIBLE);
		txtCategory.setText(scat);
		txt = (TextView)findViewById(R.id.txtUpdatedOn);
		txt.setText(mNote.getUpdatedTime());
    	TextView tv = (TextView)findViewById(R.id.txtNoteBody);
    	tv.setText(mNote.Body!=null? mNote.Body : "");
		if (GlobalPolicies.DisableLinks)
			tv.setAutoLinkMask(0);
    	
    	// update text size
    	if (mOriginalTextSize < 0) mOriginalTextSize = tv.getTextSize();
    	// The account's TextSize name is mapped with valueOf. An unknown name throws, and the text
    	// keeps its current size.
    	try {
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
    		SYMUtils.updateTextSize(mOriginalTextSize, WebSettings.TextSize.valueOf(mAccountParams.TextSize)));
    	} catch (Exception e)
    	{}
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void delNoteAfterConfirm()
	{
		if (mNote == null)
			return;
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.delete_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_delete_this_note_);
		bldr.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{delNote();}
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();
	}
	/**
	 * The local row is removed and, in its place, a pending delete row is written. That row has
	 * its own time-based NoteID and carries the note's NoteID and ChangeKey as the originals.
	 * Failures are logged, and the refresh still starts.
	 */
	protected void delNote()
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);
		try {
			Note cnt = new Note();
	    	cnt.Operation = 3;
	    	cnt._id = -1;
	    	cnt.OriginalNoteID = mNote.NoteID;
	    	cnt.FolderID = mNote.FolderID;
	    	cnt.OriginalChangeKey =mNote.ChangeKey;
	    	cnt.NoteID = "" + Calendar.getInstance().getTime().getTime();
	    	cnt.Direction = 2;
	    	cnt.Status = 2;
	    	String error = "";
	    	cnt.save(db,error);
	    	mNote.deleteWhere(db,"_id=" + mNote._id,error);
		} catch (Exception e) {
			
			Log.e("WND-DBG","Exception deleting Note:" + e.getMessage());
		}
		StartupReceiver.startRefreshing(this,null,true,false,false);
    	boolean useBigScreen = getIntent().getBooleanExtra("windroid.extra.IS_BIGSCREEN",false);
    	// In the big-screen layout the parent is asked to show a blank pane, since this screen
    	// stays open.
    	if (!useBigScreen)
    		finish();
    	else if (mBigParent != null)
			mBigParent.showBlankScreen(true);
	}
	@Override
	public void doRefreshView()
	{
		refreshNote();
	}


	/**
	 * Looks the note up by its NoteID string, not the row id. If no match is found, the current
	 * note stays on screen.
	 */
	public void loadNote(String id) {
		Note nt = Note.getNoteForNoteID(BaseServiceProvider.getAppDatabase(), id);
		if (nt != null)
		{
			mNote = nt;
			refreshNote();
		}
	}

}
