/*
 * Runs a full-screen picker that browses the file system from a start directory and returns a
 * chosen file, a chosen folder or a list of files to the calling activity. The navigation state is
 * the static mCurrentPath. Every navigation step updates it and then calls refreshFiles, which
 * rebuilds the list adapter from a FileChoiceServer listing. onStart reads the intent extras and
 * builds the toolbar buttons, and onResume then draws the list. Paths that return a result or
 * cancel also reset mCurrentPath to null. Folder creation goes through a managed dialog whose
 * dismiss listener creates the folder and moves into it.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.choosers.ChoiceItemBase;
import com.fennolix.choosers.file.FileChoiceItem;
import com.fennolix.choosers.file.FileChoiceOptions;
import com.fennolix.choosers.file.FileChoicePath;
import com.fennolix.choosers.file.FileChoiceServer;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.FileList;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.util.ArrayList;

/**
 * FilePicker is an activity that lets the user pick a file, several files or a folder.
 * 
 * The FilePicker is driven through extras in an Intent:<br/>
 * 'windroid.extra.PICK_FOLDER'=true to pick a folder, false to pick a file<br/>
 * 'windroid.extra.START_PATH' The starting path to show, also used as the root<br/>
 * The result is returned in:<br/>
 * 'windroid.extra.SELECTED_PATH'=path of the folder or file chosen<br/>
 * 'windroid.extra.MULTIPLE_FILES_SELECTED_PATH'=list of the selected files<br/>
 */
public class FilePicker extends BaseActivity {
	/**
	 * Static, so the path outlives the activity instance and getCurrentPath can report it from
	 * outside. Null means not yet set, and initCurrentPath fills it lazily.
	 */
	static String mCurrentPath = null;
	/**
	 * Adapter for the current listing, replaced on each refreshFiles call. Its selectedItems map
	 * supplies the paths that the send button returns.
	 */
	private FileList mFileList;
	
	// for an activity that allows the folder to be selected instead of the regular file picker scenario.
	boolean mFolderMode = false;
	
	// indicates whether files are shown or only folders.
	boolean mShowFiles = false;
	
	// indicates the starting root passed in as a parameter.
	String mRootPath = "/";

	/**
	 * Managed dialog id, handled in both onCreateDialog and onPrepareDialog.
	 */
	private static final int DLG_GET_FOLDERNAME = 1;
	
	// returns the current path inside the picker.
	public static String getCurrentPath() {
		// The static path is filled lazily first. The result can still be null when the external
		// storage directory does not exist and no exception was thrown.
		initCurrentPath();
		return mCurrentPath;
	}
	
