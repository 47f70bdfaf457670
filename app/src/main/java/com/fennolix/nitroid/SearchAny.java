/*
 * Searches stored contacts, email, calendar events, tasks and notes for a term and shows the
 * merged results in one list. Tapping a result opens the viewer that matches its type code.
 * onStart reads a search mode and term from the intent and wires the search box, the search button
 * and the options button. onResume and each accepted search call refreshList, which queries
 * BlobDBHelper once per selected type and builds a new adapter. Mode 0 uses the per-account
 * choices saved from the options dialog, while modes 1 to 5 each pin the search to one type.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.nitroid.calendar.SliderViewBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.nitroid.sym.notes.SYMNotesViewActivity;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SearchAny extends BaseActivity
{
	/**
	 * Static, so all instances of this activity in the process share it; refreshList searches only
	 * when it holds at least two characters.
	 */
	static String mSearchTerm = null;
	/**
	 * Replaced by every refreshList that runs a search; the item click handler reads tapped items
	 * back through it.
	 */
	OldItemArrayAdapter mAdapter = null;

	/**
	 * Kept current by the list's scroll listener and used to turn a tapped position into a pixel
	 * offset.
	 */
	int mCurrentFirstVisibleItem = 0;
	/**
	 * A value of -1 means nothing to restore; set by a tap, and reset when a search returns no
	 * results.
	 */
	int mSelection = -1;
	/**
	 * Pixel distance from the top of the list, passed to setSelectionFromTop when the list is
	 * rebuilt.
	 */
	int mSelectionOffset = 0;
	int mItemHeight = 0;
	int mCurrentLimit = 100;
	
	boolean bOptionsOpen = false;
	/**
	 * 0 follows the saved choices; 1 email, 2 calendar, 3 contacts, 4 tasks and 5 notes each force
	 * a single type, as the getSearch methods show.
	 */
	int mCurrentSearchMode = 0;

	int mCurrentFirstVisibleItemConv = 0;
	int mCurrentExpandedGroupItemConv = -1;
	int mCurrentSelectedChildItemConv = -1;

	
    @Override
	protected void doOnCreate() {}


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle SavedInstanceState) 
    {
        super.onCreate(SavedInstanceState);
        
        StoopidHelpers.setContentViewWithCatch(this,R.layout.view_searchany);
        
        // Clears list position state so a new instance does not scroll to a selection left over
        // from an earlier list.
        mSelection = -1;
        mCurrentFirstVisibleItem = 0;
        mSelectionOffset = 0;
        mItemHeight = 0; 

        // The licensing check runs only when the run mode is nonzero.
        if (LicenseHelpers.getRunMode() != 0)
        	LicenseHelpers.CheckLicensing(this);
            
    }
    
    @Override
  	public void onStart()
      {
  		super.onStart();
          
  		//check if the Email account has been setup, else only put up the options menu 
  		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
  		// Listeners and the intent values are set up only when an "Exchange Mail" provider exists.
  		if (bsp != null)
  		{
	        boolean bHideControls = false;
	        
	        Intent data = getIntent();
	        if (data != null)
	        {
	        	// A missing extra gives mode 0, so the saved per-type choices apply.
	        	mCurrentSearchMode = data.getIntExtra("windroid.extra.SEARCH_MODE",0);
	        	// Overwrites the shared static term, possibly with null when the intent has no
	        	// term.
	        	mSearchTerm = data.getStringExtra("windroid.extra.SEARCH_TERM");
	        	// A nonempty intent term later fills the box and hides the options table.
	        	if (!StoopidHelpers.isNullOrEmpty(mSearchTerm))
	        	{
	        		bHideControls = true;
	        	}
	        	
	        	String stitle = data.getStringExtra("windroid.extra.SEARCH_TITLE");
	        	if (!StoopidHelpers.isNullOrEmpty(stitle))
	        	{
	        		setTitle(stitle);
	        	}
	        }
	
	        
	        ImageButton btn = (ImageButton)findViewById(R.id.BtnSearch);
	        // et is used without a null check in the text-watcher setup below, so the layout must
	        // contain txtSearch.
	        EditText et = (EditText)findViewById(R.id.txtSearch);
	
	        if (btn != null )
	        {
	        	btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditText et = (EditText)findViewById(R.id.txtSearch);
						String sterm = et.getText().toString();
						// Input shorter than two characters is ignored and the current list stays
						// as it is.
						if (!StoopidHelpers.isNullOrEmpty(sterm) && sterm.length() >= 2)
						{
							mSearchTerm = sterm;
							refreshList();
						}
					}
				});
	        	
	            // Without a term from the intent, the current box text becomes the term.
	            // bHideControls later puts the intent term into the box.
	            if (!bHideControls)
	            	mSearchTerm = et.getText().toString().trim();
	            // Example: an empty box gives "" and a disabled button until text is typed.
	            btn.setEnabled(mSearchTerm.length() > 0);
	        }
	        
	        ImageButton optbtn = (ImageButton) findViewById(R.id.BtnOptions);
	        optbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					selectOptions();
				}
			});
        
	        // Single-type modes ignore the saved choices, so the options button is shown only in
	        // mode 0.
	        optbtn.setVisibility(mCurrentSearchMode == 0 ? View.VISIBLE : View.GONE);
	        
	        et.addTextChangedListener(new TextWatcher() 
	        {
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{
				}
				
	
				// The button follows whether the box has text; instant search adds the same
				// two-character minimum, so "a" only enables the button while "ab" runs a search.
				public void afterTextChanged(Editable s) 
				{
					if (SearchAny.this.findViewById(R.id.BtnSearch) != null)
						SearchAny.this.findViewById(R.id.BtnSearch).setEnabled(s.toString().length() > 0);
					if (mAccountParams.instantSearchEmail())
					{
						String sterm = s.toString();
						if (!StoopidHelpers.isNullOrEmpty(sterm) && sterm.length() >= 2)
						{
							mSearchTerm = sterm;
							refreshList();
						}
					}
					
				}
			});

	        // The watcher is already attached, so setText fires afterTextChanged and, with instant
	        // search on, runs a search here before onResume runs another.
	        if (bHideControls)
	        {
	        	et.setText(mSearchTerm);
	        	findViewById(R.id.tblOptions).setVisibility(View.GONE);
	        	
	        }

  		}
      }

    @Override
	public void onResume() 
    {
		super.onResume();
        // Runs the search again each time the activity comes to the front; after a viewer closes,
        // this rebuild also restores the tapped position.
        refreshList();

	}

    protected void selectOptions()
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder(SearchAny.this,R.style.AlertDialogMultiSelectCustom);
        bldr.setTitle(R.string.choose_items_to_search);
        
        // The order must match R.array.search_options and the switch below: 0 email, 1 contacts, 2
        // calendar, 3 tasks, 4 notes.
        boolean[] bselections = 
        {
        	getSearchEmail(),
        	getSearchContacts(),
        	getSearchCalendar(),
        	getSearchTasks(),
        	getSearchNotes(),
        };
        
        bldr.setMultiChoiceItems(R.array.search_options, bselections, new DialogInterface.OnMultiChoiceClickListener() 
        {
			
        	
			// Each toggle is saved at once; the dialog itself does not refresh the list.
			public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			{
				switch(which)
				{
					case 0:
						setSearchEmail(isChecked);
						break;
					case 1:
						setSearchContacts(isChecked);
						break;
					case 2:
						setSearchCalendar(isChecked);
						break;
					case 3:
						setSearchTasks(isChecked);
						break;
					case 4:
						setSearchNotes(isChecked);
						break;
				}
			}
		});
        // A null listener makes OK only close the dialog, because the choices are already saved.
        bldr.setPositiveButton(R.string.ok, null);
	    
        bldr.show();
    }
    
  
 
    /**
     * Reloads the "Exchange Mail" account settings, changes one flag and saves them; any exception
     * from save is caught and ignored. The other setSearch methods follow the same steps for their
     * own flag.
     */
    protected void setSearchNotes(boolean b)
    {
    	mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setSearchNotes(b);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
		try
		{
			String err = "";
			mAccountParams.save(db, err);
		}
		catch(Exception e){ }
    }

    /**
     * True in mode 5 whatever the setting, the saved flag in mode 0, false in any other mode; for
     * example mode 3 gives false.
     */
    private boolean getSearchNotes()
    {
    	return  ( mCurrentSearchMode == 5 ||
    			(mCurrentSearchMode == 0 && mAccountParams.getSearchNotes()));
    }
    
    protected void setSearchEmail(boolean b)
    {
    	mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setSearchEmail(b);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
		try
		{
			String err = "";
			mAccountParams.save(db, err);
		}
		catch(Exception e){ }
    }

    private boolean getSearchEmail()
    {
    	// Example: mode 1 gives true without reading settings; mode 2 gives false even when the
    	// email flag is saved as on.
    	return  ( mCurrentSearchMode == 1 ||
    			  (mCurrentSearchMode == 0 && mAccountParams.getSearchEmail()));
    }
    
    
    protected void setSearchContacts(boolean b)
    {
    	mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setSearchContacts(b);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
		try
		{
			String err = "";
			mAccountParams.save(db, err);
		}
		catch(Exception e){ }
    }

    private boolean getSearchContacts()
    {
    	return  ( mCurrentSearchMode == 3 ||
    			(mCurrentSearchMode == 0 && mAccountParams.getSearchContacts()));
    }

    protected void setSearchCalendar(boolean b)
    {
    	mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setSearchCalendar(b);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
		try
		{
			String err = "";
			mAccountParams.save(db, err);
		}
		catch(Exception e){ }
    }

    private boolean getSearchCalendar()
    {
    	return  ( mCurrentSearchMode == 2 ||
    			(mCurrentSearchMode == 0 && mAccountParams.getSearchCalendar()));
    }

    
    protected void setSearchTasks(boolean b)
    {
    	mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		mAccountParams.setSearchTasks(b);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this,true);
		try
		{
			String err = "";
			mAccountParams.save(db, err);
		}
		catch(Exception e){ }
    }

    private boolean getSearchTasks()
    {
    	return  ( mCurrentSearchMode == 4 ||
    			(mCurrentSearchMode == 0 && mAccountParams.getSearchTasks()));
    }
    
    private void updateOptions()
    {
    	ImageButton optbtn = (ImageButton) findViewById(R.id.BtnOptions);
    	// The icon and the visibility of the layOptions panel both follow bOptionsOpen.
    	if  (bOptionsOpen)
    	{
    		optbtn.setImageResource(R.drawable.search_settings_close);
    	}
    	else
    	{
    		optbtn.setImageResource(R.drawable.search_settings_open);
    	}
    	findViewById(R.id.layOptions).setVisibility(bOptionsOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    }

    @Override
    public void onPause() 
    {
    	super.onPause();	
        cleanupCursor();
    }
    
    private void cleanupCursor()
    {
    }
    
    protected void refreshList()
    {    	
        // The list is made visible even when the term is too short and the adapter is cleared
        // below.
        ListView lst = (ListView) findViewById(R.id.lstResults);
        lst.setVisibility(View.VISIBLE);
        
        // The same two-character minimum as the button and the instant search; anything shorter
        // empties the list.
        if (!StoopidHelpers.isNullOrEmpty(mSearchTerm) && mSearchTerm.length() >= 2)
        {
       	 	// Results are appended in a fixed order of contacts, email, calendar, tasks, then
       	 	// notes, so the list groups them by type.
       	 	ArrayList<ObjectRef> objs = new ArrayList<ObjectRef>();
       	 	
       	 	if (getSearchContacts())
       	 	{
       	 		// Type code 3 is the code the click handler opens as a contact; each block below
       	 		// passes its own type code and the same limit argument of 100.
       	 		ArrayList<ObjectRef> objscont = BlobDBHelper.searchFor(mSearchTerm, 3, 100);
       	 		objs.addAll(objscont);
       	 	}
       	 	
       	 	// email is searched when selected, or when nothing else is selected
       	 	if (getSearchEmail() || (!getSearchTasks() && !getSearchContacts() && !getSearchCalendar() && !getSearchNotes()))
       	 	{
       	 		ArrayList<ObjectRef> objeml = BlobDBHelper.searchFor(mSearchTerm, 1, 100);
       	 		objs.addAll(objeml);
       	 	}

       	 	if (getSearchCalendar())
       	 	{
       	 		ArrayList<ObjectRef> objcal = BlobDBHelper.searchFor(mSearchTerm, 2, 100);
       	 		objs.addAll(objcal);
       	 	}

       	 	if (getSearchTasks())
       	 	{
       	 		ArrayList<ObjectRef> objtask = BlobDBHelper.searchFor(mSearchTerm, 4, 100);
       	 		objs.addAll(objtask);
       	 	}

       	 	if (getSearchNotes())
       	 	{
       	 		ArrayList<ObjectRef> objnote = BlobDBHelper.searchFor(mSearchTerm, 5, 100);
       	 		objs.addAll(objnote);
       	 	}

       	 	
    	    // The display flags come from the account settings; a new adapter resets scrolling,
    	    // which the selection logic below restores.
    	    mAdapter = new OldItemArrayAdapter(this, 0, objs,
        			mAccountParams.isShowEmailSummary(),
        			false,
        			false,
        			mAccountParams.isHighlightSender(),
        			mAccountParams.getHighlightUnread());

    	    lst.setAdapter(mAdapter);
        	 
       	    // Holds the activity for the viewer start calls made inside the anonymous listener.
       	    final SearchAny any = this;
       	    
        	AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener()
        	{
				public void onItemClick(AdapterView<?> parent, View view, int pos, long itemid) 
				{
    	    	
    	            // Each type code loads its record from the app database by ObjectID and opens
    	            // its viewer with the record's _id; a null lookup or an unmatched type code
    	            // opens nothing.
    	            ObjectRef item = SearchAny.this.mAdapter.getItem(pos);
    	    		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
    	    		if (item.ObjectType == 1)
    	    		{
    	    			CallLogger.Log("Start email view");
    	    			MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, item.ObjectID);
    	    			if (msg != null)
    	    				SYMEmailViewActivity.startEmailView(any, msg._id);
    	    		}
    	    		else if (item.ObjectType == 4)
    	    		{
    	    			CallLogger.Log("Start task view");
    	    			Task tsk = Task.getTaskForTaskID(db, item.ObjectID);
    	    			if (tsk != null)
    	    				SYMTasksViewActivity.startTaskView(any, tsk._id);
    	    		}
    	    		else if (item.ObjectType == 2)
    	    		{
    	    			CallLogger.Log("Start event view");
    	    			Event evt = Event.getEventForID(db, item.ObjectID);
    	    			if (evt != null)
    	    				SliderViewBase.startEventView(any, evt._id);
    	    		}
    	    		else if (item.ObjectType == 3)
    	    		{
    	    			CallLogger.Log("Start contact view");
    	    			Contact cnt = Contact.getContactForID(db, item.ObjectID);
    	    			if (cnt != null)
    	    				SYMContactsViewActivity.startContactView(any, cnt._id);
    	    		}
    	    		else if (item.ObjectType == 5)
    	    		{
    	    			CallLogger.Log("Start note view");
    	    			Note nt = Note.getNoteForNoteID(db, item.ObjectID);
    	    			if (nt != null)
    	    				SYMNotesViewActivity.startNoteView(any, nt._id);
    	    		}
    	    		
    	    		
    	            // Saved so the refreshList from onResume can scroll back to the tapped row.
    	            mSelection = pos;
    	            CallLogger.Log("Setting item height");
    	            mItemHeight = view.getHeight();
    	            int nOffs = 0;
    	            // Example: first visible row 10, tapped row 13 and a row height of 60 give an
    	            // offset of (13-10)*60 = 180 pixels; a tap on or above the first visible row,
    	            // or an unknown height, gives 0.
    	            if ( mCurrentFirstVisibleItem < mSelection &&
    	                 mCurrentFirstVisibleItem >= 0 && 
    	                 mItemHeight > 0)
    	            {
    	                nOffs = (mSelection-mCurrentFirstVisibleItem)*mItemHeight;
    	            }

    	            mSelectionOffset = nOffs;

    			}
 	        };
        	
        	lst.setOnItemClickListener(clicklistener);
            
        	lst.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) 
					{ }
				
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
				{
					// Only the first visible index is needed for the offset calculation on a tap.
					mCurrentFirstVisibleItem = firstVisibleItem;
				}
			});
        	
            // onCreateContextMenu fills the menu for a long-pressed row.
            registerForContextMenu(lst);
            
            if (objs == null || objs.size() == 0)
                mSelection = -1;
            
            // The result set can shrink between refreshes, so a saved position is restored only
            // when it lies inside the new list.
            if (mSelection >= 0 && mSelection < objs.size())
                 lst.setSelectionFromTop(mSelection, mSelectionOffset);
            
       }
       else {
    	   lst.setAdapter(null);
       }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);
        // Lite builds get the refresh-only menu instead of the server search menu.
        if (!LicenseHelpers.IsLite())
	    	getMenuInflater().inflate(R.menu.serversearch, menu);
        else
 	    	getMenuInflater().inflate(R.menu.refreshonly, menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The base class gets the first chance at the item and ends the handling if it reports it
		// handled.
		boolean br = super.onOptionsItemSelected(item);
		if (br) return br;
		
		switch (item.getItemId()) {				
			case R.id.mnuSearchClear:
				// A null term makes refreshList clear the adapter, which leaves the list empty.
				mSearchTerm = null;
				refreshList();
				return true;
		}
		// Every item is reported as handled, including ones this switch does not match.
		return true;
	}
	
	protected void onContextMenuRequested(android.view.Menu mnu, int pos, long itemid)
	{
		if (!LicenseHelpers.IsLite())
		{
	    	// The string resource id doubles as the menu item id, which onContextItemSelected
	    	// compares against.
	    	if (itemid >= 0)	
	        	mnu.add(0, R.string.cmenu_email_speak, 0, R.string.cmenu_email_speak);

		}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        try
        {
            long itemid = -1;
   
            // An exact class match is required; any other menu info leaves itemid at -1, so
            // nothing happens.
            if (item.getMenuInfo().getClass().equals(AdapterView.AdapterContextMenuInfo.class))
            {
               AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
               itemid = acmi.id;
            }
    
            if (itemid != -1)
            {
            	if (item.getItemId() == R.string.cmenu_email_speak)
            	{
            		speakMail(itemid);
            	}
            }
        }
        catch(Exception e)
        {
        	
        }
      
        // Returns true for every item, even when an exception was caught and ignored above.
        return true;

    }

    /**
     * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DLG_SPEAK_MESSAGE = 2;
    
    
    /**
     * Passes the chosen item id to onPrepareDialog, because showDialog carries only the dialog id;
     * the cancel listener sets it back to -1.
     */
    long tempiitem = 0;
    private void speakMail(long itemid) 
    {
    	this.tempiitem = itemid;
    	showDialog(DLG_SPEAK_MESSAGE);
	}


	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) 
	{
	    try
	    {
	        // A menuInfo of another type throws here, the exception is caught, and the menu is
	        // left without entries.
	        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    	onContextMenuRequested(menu,acmi.position,acmi.id);

	    }
	    catch (Exception e){}
	}
	
    @Override
    public Dialog onCreateDialog(int dlgid) {
     
        Dialog dlg;

        switch (dlgid)
        {
            case DLG_SPEAK_MESSAGE:
                // The managed dialog is created once for this id and then reused, so per-show
                // state belongs in onPrepareDialog.
                DlgSpeakMessage spk = new DlgSpeakMessage(this,false);
                dlg = spk;
                break;
            default:
                dlg = super.onCreateDialog(dlgid);
                break;
        }

        return dlg;
        
    }
    
    @Override
    public void onPrepareDialog(int dlgid, Dialog dlg) 
    {
    	int id = dlgid;
    
        switch (id)
        {
            case DLG_SPEAK_MESSAGE:
                DlgSpeakMessage spk = (DlgSpeakMessage)dlg;
                // The dialog instance is reused, so the cancel flag and message id are reset
                // before every showing.
                spk.Cancelled = false;
                spk.mCurrentMessageID = tempiitem;
                // A cancel marks the dialog as cancelled and clears the pending item id.
                spk.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dlg) 
					{
                        DlgSpeakMessage chooser = (DlgSpeakMessage)dlg;
                        chooser.Cancelled = true;
                        tempiitem = -1;
						
					}
				});
                
                spk.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dlg) 
					{
                        DlgSpeakMessage chooser = (DlgSpeakMessage)dlg;
                        if (chooser.Cancelled)
                        {

                        }
					}
				});
                break;
                       
            default:
                super.onPrepareDialog(dlgid, dlg);
                break;
        }
     }

	@Override
	public RefreshableView.VIEW_TYPE getViewType() 
	{
		// Reports the email list view type to the shared refresh code.
		return RefreshableView.VIEW_TYPE.EmailList;
	}

	@Override
	public void doRefreshView() {
		
	}

}
