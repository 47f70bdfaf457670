/*
 * Shows a screen where the user accepts the EULA and chooses whether MAPS data collection is on,
 * with the server policy deciding whether that choice is locked. Continue stays disabled until the
 * EULA checkbox is ticked. Pressing it saves the switch state and a prompt-shown mark to the
 * account settings, then closes the screen. On each resume the switch is set from the policy. When
 * the account has such preferences, they are first refreshed in an AsyncTask behind a modal
 * waiting dialog, which onPause cancels and onResume starts again.
 */
package com.fennolix.nitroid.sym.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.PreferenceChecker;

public class SYMEnableMAPSViewActivity extends BaseActivity {
	
	private Button continueButton;
	private Switch enableMAPSSwitch;
	private ImageView btnSYMEula;
	private SYMRobotoTextView txtSymEULA;
	/**
	 * Toggled by each tap on the checkbox image; the Continue button's enabled state always
	 * follows it.
	 */
	private boolean symEULAAccepted = false;
	
	private Dialog dialog;
	
	/**
	 * Set in onResume and used by showHideWaitingView as the owner of the waiting dialog.
	 */
	private Activity mContext;
	
	/**
	 * The running preference task, or null when none is pending; onPause cancels and clears it.
	 */
	private TDPreferenceCheckerAsyncTask mTDPrefTask;