	/**
	 * Empty: all setup is done in onCreate.
	 */
	@Override
	protected void doOnCreate()
	{
		
	}
    @Override
    public void onCreate(Bundle SavedInstanceState) {
    	super.onCreate(SavedInstanceState);
    	StoopidHelpers.setContentViewWithCatch(this, R.layout.file_chooser);
    	mActivityToolbar = (Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(mActivityToolbar);
    	getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	// Registers the list so that long presses reach onCreateContextMenu.
    	registerForContextMenu((ListView)findViewById(R.id.lstFolders));
    	// Clearing first discards a path left in the static field by an earlier picker, so each
    	// launch starts from external storage unless onStart then applies a valid START_PATH.
    	mCurrentPath=null;
    	initCurrentPath();
    }
    
	/**
	 * Dispatches on an Integer view tag holding a drawable id, matching the ids passed to
	 * setupToolBarActions in onStart. Views without an Integer tag do nothing.
	 */
	@Override
	protected void onActionBarItemClicked(View v)
	{
		if (v != null) {
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int tagId = (int)(Integer)tag;
				switch (tagId)
				{
				case R.drawable.appb_send:
					// Copies the selected paths out of the adapter's map. An empty selection shows
					// an alert and leaves the picker open.
					ArrayList<String> list = new ArrayList<String>(mFileList.selectedItems.values());
					if (list == null || list.size() <= 0) {
						DlgShowAlert dsa = new DlgShowAlert(this, null, getString(R.string.msg_select_file), true);
						dsa.show();
					} else {
						Intent i = new Intent();
						i.putStringArrayListExtra("windroid.extra.MULTIPLE_FILES_SELECTED_PATH", list);
						mCurrentPath=null;
						setResult(RESULT_OK, i);
						finish();
					}
					break;
				case R.drawable.create_folder_on:
					addFolderAndNavigateToIt();
					break;
				// Stays put when getParent returns null, as at "/". Unlike the home button, this
				// button never closes the picker, and moving up is not bounded by mRootPath.
				case R.drawable.move_up_on:
					// move up
					String spar = null;
					try {
			    		File fl = new File(mCurrentPath);
			    		spar = fl.getParent();
			    		if (spar != null) {
			    			mCurrentPath = spar;
			    			refreshFiles();
			    		}
			    	} catch (Exception e) {}
					break;
				// Jumps back to the START_PATH directory, or to "/" when no valid start path was
				// given.
				case R.drawable.root_directory_on:
					mCurrentPath = mRootPath;
					refreshFiles();
					break;
				case R.drawable.select_folder_on:
					// The result is written into the launching intent itself, which is then
					// returned as the result data.
					Intent intent = getIntent();
			    	intent.putExtra("windroid.extra.SELECTED_PATH", mCurrentPath);
			    	mCurrentPath=null;
			    	setResult(RESULT_OK, intent);
			    	finish();
					break;
				}
			}
		}
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		} else {
			// Handle item selection
			int itemid = item.getItemId();
			switch (itemid) {
			// Home moves one level up, like the move-up button, and cancels only at a path with no
			// parent. Example: /sdcard/Download goes to /sdcard, then to /, and the next press
			// finishes with RESULT_CANCELED.
			case android.R.id.home:
				String spar = null;
		    	try {
		    		File fl = new File(mCurrentPath);
		    		spar = fl.getParent();
		    		if (spar != null) {
		    			mCurrentPath = spar;
		    			refreshFiles();
		    		}
		    	} catch (Exception e) {}
				if (spar == null) {
		    		mCurrentPath=null;
			    	setResult(RESULT_CANCELED, null);
			    	finish();
		    	}
				break;
			default:
			}
			// Returns true for every id, so unhandled items are consumed here as well.
			return true;
		}
	}
    /**
     * Acts only while the path is null. "/" is used only when reading external storage throws; if
     * that directory simply does not exist, the path stays null.
     */
    private static void initCurrentPath() {

        if (mCurrentPath == null) {
        	try {
        		File ext = Environment.getExternalStorageDirectory();
        		if (ext.exists())
        			mCurrentPath = ext.getAbsolutePath();
        	} catch (Exception e) {
                if (null == mCurrentPath) {
                    mCurrentPath = "/";
                }
        	}
        }
    }
    
    @Override
	public void onStart() {
    	super.onStart();
    	Intent intent = getIntent();
    	if (intent != null) {
    		// Folder mode defaults to true when the extra is absent.
    		mFolderMode = intent.getBooleanExtra("windroid.extra.PICK_FOLDER", true);
    		String sp = intent.getStringExtra("windroid.extra.START_PATH");
    		// A missing START_PATH makes new File(null) throw, and that is swallowed, leaving both
    		// paths unchanged. A path that is not an existing directory is ignored as well.
    		try {
    			File fl = new File(sp);
    			if (fl.exists() && fl.isDirectory())
    			{
    				mCurrentPath = sp;
    				mRootPath = sp;
    			}
    		}catch (Exception e) {};
    		// The add order sets the toolbar order. The select-folder button is added only in
    		// folder mode, while the send button is always added.
    		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
    		buttonIds.add(R.drawable.root_directory_on);
    		buttonIds.add(R.drawable.move_up_on);
    		buttonIds.add(R.drawable.create_folder_on);
    		if (mFolderMode)
    			buttonIds.add(R.drawable.select_folder_on);
    		buttonIds.add(R.drawable.appb_send);
    		setupToolBarActions(buttonIds);
    	}
	}
    
    protected void addFolderAndNavigateToIt() {
		// The managed dialog is built once by onCreateDialog and reconfigured by onPrepareDialog
		// each time it is shown.
		showDialog(DLG_GET_FOLDERNAME);
	}
    
    @Override
    public Dialog onCreateDialog(int dlgid) {
    	Dialog dlg = null;
    	switch (dlgid) {
    	case DLG_GET_FOLDERNAME:
    		DlgGetString rem = new DlgGetString(this, getString(R.string.create_folder), getString(R.string.folder_name));
    		dlg = rem;
    		break;
        default:
        	dlg = super.onCreateDialog(dlgid);
    	}
    	return dlg;
    }
    
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg) {
		switch (dlgid) {
		case DLG_GET_FOLDERNAME:
			DlgGetString rem = (DlgGetString) dlg;
			// The dialog instance is reused between shows, so the shared checkbox text and the
			// Cancelled flag are reset here. The cancel listener sets Cancelled so that a
			// cancelled dialog does not create a folder when onDismiss runs.
			DlgGetString.CheckBoxString = null;
			rem.Cancelled = false;
			rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dlg) {
					DlgGetString rem = (DlgGetString) dlg;
					rem.Cancelled = true;
				}
			});
			rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgGetString rem = (DlgGetString) dialog;
					if (!rem.Cancelled) {
						createFolder(rem.mEnteredText);
					}
				}
			});
			break;
		default:
			super.onPrepareDialog(dlgid, dlg);
			break;
		}
	}
	
	/**
	 * Appends the entered name to the current folder. mkdirs also creates missing intermediate
	 * folders, so "a/b" makes two levels. The picker moves into the folder whenever it exists
	 * afterwards, which includes a folder that already existed.
	 */
	protected void createFolder(String enteredText) {
		String sFinal = mCurrentPath + File.separator + enteredText;
		try {
    		File fl = new File(sFinal);
    		fl.mkdirs();
    		if (fl.exists() && fl.isDirectory())
    		{
    			mCurrentPath = sFinal;
    			refreshFiles();
    		}
		} catch (Exception e) {
			
		}
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public void onResume() {
        super.onResume();
        
        refreshFiles();
    }
    
    private void refreshFiles() {
    	// Shows the path in the title and replaces the adapter with a fresh listing in the current
    	// mode.
    	setTitle(mCurrentPath);
        FileChoiceServer fcs = new FileChoiceServer();
        FileChoiceOptions fco = new FileChoiceOptions();
        fco.bFolderMode = mFolderMode;
        FileChoicePath fcp = new FileChoicePath();
        fcp.mPath = mCurrentPath;
        fcp.mTotalSize = -1;
        ArrayList<ChoiceItemBase> cib = fcs.getChoiceList(fcp, fco);
        mFileList = new FileList(this, R.layout.sym_file_picker_item_row, R.id.AttachmentName, cib);

        final ListView lstsendto = (ListView) findViewById(R.id.lstFolders);
        lstsendto.setAdapter(mFileList);
        lstsendto.setClickable(true);
        // The listener is reattached on each refresh because the adapter changed. Rows are cast to
        // FileChoiceItem, so the listing must hold only those.
        lstsendto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	                // Get the item that was clicked
	            	FileChoiceItem ai = (FileChoiceItem)mFileList.getItem(pos);
	            	onRowSelected(ai);
	            }
        });
    }
    
    /**
     * A folder row opens that folder in either mode. A file row finishes with its path only in
     * file mode; in folder mode it does nothing.
     */
    public void onRowSelected(FileChoiceItem ai) {
        // here we navigate if there is a sub folder
    	if (ai != null && ai.isFolder)
    	{
    		mCurrentPath = ai.mPath;
    		refreshFiles();
    	}
        
        if (ai != null && ai.isFolder == false && mFolderMode == false)
        {
        	// its a file. return it we are done here.
        	Intent intent = getIntent();
	    	intent.putExtra("windroid.extra.SELECTED_PATH", ai.mPath);
	    	
	    	mCurrentPath=null;
	    	setResult(RESULT_OK, intent);
	    	finish();
        }
		
	}
    
    @Override
    public void onBackPressed() {
    	// Clears the static path so that a later launch does not resume here.
    	mCurrentPath=null;
    	super.onBackPressed();
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// Passes the adapter position and row id to onContextMenuRequested. A menuInfo that is
			// not AdapterContextMenuInfo fails the cast, and that failure is ignored.
			onContextMenuRequested(menu, acmi.position, acmi.id);
		} catch (Exception e) {
			
		}
	}
    
    /**
     * Hook for subclasses. It is empty here, so no context items are added.
     */
    protected void onContextMenuRequested(Menu mnu, int pos, long itemid)
    {}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			item.getItemId();
		} catch (Exception e) {}
		// Reports every context item as handled.
		return true;
	}
}
