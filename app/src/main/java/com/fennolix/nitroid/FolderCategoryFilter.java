/*
 * A tabbed activity with Folders and Categories tabs, plus an Other tab only when the launching
 * intent asks for task filters. The request type is read from the int extra
 * "windroid.extra.ACTION_TYPE", which defaults to REQ_CONTACT_FILTERS when the key is absent. Each
 * tab shows a view from the folder_cat_filter layout.
 */
package com.fennolix.nitroid;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class FolderCategoryFilter extends TabActivity{

	public static int REQ_CONTACT_FILTERS = 1;
	public static int REQ_EVENT_FILTERS = 2;
	public static int REQ_TASK_FILTERS = 3;
	
	protected int mDataType = REQ_CONTACT_FILTERS;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    StoopidHelpers.setContentViewWithCatch(this, (R.layout.folder_cat_filter));

	    TabHost mTabHost = getTabHost();
	    
	    // Intent is expected to have the action type based on which we decide whether we show folders/
	    // categories page only, or folder/categories/filters page 
	    Intent data = getIntent();
	    mDataType = data.getExtras().getInt("windroid.extra.ACTION_TYPE", REQ_CONTACT_FILTERS);
	    
	    mTabHost.addTab(mTabHost.newTabSpec("tab_folder")
	            .setIndicator("Folders", getResources().getDrawable(R.drawable.btnfolder))
	            .setContent(R.id.textview1));
	    mTabHost.addTab(mTabHost.newTabSpec("tab_categories")
	            .setIndicator("Categories", getResources().getDrawable(R.drawable.btncategories))
	            .setContent(R.id.textview2));
	    
	    // Only type 3 adds the third tab; contact (1) and event (2) requests show two.
	    if (mDataType == REQ_TASK_FILTERS)
	    mTabHost.addTab(mTabHost.newTabSpec("tab_other")
	            .setIndicator("Other", getResources().getDrawable(R.drawable.btn_filter))
	            .setContent(R.id.textview3));
	    // Always opens on the Folders tab.
	    mTabHost.setCurrentTab(0);
	}
}
