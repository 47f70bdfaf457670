/*
 * Lets the user write a new note or change an existing one, then queues the result as a pending
 * change for sync. onResume loads the note by its row id extra, or prefills the text from a shared
 * text extra. It then wires the buttons, restores text stashed by saveState during onPause, and
 * sets up the folder picker. saveNote writes a new row with operation 1 for a create or 2 for an
 * update, copies the edits onto the original row for updates, and starts a refresh. mCurrentCats
 * and FolderID are shared between the pickers and saveNote.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class EditNote extends BaseActivity {
	
	protected SQLiteDatabase mLastDatabase = null;
	/**
	 * Folder picked in the spinner. For a new note it stays null until a pick is made, and
	 * saveNote then falls back to the notes folder from the database.
	 */
	private String FolderID = null;
	private Note mNote = null;
	/**
	 * Handed to Categorizer.pickCategories as the working category list, and read back with
	 * toString in saveNote.
	 */
	private StringBuilder mCurrentCats = new StringBuilder();

	@Override
	protected void doOnCreate() {
	}
	@Override
	public void onCreate(Bundle SavedInstanceState) {
	    super.onCreate(SavedInstanceState);
	    StoopidHelpers.setContentViewWithCatch(this, R.layout.editnote);
	    mCurrentCats = new StringBuilder();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	protected void saveState()
	{
		 // Saved into the inherited oldState rather than the system bundle. "###" marks a note
		 // with no NoteID yet, so restoreSavedState can tell an unsaved note from a stored one.
		 oldState = new Bundle();
		 Bundle outState = oldState;
		 if (mNote ==null || StoopidHelpers.isNullOrEmpty(mNote.NoteID))
		 {
			outState.putString("NoteID","###");
		 }
		 else
			outState.putString("NoteID",mNote.NoteID);
		 bundleState(outState,"edtDescription",getControlText(R.id.edtDescription));
	}
    @Override
    protected void restoreSavedState()
    {   
    	if (oldState == null)
    		return;
    	try {
	    	// make sure we restore only if our entity is the same one that was bundled
	    	String tid= oldState.getString("NoteID");
	    	if (tid == null) return;
	    	// Restores only when both sides are unsaved ("###" and an empty NoteID) or the ids
	    	// match. For example, a saved "123" and a current note "456" give no restore, so one
	    	// note's text never lands in another.
	    	boolean brestore = false;
	    	if (mNote!=null)
	    	{
	    		if (StoopidHelpers.isNullOrEmpty(mNote.NoteID) && tid.equals("###")) 
	    			brestore=true;
	    		if (!StoopidHelpers.isNullOrEmpty(mNote.NoteID) && tid.equals(mNote.NoteID))
	    			brestore=true;
	    	}
	    	if (brestore)
	    		unBundleState(oldState,"edtDescription",R.id.edtDescription);
    	} catch (Exception e)
    	{}
    	// Cleared so that a later resume does not reapply the same stale text.
    	oldState =null;
    }
    @Override
	public void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		if (intent!= null)
		{
			// -1 means the caller passed no row id, so this is a new note.
			long iitem = intent.getLongExtra("windroid.extra.ITEM_ID", -1); 
			if (iitem != -1)
			{
				// need to edit existing note
				SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
				mNote = Note.getNoteForID(db, iitem);
			}
			else
			{
				// item id is not found -- maybe they passed us some text via ACTION_SEND?
				String stext = intent.getStringExtra("android.intent.extra.TEXT");
				EditText et = (EditText)findViewById(R.id.edtDescription);
				if (!StoopidHelpers.isNullOrEmpty(stext))
					et.setText(MailMessage.StripXML(stext));
			}
		}
		if (mNote != null)
		{
			EditText et = (EditText)findViewById(R.id.edtDescription);
			// A null body shows as empty text rather than failing.
			et.setText(mNote.Body !=null? mNote.Body : "");
			if (mNote.CatIDs != null)
				mCurrentCats = new StringBuilder(mNote.CatIDs);
		}
		// handle create button onclick
		final ImageButton btnCreate = (ImageButton)findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (saveNote())
					EditNote.this.finish();
			}
		});
		// handle cancel button onclick
		final ImageButton btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				cancelAfterConfirm();
			}
		});
		// handle categorize button
		final ImageButton btnCategorize = (ImageButton)findViewById(R.id.btnCategorize);
		final EditNote note = this;
		// The category button is shown only when the provider for this account name supports
		// categories.
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		if (bsp.supportsCategories() == false)
			btnCategorize.setVisibility(View.GONE);
		else
		{
			btnCategorize.setVisibility(View.VISIBLE);
			btnCategorize.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					Categorizer catz = new Categorizer();
					catz.pickCategories(mCurrentCats, note);
				}
			});
		}
		// Runs after mNote is loaded because it compares NoteIDs, and after the body is set so
		// that restored text overrides it.
		restoreSavedState();
		
		// Runs last, so it sees the loaded note's FolderID.
		handleFolderSpinner();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Stashes the current text so a later onResume can put it back.
		saveState();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.editnote, menu);
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		if (bsp.supportsCategories() == false)
			menu.findItem(R.id.mnuCategorize).setEnabled(false);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// call on the super and take action if it handles it
		if (!super.onOptionsItemSelected(item))
		{
			if (item.getItemId() == R.id.mnuSaveNote)
			{
				if (saveNote())
					finish();
			}
			else if (item.getItemId() == R.id.mnuDiscardNote)
			{
				cancelAfterConfirm();
			} else if (item.getItemId() == R.id.mnuCategorize)
			{
				Categorizer catz = new Categorizer();
				catz.pickCategories(mCurrentCats, this);
			} 
		}
		return true;
	}
	/**
	 * Returns false if there is no text (after showing a dialog) or the row save fails. Both
	 * callers finish the activity only on true.
	 */
	private boolean saveNote()
	{
		String txtTitle = getControlText(R.id.edtDescription);
		if (txtTitle == null)
		{
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setTitle(R.string.error_);
			bldr.setMessage(R.string.cannot_save_an_empty_note);
			bldr.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{}
			});
			bldr.setCancelable(false);
			bldr.show();
			return false;
		}
		// OriginalNoteID stays -1 for a create, which skips the step that copies edits onto the
		// original row.
		int Operation,OriginalNoteID = -1;
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
		// add a create
		if (mNote == null)
		{
			mNote = new Note();
			Operation = 1;
			mNote._id = -1;
			// The new NoteID is the current time in milliseconds, written as a decimal string.
			mNote.NoteID = "" + Calendar.getInstance().getTime().getTime();
			try {
				// A spinner choice wins; otherwise the notes folder is read from the database. Any
				// failure here leaves FolderID unset without reporting it.
				if (StoopidHelpers.isNullOrEmpty(FolderID))
				{
					Folder fld = Folder.getNotesFolder(db);
					FolderID = fld.FolderID;
				}
				mNote.FolderID = FolderID;
			}
			catch (Exception e)
			{
			}
		}
		else
		{
    		// An edit is not written over the existing row. The old _id is remembered, and a new
    		// row (_id -1) carries the change as operation 2.
    		OriginalNoteID = mNote._id;
			Operation = 2;
			mNote._id = -1;
			// The first NoteID is kept across repeated edits, so every pending row points back to
			// the same original id.
			if (StoopidHelpers.isNullOrEmpty(mNote.OriginalNoteID))
				mNote.OriginalNoteID = mNote.NoteID;
			else
				mNote.OriginalNoteID=mNote.OriginalNoteID;
			mNote.ChangeKey = mNote.ChangeKey;
			// The pending update carries the current change key as the one it is based on.
			mNote.OriginalChangeKey = mNote.ChangeKey;
			mNote.NoteID = "" + Calendar.getInstance().getTime().getTime();
		}
		// Direction 2 and Status 2 match the values ShowNote.delNote gives its pending delete row.
		mNote.Operation = Operation;
		mNote.Direction = 2;
		mNote.Status = 2;
    	mNote.CatIDs = mCurrentCats.toString();
		mNote.LastUpdate = new Date();
		// Body must be set before extractTitle, which builds the title from it.
		mNote.Body = getControlText(R.id.edtDescription);
		mNote.Title = mNote.extractTitle();
		// update the primary category if necessary
		mNote.PrimaryCategory = CategoryManager.getPrimaryCategory(mNote.CatIDs);
		String error = "";
		if (!mNote.save(db,error))
			return false;
		// Copies the edited fields onto the original row, so local views show the change before
		// sync runs.
		if (OriginalNoteID != -1)
		{
			Note org = Note.getNoteForID(db,OriginalNoteID);
			if (org != null)
			{
				org.Title = mNote.Title;
				org.Body = mNote.Body;
				org.LastUpdate = mNote.LastUpdate;
				org.CatIDs = mNote.CatIDs;
				org.PrimaryCategory = mNote.PrimaryCategory;
				org.save(db,error);
			}
		}
		// start the operation
		StartupReceiver.startRefreshing(this,null,true,false,false);
		return true;
	}
	/**
	 * Finishes only on "yes"; "no" keeps the editor open. Nothing is saved either way.
	 */
	private void cancelAfterConfirm()
	{
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.discard_);
		bldr.setMessage(R.string.are_you_sure_you_want_to_abandon_your_changes_);
		bldr.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
		    	EditNote.this.finish();
			}
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();
	}
    /**
     * A note that already has a folder hides the picker entirely. Otherwise the picker lists the
     * notes folders and preselects FolderID, or the note's folder.
     */
    private void handleFolderSpinner()
    {
    	// see if the current note has a folder set & and disable all changes if it does
    	if (mNote!=null && !StoopidHelpers.isNullOrEmpty(mNote.FolderID))
    	{
    		View view = findViewById(R.id.spn_Folders);
    		view.setVisibility(View.GONE);
    		view = findViewById(R.id.txtFolders);
    		view.setVisibility(View.GONE);
    		return;
    	}
    	// load the folders up for the note
    	final Folder[] Folders = Folder.getNotesFolders(true);
    	// handle nothing to process
    	if (Folders == null || Folders.length==0)
    		return;
    	Spinner spn = (Spinner)findViewById(R.id.spn_Folders);
    	spn.setVisibility(View.VISIBLE);
        ArrayAdapter<Folder> spinnerArrayAdapter = new ArrayAdapter<Folder>(this, android.R.layout.simple_spinner_item, Folders); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        // Defaults to the first folder. For example, with FolderID null the loop does not run and
        // entry 0 is selected.
        int offs=0;
        if (mNote != null && StoopidHelpers.isNullOrEmpty(FolderID))
        	FolderID = mNote.FolderID;
        // Stops at the first folder whose id matches. Entries whose comparison throws are skipped.
        for (int i=0;i<Folders.length && !StoopidHelpers.isNullOrEmpty(FolderID);i++)
        {
        	try {
        		if (Folders[i].FolderID.equals(FolderID))
        		{
        			offs=i;
        			break;
        		}
        	} catch (Exception e) {}
        }
        spn.setSelection(offs);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	try
            	{
            		Folder fld = Folders[pos];
            		FolderID = fld.FolderID;
            	} catch (Exception e) {}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	// Clearing the choice makes saveNote fall back to the notes folder.
            	FolderID = null;
            }
        });
    }
}
