/*
 * Shows the ActiveSync state of the Exchange Mail account and lets the user run a check. The check
 * button starts a worker thread that stops push and asks the account's service provider to set up
 * ActiveSync, which writes the detected version into mASVersion. The thread's finally block then
 * dismisses the progress dialog and posts updateActiveSyncVersion to the UI thread. That method
 * shows the version, reads the stored SecurityConfig for the account and maps its status codes to
 * labels and to read-only policy checkboxes. The policy panel starts hidden because the
 * constructor calls updatePolicies(null).
 */
package com.fennolix.nitroid.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class DlgActiveSync extends Dialog 
{
	ProgressDialog			refreshProgress=null;
	/**
	 * Written by the worker thread and read on the UI thread only after the finished check has
	 * been posted back.
	 */
	StringBuilder			mASVersion=new StringBuilder();
	public boolean			Cancelled=false;
	
	public DlgActiveSync(Context context) 
	{
		
		super(context);
		StoopidHelpers.setContentViewWithCatch(this,R.layout.pop_activesync);

		setCancelable(true);
		
		setButtonHandlers();
		updatePolicies(null);
	}

	private void setButtonHandlers()
	{
		Button btn=(Button)findViewById(R.id.btnClose);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
			
		});
		

		Button btn1=(Button)findViewById(R.id.btnChkAS);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				performASInit();
			}
			
		});
		
	}
 	
	private void performASInit()
	{
		// A new builder for each check, so an empty result after a failed check hides the version
		// label instead of showing the previous version.
		mASVersion=new StringBuilder();
		
		refreshProgress=ProgressDialog.show(getContext(), getContext().getString(R.string.please_wait), getContext().getString(R.string.initializing_activesync_), true);
		// Bound to the UI thread because performASInit runs from a click handler.
		final Handler uiThreadCallback=new Handler();
		final Runnable runInUIThread=new Runnable()
		{
			@Override
			public void run() 
			{
				updateActiveSyncVersion();
			}
		};
		
		Thread thrRefresh=new Thread()
		{
			public void run()
			{
			    try 
	            {
			    	discoverActiveSync();			    	
			    }
				catch (Exception e) 
				{
				}
				finally
				{
					// Discovery errors are swallowed by the empty catch; this finally block still
					// closes the progress dialog and refreshes the labels, so after a failure the
					// labels show whatever status was stored.
					if (refreshProgress!=null)
						refreshProgress.dismiss();

					uiThreadCallback.post(runInUIThread);
					
	            	// Runs on the worker thread after the UI refresh has been posted.
	            	BaseServiceProvider.cleanupDatabases();    					
				}			 
			}
			
		};
		
		thrRefresh.start();
		
	}
	
    protected void updateActiveSyncVersion() 
    {
    	
    	// The version label is hidden when discovery produced nothing, for example when no service
    	// provider exists for the account.
    	findViewById(R.id.lbl_asVersion).setVisibility((mASVersion.toString().length()>0) ? View.VISIBLE : View.GONE);
		((TextView)findViewById(R.id.lbl_asVersion)).setText(mASVersion.toString());
		
		SecurityConfig sc=null;
		SQLiteDatabase database=BaseServiceProvider.getDatabase(getContext(),false, false);
		try
		{
			// A lookup failure leaves sc null, and then none of the status labels or the policy
			// panel change.
			sc = SecurityConfig.getConfig(database, "Exchange Mail");
		}
		catch (Exception e) 
		{
		}
		
		if (sc!=null)
		{
			// Codes 0, 1 and 2 select not checked, not found and enabled; any other value leaves
			// the label as it was.
			switch(sc.ActiveSyncStatus)
			{
				case 0:
					((TextView)findViewById(R.id.lbl_asStatus)).setText(R.string.status_not_checked);
					break;
				case 1:
					((TextView)findViewById(R.id.lbl_asStatus)).setText(R.string.status_not_found);
					break;
				case 2:
					((TextView)findViewById(R.id.lbl_asStatus)).setText(R.string.status_enabled);
					break;
			}
		
			// Only code 1 passes the config on so the panel fills; codes 0, 2 and 3 hide the
			// panel, and other codes leave both the panel and the label unchanged.
			switch(sc.PolicyStatus)
			{
				case 0:
					updatePolicies(null);
					((TextView)findViewById(R.id.lbl_asPolicies)).setText(R.string.policies_not_initialized);				
					break;
					
				case 1:
					updatePolicies(sc);
					((TextView)findViewById(R.id.lbl_asPolicies)).setText(R.string.policies_set);				
					break;
					
				case 2:
					updatePolicies(null);
					((TextView)findViewById(R.id.lbl_asPolicies)).setText(R.string.policies_none);				
					break;
					
				case 3:
					updatePolicies(null);
					((TextView)findViewById(R.id.lbl_asPolicies)).setText(R.string.policies_corrupt);				
					break;
			}
			
		}
		
		
    	
	}
    
    private void updatePolicies(SecurityConfig sc) 
    {
    	// The panel is shown when policies are set; the else branch hides it.
    	if (sc!=null && sc.PolicyStatus==1)
    	{
    		findViewById(R.id.llayPolicies).setVisibility(View.VISIBLE);
    		updateCheckBox(R.id.chkDevicePasswordEnabled, sc.DevicePasswordEnabled);
    		updateCheckBox(R.id.chkDevicePasswordHistory, sc.DevicePasswordHistory);
    		updateCheckBox(R.id.chkDevicePasswordExpiration, sc.DevicePasswordExpiration);
    		updateCheckBox(R.id.chkAlphaNumericDevicePasswordRequired, sc.AlphaNumericDevicePasswordRequired);
    		updateCheckBox(R.id.chkAttachmentsEnabled, sc.AttachmentsEnabled);
    		updateCheckBox(R.id.chkAllowSimpleDevicePassword, sc.AllowSimpleDevicePassword); 
    		updateCheckBox(R.id.chkAllowStorageCard, sc.AllowStorageCard);
    		updateCheckBox(R.id.chkAllowHTMLEmail, sc.AllowHTMLEmail);
    	}
    	else
    	{
    		findViewById(R.id.llayPolicies).setVisibility(View.GONE);

    	}
		
	}
	
	private void updateCheckBox(int chk, boolean val)
    {
		// Disabled so the boxes only display the policy values and cannot be toggled.
		findViewById(chk).setEnabled(false);
		((CheckBox)findViewById(chk)).setChecked(val);    		
	}

	@SuppressWarnings("deprecation")
	protected void discoverActiveSync() 
    {
		// A null result skips discovery entirely, leaving mASVersion empty.
		BaseServiceProvider bsp=BaseServiceProvider.getServiceProviderForAccount(getContext(), "Exchange Mail");
		
		if (bsp!=null)
		{
			// Stop push before setting up ActiveSync
			ActiveSyncListenerSvc.stopPush(getContext());
			
			StringBuilder sbError=new StringBuilder();
			// Fills mASVersion in place, which is why the field is a StringBuilder shared with the
			// UI update.
			bsp.setupActiveSync(mASVersion, sbError);
			
		}
		
	}

	/**
	 * Empty until a check has completed with a detected version.
	 */
	public String getASVersion() {
		return mASVersion.toString();
	}
	
}
