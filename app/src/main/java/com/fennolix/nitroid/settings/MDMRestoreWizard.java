/*
 * Runs a two-page setup wizard that configures one mail account. The account values come either
 * from extras in the launching intent or from a settings file named by the intent's data path.
 * Page one shows user ID, domain, email and password fields, and locks or hides the ones that were
 * supplied. Entering page two starts a background thread that wipes the local database, saves
 * account, runtime, peak and security settings, probes the server and, on success, selects folders
 * and handles licensing, push and refresh. The thread reports progress by setting shared message
 * fields and posting a runnable to a UI-thread Handler, which copies those fields into the dialog
 * and views.
 */
package com.fennolix.nitroid.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravel.android.aidl.MDMAgentService;
import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.contacthelpers.NDAccountManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.MDMMaster;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.mdm.MDMBase;
import com.fennolix.mdm.MDMCommandSetConfig;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.RegistrationHelper;

import java.io.File;
import java.util.ArrayList;

public class MDMRestoreWizard extends BaseActivity 
{
	/**
	 * Result codes for setResult when the Close button is pressed: RES_CONFIGURED if mbSuccess is
	 * true, otherwise RES_CANCELLED.
	 */
	public static final int RES_CANCELLED = 2;
	public static final int RES_CONFIGURED = 1;
	
	AccountParameters mAccountParams = null;
	RuntimeSettings rts = new RuntimeSettings();
	ArrayList<PeakSettings> peaks = new ArrayList<PeakSettings>();
	
	//Info from the restore object
	public String mCert = null;
	public String mUserID = null;
	public String mDomain = null;
	public String mEmailAddress = null;
	public String mServer = null;
	public String mPassword = null;
	public String mCorrelationID = null;
	public String mDeviceID = null;
	public String mDeviceType = null;
	
	public boolean mAllowAnyServerCert = false;
	
	public boolean mbAutoStart = false;
	public boolean bLockUID = false;
	public boolean bLockDomain = false;
	public boolean bLockEmail = false;
	public boolean bLockPasswd = false;
	
	public boolean bHideUID = false;
	public boolean bHideDomain = false;
	public boolean bHideEmail = false;
	public boolean bHidePasswd = false;
	
	public boolean mbActiveSync = true;
	public boolean mb2003 = true;
	public boolean mb2007 = true;
	ProgressDialog configProgress = null;
	
	
	public boolean mbSuccess = false;
	
	/**
	 * Set by the configuration thread; it ends true only if every step through folder selection
	 * succeeded, and it decides whether an autostart run closes the wizard by itself.
	 */
	boolean bDone = false;
	
	/**
	 * Holds the page views, rebuilt on every page change; nCurrentPage indexes into it and stays
	 * within 0 to size minus one.
	 */
	ArrayList<View> mPages = new ArrayList<View>();
	int nCurrentPage =0;
	protected String ProgressTitle = "";
	protected String ProgressMessage = "";
	protected String mOutcomeMessage = null;
	protected String mWarnMessage = null;
	/**
	 * A supplied value ending with this marker hides its field on page one and has the marker
	 * stripped. For example "jdoe##HIDE_FIELD##" becomes "jdoe" with bHideUID true, while
	 * "##HIDE_FIELD##" alone becomes null but the field stays hidden.
	 */
	private final static String HIDE_CODE="##HIDE_FIELD##";
	
	@Override
	protected boolean needsPINPrompt()
	{
		return false;
	}
	

	/**
	 * Returns true only when the boolean extra is present and true (missing means false), after
	 * telling MDMBase that the user asked; onCreate then finishes at once without showing any
	 * page.
	 */
	private boolean checkRequestConfigFlag()
	{
		boolean requested = false;
		if(getIntent().getBooleanExtra("windroid.extra.REQUEST_MDM_CONFIG",false))
		{
			CallLogger.Log("user request for config.");
			//Note that the user has requested a config:
			MDMBase.onUserConfigRequest(true);	//This is how we let the application know that the user did it.
			requested = true;
		}
		
		 return requested;
	}
	
