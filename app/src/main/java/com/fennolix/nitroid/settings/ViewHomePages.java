/*
 * Lists the home pages stored in the database and lets the user add, edit, delete, reorder or
 * reset them. Adding and editing start the activity for the windroid.EDIT_HOME action; editing
 * passes the page's HomePageSequence as the item id. onResume reloads the list so those changes
 * show on return. Delete, move and reset change the data through HomePage, then rebuild the list
 * with refreshHomes. Leaving through the close button or back sends the
 * home-screen-sequence-changed broadcast.
 */
package com.fennolix.nitroid.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennolix.data.appobjects.HomePage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.HomePageList;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ViewHomePages extends BaseActivity {

	int mCurrentFirstVisibleItem = 0;
	
	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);

        StoopidHelpers.setContentViewWithCatch(this, R.layout.viewhomes);
        
        mSelection = -1;
        mCurrentFirstVisibleItem = 0;
        mSelectionOffset = 0;
        
        ListView lv = (ListView)findViewById(R.id.lstHomes);
        registerForContextMenu(lv);
        
	    findViewById(R.id.btnHomeClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// This is the same broadcast onBackPressed sends, and it goes out whether or not
				// anything changed.
				Intent data = new android.content.Intent(SYMTodayHomeActivity.INTENT_FILTER_HOMESCREEN_SEQUENCE_CHANGED);
				ViewHomePages.this.sendBroadcast(data);
				
				ViewHomePages.this.finish();
			}
			
		});
	    
	    findViewById(R.id.btnHomeAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addHome();
			}
			
		});

	    final Context pages = this;
	    findViewById(R.id.btnHomeReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder bldr = new AlertDialog.Builder(pages);

				String title = pages.getString(R.string.warning);
				String msg =  pages.getString(R.string.are_you_sure_you_wish_to_reset_all_home_pages_);
				bldr.setTitle(title);
				
				bldr.setMessage(msg); 
				
				// Pages are reset only after the user confirms.
				bldr.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						resetPages();
					}
				}); 
	
				bldr.setNegativeButton(R.string.cancel,null);
				
				bldr.show();
			}
			
		});
		
	    
	}
	
	private void resetPages() {

		HomePage.resetPages();

		refreshHomes();
	}
	
	static final int REQ_ADD_HOME = 1;
	int mSelection = -1;
	int mSelectionOffset = 0;
	
	
	
	
	/**
	 * Starts the editor without the item-id extra that editing adds.
	 */
	protected void addHome() {
		 Intent data = new Intent();
		 data.setAction("windroid.EDIT_HOME");
		 
		 startActivity(data);
		 
		
	}




	@Override
	protected void doOnCreate() {
		
	
		
	}
	

	@Override
	public void onStart() {
		super.onStart();	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Reloading on every resume picks up pages added or edited in the editor activity.
		refreshHomes();
	}
	
	HomePageList mHomeList = null;

	
	
	/**
	 * Builds a new adapter from the database on each call and sets the click handler again.
	 * Clicking a row opens the editor for that page, the same as the Edit menu item.
	 */
	public void refreshHomes() {
		
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
		ArrayList<HomePage>pages = HomePage.getAllPages(true,db);
		
		mHomeList = new HomePageList(this,
				R.layout.home_selector_row,R.id.RuleName,pages);
		
		final ListView lstsendto = (ListView)findViewById(R.id.lstHomes);
		lstsendto.setAdapter(mHomeList);
		lstsendto.setClickable(true);
		
		lstsendto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		    	 
		    	 HomePage rl = mHomeList.getItem(pos);
		    	 
		    	 Intent data = new Intent();
		    	 data.putExtra("windroid.extra.ITEM_ID", rl.HomePageSequence);
		    	 
		    	 data.setAction("windroid.EDIT_HOME");
		    	 ViewHomePages.this.startActivity(data);
		    	 
		    }
		}); 
	
	}
	
	/**
	 * Each menu item's id is its string resource id, which onContextItemSelected compares against.
	 * In the lite version no items are added.
	 */
	protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {
		
        if (!LicenseHelpers.IsLite()) {

			mnu.add(0, R.string.cmenu_rules_edit, 1, R.string.cmenu_rules_edit);
	        mnu.add(0, R.string.cmenu_rules_delete, 1, R.string.cmenu_rules_delete);
	        
	        mnu.add(0, R.string.cmenu_rules_moveup, 1, R.string.cmenu_rules_moveup);
	        mnu.add(0, R.string.cmenu_rules_movedown, 1, R.string.cmenu_rules_movedown);
        }

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		try {
			
			// The cast fails for a menu not raised from an adapter view; the catch then leaves the
			// menu empty.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
			
			onContextMenuRequested(menu, acmi.position, acmi.id);
			
			
		} catch(Exception e) {
			
			
		}
		
		
	}

	/**
	 * Each action uses the row position from the menu info. Any exception is ignored, and true is
	 * returned in every case, marking the selection as handled.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {

		try {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			
			
			
				if (item.getItemId() == R.string.cmenu_rules_edit)
					editItem(acmi.position);
				else if (item.getItemId() == R.string.cmenu_rules_delete) {
					
					deleteItem(acmi.position);
					
				} else if (item.getItemId() == R.string.cmenu_rules_moveup) {
					
					moveItem(acmi.position, true); 
					
				} else if (item.getItemId() == R.string.cmenu_rules_movedown) {
					
					moveItem(acmi.position, false); 
					
				}
			
		} catch(Exception e) {} 
		

        return true;
    }
	
	public void moveItem(long pos, boolean bUp) {
	

		 // The position indexes the adapter built by the last refreshHomes call, which matches the
		 // rows on screen.
		 HomePage rl = mHomeList.getItem((int)pos);

		 if (rl != null) {
			 
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
			 // HomePage.movePage reorders the page in the database, and the list is rebuilt
			 // afterwards to show the new order.
			 HomePage.movePage(db,rl, bUp);
			 
			 refreshHomes();
		 }
		
		
	}

	private void deleteItem(long pos) {
	
		 // Declared final so the confirm-button callback can use it; the page is deleted only
		 // after the user answers Yes.
		 final HomePage rl = mHomeList.getItem((int)pos);
		 
		 if (rl != null) {
		 
			 AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		 
			 bldr.setTitle(R.string.delete_);
			 bldr.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_page_));
			 
			 bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
						deletePage(rl); 
					
				}
			 });
			 
			 bldr.setNegativeButton(R.string.no, null);
			 
			 bldr.show();
		 }
	}




	protected void deletePage(HomePage rl) {
		
			SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
			HomePage.deletePage(db, rl);
			
			refreshHomes();
		
	}




	private void editItem(long pos) {
	
		 final HomePage rl = mHomeList.getItem((int)pos);
		 
		 if (rl != null) {
		 
			 Intent data = new Intent();
			    	 data.putExtra("windroid.extra.ITEM_ID", rl.HomePageSequence);
			    	 
			    	 data.setAction("windroid.EDIT_HOME");
			    	 ViewHomePages.this.startActivity(data);
		 }
	}
	
	public void moveRowUp(HomePage page) {
		
		 
	}

	@Override
	public void onBackPressed() {
		
		// Broadcast before the default back handling finishes the activity.
		Intent data = new android.content.Intent(SYMTodayHomeActivity.INTENT_FILTER_HOMESCREEN_SEQUENCE_CHANGED);

		this.sendBroadcast(data);
		super.onBackPressed();
	}


}
