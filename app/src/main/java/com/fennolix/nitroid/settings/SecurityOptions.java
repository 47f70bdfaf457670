/*
 * Shows the current security compliance message and warnings, and lets the user refresh the
 * account preferences. onStart fills the text from SecurityConfig.mLastGood and wires the close
 * and refresh buttons. The activity result stays RESULT_CANCELED unless a refresh applies and
 * saves new preferences. The refresh work runs on a background thread behind a progress dialog,
 * and the text update is posted back to the UI thread.
 */
package com.fennolix.nitroid.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.PreferenceChecker;

public class SecurityOptions extends BaseActivity {

	
	ProgressDialog refreshProgress = null;
	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		
		super.onCreate(SavedInstanceState);

        StoopidHelpers.setContentViewWithCatch(this, R.layout.security_options);
    
	}

	
	
	@Override
	public void onStart() {
		super.onStart();
		// Cancelled by default; only a successful refresh changes the result to RESULT_OK.
		setResult(RESULT_CANCELED);
        
        updateOptions();
		
        Button btnClose = (Button)findViewById(R.id.btnClose);
        
        btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
        
		Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				refreshPreferences();
			}
		});
        
	
		
		
	}

	private void updateOptions() {
		SecurityConfig sc = SecurityConfig.mLastGood;
		String secopt = sc.getComplianceMessage();
		
		StringBuilder sbWarn = new StringBuilder();
		sc.getWarning(sbWarn);
		
		// The warning text goes on its own line after the compliance message; an empty warning
		// leaves a trailing newline.
		secopt+= "\n" + sbWarn.toString();
		
		EditText et = (EditText)findViewById(R.id.edtSecurityOptions);
		
		et.setText(secopt);
		
	}



	@Override
	protected void doOnCreate() {
		
	}
	
	protected void refreshPreferences() {
		
		refreshProgress = ProgressDialog.show(this, 
				getString(R.string.please_wait), getString(R.string.refreshing), true);
		
		
		// IMPORTANT: It's necessary to invoke this method in 
		// the user interface.
		final Handler uiThreadCallback = new Handler();
		
		// Executed in the user interface. It updates the Dialog.
		final Runnable runInUIThread = new Runnable() {
			
			public void run() {
				updateOptions();
				}
		};
		

		new Thread() {
			public void run() {
				
				try {
				
					MDMBase mdm = MDMBase.load();
					
					// The second argument is true when no MDM configuration could be loaded.
					if (PreferenceChecker.getAndLoadPreferences(mAccountParams, mdm==null)) {
				
						mAccountParams.TDPrefFound = false;
                    	if (PreferenceChecker.applyLoadedPreference(mAccountParams,true)) {
                    		
                        	// The account parameters are saved, and the result set to RESULT_OK,
                        	// only when applying the loaded preferences reports success.
                        	mAccountParams.save(BaseServiceProvider.getAppDatabase(), null);
                        	setResult(RESULT_OK);
                    	}
					}
			
				} catch(Exception e) { }
				
				// Reached even when loading or applying throws, because the catch swallows every
				// exception; the dialog is still dismissed and the text refresh is still posted.
				if (refreshProgress != null)
					refreshProgress.dismiss();
				
				BaseServiceProvider.cleanupDatabases();
				
				// After the following line the application 
				// will execute the method runInUIThread.
				uiThreadCallback.post(runInUIThread);

			}
		}.start();
		
	}
	

}