 /** Called when the activity is first created. */
     @Override
     public void onCreate(Bundle savedInstanceState) 
     {
         super.onCreate(savedInstanceState);
         // The layout is set before the early-finish check so frmWizHolder and the Next/Back
         // buttons exist for the findViewById calls that follow.
         StoopidHelpers.setContentViewWithCatch(this, R.layout.wiz_mdm_config_main);
         
         //If this is a user request: then just finish.
         if(checkRequestConfigFlag())
         {
        	 finish();
         }
         else
         {
	         Intent intent = getIntent();
	         // The constant is on the left so a missing MDMCOMMAND extra (null) does not throw and
	         // falls through to the file-based branch.
	         if("CONFIG".equals(intent.getStringExtra("MDMCOMMAND")))	//Via an MDM Command
	         {
	        	 mAccountParams = new AccountParameters();
	        	 mAccountParams.init();
	        	 mAccountParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider";	// an MDM Config command sets up an ActiveSync (EAS) account
	        	 
	        	 mUserID = intent.getStringExtra("MDM_CONFIG_UID");
	     		 mDomain = intent.getStringExtra("MDM_CONFIG_DOMAIN");
	     		 mPassword = intent.getStringExtra("MDM_CONFIG_PASSWORD");
	     		 mServer = intent.getStringExtra("MDM_CONFIG_SERVER");
	     		 mEmailAddress = intent.getStringExtra("MDM_CONFIG_EMAIL");
	     		 mCert = intent.getStringExtra("MDM_CONFIG_CERT");
	     		 mCorrelationID = intent.getStringExtra("MDM_CONFIG_CORRELATIONID");
	     		 mDeviceID = intent.getStringExtra("MDM_CONFIG_DEVICEID");
	     		 mDeviceType = intent.getStringExtra("MDM_CONFIG_DEVICETYPE");
	        
	     		 mAllowAnyServerCert = intent.getBooleanExtra("MDM_CONFIG_SKIPCERT", false);
	     		 
	     		 mbAutoStart = intent.getBooleanExtra("MDM_CONFIG_AUTOSTART", false);
	     		 
	     		 // Lock flags are computed from the raw extras, before the hide marker is
	     		 // stripped, so a field that held only the marker counts as locked even though its
	     		 // value becomes null.
	     		 bLockUID = !StoopidHelpers.isNullOrEmpty(mUserID);
	     		 bLockDomain = !StoopidHelpers.isNullOrEmpty(mDomain);
	     		 bLockEmail = !StoopidHelpers.isNullOrEmpty(mEmailAddress);
	     		 bLockPasswd = !StoopidHelpers.isNullOrEmpty(mPassword);
	     		 
	     		bHideUID = !StoopidHelpers.isNullOrEmpty(mUserID) && mUserID.endsWith(HIDE_CODE);
	     		bHideDomain = !StoopidHelpers.isNullOrEmpty(mDomain) && mDomain.endsWith(HIDE_CODE);
	     		bHideEmail = !StoopidHelpers.isNullOrEmpty(mEmailAddress) && mEmailAddress.endsWith(HIDE_CODE);
	     		bHidePasswd = !StoopidHelpers.isNullOrEmpty(mPassword) && mPassword.endsWith(HIDE_CODE);
	     		
	     		if(bHideDomain)
	     		{
	     			mDomain = mDomain.replace(HIDE_CODE, "");
	     			mDomain = mDomain.length() > 0 ? mDomain : null;
	     		}
	     		if(bHideUID)
	     		{
	     			mUserID = mUserID.replace(HIDE_CODE, "");
	     			mUserID = mUserID.length() > 0 ? mUserID : null;
	     		}
	     		if(bHideEmail)
	     		{
	     			mEmailAddress = mEmailAddress.replace(HIDE_CODE, "");
	     			mEmailAddress = mEmailAddress.length() > 0 ? mEmailAddress : null;
	     		}
	     		if(bHidePasswd)
	     		{
	     			mPassword = mPassword.replace(HIDE_CODE, "");
	     			mPassword = mPassword.length() > 0 ? mPassword : null;
	     		}
	         }
	         else if(intent == null || intent.getData() == null || StoopidHelpers.isNullOrEmpty(intent.getData().getPath()))
	         {
	        	 finish();
	        	 return;
	         }
	         else 
	         {
	        	 // parsePCFFile fills mAccountParams, rts and peaks and sets mServer and mDomain;
	        	 // any failure there closes the wizard.
	        	 if(!parsePCFFile(intent.getData().getPath()))
	        	 {
	        		 finish();
	        		 return;
	        	 }
	         }
	         initViews();
	         setupHandlers();
	         // pageChanged inserts page one into the holder and fills its fields from the values
	         // gathered above.
	         pageChanged();
	         // The autostart advance runs only when LicenseHelpers.showEULAIfNecessary returns
	         // true.
	         if(LicenseHelpers.showEULAIfNecessary(this))
	        	 showNextIfAutostart();
         }
     }
     
