/*
 * Restores an account configuration into the app. The source is either settings passed as MDM
 * intent extras or a settings file reached through an http/https/ftp URL, a content URI or a local
 * path. onCreate loads that source into mAccountParams, rts, peaks and rules. A two-page wizard
 * then lets the user confirm the credentials. Showing page 2 starts a worker thread that wipes the
 * local database, saves everything and probes the server. Worker threads share state with the UI
 * thread only through fields such as mAccountParams, ProgressMessage and mOutcomeMessage, which
 * are read by runnables posted to a Handler.
 */
package com.fennolix.nitroid.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.contacthelpers.NDAccountManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.FakeX509TrustManager;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The activity is also the Runnable that the URL-fetch thread posts back to the UI thread once a
 * remote settings file has been read.
 */
public class RestoreWizard extends BaseActivity implements Runnable 
{
	/**
	 * Stays null until a settings file or the MDM extras have been loaded; run() treats null after
	 * a URL fetch as a failed parse.
	 */
	AccountParameters mAccountParams = null;
	/**
	 * rts, peaks and rules are filled by restoreSettings in parsePCFFile and written to the
	 * database by the worker thread in doEZConfigBG.
	 */
	RuntimeSettings rts = new RuntimeSettings();
	ArrayList<PeakSettings> peaks = new ArrayList<PeakSettings>();
	ArrayList<Rule> rules = new ArrayList<Rule>();
	ProgressDialog refreshProgress = null;
	/**
	 * Created during activity construction on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	Handler UIHandler = new Handler();
	Runnable UIRunnable = this;
	
	/**
	 * Runs on the UI thread after parsePCFFromURL finishes. It closes the fetch progress dialog,
	 * and if the download or parse left mAccountParams null it shows an error whose OK button
	 * closes the wizard.
	 */
	public void run()
	{
		try
		{
			if (refreshProgress != null)
				refreshProgress.dismiss();
			
			if (mAccountParams == null)
			{
				AlertDialog.Builder bldr = new AlertDialog.Builder(RestoreWizard.this);
				bldr.setTitle(getString(R.string.error));
				bldr.setMessage(getString(R.string.unable_to_read_account_configuration));
				bldr.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				});
				bldr.show();
			}
		}
		catch (Exception ex)
		{						
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        StoopidHelpers.setContentViewWithCatch(this, R.layout.wiz_config_main);
        
        boolean pcfok = false;
        
        Intent intent = getIntent();

        // With the CONFIG command the credentials come straight from the extras and no settings
        // file is read, so pcfok skips all parsing below.
        String mdmcmd = intent.getStringExtra("MDMCOMMAND");
        if ("CONFIG".equals(mdmcmd))
        {
        	//full parameterized config needed.
        	mAccountParams = new AccountParameters();
        	mAccountParams.init();
        	
        	mUserID = intent.getStringExtra("MDM_CONFIG_UID");
        	mDomain = intent.getStringExtra("MDM_CONFIG_DOMAIN");
        	mPassword = intent.getStringExtra("MDM_CONFIG_PASSWORD");
        	mServer = intent.getStringExtra("MDM_CONFIG_SERVER");
        	mEmailAddress = intent.getStringExtra("MDM_CONFIG_EMAIL");
        	mCert = intent.getStringExtra("MDM_CONFIG_CERT");
        	
        	pcfok = true;
        }
        else
        {
        	// Every other launch needs a data URI with a non-empty path; without one the activity
        	// closes before any view is set up.
        	if (intent == null || intent.getData() == null || StoopidHelpers.isNullOrEmpty(intent.getData().getPath()))
	        {
	        	finish();
	        	return;
	        }
        }
        
        if (!pcfok)
        {
        	Uri uri = intent.getData();
        	// Network URIs are fetched on a background thread. pcfok is set true before the parse
        	// finishes, and the real outcome is reported later by run().
        	if (uri.toString().toLowerCase().startsWith("http") || uri.toString().toLowerCase().startsWith("https") || uri.toString().toLowerCase().startsWith("ftp"))
            {
            	//try to pull the file from a https url or ftp location
            	parsePCFFromURLBackground(uri);
            	//parsed in the background
            	pcfok = true;
            }
            else if (uri.toString().toLowerCase().startsWith("content"))
            {	
            	//get file from the content database
            	pcfok = parsePCFFileContent(intent);
            }
	        else
	        {
	        	// URIs with any other scheme are left to the local-file attempt below.
	        	pcfok = false;
	        }
        
            // A content URI that failed to parse also falls back to opening the URI path as a
            // plain file; if that fails too the wizard closes.
            if (!pcfok)
	        {
	        	//now try as a file
	        	if (!parsePCFFile(intent.getData().getPath()))
	        	{
		        	//we cannot handle it
		        	finish();
		        	return;
	        	}
	        }
        }

        // initViews must fill mPages first, because setupHandlers reads mPages.size() and
        // pageChanged shows mPages.get(0).
        initViews();

        setupHandlers();

        pageChanged();

        LicenseHelpers.showEULAIfNecessary(this);
    }

	/**
	 * Reads the launching intent's data URI through the content resolver and hands the stream to
	 * parsePCFFromStream; a missing or unreadable URI yields false.
	 */
	private boolean parsePCFFileContent(Intent intent) 
	{
		Uri uri = getIntent().getData();
	
		InputStream is;
		try 
		{
			is = getContentResolver().openInputStream(uri);
			return parsePCFFromStream(is);
		} 
		catch (FileNotFoundException e) 
		{
		} 
		catch (IOException e) 
		{
		}

		return false;
	}

    /**
     * Shows an indeterminate progress dialog, then downloads and parses on a new thread. When that
     * finishes, this activity's run() is posted to the UI thread to dismiss the dialog and report
     * failure.
     */
    private void parsePCFFromURLBackground(final Uri uri)
    {
    	refreshProgress = ProgressDialog.show(RestoreWizard.this, getString(R.string.please_wait), getString(R.string.fetching_please_wait_), true);
    	Thread thrd = new Thread()
    	{
    		public void run()
    		{
    			parsePCFFromURL(uri);
    			UIHandler.post(UIRunnable);
    		}
    	};
    	thrd.start();
    }
    
    /**
     * URL picks the protocol handler from the URI scheme. Any exception is only logged and leaves
     * mAccountParams as it was, so after a failed connection it is still null and run() shows the
     * error.
     */
    private void parsePCFFromURL(final Uri uri)
    {
    	try
    	{
	    	URL url = new URL(uri.toString());
    	
	    	URLConnection urlConnection = url.openConnection();
	    	
	        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	        if (!parsePCFFromStream(in))
	        	mAccountParams = null;
    	}
    	catch (Exception ex)
    	{
    		CallLogger.Log("Exception opening pcf", ex);
    	}
    }
    
    /**
     * parsePCFFile only accepts a path, so the stream is first copied into the private app file
     * temp.pcf. The finally block deletes that file and closes the input stream whether parsing
     * succeeded, failed or threw.
     */
    private boolean parsePCFFromStream(InputStream in) throws IOException
    {
		try
		{
			try
			{
				FileOutputStream fos = MainApp.Instance.openFileOutput("temp.pcf", Context.MODE_PRIVATE);
		        
		        // Data is copied in 8 * 1024 = 8192-byte chunks; for example a 20000-byte file
		        // that fills every read takes reads of 8192, 8192 and 3616 bytes before read
		        // returns -1.
		        byte[] buff = new byte[8 * 1024];
		        
		        int nread = 0;
		        while ((nread = in.read(buff)) != -1)
		        {
		        	fos.write(buff, 0, nread);
		        }
		        
		        fos.close();
		        
		        return parsePCFFile(MainApp.Instance.getFileStreamPath("temp.pcf").getAbsolutePath());
			}
			catch (Exception ex)
			{
				CallLogger.Log("Exception reading/parsing pcf", ex);
				return false;
			}
		}
		finally
		{
			MainApp.Instance.deleteFile("temp.pcf");
			in.close();
		}
    }
    
    /**
     * Returns false for a missing file before mAccountParams is touched. Otherwise it builds fresh
     * parameters and lets restoreSettings fill them plus rts, peaks and rules. The local error
     * text and folder list are discarded, and success also requires a non-empty server name.
     */
    private boolean parsePCFFile(String path)
    {
    	File pcf = new File(path);
    	
    	if (!pcf.exists()) return false;
    	
    	mAccountParams = new AccountParameters();
    	mAccountParams.init();
    	
    	StringBuilder sbError = new StringBuilder();
    	ArrayList<String> fldrs = new ArrayList<String>();
    	
    	if (mAccountParams.restoreSettings(sbError, fldrs, rts, peaks, rules, pcf))
    	{
    		mServer = mAccountParams.ServerName;
    		mDomain = mAccountParams.Domain;
    		return !StoopidHelpers.isNullOrEmpty(mServer);
    	}
    	
    	return false;
    }

    /**
     * Result codes reported through setResult when the Close button on page 2 is pressed.
     */
    public static final int RES_CONFIGURED = 1;
    public static final int RES_CANCELLED = 2;

    ProgressDialog configProgress = null;

    public boolean mbSuccess = false;
    
    /**
     * These credential fields are filled from MDM extras, from the parsed file (server and
     * domain), or from the page 1 inputs in validatePage1.
     */
    public String mCert = null;
    public String mUserID = null;
    public String mDomain = null;
    public String mEmailAddress = null;
    public String mServer = null;
    public String mPassword = null;

    public boolean mbActiveSync = true;
    public boolean mb2003 = true;
    public boolean mb2007 = true;
    
    /**
     * Splits on a single backslash; the regex "\\\\" matches one literal backslash. "CORP\jdoe"
     * gives "jdoe" and "jdoe" gives "jdoe". mUserID must be non-null, which every caller checks or
     * ensures.
     */
    protected String getUIUserID()
    {
    	String[] strs = mUserID.split("\\\\");
    	// A user ID that is only a backslash splits into an empty array, because trailing empty
    	// strings are dropped, so the result is "".
    	if (strs == null || strs.length == 0) return "";
    	if (strs.length == 1) return strs[0];
    	
    	return strs[1];
    }
    
    /**
     * An explicit domain wins. Otherwise the part before the backslash is used, so "CORP\jdoe"
     * gives "CORP", while "jdoe" or a null or empty ID gives "".
     */
    protected String getUIDomain()
    {
    	String ret = "";
    	if (!StoopidHelpers.isNullOrEmpty(mDomain))
    		ret = mDomain;
    	else if (StoopidHelpers.isNullOrEmpty(mUserID))
    		ret = "";
    	else
    	{
    		String[] strs = mUserID.split("\\\\");
        	if (strs == null || strs.length < 2) 
        		ret = "";
        	else
        		ret = strs[0];
    	}
	
    
    	return ret;
    }

    /**
     * Pages are told apart by their root view id, which validateCurrentPage and
     * setupHandlers(View) compare against.
     */
    ArrayList<View> mPages = new ArrayList<View>(); 
    int nCurrentPage = 0;

    private void initViews()
    {
    	mPages.clear();
    	
    	mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_restore_p1, null));
        mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_restore_p2, null));
        
        nCurrentPage = 0;
    }

    /**
     * Back is hidden on page 0 and Next on the last page; with two pages, page 0 shows only Next
     * and page 1 only Back. The Next text is reset on every page change because setupPage2Handlers
     * relabels it to Close.
     */
    private void setupHandlers()
    {
        Button btnNext = (Button) findViewById(R.id.btnNext);
        Button btnBack = (Button) findViewById(R.id.btnBack);

        btnBack.setVisibility(nCurrentPage <= 0 ? View.GONE : View.VISIBLE);
        btnNext.setVisibility(nCurrentPage < mPages.size() - 1 ? View.VISIBLE : View.GONE);
        btnNext.setText(getResources().getText(R.string.txtNext));
        
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                nextPage();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                prevPage();
            }
        });
    }

    protected void prevPage()
    {
        if (nCurrentPage > 0) nCurrentPage--;
        pageChanged();
    }

    /**
     * Nothing moves while the current page fails validation, and Next on the last page does
     * nothing here.
     */
    protected void nextPage()
    {
        if (!validateCurrentPage()) return;

        if (nCurrentPage < mPages.size() - 1)
        {
            nCurrentPage++;
            pageChanged();
        }
    }

    /**
     * Only page 1 has input checks; every other page passes.
     */
    private boolean validateCurrentPage()
    {
        View view = mPages.get(nCurrentPage);

        if (view.getId() == R.id.wiz_restore_page1)
        {
            return validatePage1(view);
        }

        return true;
    }
    
    /**
     * Reads the fields through the activity rather than the passed view. User ID and e-mail are
     * trimmed.
     */
    private boolean validatePage1(View view)
    {
          //get UI objects and values
          //User ID, Domain and Password and EMail Address
          mUserID = ((EditText) findViewById(R.id.txtUserID)).getText().toString().trim();
          mDomain = ((EditText) findViewById(R.id.txtDomain)).getText().toString().trim();
          mEmailAddress = ((EditText) findViewById(R.id.txtEmailAddress)).getText().toString().trim();
          // The password is not trimmed, so leading and trailing spaces stay part of it, and an
          // empty password is accepted.
          mPassword = ((EditText) findViewById(R.id.txtPassword)).getText().toString();

          String msg = null;
          // User ID is checked before e-mail, so only the first missing field is reported.
          if (mUserID.length() == 0) 
        	  msg = getResources().getString(R.string.msg_user_id_null);
          else if (mEmailAddress.length() == 0) 
        	  msg = getResources().getString(R.string.msg_email_null);

          if (msg != null)
          {
              UIHelpers.showMessage(getResources().getString(R.string.msg_error), msg, this);
              return false;
          }

          return true;
    }
    
    public void onStart()
    {
    	super.onStart();
    }

    /**
     * Replaces the holder's content with the current page. The shared buttons are reset before the
     * page-specific setup, so page 2 can then override the Next button into Close.
     */
    private void pageChanged()
    {
        LinearLayout holder = (LinearLayout) findViewById(R.id.frmWizHolder);

        holder.removeAllViews();
        holder.addView(mPages.get(nCurrentPage));

        setupHandlers();
        
        setupHandlers(mPages.get(nCurrentPage));
    }

    private void setupHandlers(View view)
    {
        if (view.getId() == R.id.wiz_restore_page1)
        {
            setupPage1Handlers(view);
        }
        else if (view.getId() == R.id.wiz_restore_page2)
        {
            setupPage2Handlers(view);
        }
    }

    /**
     * Also pre-fills the inputs from the current field values, so a file or MDM configuration
     * appears already entered.
     */
    private void setupPage1Handlers(View view)
    {
        //load the values if they are already loaded
        //setup the handlers
    	
    	CompoundButton.OnCheckedChangeListener chkuidlistener = new CompoundButton.OnCheckedChangeListener()
        {
            // While ticked, the e-mail field is hidden and copied from the user ID; unticking only
            // shows the field again and keeps its text.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    EditText edtUID = (EditText) findViewById(R.id.txtUserID);
                    String txt = edtUID.getText().toString();
                    ((EditText) findViewById(R.id.txtEmailAddress)).setText(txt.toString());
                }
                
                ((EditText) findViewById(R.id.txtEmailAddress)).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(R.id.lbl_EmailAddress)).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        };        

        // The listener is registered before the pre-tick below, so a matching user ID and e-mail
        // also fires it and hides the e-mail field.
        CheckBox chkUIDIsEmail = (CheckBox) findViewById(R.id.chkUIDIsEmail);
        chkUIDIsEmail.setOnCheckedChangeListener(chkuidlistener);
        
        // Only the part after the backslash is shown here, with the prefix going into the domain
        // field; "CORP\jdoe" with no domain displays "jdoe" and "CORP".
        if (mUserID != null) ((EditText) findViewById(R.id.txtUserID)).setText(getUIUserID());
        if (mDomain != null) ((EditText) findViewById(R.id.txtDomain)).setText(getUIDomain());
        if (mEmailAddress != null) ((EditText) findViewById(R.id.txtEmailAddress)).setText(mEmailAddress);
        
        if (mUserID != null && mEmailAddress != null && mUserID.equals(mEmailAddress))
        	((CheckBox) findViewById(R.id.chkUIDIsEmail)).setChecked(true);
        
        if (mPassword != null) ((EditText) findViewById(R.id.txtPassword)).setText(mPassword);

        // Keeps the hidden e-mail field equal to the user ID while the checkbox is ticked.
        TextWatcher uidwatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable txt)
            {
                CheckBox chk = (CheckBox) findViewById(R.id.chkUIDIsEmail);
                if (chk.isChecked())
                {
                	((EditText) findViewById(R.id.txtEmailAddress)).setText(txt.toString());
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        ((EditText) findViewById(R.id.txtUserID)).addTextChangedListener(uidwatcher);        
    }

    /**
     * Entering page 2 starts configuration straight away, so going Back and then Next again runs
     * it once more. The Close button sets the result, finishes and opens the main screen.
     */
    private void setupPage2Handlers(View view)
    {
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setText(getResources().getText(R.string.txtClose));
        btnNext.setVisibility(View.VISIBLE);
        
        final Context wizard = this;
        
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setResult(mbSuccess ? RES_CONFIGURED : RES_CANCELLED);
                if (mbSuccess) 
                {
                }
                
                finish();
                
                LaunchMainScreen((Activity) wizard);
            }
        });

        EditText et = (EditText) findViewById(R.id.edt_wiz_config_log);
        et.setText("");
        
    	// The UI-split values are passed on: a typed "CORP\jdoe" with an empty domain field is
    	// sent as user "jdoe" and domain "CORP".
    	doEZConfigBG(this.getUIUserID(), this.getUIDomain(), mEmailAddress, mPassword, mServer);
    }
    
    protected void doRefreshFolders()
    {
    	BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
        
        bsp.refreshInboxFolders();
        
        if (bsp != null)
        {
        	bsp.releaseConnection();
        	BaseServiceProvider.cleanupDatabases();
        }
    }
    
    /**
     * Written by the worker thread and shown by runInUIThread. The outcome and warning are cleared
     * once shown, so each post displays a new message only once.
     */
    protected String ProgressTitle = "";
    protected String ProgressMessage = "";
    protected String mOutcomeMessage = null;
    protected String mWarnMessage = null;
    
    /**
     * Copies the credentials into mAccountParams on the calling thread, then runs the whole setup
     * on a new thread that reports progress by posting runInUIThread.
     */
    protected void doEZConfigBG(final String userID, final String domain, final String email, final String pwd, final String srvr)
    {
    	ProgressTitle = getString(R.string.setting_up_);
    	configProgress = ProgressDialog.show(RestoreWizard.this, getString(R.string.please_wait), getString(R.string.inspecting_server_configuration), true);
        final Handler uiThreadCallback = new Handler(); 
        final Runnable runInUIThread = new Runnable() 
        {                
        	// Updates the dialog only while it exists, sets the result label, and appends any
        	// warning as a new line of the log field.
        	public void run() 
        	{ 
        		if (configProgress != null && ProgressTitle != null)
        		{
        			configProgress.setTitle(ProgressTitle);
        			configProgress.setMessage(ProgressMessage);
	        	}
        		
        		if (mOutcomeMessage != null)
        		{
        			((TextView) findViewById(R.id.lbl_config_result)).setText(mOutcomeMessage);
        			mOutcomeMessage = null;
        		}
        		
        		if (mWarnMessage != null)
        		{
        			EditText txtLog = (EditText) findViewById(R.id.edt_wiz_config_log);
        			String str = txtLog.getText().toString();
        			str += "\n" + mWarnMessage;
        			txtLog.setText(str);
        			mWarnMessage = null;
        		}
        	} 
        };
        
        mAccountParams.UserID = userID;
        mAccountParams.Domain = domain;
        mAccountParams.EmailAddress = email;
        // The SMTP address is always set to the same value as the e-mail address.
        mAccountParams.SMTPAddress = email;
        mAccountParams.StrPassword = pwd;		        
        mAccountParams.ServerName = srvr;
        
        final Context wizard = this;
        
        Thread t = new Thread()
        {	
        	public void run()
			{
				try
				{
					try
					{
						try
						{
							// The whole local database is removed first so the restore starts
							// empty; a failure is only logged and setup goes on.
							DBHelpers.deleteDatabase(MainApp.Instance, true);
						}
						catch (Exception ex)
						{
							Log.e("WND-DBG", "Exception deleting database:" + ex.getMessage());
						}
						
						ProgressMessage = "Initializing settings";
						mOutcomeMessage = "Initializing settings";
						uiThreadCallback.post(runInUIThread);
						
						ActiveSyncRequestBase.setRedirectLocation451(null);
						
						
						SQLiteDatabase sdb = BaseServiceProvider.getDatabase(MainApp.Instance, false);							
						
						String error = "";
						StringBuilder sbError = new StringBuilder();
						// Saving the parameters must succeed before anything else is written; on
						// failure the thread only reports and skips to the finally block.
						boolean bDone = mAccountParams.save(sdb, error);
						
						if (!bDone) 
						{
							CallLogger.Log(sbError.toString());
							mOutcomeMessage = "Failed to save settings";
							uiThreadCallback.post(runInUIThread);
						}
						else
						{
							//reload the saved settings
							mAccountParams.reload(sdb);
							
							//setup the ConnectionUtils.mOverrideTimeout to 60 seconds
							ConnectionUtils.mOverrideTimeout = 60 * 1000;
						
							// The provider's own database handle is used for the rest of the
							// writes; the restored runtime settings go in first.
							BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
							sdb = bsp.getDatabase();							
							RuntimeSettings.saveSettings(sdb, rts);
							// Each peak entry from the file is registered before all of them are
							// saved in one call.
							for (int i = 0; i < peaks.size(); i++)
							{
								PeakSettings.setPeakInfo(peaks.get(i));
							}
							PeakSettings.savePeakInfo(sdb);
							
							// The security record has id 0 and takes its server from ASServerName.
							// If the device id cannot be created it is left at its default.
							SecurityConfig newsc = new SecurityConfig();
							newsc.init();
							newsc._id = 0;
							newsc.Domain = mAccountParams.Domain;
							newsc.UserID = mAccountParams.UserID;
							newsc.ServerName = mAccountParams.ASServerName;
							try { newsc.DeviceID = ActiveSyncRequestBase.initDeviceID(MainApp.Instance); } catch (Exception ex) { }
							
							// Push is stopped before reconfiguring and is restarted at the end
							// only when setup succeeded.
							ActiveSyncListenerSvc.stopPush(MainApp.Instance);
							
							bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
							
							boolean configured = false;
							
							// For SSL accounts the check uses an https address built from the host
							// part of the server name. Any error here is only logged as a warning
							// and setup continues.
							if( mAccountParams.IsSSL ) 
				       	 	{ 
								String svrPath = "https://" + StoopidHelpers.getHostNameOnly(mAccountParams.ServerName); 
							
								try
								{
									ProgressMessage = getString(R.string.checking_certificate_);
									mWarnMessage = "Trusting server certificate";
									uiThreadCallback.post(runInUIThread);
									
									// When certIsUntrusted returns true the host certificate is
									// fetched and saved with saveHostCertificate.
									if(FakeX509TrustManager.certIsUntrusted(mAccountParams.UserID, mAccountParams.StrPassword, "TouchDown", mAccountParams.Domain, svrPath))
									{
										ProgressMessage = getString(R.string.fetching_server_certificate);
										uiThreadCallback.post(runInUIThread);
									
										FakeX509TrustManager.saveHostCertificate(svrPath);
									}
								}
								catch (Exception ex)
								{
									mWarnMessage = "Failed to set trusted server certificate";
									uiThreadCallback.post(runInUIThread);
								}
								
									
				       	 	}
							
							ProgressMessage = "Checking for connection";;
							uiThreadCallback.post(runInUIThread);
							
							// On a successful protocol check the parameters are saved at once. The
							// provider is fetched again, initialised, given default folders, and
							// the settings are saved and backed up.
							if (bsp.checkProtocol(mAccountParams, newsc, true, sbError))
							{
								//save asap
        	        			 
								ProgressMessage = "Initializing account";
								mAccountParams.save(sdb, error);
								bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");		  
																
								uiThreadCallback.post(runInUIThread);
								
								if (bsp.initForProtocol(mAccountParams, newsc, sbError))
								{
									//some default settings
									ProgressMessage = "Setting folders";;
									uiThreadCallback.post(runInUIThread);
									bsp.selectDefaultFolders(mAccountParams);
									mAccountParams.save(sdb, error);
									
									AccountParameters.backupSettings(true, false, wizard, sbError, mAccountParams, null);
									
									configured = true;
								}
								else
								{
									mOutcomeMessage = "Unable to initialize";
								}
							}
							else
							{
								mOutcomeMessage = "Specified connection mode not found";

							}
							
							// The security record and home page reset run whether or not the
							// account was configured.
							newsc.save(sdb, error);
							HomePage.resetPages();
							
							try
							{
								// Rules are written only when the file had any; a failure while
								// saving them is ignored.
								if (rules != null && rules.size() > 0)
								{
									Rule.saveAllRules(sdb, rules);
								}
							}
							catch (Exception ex)
							{
							}
							
							// This local rts hides the field and reloads the runtime settings. Its
							// save comes after the one at 637, so the full-MIME flag set here is
							// the last value written.
							RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
							rts.setFetchFullMIMEForSigned(true);//if there is an S/MIME message we will fetch full
							RuntimeSettings.saveSettings(sdb, rts);
							
							//configure contacts account here
							if (configured && mAccountParams.isConstantContactSync())
							{
							    NDAccountManager.getOrCreateAccount(MainApp.Instance, NDAccountManager.getAccountName());
							}
							
							// Only a configured account restarts push and starts refreshing. In
							// both cases the collected error text is shown as the warning.
							if (configured)
							{
								mOutcomeMessage = "Finished configuration.";
								mWarnMessage = sbError.toString();
								ActiveSyncListenerSvc.startPush(getApplicationContext(), true);	
								
								StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);

							}
							else
							{
								mOutcomeMessage = "Configuration failed.";
				        		mWarnMessage = sbError.toString();
							}

							uiThreadCallback.post(runInUIThread);
						}
					}
					catch (Exception ex)
					{
						CallLogger.Log("Exception during configuration", ex);
						mOutcomeMessage = "Configuration failed.";
						uiThreadCallback.post(runInUIThread);
					}
				}
				finally
				{
					// The 60 * 1000 = 60000 ms timeout applies only while this thread runs; it is
					// reset to 0 and databases are cleaned even after an exception.
					ConnectionUtils.mOverrideTimeout = 0;
					BaseServiceProvider.cleanupDatabases();
				}
				
				// The progress dialog is dismissed after all steps, whatever the outcome.
				if (configProgress != null)
				{
					configProgress.dismiss();
					configProgress = null;
				}
			}
        };
        
        t.start();
    }
}
