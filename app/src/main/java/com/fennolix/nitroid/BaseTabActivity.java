/*
 * Base for tab screens: applies the app theme, hides the title bar, optionally blocks screenshots,
 * and starts and stops a screen-capture listener as the activity resumes and pauses.
 */
package com.fennolix.nitroid;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Window;

import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

public class BaseTabActivity extends TabActivity {
   	
    @Override
    protected void onPause() {
        super.onPause();       
    	StoopidHelpers.endScreencapListener();
    }
    @Override
    protected void onResume() {
        super.onResume();
    	StoopidHelpers.startScreencapListener();       
    }
    
    
    protected void doOnCreate(){
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	if (StoopidHelpers.preventScreenshots()){
    		StoopidHelpers.PreventScreenShots(getWindow());
    	}    	
    	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate so that it applies to the window the activity
	    // creates.
	    UIHelpers.initTheme(this,false);
		super.onCreate(savedInstanceState);
		doOnCreate();		
    }
    
}