     /**
      * Skips page one for autostart when the user ID and email are set and the password is set or
      * hidden. nextPage still runs validatePage1, which reads the values back from the fields, so
      * a hidden password passes because of the bHidePasswd check there.
      */
     public void showNextIfAutostart()
    {
 		if(mbAutoStart && (!StoopidHelpers.isNullOrEmpty(mPassword) || bHidePasswd) && !StoopidHelpers.isNullOrEmpty(mUserID) && !StoopidHelpers.isNullOrEmpty(mEmailAddress))
    	{
    		if(bHidePasswd)
    			CallLogger.Log(true, "Password is set to be hidden, so going straight to configuration, since AutoStart is ON");
    		nextPage();
    	}
    }

	/**
	 * Returns false if the file does not exist, if restoreSettings fails, or if the restored
	 * server name is empty. The selection and rule lists it builds are discarded after the call;
	 * only rts and peaks keep what was restored.
	 */
	private boolean parsePCFFile(String szPCFName)
     {
		File pcfFile = new File(szPCFName);
		if(!pcfFile.exists())
			return false;
		mAccountParams = new AccountParameters();
	   	mAccountParams.init();
	   	StringBuilder sbError = new StringBuilder();
	   	ArrayList<String> mSels = new ArrayList<String>();
	   	ArrayList<Rule> rules = new ArrayList<Rule>();
	   	if(!mAccountParams.restoreSettings(sbError, mSels, rts, peaks, rules, pcfFile))
	   		return false;
	   	else
	   	{
	   		mServer = mAccountParams.ServerName;
	   		mDomain = mAccountParams.Domain;
	   		if(StoopidHelpers.isNullOrEmpty(mServer))
	   			return false;
	   	}
	   	
		return true;
     }
	
	/**
	 * Splits on a single backslash (the regex "\\\\" matches one '\'): "CORP\jdoe" gives "jdoe"
	 * and "jdoe" gives "jdoe". With more parts only the second is returned, and "\" alone splits
	 * to an empty array and gives "". mUserID must not be null.
	 */
	protected String getUIUserID()
	{
	   	String[] strs = mUserID.split("\\\\");
    	if(strs == null || strs.length == 0)
    		return "";
    	if(strs.length == 1)
    		return strs[0];
    	else return strs[1];
	}
	
