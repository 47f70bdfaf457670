package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.exchange.Exchange2007SP1ServiceProvider;
import com.fennolix.exchange.e2003.Exchange2003ServiceProvider;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.FakeX509TrustManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class DlgEZConfig extends Dialog {
	
	public boolean Cancelled=false;
	ProgressDialog configProgress=null;
	
	public String mUserID=null;
	public String mEmailAddress=null;
	public String mServer=null;
	public String mPassword=null;
	public boolean mbSuccess=false;
	
	protected String ProgressTitle   ="";
	protected String ProgressMessage ="";
	protected String mOutcomeMessage =null;
	
	public DlgEZConfig(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
    	StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_ezconfig);
		setCancelable(true);
		
		setButtonHandlers();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Fields set before show() fill the form here. Checking the box when ID and email match
		// also fires its listener, which hides the email field.
		if (this.mUserID!=null) { ((EditText)this.findViewById(R.id.txtUserID)).setText(mUserID);}
		if (this.mEmailAddress!=null) { ((EditText)this.findViewById(R.id.txtEmailAddress)).setText(mEmailAddress); }
		if ((this.mUserID!=null)&&(this.mEmailAddress!=null))
				{
				if (this.mUserID.equals(this.mEmailAddress))
					{
					((CheckBox)this.findViewById(R.id.chkUIDIsEmail)).setChecked(true);
					}
				}

		if (this.mServer!=null) { ((EditText)this.findViewById(R.id.txtServer)).setText(mServer);}
		if (this.mPassword!=null) { ((EditText)this.findViewById(R.id.txtPassword)).setText(mPassword);}
	}

	/**
	 * Get userID from UI.
	 */
	protected String getUIUserID()
	{
		String UserID=((EditText)this.findViewById(R.id.txtUserID)).getText().toString().trim();
		String txt[]=UserID.split("\\\\");
		if ((txt==null)||(txt.length==0)) return "";
		else if (txt.length==1) return txt[0];
		return txt[1];
	}
	
	/**
	 * Gets the Domain from the user ID.
	 */
	protected String getUIDomain()
	{
		// "CORP\jdoe" gives "CORP"; with no backslash the domain is "", so the caller always gets
		// a non-null string.
		String txt[]=((EditText)this.findViewById(R.id.txtUserID)).getText().toString().trim().split("\\\\");
		if ((txt==null)||(txt.length<2)) return "";
		return txt[0];
	}

	private void setButtonHandlers() 
	{
		Button btn;
		btn=(Button)findViewById(R.id.btnGo);
		btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			doEasyConfig();
			}});
		
		btn=(Button)findViewById(R.id.btnClose);
		btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if (mbSuccess)
				{
				// On success the toast is shown and the dialog dismissed; cancel() runs in either
				// case.
				Toast.makeText(getContext(), 
						getContext().getString(R.string.configuration_applied_please_wait_while_touchdown_initializes_), 
						Toast.LENGTH_SHORT).show();				
				dismiss();
				}
			cancel();
			}});
		
		TextWatcher uidwatcher=new TextWatcher()
		{
			// Runs on every edit, so while the box is checked the email field always mirrors the
			// user ID.
			public void afterTextChanged(Editable txt) {
				//Auto copy user id to email address if UID is same as email is checked.
				if (((CheckBox)findViewById(R.id.chkUIDIsEmail)).isChecked())
				{
					((EditText)findViewById(R.id.txtEmailAddress)).setText(txt.toString());
				}
				}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		//Listen for any changes to the userID, and if UID is same as email copy it to the EmailAddress field
		((EditText)findViewById(R.id.txtUserID)).addTextChangedListener(uidwatcher);
		
		
		CompoundButton.OnCheckedChangeListener chkuidlistener=new CompoundButton.OnCheckedChangeListener()
				{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
					// The email field is hidden while checked, so its value comes only from the
					// copied user ID.
					if (isChecked)
					{
						//if checked copy the UserID to the email address field.
						String txt=((EditText)findViewById(R.id.txtUserID)).getText().toString();
						((EditText)findViewById(R.id.txtEmailAddress)).setText(txt.toString());
					}
					((EditText)findViewById(R.id.txtEmailAddress)).setVisibility(isChecked?View.GONE:View.VISIBLE);
					((TextView)findViewById(R.id.lbl_EmailAddress)).setVisibility(isChecked?View.GONE:View.VISIBLE);
					}
				};				
				((CheckBox)this.findViewById(R.id.chkUIDIsEmail)).setOnCheckedChangeListener(chkuidlistener);
	}

	/**
	 * Do easy config if data is available.
	 */
	protected void doEasyConfig()
	{
		//Collapse the result field.
		((TextView)this.findViewById(R.id.lbl_result)).setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.lbl_resultmsg)).setVisibility(View.GONE);
		
		//Get data from UI.
		final String uid=((EditText)this.findViewById(R.id.txtUserID)).getText().toString();
		final String pwd=((EditText)this.findViewById(R.id.txtPassword)).getText().toString();
		final String email=((EditText)this.findViewById(R.id.txtEmailAddress)).getText().toString();
		final String srvr=((EditText)this.findViewById(R.id.txtServer)).getText().toString();
		
		// Empty checks use the untrimmed text, so a field of only spaces passes here.
		if (uid.length()==0)
			{
			UIHelpers.showMessage(getContext().getString(R.string.error), getContext().getString(R.string.user_id_cannot_be_empty), this.getContext());
			}
		else if (email.length()==0)
		{
		UIHelpers.showMessage(getContext().getString(R.string.error), getContext().getString(R.string.email_address_cannot_be_empty), this.getContext());	
		}
		else if (srvr.length()==0)
		{
		UIHelpers.showMessage(getContext().getString(R.string.error), getContext().getString(R.string.server_name_cannot_be_empty), this.getContext());
		}
		else
		{
			//Show proceed warning.
			AlertDialog.Builder bldr=new AlertDialog.Builder(this.getContext());
			String title=getContext().getString(R.string.warning);
			String msg=getContext().getString(R.string.if_you_proceed_touchdown_will_attempt_to_find_the_optimal_configuration_for_you_existing_configuration_and_data_will_be_overwritten_are_you_sure_);
			bldr.setTitle(title);
			bldr.setMessage(msg);
			bldr.setPositiveButton(R.string.proceed,  
									new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
															// The user ID and domain are read again from the
															// field when Proceed is tapped, trimmed and split,
															// rather than using the untrimmed uid checked above.
															doEZConfigBG(getUIUserID(), getUIDomain(), email, pwd, srvr);
															}
												});
			bldr.setNegativeButton(R.string.cancel, null);
			bldr.show();
		}
	
	}
	
	/*
	 * Do EZ config in a background thread..
	 */
	protected void doEZConfigBG(String userID, String domain, String email,
			String pwd, String srvr) 
	{
	    configProgress = ProgressDialog.show(this.getContext(), 
        getContext().getString(R.string.please_wait), 
        getContext().getString(R.string.inspecting_server_configuration), true);
	    
	    // Created on the UI thread, because this method is reached from a dialog button, so posts
	    // from the worker land there.
	    final Handler uiThreadCallback=new Handler();
	    
	    final Runnable runInUIThread=new Runnable()
	    {
	          public void run() {
                  
	        	    // Copied to a local because the worker thread sets the field to null when it
	        	    // finishes.
	        	    ProgressDialog prog=configProgress; //the set-up thread drops it when it ends
	        	    if ((prog!=null)&&(ProgressTitle!=null))
	        	    	{
	        	        prog.setTitle(ProgressTitle);
	                    prog.setMessage(ProgressMessage);                   	    		
	        	        }
	        	    if (mOutcomeMessage!=null)
	        	    {
	        	    ((TextView)findViewById(R.id.lbl_result)).setVisibility(View.VISIBLE);
	        	    ((TextView)findViewById(R.id.lbl_resultmsg)).setVisibility(View.VISIBLE);
	        	    ((TextView)findViewById(R.id.lbl_resultmsg)).setText(mOutcomeMessage);
        			((Button)findViewById(R.id.btnGo)).setText(R.string.retry);
	        	    }
              }
    };
	    
    final String uid=userID;
    final String Domain=domain;
	final String Email=email;
	final String Pwd=pwd;
	final String Srvr=srvr;	
	
		Thread t = new Thread() {
			public void run() {
				try
				{
					doEZConfig(uid, Domain, Email, Pwd, Srvr, configProgress, uiThreadCallback, runInUIThread);
				}
				catch (Exception axe)
				{}
                //dismiss the progressdialog  
                if (configProgress!=null)
	                {
	                configProgress.dismiss();
	                configProgress=null;
	                }
                
                // Runs after every attempt, including when doEZConfig throws.
                BaseServiceProvider.cleanupDatabases();
                }
	        };
	    t.start();			
	}

	/**
	 * The actual excruciatingly complex execute step of the doEZConfig method.
	 * @param uid - user id.
	 * @param Domain - domain of the user.
	 * @param email - email address of the user.
	 * @param Pwd - password of the user.
	 * @param srvr - server
	 * @param prog - progress dialog. (UI)
	 * @param uicallback - handler to marshal progress to UI thread.
	 * @param runInUIThread - handler code to be executed in the UI thread.
	 */
	protected void doEZConfig(String uid, String Domain, String email, String Pwd, String srvr, ProgressDialog prog, Handler uicallback, Runnable runInUIThread)
	{
		// Reset first so the Close button cannot report success left over from an earlier run.
		mbSuccess=false;
		//Disable sync while performing an EZ config.
		ActiveSyncListenerSvc.stopPush(getContext());
		//Save original parameters.
		AccountParameters originalAP=BaseServiceProvider.getAccountInfo(getContext(),"Exchange Mail");
		SecurityConfig originalsc=SecurityConfig.getConfig(BaseServiceProvider.getDatabase(getContext(), true), "Exchange Mail");
		
		// Certificate probing always uses https, whatever SSL mode is tried later.
		String svrPath="https://" + StoopidHelpers.getHostNameOnly(srvr);
		
		// Any exception while checking or saving the certificate is ignored, so protocol probing
		// goes ahead either way.
		try{
		//Fetch and save the server certificate if it is not trusted yet.
		updateProgress(
				getContext().getString(R.string.inspecting_configuration), 
				getContext().getString(R.string.checking_server_certificate), 
				null, uicallback,runInUIThread);
		if (FakeX509TrustManager.certIsUntrusted(uid, Pwd, "TouchDown",
				Domain, svrPath)) {

			updateProgress(getContext().getString(
					R.string.inspecting_configuration), getContext().getString(
					R.string.fetching_server_certificate), null,
					uicallback, runInUIThread);
	
			FakeX509TrustManager.saveHostCertificate(svrPath);
		   }
		}
		catch (Exception ux)
		{}
		
		updateProgress(
				getContext().getString(R.string.inspecting_configuration), 
				getContext().getString(R.string.checking_for_activesync_support_with_ssl), 
				null, uicallback,runInUIThread);
		
		BaseServiceProvider bsp=new ActiveSyncServiceProvider();
		bsp.setContext(getContext());
		
		//First try activesync ssl
		if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp, true, prog, uicallback, runInUIThread))
		{
		updateProgress(null, null, getContext().getString(R.string.success_configured_in_activesync_mode), uicallback, runInUIThread);
		mbSuccess=true;
		}
		else
		{
			//Then activesync no ssl
			updateProgress(
					getContext().getString(R.string.inspecting_configuration), 
					getContext().getString(R.string.checking_for_activesync_support_without_ssl), 
					null, uicallback,runInUIThread);
			
			if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp, false, prog, uicallback, runInUIThread))
			{
			updateProgress(null, null, getContext().getString(R.string.success_configured_in_activesync_mode), uicallback, runInUIThread);
			mbSuccess=true;
			}
			else
			{
				BaseServiceProvider bsp7=new Exchange2007SP1ServiceProvider();
				bsp7.setContext(getContext());
				
				//Then exchange 7 over ssl.
				updateProgress(
						getContext().getString(R.string.inspecting_configuration), 
						getContext().getString(R.string.checking_for_microsoft_exchange_server_2007_support_with_ssl), 
						null, uicallback,runInUIThread);
				
				if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp7, true, prog, uicallback, runInUIThread))
				{
				updateProgress(null, null, getContext().getString(R.string.success_configured_in_microsoft_exchange_server_2007_mode), uicallback, runInUIThread);
				mbSuccess=true;
				}
				else
				{
					//Then exchange 7 without SSL.
					updateProgress(
							getContext().getString(R.string.inspecting_configuration), 
							getContext().getString(R.string.checking_for_microsoft_exchange_server_2007_support_without_ssl), 
							null, uicallback,runInUIThread);
					
					if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp7, false, prog, uicallback, runInUIThread))
					{
					updateProgress(null, null, getContext().getString(R.string.success_configured_in_microsoft_exchange_server_2007_mode), uicallback, runInUIThread);
					mbSuccess=true;
					}
					else
					{
						BaseServiceProvider bsp3=new Exchange2003ServiceProvider();
						bsp3.setContext(getContext());
						
						//Try exchange 3 now, over ssl.
						updateProgress(
								getContext().getString(R.string.inspecting_configuration), 
								getContext().getString(R.string.checking_for_microsoft_exchange_server_2003_support_with_ssl), 
								null, uicallback,runInUIThread);
						
						if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp3, true, prog, uicallback, runInUIThread))
						{
						updateProgress(null, null, getContext().getString(R.string.success_configured_in_microsoft_exchange_server_2003_mode), uicallback, runInUIThread);
						mbSuccess=true;
						}
						else
						{
							//Then exchange 3 without SSL.
							updateProgress(getContext().getString(R.string.inspecting_configuration), 
									getContext().getString(R.string.checking_for_microsoft_exchange_server_2003_support_without_ssl), 
									null, uicallback,runInUIThread);
							
							if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp3, false, prog, uicallback, runInUIThread))
							{
							updateProgress(null, null, getContext().getString(R.string.success_configured_in_microsoft_exchange_server_2003_mode), uicallback, runInUIThread);
							mbSuccess=true;
							}
							else
							{
								updateProgress(null, null, getContext().getString(R.string.unable_to_perform_auto_configuration_none_of_the_protocols_could_be_found_), uicallback, runInUIThread);
								//Restore 
								SQLiteDatabase db=BaseServiceProvider.getDatabase(getContext(), true);
								// The same empty error string is handed to both restores, in the
								// same way the attempts pass it.
								String error="";
								//Restore the previous SC.
								originalsc.save(db, error);
								//Restore the previous AP.
								originalAP.save(db, error);
							}														
						}						
					}					
				}				
			}
		}
	}
	
	/**
	 * State is passed through shared fields that the posted runnable reads when it runs, not when
	 * posted. A later call may overwrite them first, so a quick run of steps can show only the
	 * last one. A null title leaves the progress text alone and only the outcome is shown.
	 */
	private void updateProgress(String Title, String Message, String Outcome, Handler uicallback, Runnable RunInUIThread)
	{
	ProgressTitle=Title;
	ProgressMessage=Message;
	mOutcomeMessage=Outcome;
	uicallback.post(RunInUIThread);
	}
	
	/**
	 * Generic DoEzConfig.
	 * @param uid - userid
	 * @param Domain - domain.
	 * @param email - email address.
	 * @param Pwd - password.
	 * @param srvr - server.
	 * @param bsp - base service provider.
	 * @param bSSL - use ssl?
	 * @param prog - progress panel.
	 * @param uicallback - ui thread callback.
	 * @param runInUIThread - ui thread code.
	 * @return true if the account was configured with this provider.
	 */
	private boolean doEZConfig(String uid, String Domain, String email, String Pwd, String srvr, BaseServiceProvider bsp, boolean bSSL, ProgressDialog prog, Handler uicallback, Runnable runInUIThread)
	{
		//Create a copy of the parameters to work with.
		//Do not initalize these from existing or your data will get toasted.
		AccountParameters newParams=new AccountParameters();
		// Built from init() rather than from the stored account, so nothing from the old setup
		// leaks into the probe.
		newParams.init();
		newParams.Domain=Domain;
		newParams.UserID=uid;
		newParams.ServerName=srvr;
		newParams.ASServerName=srvr;
		newParams.EmailAddress=email;
		newParams.StrPassword=Pwd;
		newParams.IsSSL=bSSL;
		
		//Set the Parameters in the ASService provider.
		bsp.mAccountParams=newParams;
		
		//Do discovery of the protocol and the initial setup.
		//Use the new method to have the service provider
		//discover its config data.
		StringBuilder sb=new StringBuilder();
		String error="";
		
		//Create a new SC.
		SecurityConfig newsc=new SecurityConfig();  //Create a clear copy
		newsc.init(); //Don't carry over data
		
		// Zero so this is a new record, not an update of the stored one.
		newsc._id=0; //Reset the record
		newsc.Domain=Domain;
		newsc.UserID=uid;
		newsc.ServerName=srvr;
		
		try
		{
		// A failure here reports the message as the outcome and counts as a failed attempt, so the
		// caller moves on to the next protocol.
		newsc.DeviceID=ActiveSyncRequestBase.initDeviceID(this.getContext());
		}
		catch(Exception axex)
		{
		updateProgress(null, null, getContext().getString(R.string.error_exception_getting_device_id_) + axex.getMessage(), uicallback, runInUIThread);
		return false;
		}
		
		//Save the params
		SQLiteDatabase sdb=BaseServiceProvider.getDatabase(this.getContext(), false);
		// Saved before the probe, so a failed probe still leaves these parameters stored; the
		// caller's snapshot is what undoes this.
		newParams.save(sdb, error);

		if (bsp.checkProtocol(newParams, newsc, true, sb)==false)
			return false;
		else
		{
        //Wipe data.
		sdb=BaseServiceProvider.getDatabase(this.getContext(), false);
    	// Existing data is wiped only once the protocol check passes, so a failed probe never
    	// wipes data. The parameters are saved again after the wipe.
    	DBHelpers.wipeData(sdb);
    	
        //Commit the new parameters to the database.
        newParams.save(sdb, error);
    	
		// A fresh provider for the account is looked up after the commit instead of reusing bsp.
		BaseServiceProvider bspconnect=BaseServiceProvider.getServiceProviderForAccount(this.getContext(), "Exchange Mail");
		
		//Get folder list and set the current folder in there.
		if (bspconnect.initForProtocol(newParams, newsc, sb)==false)
			return false;
		else
		{	
		bspconnect.discoverLanguage(newParams);
		sdb=BaseServiceProvider.getDatabase(this.getContext(), false);
		
		// Looked up after initForProtocol has fetched the folder list. With no inbox,
		// CurrentOpenFolder keeps its init() value.
		Folder fldinbox=Folder.getInboxFolder(sdb);
		if (fldinbox!=null)
			newParams.CurrentOpenFolder=fldinbox.FolderID;
					
		//Save the params
		newParams.save(sdb, error);
		
		// Called after the final save of the parameters.
		bspconnect.selectDefaultFolders(newParams);
		
		return true;
		}//init protocol
		}//checkprotocol
	}
	
}