	@Override
	public void onCreate(Bundle SavedInstanceState){
		
		// Set before super.onCreate so the inherited flag is already true while the base class
		// creates the activity; onBackPressed clears it again.
		mHasMAPSScreenShown = true;
		
        super.onCreate(SavedInstanceState);
        this.setContentView(R.layout.sym_enable_maps_view);
        
        enableMAPSSwitch = (Switch) findViewById(R.id.enableMapsSwitch);
        continueButton = (Button)findViewById(R.id.continueButton);
        
        // Continue starts disabled because the EULA starts unaccepted; the checkbox listener below
        // enables it again.
        continueButton.setEnabled(false);
        continueButton.setTextColor(getResources().getColor(R.color.sym_continue_btn_disabled_color));
        continueButton.setBackgroundColor(getResources().getColor(R.color.sym_continue_btn_background_color));
        
        btnSYMEula = (ImageView) findViewById(R.id.chkSymEULA);
        txtSymEULA = (SYMRobotoTextView) findViewById(R.id.txtSymEULA);

        txtSymEULA.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LicenseHelpers.showEULAPopup(SYMEnableMAPSViewActivity.this);
			}
        	
        });
        

        btnSYMEula.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// Flips the flag first, then styles by the new state. Ticked enables Continue with
            	// the active text colour. Unticked disables it and restores the themed
            	// empty-checkbox icon.
            	symEULAAccepted = !symEULAAccepted;
            	
                if(symEULAAccepted) {
                	
                	continueButton.setEnabled(true);
                	btnSYMEula.setImageResource(R.drawable.checkbox_select);
                    continueButton.setTextColor(getResources().getColor(R.color.sym_continue_btn_color));
                    
                }
                else {
                	
                	continueButton.setEnabled(false);
                	btnSYMEula.setImageResource(
                    		UIHelpers.getThemedResource(SYMEnableMAPSViewActivity.this, 
                    							R.attr.SymIcon_checkbox_default_GreyIcon, 
                    							R.drawable.icon_checkbox
                    							));
                    continueButton.setTextColor(getResources().getColor(R.color.sym_continue_btn_disabled_color));
                    

                }

                continueButton.setBackgroundColor(getResources().getColor(R.color.sym_continue_btn_background_color));
                
            }
            
        });
	

			
		continueButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Settings are read from and saved to the account named "Exchange Mail".
					AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail"); //$NON-NLS-1$
					// Marked as shown whether MAPS is turned on or off, so declining still counts
					// as having answered.
					ap.setMAPSPromptShown(true);
				
					
					// Saves the switch as it stands; when the policy locked it, the locked value
					// is what gets stored.
					if(enableMAPSSwitch.isChecked()){
						ap.setMAPSEnable(true);
					}else{
						ap.setMAPSEnable(false);
					}	
					
					String error = ""; //$NON-NLS-1$
					SQLiteDatabase db = BaseServiceProvider.getDatabase(v.getContext(), false);
					ap.save(db, error);
					
					mbSuppressPINPrompt = false;
					
					
					finish();
				}


		});
	}

		
		
	@Override
	public void onResume(){
		
		// Must be set before execute, because onPreExecute runs on this thread during execute and
		// builds the waiting dialog with mContext.
		mContext = this;
		
		//Update the TD preferences first; the UI is refreshed once that is done
		if (mAccountParams.TDPrefFound) {
			mTDPrefTask = new TDPreferenceCheckerAsyncTask();
			mTDPrefTask.execute(mAccountParams);
		}
		else
		{
			refreshUIBasedOnMDMFlag();
		}
		
		
		super.onResume();
	}
	
	
	@Override
	public void onPause() {
		// The task is started again from onResume, so it is cancelled here with its dialog.
		if (mTDPrefTask != null) {
			// cancel(false) lets doInBackground finish, but AsyncTask then skips onPostExecute and
			// never hides the dialog, so it is dismissed just below.
			mTDPrefTask.cancel(false);
			mTDPrefTask = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Because super is not called, the back key does not close this screen; it only clears the
		// flag, so Continue remains the way out.
		mHasMAPSScreenShown = false;
	};
	
	
	private class TDPreferenceCheckerAsyncTask extends AsyncTask<AccountParameters, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Passing false shows the modal waiting dialog, which stays up while the preferences
			// update.
			showHideWaitingView(false);
		}
		
		@Override
		protected String doInBackground(AccountParameters... ap) {
			
			String result = "false";
				// Runs off the UI thread; the result is "true" only when the update reports
				// success.
				if (PreferenceChecker.updateTouchDownPreferences(ap[0])) {
					result = "true";
				}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
				// Runs on the UI thread after a run that was not cancelled: it hides the dialog,
				// then applies the possibly updated policy to the switch.
				showHideWaitingView(true);
	            refreshUIBasedOnMDMFlag();
		}
	}

	private void refreshUIBasedOnMDMFlag()
	{
		// Policy values: -1 lets the user choose, with MAPS on by default; 0 forces it off; 1
		// forces it on; any other value behaves like -1.
		int MAPSPolicy = PolicyManager.polEnforceMapsDataCollection();
		
		CallLogger.Log(true,"The MAPS policy got from server is " +MAPSPolicy ); //$NON-NLS-1$
		
		System.out.println("The MAPS policy got from server is " +MAPSPolicy);
		
		// For these accounts a policy of -1 is turned into a forced disable.
		boolean isRestrictedAccount = StoopidHelpers.isSiemens(mAccountParams);

		if(isRestrictedAccount)
		{
			if(MAPSPolicy == -1)
			{
				CallLogger.Log(true,"Force disabling MAPS for Contoso" );
				MAPSPolicy = 0;
			}
		}
		
		// Example: a restricted account with policy -1 arrives here as 0, so the switch shows off
		// and cannot be changed; any other account with -1 gets an editable switch that starts on.
		switch(MAPSPolicy){
 		   case -1:
 			   enableMAPSSwitch.setChecked(true);
 			   enableMAPSSwitch.setEnabled(true);
 			   break;
 		   case 0:
 			   enableMAPSSwitch.setChecked(false);
 			   enableMAPSSwitch.setEnabled(false);
 			   break;
 		   case 1:
 			   enableMAPSSwitch.setChecked(true);
 			   enableMAPSSwitch.setEnabled(false);
 			   break;
 		   default:
 			   enableMAPSSwitch.setChecked(true);
 			   enableMAPSSwitch.setEnabled(true);
 			   break;
 		}
		
		
	}
     
    // Show or Hide the 'Waiting view' based on param (hide or show)
    private void showHideWaitingView(boolean hide) {
	    
    	// A dialog is built and shown only when none exists, so repeated calls with false reuse
    	// the same one.
    	if(dialog == null) {
	    	
	    	dialog = new Dialog(mContext);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.sym_maps_waiting_view);
	        dialog.setCanceledOnTouchOutside(false);
	        // Back is consumed and outside taps do not cancel, so the user cannot dismiss the
	        // dialog; only a call with hide set to true, or onPause, removes it.
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

	            @Override
	            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

	                if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    
	                    return true;
	                }
	                return false;
	            }
	        });
	        dialog.show();
    	
    	}    	        

    	if(dialog != null){

    		if(hide) {
    			
                dialog.dismiss();
                // Set to null so that a later request to show builds a new dialog instead of
                // reusing the dismissed one.
                dialog = null;
            }
            else {
            	
                dialog.show();
                
            }
    	}
    }

}