	/**
	 * An explicit mDomain takes priority; otherwise the part before a backslash in mUserID is
	 * used, so "CORP\jdoe" gives "CORP" and "jdoe" gives "". The local variable shadows the field,
	 * hence the this. prefix.
	 */
	protected String getUIDomain()
	{
		String mDomain;
    	if(!StoopidHelpers.isNullOrEmpty(this.mDomain))
    	{
    		mDomain = this.mDomain;
    	}
    	else if(StoopidHelpers.isNullOrEmpty(mUserID))
    		mDomain = "";
    	else
    	{
	    	String[] strs = mUserID.split("\\\\");
	    	if(strs == null || strs.length < 2)
	    		mDomain = "";
	    	else mDomain = strs[0];
    	}
    	
    	return mDomain;
	}
     /**
      * Inflates new page instances each time, so anything typed is lost on a page change;
      * setupPage1Handlers refills page one from the fields.
      */
     private void initViews()
     {
    	 mPages.clear();
    	 mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_mdm_restore_p1, null));
    	 mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_mdm_restore_p2, null));
    	 
     }
     
     private void setupHandlers()
     {    	 
    	 Button btnNext = (Button)findViewById(R.id.btnNext);
    	 Button btnBack = (Button)findViewById(R.id.btnBack);
    	 // With two pages, page one shows only Next and page two shows only Back, until
    	 // setupPage2Handlers makes Next visible again as Close.
    	 btnBack.setVisibility(nCurrentPage > 0 ? View.VISIBLE: View.GONE);
    	 btnNext.setVisibility(nCurrentPage < mPages.size() - 1? View.VISIBLE: View.GONE);
    	 
    	 btnNext.setText(getResources().getText(R.string.txtNext));
    	 
    	 btnNext.setOnClickListener(new android.view.View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				nextPage();
			}
    	});
    	 btnBack.setOnClickListener(new android.view.View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				prevPage();
			}
    	});
    	 
     }


	/**
	 * Going back skips validation; pageChanged rebuilds the page even when already on the first
	 * one.
	 */
	protected void prevPage() 
	{
		if(nCurrentPage > 0)
    		 nCurrentPage--;
    	pageChanged();
	}


	/**
	 * Moves forward only if the current page validates; on the last page a valid press does
	 * nothing.
	 */
	protected void nextPage() 
	{
		if(validateCurrentPage())
		{
    		if(nCurrentPage < mPages.size() -1 )
    		{
    			nCurrentPage++;
    			pageChanged();
    		}
		}
	}
	
	/**
	 * Pages are recognised by their root view id; only page one has checks, every other page
	 * passes.
	 */
	private boolean validateCurrentPage()
	{
		View view = mPages.get(nCurrentPage);
		if(view.getId() == R.id.wiz_restore_page1)
		{
			return validatePage1(view);
		}
		return true;
	}
	
	/**
	 * Copies the fields into mUserID, mDomain, mEmailAddress and mPassword, which replaces the
	 * supplied values. All are trimmed except the password, so its spaces are kept. Checks run in
	 * order (user ID, email, then password unless hidden); the first failure shows one message and
	 * takes focus. An empty domain is allowed.
	 */
	private boolean validatePage1(View view)
	{
		boolean bValid = true;
		
		mUserID = ((EditText)findViewById(R.id.txtUserID)).getText().toString().trim();
		mDomain = ((EditText)findViewById(R.id.txtDomain)).getText().toString().trim();
		mEmailAddress = ((EditText)findViewById(R.id.txtEmailAddress)).getText().toString().trim();
		mPassword = ((EditText)findViewById(R.id.txtPassword)).getText().toString();
		
		String msg = null;
    	if (mUserID.length() == 0) 
    	{
    		msg = getResources().getString(R.string.msg_user_id_null);
			((EditText)findViewById(R.id.txtUserID)).requestFocus();
    	} 
    	else if (mEmailAddress.length() == 0) 
    	{
    		msg = getResources().getString(R.string.msg_email_null);
			((EditText)findViewById(R.id.txtEmailAddress)).requestFocus();
    	}
    	else if(StoopidHelpers.isNullOrEmpty(mPassword) && !bHidePasswd)
		{
			msg = getResources().getString(R.string.invalid_password_entered);
			((EditText)findViewById(R.id.txtPassword)).requestFocus();
		}
    		
    	if(msg != null)
    	{
    		UIHelpers.showMessage(getResources().getString(R.string.msg_error),msg, this);
    		bValid = false;
    	}
		return bValid;
	}


	@Override
	public void onStart() 
	{
		super.onStart();
	}


	/**
	 * Order matters: the generic setupHandlers resets both buttons first, then the page-specific
	 * call can override Next, as page two does when it turns Next into Close.
	 */
	private void pageChanged()
    {
    	LinearLayout holder = (LinearLayout)findViewById(R.id.frmWizHolder);
    	holder.removeAllViews();
    	initViews();
   	 	holder.addView(mPages.get(nCurrentPage));
   	 	setupHandlers();
   	 	setupHandlers(mPages.get(nCurrentPage));
   	 	BaseActivity.poke();
	}
	
	private void setupHandlers(View view)
	{
		if(view.getId() == R.id.wiz_restore_page1)
			setupPage1Handlers(view);
		else if(view.getId() == R.id.wiz_restore_page2)
			setupPage2Handlers(view);
	}
	
	/**
	 * Fills each field only when its value is non-null, then applies the lock and hide flags.
	 * Hidden fields keep their text, so validatePage1 still reads them.
	 */
	private void setupPage1Handlers(View view)
	{
		if(mUserID != null)
   			((EditText)findViewById(R.id.txtUserID)).setText(getUIUserID());
		if(mDomain != null)
			((EditText)findViewById(R.id.txtDomain)).setText(getUIDomain());
   		if(mEmailAddress != null)
   			((EditText)findViewById(R.id.txtEmailAddress)).setText(mEmailAddress);
   		if(mPassword != null)
   			((EditText)findViewById(R.id.txtPassword)).setText(mPassword);
   		
   		((EditText)findViewById(R.id.txtUserID)).setEnabled(!bLockUID);
   		((EditText)findViewById(R.id.txtDomain)).setEnabled(!bLockDomain);
   		((EditText)findViewById(R.id.txtEmailAddress)).setEnabled(!bLockEmail);
   		((EditText)findViewById(R.id.txtUserID)).setVisibility(bHideUID ? View.GONE : View.VISIBLE);
   		((TextView)findViewById(R.id.lbl_UserID)).setVisibility(bHideUID ? View.GONE : View.VISIBLE);
   		
   		((EditText)findViewById(R.id.txtDomain)).setVisibility(bHideDomain ? View.GONE : View.VISIBLE);
   		((TextView)findViewById(R.id.lbl_Domain)).setVisibility(bHideDomain ? View.GONE : View.VISIBLE);
   		((EditText)findViewById(R.id.txtEmailAddress)).setVisibility(bHideEmail ? View.GONE : View.VISIBLE);
   		((TextView)findViewById(R.id.lbl_EmailAddress)).setVisibility(bHideEmail ? View.GONE : View.VISIBLE);
   		((EditText)findViewById(R.id.txtPassword)).setVisibility(bHidePasswd ? View.GONE : View.VISIBLE);
   		((TextView)findViewById(R.id.lbl_password)).setVisibility(bHidePasswd ? View.GONE : View.VISIBLE);
   		
	if(mUserID != null && mEmailAddress != null)
	   	 	if(mUserID.length() > 0 && mUserID.equals(mEmailAddress))
	   	 	{
	   	 		((EditText)findViewById(R.id.txtEmailAddress)).setVisibility(View.GONE);
	   	 		((TextView)findViewById(R.id.lbl_EmailAddress)).setVisibility(View.GONE);
	   	 	}	   
	}
	
	
	/**
	 * Showing page two starts configuration right away with the current values, after clearing the
	 * log. The button becomes Close, which sets the result, finishes and opens the main screen.
	 */
	private void setupPage2Handlers(View view)
	{
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setText(getResources().getText(R.string.txtClose));
		btnNext.setVisibility(View.VISIBLE);
		final MDMRestoreWizard wizard = this;
			
		btnNext.setOnClickListener(new android.view.View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				setResult(mbSuccess ? RES_CONFIGURED : RES_CANCELLED);
				if(mbSuccess)
				{
				}	
				finish();
				BaseActivity.LaunchMainScreen(wizard);
			}
    	});
		EditText txtLog = ((EditText)findViewById(R.id.edt_wiz_config_log));
		txtLog.setText("");
		doEZConfigBG(getUIUserID(), getUIDomain(), mEmailAddress, mPassword, mServer);
	}
		
		
	
	protected void doRefreshFolders() 
	{
		 // Refreshes inbox folders for the "Exchange Mail" account's provider, then releases its
		 // connection and cleans up provider databases.
		 BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this,"Exchange Mail");
		 bsp.refreshInboxFolders();
		 if(bsp != null)
		 {
			 bsp.releaseConnection();
			 BaseServiceProvider.cleanupDatabases();
		 }
	}
	
	
	/**
	 * Must be called on the UI thread: the Handler created here binds to the calling thread's
	 * looper, and that is where the posted runnables run. The account values are copied into
	 * mAccountParams before the worker starts.
	 */
	protected void doEZConfigBG(final String userID,
			final String domain, final String email, final String pwd,
			final String srvr)
	{
		ProgressTitle = getString(R.string.setting_up_);
		configProgress = ProgressDialog.show(this, getString(R.string.please_wait),  getString(R.string.inspecting_server_configuration), true);
		//get a new handler
		final Handler uiThreadCallback = new Handler();
		// Shows the current title and message in the dialog. The outcome replaces the result label
		// and any warning is appended to the log on a new line; both are then nulled so each is
		// shown once. Exceptions are swallowed, for example if the views are gone.
		final Runnable runInUIThread = new Runnable()
		{
			
			@Override
			public void run() 
			{
				try
				{
					if(configProgress != null && ProgressTitle != null )
					{
						configProgress.setTitle(ProgressTitle);
						configProgress.setMessage(ProgressMessage);
					}
				if(mOutcomeMessage != null)
				{
					TextView txtVal = (TextView)findViewById(R.id.lbl_config_result);
					txtVal.setText(mOutcomeMessage);
					mOutcomeMessage = null;
					
				}
				if(mWarnMessage != null)
				{
					EditText txtLog = ((EditText)findViewById(R.id.edt_wiz_config_log));
					String str = txtLog.getText().toString();
					str +=  ("\n" + mWarnMessage);
					txtLog.setText(str);
					mWarnMessage = null;
				}
				}catch (Exception e) {
					
				}
			}
		};
		final MDMRestoreWizard wizard = this;
		// Used only when configuration succeeded with autostart on, to close the wizard and open
		// the main screen without user action.
		final Runnable runInUIThreadFinish = new Runnable()
		{
			@Override
			public void run() 
			{
				finish();
				BaseActivity.LaunchMainScreen(wizard);
			}
		};
		
		mAccountParams.UserID = userID;
		mAccountParams.Domain = domain;
		mAccountParams.EmailAddress = email;
    	mAccountParams.SMTPAddress = email;
		mAccountParams.StrPassword = pwd;
		mAccountParams.ServerName = srvr;
		mAccountParams.ASServerName = srvr;
		// mDeviceType feeds both the EAS and MDM device type fields; mDeviceID feeds only the MDM
		// one here.
		mAccountParams.EASDeviceType = mDeviceType;
		mAccountParams.MDMDeviceID = mDeviceID;
		mAccountParams.MDMDeviceType = mDeviceType;
		
		//Run the configuration on a background thread
		Thread configRunner = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Security-override and master records are read before the database is deleted
					// and written into the new database afterwards, so they survive the wipe.
					ArrayList<SecurityOverride> sos = SecurityOverride.getMasterInfo();
					MDMMaster mm = new MDMMaster();
					ArrayList<MDMMaster> mms = mm.getMasterInfo();
					try
					{
						//Clear out any existing data before provisioning
						DBHelpers.deleteDatabase(MainApp.Instance, true);
					}
					catch(Exception x)
					{
						// A failed delete is only logged; configuration continues.
						Log.e("WND-DBG", "Exception deleting database:" + x.getMessage());
					}
					ProgressMessage = "Initializing settings";
					mOutcomeMessage = ProgressMessage;
					uiThreadCallback.post(runInUIThread);
					ActiveSyncRequestBase.setRedirectLocation451(null);
					SQLiteDatabase sdb = BaseServiceProvider.getDatabase(MainApp.Instance,false);
					SecurityOverride.saveMasterInfo(sos,sdb);
					mm.saveMasterInfo(mms, sdb);
					String error = "";
					StringBuilder sbError = new StringBuilder("");
					
					mAccountParams.MaxDays = PolicyManager.polEmailHistoryInDays(3);
					mAccountParams.MaxDaysCalendar = PolicyManager.polCalendarHistory(null);
					// If the first save fails, the thread posts the failure and skips every later
					// step; the finally block and the final status update still run.
					bDone =  mAccountParams.save(sdb, error);
					if(!bDone)
					{
						CallLogger.Log(sbError.toString());
						mOutcomeMessage = "Failed to save settings";
						uiThreadCallback.post(runInUIThread);
					}
					else
					{						
						mAccountParams.reload(sdb);

						// Raised timeout for the server probe; the finally block always resets it
						// to 0.
						ConnectionUtils.mOverrideTimeout = 60000;
	
						BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
						// From here on, saves go to the provider's database rather than the one
						// opened before the account existed.
						sdb = bsp.getDatabase();
						RuntimeSettings.saveSettings(sdb, rts);
						// Each restored peak entry is applied in turn, then the whole set is saved
						// once.
						for(int peakIndex = 0; peakIndex < peaks.size(); peakIndex++)
						{
							PeakSettings.setPeakInfo(peaks.get(peakIndex));
						}
						PeakSettings.savePeakInfo(sdb);
						//Save security stuff too:
						SecurityConfig newsc = new SecurityConfig();
						newsc.init();
						newsc._id = 0;
						newsc.Domain = mAccountParams.Domain;
						newsc.UserID = mAccountParams.UserID;
						newsc.ServerName = mAccountParams.ASServerName;
						try
						{
							// Uses the device ID from the intent if given, otherwise one from
							// ActiveSyncRequestBase.initDeviceID; an exception leaves whatever
							// init() set.
							if(StoopidHelpers.isNullOrEmpty(mDeviceID))
							{
								newsc.DeviceID = ActiveSyncRequestBase.initDeviceID(MainApp.Instance);
							}
							else
							{
								newsc.DeviceID = mDeviceID;
							}
						} catch (Exception e) {
							
						}
						// Push is stopped before probing and restarted only on the success path.
						ActiveSyncListenerSvc.stopPush(MainApp.Instance);
						bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
						// Reset so bDone becomes true only after checkProtocol, initForProtocol
						// and folder selection all succeed.
						bDone = false;
						ProgressMessage = "Checking for connection";
						uiThreadCallback.post(runInUIThread);
						if(mAllowAnyServerCert)
						{
							// This note lands in sbError, which becomes the warning shown in the
							// log on success or failure.
							sbError.append("Setting Trust Any Server Cert.");
							mAccountParams.setTrustAnyCert(true);
						}
						if(bsp.checkProtocol(mAccountParams, newsc, false,sbError))
						{
							ProgressMessage = "Initializing account";
							mAccountParams.save(sdb, error);
							bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance,"Exchange Mail");
							uiThreadCallback.post(runInUIThread);
							if(!bsp.initForProtocol(mAccountParams, newsc,sbError))
							{
								mOutcomeMessage = "Unable to initialize";
							}
							else
							{
								ProgressMessage = "Setting folders";
								uiThreadCallback.post(runInUIThread);
								bsp.selectDefaultFolders(mAccountParams);
								CallLogger.Log(true, "Config: Folders selected");
								mAccountParams.updateEmailDownloadSize();
								
							    
							     {
							    	    String sig = PolicyManager.polGetSignature(mAccountParams.MessageSignature);
							            mAccountParams.MessageSignature = sig;
							     }
								mAccountParams.save(sdb, error);
								CallLogger.Log(true, "Config: Account params saved");
								
								bDone = true;
							}
						}
						else
						{
							mOutcomeMessage = "Specified connection mode not found";
						}
						// The security config is saved whether or not the probe succeeded.
						newsc.save(sdb, error);
						
						HomePage.resetPages();
						CallLogger.Log(true, "Config: Home pages reset");
						
					    if(bDone)
						{
							if(mAccountParams.isConstantContactSync())
							{
								CallLogger.Log(true, "Config: Configuring contact sync");
								NDAccountManager.getOrCreateAccount(MainApp.Instance, NDAccountManager.getAccountName());
							}
						}
					    
					    if(bDone)
					    {
					    	RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
					    	rts.setFetchFullMIMEForSigned(true);
					    	RuntimeSettings.saveSettings(sdb, rts);
					    }					  
					    
					    if(bDone)
					    {
					    	MDMCommandSetConfig.PostConfiguration();	//Post Configuration
					    	
					    	
					    	String License = PolicyManager.polGetLicenseKey();
					    	// Licensing applies only if the policy key is non-empty and valid, and
					    	// the account has no key or the same one ignoring case. Registration
					    	// is skipped when the key decrypted with the override matches. An
					    	// override that does not match is logged and registration goes ahead.
					    	if(!StoopidHelpers.isNullOrEmpty(License) && LicenseHelpers.ValidateLicenseKey(License) && (mAccountParams.LicenseKey == null || mAccountParams.LicenseKey.equalsIgnoreCase(License)) )
					    	{
						    	mAccountParams.LicenseKey = License;
						    	
						    	String registrationOverride = PolicyManager.polGetLicenseRegistrationOverride();
						    	boolean bNeedToRegister = true;
						    	String DecryptedKey = mAccountParams.getDecryptedLicenseKey(registrationOverride);
						    	if(DecryptedKey != null && DecryptedKey.equalsIgnoreCase(License))
						    		bNeedToRegister = false;
						    	
						    	if(!StoopidHelpers.isNullOrEmpty(registrationOverride) && bNeedToRegister)
						    	{
						    		CallLogger.Log("WARNING : Registration override provided was not valid : Proceeding with license registration");
						    	}
						    	
						    	if(bNeedToRegister)
							    	RegistrationHelper.checkAndRegisterBG("MDM",false,License);	
					    	}
					    	
					    	// On success no post happens here; the status update or the auto-close
					    	// after the finally block delivers these messages.
					    	mOutcomeMessage = "Finished configuration.";
							mWarnMessage = sbError.toString();
						    
						    ActiveSyncListenerSvc.startPush(getApplicationContext(), true);
							StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
						    
						    // A correlation ID triggers a completion command: the ID is sent on
						    // success and null on failure, each with the loaded MDMBase if one
						    // exists.
						    if(mCorrelationID != null)
						    {
						    	MDMBase base = MDMBase.load();
						    	if(base != null)
						    		MDMAgentService.sendConfigCompleteCommand(getApplicationContext(), mCorrelationID, base);
						    }
					    }
						else
						{
							mOutcomeMessage = "Configuration failed.";
							mWarnMessage = sbError.toString();
							if(mCorrelationID != null)
						    {
						    	MDMBase base = MDMBase.load();
						    	if(base != null)
						    		MDMAgentService.sendConfigCompleteCommand(getApplicationContext(), null, base);
						    }
							uiThreadCallback.post(runInUIThread);
						}
					}
				}
				catch(Exception x)
				{
					// Any exception ends configuration with bDone unchanged, so the dialog is
					// still dismissed and a status update is posted below.
					CallLogger.Log(true,"Config: Exception " + x.getMessage());
				}
				finally
				{
					ConnectionUtils.mOverrideTimeout = 0;
					BaseServiceProvider.cleanupDatabases();
				}
				
				// The dialog is dismissed and set to null, so later runs of runInUIThread skip the
				// title and message update.
				if(configProgress != null)
				{
					configProgress.dismiss();
					configProgress = null;
				}
				if(mbAutoStart)
					CallLogger.Log(true, "Config: Autostart is ON");
				else CallLogger.Log(true, "Config: Autostart is OFF");
				
				// Only a successful autostart run closes by itself; otherwise the final status is
				// posted and the user presses Close.
				if(bDone && mbAutoStart)
				{
					CallLogger.Log(true, "Config: Closing automatically");
					uiThreadCallback.post(runInUIThreadFinish);
				}
				else
				{
					CallLogger.Log(true, "Config: Updating status");
					uiThreadCallback.post(runInUIThread);
				}
			}
		};
		configRunner.start();
	}
}
