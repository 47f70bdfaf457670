/*
 * Shows one note in a fragment and carries out the edit, delete, move and categorize actions on
 * it. In onResume the note is read from the database through the fragment arguments, and
 * refreshNote then fills the date, the body, the category grid and the toolbar buttons. Toolbar
 * buttons and action-sheet items are keyed by drawable ids, and onHeaderButtonsClick and
 * onActionItemClick switch on those same ids. Every action works on the shared mNote, so a note
 * must be loaded first. Delete and move only queue work in the database and then start a
 * background refresh.
 */
package com.fennolix.nitroid.sym.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.GridView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Note;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class SYMNoteDetailFragment extends SYMBaseFragment {

    private View mMainView = null;
    private View mAppliedCategoriesLayout = null;
    /**
     * The note on display; it stays null until onResume or loadNote finds a row, and refreshNote
     * dereferences it without checking.
     */
    Note mNote = null;
    /**
     * Set in onAttach only when the host activity implements OnNoteIdUpdatedListener; otherwise it
     * stays null.
     */
    OnNoteIdUpdatedListener mNoteIdUpdatedListener; 
    /**
     * -1 means the body's base text size is not yet captured; capturing it once keeps repeated
     * refreshes from scaling an already scaled size.
     */
    private float mOriginalTextSize = -1;
    private SYMRobotoTextView mTVBody = null;
    private SYMRobotoTextView mTVUpdateOn = null;
    /**
     * Keeps populateActionSheetItems from adding its items more than once; cleanupActionSheet
     * clears it so the sheet is rebuilt.
     */
    private boolean isActionSheetAttached = false;   
    private GridView mAppliedCategoriesGridView = null;
    private SYMAppliedFiltersAdapter mAppliedFiltersAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager attaches the returned view itself.
       mMainView = inflater.inflate(R.layout.shownote, container, false); 
       mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
       ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
       // Only single-pane layouts get the back-arrow up button, since in dual pane the list stays
       // on screen.
       if (!((SYMNotesViewActivity)getActivity()).isDualPane){
    	   ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
    	   ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);    	     
       }
       mAppliedCategoriesLayout = mMainView.findViewById(R.id.categoryLayout);
       mAppliedCategoriesGridView = (GridView)mMainView.findViewById(R.id.categoriesGridview);
       // The adapter starts with no filters; updateAppliedCategories supplies them on each
       // refresh.
       mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(),this, null);
       mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
       mTVUpdateOn = (SYMRobotoTextView) mMainView.findViewById(R.id.txtUpdatedOn);
       mTVBody = (SYMRobotoTextView) mMainView.findViewById(R.id.txtNoteBody);
       return mMainView;
    }
    
    @Override
    public void onResume() {
    	((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
    	super.onResume();
    	
    	// Registered here and unregistered in onPause, so refresh broadcasts arrive only while the
    	// fragment is resumed.
    	registerRefreshViewReceiver();
      Bundle extras = getArguments();    	
      if (extras != null) {
          SQLiteDatabase db = null;
          // The string note id is preferred; only when it is absent is the numeric row id used,
          // with -1 as the default when that is missing too.
          String noteId = extras.getString("windroid.extra.OBJECT_ID", null);
          db = BaseServiceProvider.getDatabase(getActivity(), true);
          if (noteId == null) {
              long itemId = extras.getLong("windroid.extra.ITEM_ID", -1);
              try {              
                  mNote = Note.getNoteForID(db, itemId);
              } catch (Throwable e) {
                  throw e;
              } 
          }
          else {
              // Exceptions from the lookup by note id are swallowed, and mNote then keeps whatever
              // value it held before this resume.
              try {              
                  mNote = Note.getNoteForNoteID(db, noteId);
                  if (mNote != null) {
                      long noteRowId = mNote._id;
                  }
              }
              catch (Exception exp) {

              }
          }
          // When no note matches, the details and toolbar are hidden instead of showing stale or
          // empty fields; with no arguments at all nothing is loaded.
          if (mNote==null){
        	  /* show blank note detail page*/
        	  showBlankNotesPage();
          }
          else{
        	  populateActionSheetItems();
              refreshNote();  
          }
      }    	
    }    
    /* 
     * Shows the blank note detail page.
     * */    
    private void showBlankNotesPage() {    
    	mMainView.findViewById(R.id.mainNotesDetailsView).setVisibility(View.GONE);
    	// INVISIBLE rather than GONE keeps the toolbar's space in the layout.
    	mToolbar.setVisibility(View.INVISIBLE);
	}    
    /**
     * The drawable ids double as button tags that onHeaderButtonsClick switches on; a Lite license
     * gets only the action button, so it cannot edit or delete.
     */
    private void updateActionBarButtons() {
    	ArrayList<Integer> buttonIds = new ArrayList<Integer>();
    	
        if(!LicenseHelpers.IsLite()){
        	buttonIds.add(R.drawable.appb_edit);
        	buttonIds.add(R.drawable.appb_delete);
        }
        buttonIds.add(R.drawable.icon_action);
        setupToolBarActions(buttonIds);
    }
    /*
     * On tablets both panes are hidden while the add/edit view is added
     * and shown again afterwards.
     * */
    protected void editNote() {
    	if(mNote!=null){
    	   // On tablets both panes are hidden for the whole fragment swap and made visible again
    	   // after the commit.
    	   if (((SYMNotesViewActivity)getActivity()).isTablet){
    		   /* hiding both panes */
    		   getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
    		   getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);	   
    	   }
           ((SYMNotesViewActivity)getActivity()).showNotesDetailView();              
           SYMNoteAddEditFragment editView = new SYMNoteAddEditFragment(); 
           Bundle args = new Bundle();
           // The add/edit fragment receives the note under the same argument key that onResume
           // reads, so it can load the same note.
           args.putString("windroid.extra.OBJECT_ID", mNote.NoteID);
           editView.setArguments(args);
           // Replace whatever is in the main pane with this fragment,
           // and add the transaction to the back stack so the user can navigate back
           FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
           transaction.replace(R.id.mainPane, editView,"SYMNOTEADDEDIT");
           ((SYMNotesViewActivity) getActivity()).addToBackStack(editView);
           transaction.addToBackStack(null);          
           // Commit the transaction
           transaction.commit();
           ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("Compose");
           if (((SYMNotesViewActivity)getActivity()).isTablet){
        	   getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
    		   getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
    	   }
    	 }    	
	 }
    /**
     * The note must be non-null. The toolbar and categories are refreshed before the text fields.
     */
    private void refreshNote() {
        updateActionBarButtons();
        updateAppliedCategories();    
        if (mNote.LastUpdate != null)
            mTVUpdateOn.setText(DateFormat.format("EEE, dd MMM yyyy", mNote.LastUpdate));
        mTVBody.setText(mNote.Body != null ? mNote.Body : "");
        // With the policy on, the auto-link mask is cleared so URLs and addresses in the body are
        // not made clickable.
        if(GlobalPolicies.DisableLinks)
            mTVBody.setAutoLinkMask(0);
        if(mOriginalTextSize < 0) mOriginalTextSize = mTVBody.getTextSize();
        try {
            // The account's TextSize string must match a WebSettings.TextSize constant name. A
            // null or unknown name throws, the exception is swallowed, and the body keeps its last
            // size. The size is in pixels because getTextSize returns pixels.
            mTVBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYMUtils.updateTextSize(mOriginalTextSize, WebSettings.TextSize.valueOf(((BaseActivity) getActivity()).mAccountParams.TextSize)));
        } catch (Exception e) {
            // do nothing here
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterRefreshViewReceiver();
     }
    /**
     * Deletion runs only from the confirmation dialog's onConfirmed; cancelling does nothing.
     */
    private void delNoteAfterConfirm(){
    	if(mNote!=null){
	    	SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {                   		    	    	                   
				@Override
				public void onConfirmed(Object note) {
					/* Delete note */
					delNote();
				}
				@Override
				public void onCancelled(Object note) {
				}
		    };	                    			    
		    SYMAlertConfirmationDialog dialog = new SYMAlertConfirmationDialog();
	        dialog.setData(getString(R.string.delete_), getString(R.string.are_you_sure_you_want_to_delete_this_note_), getString(R.string.no), getString(R.string.yes), true, callBack);	               	        
	        dialog.show(getActivity().getFragmentManager(), "delete note confirmaiton dilaog");   
    	}
    	
    }
    /**
     * Instead of removing the note directly, a separate record is saved that carries the original
     * note id, folder and change key with fixed Operation, Direction and Status codes. The local
     * row is then deleted and a refresh is started.
     */
    protected void delNote() {
    	SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false); 
    	
    	try {
    	     try {
        		 Note delNote = new Note();
                 delNote.Operation = 3;
            
                    // we'll create a new item to control the deletion and the information to delete the
                    // actual item
                    delNote._id = -1;
                    delNote.OriginalNoteID = mNote.NoteID;
                    delNote.FolderID = mNote.FolderID;
                    delNote.OriginalChangeKey = mNote.ChangeKey;
                    // the current time in milliseconds serves as a unique id
                    delNote.NoteID = (Calendar.getInstance().getTime().getTime()) + "";
                    delNote.Direction = 2;
                    delNote.Status = 2;
                    delNote.save(db, "");
                    // Deletes by row id; for a note with _id 42 the clause is "_id=42".
                    mNote.deleteWhere(db,"_id=" + mNote._id,"");
               } catch (Exception e) {
                   // Failures are only logged; the refresh, the view closing and the list refresh
                   // below still run.
                   Log.e("WND-DBG", "Exception deleting Note:"+e.getMessage());
               }
          } catch (Throwable e) {
            throw e;
          }
          StartupReceiver.startRefreshing(getActivity(),null , true, false, false);         
          // The view closes before the list is refreshed, so the deleted note is no longer
          // selected.
          finishCurrentView();
          ((SYMNotesViewActivity)getActivity()).refreshNotesList();
	}
    /*
	 * Refreshes the view with the current note.
	 * */
    @Override
	protected void refreshView() {
		super.refreshView();
		if ( mNote != null) {			
			refreshNote();
		}
	}
    /**
     * Reads from the app-wide database; if no note matches, the current note and view stay
     * unchanged.
     */
    public void loadNote(String noteID) {
        Note thisNote = Note.getNoteForNoteID(BaseServiceProvider.getAppDatabase(),noteID);
        if (thisNote != null) {
            mNote = thisNote;
            refreshNote();
        }
    }
    @Override
    public boolean onHomeButtonClicked(){
        return onBackPressed();
    }
    @Override
    public boolean onBackPressed() {
       // Returns true only when the press was used to close the action sheet; otherwise it clears
       // the selection, shows the list and returns false.
       boolean status = false;
       
       if (((SYMBaseHostActivity)getActivity()).isTablet){       
    	   // On tablets the other panes are told to refresh before leaving.
    	   getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));       
       }
       ((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
       if (isActionSheetVisible())
       {
    	    dismissActionSheet();    	
            status = true;
       }else{
    	    ((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
    	    ((SYMNotesViewActivity)getActivity()).showNoteListView();
    	    ((SYMNotesViewActivity)getActivity()).setCurrentVisisbleView("List");
       	}
       
       return status; 
    }
    public void dismissActionSheet() {
    	hideActionSheet();
    }
    /**
     * Move is always offered; Category is added only when the "Exchange Mail" provider supports
     * categories. The flag is set before the sheet data is handed over.
     */
    private void populateActionSheetItems() {
    	if(isActionSheetAttached == false){
	         ArrayList<SYMActionSheetItem> actionItems = new ArrayList<SYMActionSheetItem>();        
	         SYMActionSheetItem moveActionSheetItem = new SYMActionSheetItem(R.drawable.actionb_move,getString(R.string.Move));
	         actionItems.add(moveActionSheetItem);
	         
	         BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
	         if(bsp.supportsCategories()){
		        SYMActionSheetItem detailAppItem = new SYMActionSheetItem(R.drawable.actionb_category,getString(R.string.Category));
		        actionItems.add(detailAppItem);
	          }	    	
	         isActionSheetAttached = true;
	         populateActionSheetData(actionItems);
    	}
	}
    @Override
	protected void onHeaderButtonsClick(View v){
		if(v!=null){    		
			// The tag holds the drawable id that updateActionBarButtons registered for the button.
			Object currSelectionObj = v.getTag();
			if (currSelectionObj instanceof Integer){
				int selValue = (int)currSelectionObj;
				switch(selValue){
	     			case R.drawable.appb_edit :
	    				editNote();
	    				break;
	     			case R.drawable.appb_delete :
	    				delNoteAfterConfirm();
	    				break;
	     			// Toggles the sheet. When opening, the flag is reset first so the items are
	     			// rebuilt and category support is checked again.
	     			case R.drawable.icon_action :
		    			if (isActionSheetVisible()){
		    				hideActionSheet();
		    			}
		    			else{
		    				cleanupActionSheet();    				
		    				populateActionSheetItems();    				
		    				showActionSheet();
		    				}
		    			break;
	   			}
			}			
		}		
	}
    private void cleanupActionSheet() {
        isActionSheetAttached = false;	
	}
    /**
     * Clears the selection in all layouts. Only single-pane layouts also go back to the list and
     * pop the activity's own back stack.
     */
    private void finishCurrentView(){
    	if (((SYMBaseHostActivity)getActivity()).isTablet){    		
            getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));            
        }
    	((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
    	((SYMNotesViewActivity)getActivity()).setSelectedNoteId("-1");
    	if(!((SYMNotesViewActivity)getActivity()).isDualPane){
    	   ((SYMNotesViewActivity)getActivity()).showNoteListView();
    	   ((SYMNotesViewActivity)getActivity()).popTop();
    	   ((SYMNotesViewActivity)getActivity()).setCurrentVisisbleView("List");
    	}
    }
	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		// The item tags are the drawable ids from populateActionSheetItems; the sheet is hidden
		// after any item, known or not.
		switch(item.getTag()){
        	case R.drawable.actionb_move : 
        		moveNote();
        		break;
        	case R.drawable.actionb_category:
        		categoryDialog();
        		break;
    	}
    	hideActionSheet();
	}	
	private void categoryDialog(){
		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
			@Override
			public void onConfirmed(Object appliedFilterString) {
				// A String result is stored as the note's CatIDs, saved through Categorizer, and
				// both this view and the list are refreshed.
				if(appliedFilterString instanceof String){
							String strFilters = (String) appliedFilterString;
							if (mNote != null) {
				                  mNote.CatIDs = strFilters;					                 
				                  Categorizer.updateNote(getActivity(), mNote);    
				                  refreshView();
				                  ((SYMNotesViewActivity)getActivity()).refreshNotesList();
							}
				}				
				// Both confirm and cancel pop the activity's fragment-manager back stack.
				getActivity().getFragmentManager().popBackStack();
			}				
			@Override
			public void onCancelled(Object mapObject) {
				getActivity().getFragmentManager().popBackStack();			
			}
		};
		// The note's current categories go to the dialog as the applied set.
		String appliedCategories = mNote.CatIDs;
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
	}
	private void moveNote() {
		if ( mNote != null) {
			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
				@Override
				public void onConfirmed(Object mapObject) {
					if(mapObject instanceof Folder){
							Folder fldr = (Folder) mapObject;
							if (fldr != null) {
								// Choosing the folder the note is already in shows an error and
								// changes nothing.
								if ((mNote != null) && (mNote.FolderID != null) && (mNote.FolderID.equals(fldr.FolderID))) {
									SYMCustomDialogFragment.showMessage((SYMBaseHostActivity)getActivity(), getString(R.string.error), getString(R.string.the_note_is_already_in_the_selected_folder_));												
								} else {
									// The move is queued, the folder is remembered as the last
									// folder, and then the view closes and the list refreshes.
									moveToFolder(mNote,fldr);
									SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
								  	Folder.setLastFolder(db, fldr.FolderID);
								  	finishCurrentView();	
								  	((SYMNotesViewActivity)getActivity()).refreshNotesList();    	
								}
							}
					}
				}				
				@Override
				public void onCancelled(Object mapObject) {				
				}
			};
			
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
	   	    Folder currentFolder = Folder.getFolderForFolderID(db, mNote.FolderID);	   	    
	   	    SYMMoveToFolderDialog dialog = new SYMMoveToFolderDialog();
	   	    // The dialog receives the note's current folder and the fixed "IPF.StickyNote" class
	   	    // string.
	   	    dialog.setData(null, getString(R.string.Move), currentFolder, onActionListener, "IPF.StickyNote");          	    	                      
	   	    dialog.show(getActivity().getFragmentManager(), "notesDetailMoveNote");   	    				
	   	}				
	}
	protected void moveToFolder(Note currentNote, Folder fldr) {       
    	SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {  		          	
        	// The move is queued by the note's row id and a background refresh is started with the
        	// application context; any exception is ignored and the caller continues.
        	Note.queueMoveOperation(db, currentNote._id, fldr.FolderID);
            StartupReceiver.startRefreshing(MainApp.Instance, null, true, false,false);
        }   
        catch (Exception e){                            	
                    
        }
    }	
	/**
	 * Whitespace-only or null CatIDs give an empty list and hide the layout; for example, "  "
	 * trims to an empty string, so size 0 and GONE.
	 */
	private void updateAppliedCategories() {
        if(mNote==null)
        	mAppliedCategoriesLayout.setVisibility(View.GONE);
        else{
        	 ArrayList<Object> mAppliedFilters = new ArrayList<Object>();
        	 if (mNote.CatIDs != null && mNote.CatIDs.trim().length() > 0) {
            	String currLabelsRaw = mNote.CatIDs.trim();
            	mAppliedFilters = SYMUtils.getCategoryListFromIDs(currLabelsRaw);
        	 }
        	 mAppliedFiltersAdapter.updateFilters(mAppliedFilters);            	  
        	 mAppliedCategoriesLayout.setVisibility(mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);
        }
   }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {				
		// The up-button state is applied again on configuration changes. Single pane enables up
		// and the home button; dual pane disables both but still sets the indicator drawable.
		if (!((SYMNotesViewActivity)getActivity()).isDualPane){
			((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
			((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    	}
		else
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
			((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
			((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
     * Shows the Action Sheet Backing View.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public void showActionSheetBackingView()
    {
        // The backing view covers the content while the sheet is open.
        View view = mMainView.findViewById(R.id.actionSheetBackground);
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);
            View.OnTouchListener touchListner = new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // A finger lift on the backing view closes the sheet unless mAnimationType is
                    // 2. Returning true consumes every touch so views underneath get none.
                    if(isActionSheetVisible() && mAnimationType != 2 && action == MotionEvent.ACTION_UP){
                    	hideActionSheet();
                    }
                    return true;
                }
            };
            view.setOnTouchListener(touchListner);
        }
    }

    /**
     * Hides the Action Sheet Backing View.
     */
    @Override
    public void hideActionSheetBackingView()
    {
        View view = mMainView.findViewById(R.id.actionSheetBackground);
        if(view != null)
        {
        	// Resetting the flag here makes the next open rebuild the sheet items; the touch
        	// listener is removed along with the view.
        	cleanupActionSheet();
            view.setVisibility(View.GONE);
            view.setOnTouchListener(null);
        }
    }
    /**
     * Writes into the existing arguments Bundle, so the next onResume loads by the new id, which
     * takes priority over the row id.
     */
    public void refreshCurrentNoteID(String newNoteID){
      Bundle extras = getArguments();
      if (extras != null) {
    	  extras.putString("windroid.extra.OBJECT_ID",newNoteID);
      }
    }
    public interface OnNoteIdUpdatedListener{
	   void onUpdate(String newNoteID);
   }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface makes the cast fail; the exception is
            // swallowed and the listener stays null.
            mNoteIdUpdatedListener = (OnNoteIdUpdatedListener) getActivity();
        } catch (Exception e) {
            
        }
    }
}
