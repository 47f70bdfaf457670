/*
 * Shows S/MIME settings on two tabs: an options tab for the certificate PIN, its timeout and the
 * signing, revocation and fetch flags, and a certificates tab that lists stored certificates.
 * onCreate builds the tabs and, when the mail account has a stored password, puts the screen
 * behind a password dialog and then a PIN dialog. The verified PIN is kept in mOriginalPIN and
 * reused for certificate import, PIN change and card access. onResume fills the controls from
 * RuntimeSettings and policy, then refreshCerts and setHandlers wire up the list and buttons.
 * saveInfo validates the options and writes them back, storing a mask of A characters instead of a
 * changed PIN.
 */
package com.fennolix.nitroid.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.FilePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CertificateListAdapter;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SMIMESettings extends BaseActivity {

	/**
	 * Looked up on every resume; null when no hardware provider is available, which hides the
	 * refresh button and skips the card calls.
	 */
	BaseCertStorageProvider mHWProvider = null;
	/**
	 * Adapter behind the certificate list; null when there are no certificates.
	 */
	CertificateListAdapter certlist = null;
	RuntimeSettings mRuntime = null;	
	/**
	 * File path returned by the picker, read later when the certificate password dialog is
	 * dismissed.
	 */
	String mLastCertPath = null;
	/**
	 * Certificate whose context menu was opened last; refreshCerts resets it to null.
	 */
	SMIMECerts mCurrentCert = null;
	/**
	 * Failed entries in the PIN dialog; reset to 0 before the dialog's first show, and
	 * certificates are cleared when it reaches 5.
	 */
	int nPINTries = 0;
	/**
	 * PIN verified in dialog 6; null until then. It is passed as the current PIN to saveCert and
	 * setPIN, and to the card in refetchHardwareCerts.
	 */
	String mOriginalPIN = null;
	/**
	 * Set in onCreate; later code such as doSaveCert reads CertStoreType from it directly, relying
	 * on onCreate finishing the activity when it is null.
	 */
	protected AccountParameters mAccountParams = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccountParams = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		
		// Without the account there is nothing to configure, so the activity closes before any
		// layout is set.
		if (mAccountParams == null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.smime_settings);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must have setup() called before tabs are added.
		tabHost.setup();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    TabHost.TabSpec spec1 = tabHost.newTabSpec("tabOptions");
	    spec1.setContent(R.id.vw_smime_options);
	    spec1.setIndicator(SYMUtils.createTabIndicator(inflater, tabHost, getString(R.string.options), R.drawable.tabadvanced));
	    
	    TabHost.TabSpec spec2 = tabHost.newTabSpec("tabCerts");
	    spec2.setIndicator(SYMUtils.createTabIndicator(inflater, tabHost, getString(R.string.certificates), R.drawable.tab_certs));
	    spec2.setContent(R.id.vw_smime_certs);	    
	    
	    tabHost.addTab(spec1);
	    tabHost.addTab(spec2);
	    
	    mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);
	    if (mRuntime == null)
	    {
	    	finish();
	    	return;
	    }
	    // The password dialog appears only when a password is stored. Its dismiss handler may open
	    // the PIN dialog, and cancelling either dialog closes the activity.
	    AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
	    if (ap != null)
	    {	    
	        if (ap.StrPassword != null && ap.StrPassword.length() != 0)
	           showDialog(2);
	    }
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   
	}
	

	/**
	 * Hook that delegates to doSaveCert.
	 */
	protected void saveCert(String path, String pin, StringBuilder sbPurpose) {
		doSaveCert(path, pin, sbPurpose);
	}
	
	protected void clearCachedCerts()
	{
	}
	
	
	/**
	 * Imports the certificate at path with its password, passing mOriginalPIN as the store PIN. On
	 * failure it shows the collected error text; on success it reloads the list.
	 */
	private void doSaveCert(String path, String pin, StringBuilder sbPurpose) 
	{
		StringBuilder sberr = new StringBuilder();
		if (!SMIMECerts.saveCert(path, pin, mOriginalPIN, sbPurpose, mAccountParams.CertStoreType, sberr))
		{
			UIHelpers.showMessage(getString(R.string.error), getString(R.string.failed_to_import_certificate_) + sberr, this);
		}
		else
		{
			refreshCerts();
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);		
		if (mRuntime == null)
	    {
	    	finish();
	    	return;
	    }
	    // The card provider is looked up again on every resume rather than once in onCreate.
	    mHWProvider = BaseCertStorageProvider.getAvailableHardwareProvider();
	    findViewById(R.id.btnRefreshCerts).setVisibility(mHWProvider != null ? View.VISIBLE : View.GONE);
	    findViewById(R.id.btnOnlineCerts).setVisibility(View.GONE);
	    
	    EditText PIN = (EditText) findViewById(R.id.edtSMIMEPIN);
		EditText PINConf = (EditText) findViewById(R.id.edtSMIMEPINConf);
		EditText timeout = (EditText) findViewById(R.id.edtSMIMETimeout);
		CheckBox cb = (CheckBox) findViewById(R.id.chkPasswordPrompt) ;
		LinearLayout lay = (LinearLayout) findViewById(R.id.laySMIMEPIN);
		
		// An empty stored PIN means the prompt is off, so the checkbox is cleared and the PIN
		// fields are hidden and emptied. Otherwise the stored value, usually the mask written by
		// saveInfo, fills both fields.
		if (StoopidHelpers.isNullOrEmpty(mRuntime.SMIMEPin))
		{
			cb.setChecked(false);
			lay.setVisibility(View.GONE);
			PIN.setText("");
			PINConf.setText("");
		}
		else
		{
			cb.setChecked(true);
			lay.setVisibility(View.VISIBLE);
			PIN.setText(mRuntime.SMIMEPin);
			PINConf.setText(mRuntime.SMIMEPin);
		}
		timeout.setText("" + mRuntime.SMIMETimeoutMins);
	    
		
		// When soft certificates are allowed and hardware certificates are not in use, a forced
		// policy timeout of 0 or more, or a forced PIN, locks the checkbox on and shows the policy
		// timeout disabled. For example, a forced value of 5 shows "5".
		if (PolicyManager.polAllowSMIMESoftCerts() == true && !mRuntime.useHardwareCerts())
		{
		   if (PolicyManager.polGetForcedSMIMETimeout() >= 0 || mRuntime.forceSMIMEPin())
		   {
			   cb.setChecked(true);		                
			   cb.setEnabled(false);
			   lay.setVisibility(View.VISIBLE);
			   timeout.setText("" + PolicyManager.polGetForcedSMIMETimeout());			      
			   timeout.setEnabled(false);
		   }
		}
		else
		{
		     cb.setChecked(true);
		     lay.setVisibility(View.VISIBLE);
		     cb.setEnabled(false);
		     PIN.setText("AAAA");
		     PINConf.setText("AAAA");
		     PIN.setEnabled(false);
		}
		
		// setHandlers also loads the three option checkboxes from mRuntime.
		refreshCerts();
		setHandlers();
	}
	
	/**
	 * Each tab has its own OK button, so both are enabled together.
	 */
	private void enableSave()
	{
		findViewById(R.id.btnOK).setEnabled(true);
		findViewById(R.id.btnOKTab1).setEnabled(true);
	}
	/**
	 * Any edit enables saving. A single shared instance lets setHandlers remove it before adding
	 * it again.
	 */
	protected TextWatcher txtWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			enableSave();			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Returns false after showing a message when validation fails, and true once the settings are
	 * saved.
	 */
	protected boolean saveInfo() 
	{
		EditText PIN = (EditText) findViewById(R.id.edtSMIMEPIN);
		EditText PINConf = (EditText) findViewById(R.id.edtSMIMEPINConf);
		EditText timeout = (EditText) findViewById(R.id.edtSMIMETimeout);
		
		// Stricter rules apply to accounts matched by the helper check: the PIN must be enabled,
		// it must be at least 4 characters, and the timeout must be at most 15. An unparsable
		// timeout keeps the default of 16 and is rejected, as is "20". A value of "15" passes.
		if (mAccountParams != null && StoopidHelpers.isSiemens(mAccountParams))
		{
			CheckBox cb = (CheckBox) findViewById(R.id.chkPasswordPrompt) ;
			if (cb.isChecked() == false)
			{
				UIHelpers.showMessage(getString(R.string.error), getString(R.string.you_must_enable_a_certificate_pin), this);
				return false;
			}
			String sPIN = PIN.getText().toString();
			if (sPIN.length() < 4)
			{
				UIHelpers.showMessage(getString(R.string.error), getString(R.string.you_must_specify_an_pin_with_at_least_4_digits), this);
				return false;
			}
			
			int timeoutMins = 16;
			try
			{
				timeoutMins = Integer.parseInt(timeout.getText().toString());
			}
			catch(Exception e)
			{
			}
			if (timeoutMins > 15)
			{
				UIHelpers.showMessage(getString(R.string.error), getString(R.string.the_pin_timeout_cannot_be_greater_than_15_minutes), this);
				return false;
			}
			
		}
		mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this);		
		
		// The three flags are copied straight from their checkboxes.
		CheckBox cbrev = (CheckBox) findViewById(R.id.chkCertRevoke) ;
		mRuntime.setRevocationCheck(cbrev.isChecked());
		
		CheckBox cbfetch = (CheckBox) findViewById(R.id.chkFetchMIMEForSecureMessages) ;
		mRuntime.setFetchFullMIMEForSigned(cbfetch.isChecked());
		
		CheckBox cbsign = (CheckBox) findViewById(R.id.chkAlwaysSendSigned) ;
		mRuntime.setAlwaysSign(cbsign.isChecked());
		
		
		CheckBox cb = (CheckBox) findViewById(R.id.chkPasswordPrompt) ;
		String validPIN = null;
		// With the prompt off the PIN is cleared, and validPIN stays null.
		if (cb.isChecked() == false)
		{
			mRuntime.SMIMEPin = null;
		}
		else
		{			
		    	String pin = PIN.getText().toString();
		    	String pinconf = PINConf.getText().toString();
		    	// The flag setters above have already changed mRuntime in memory, but returning
		    	// here skips saveSettings.
		    	if (StoopidHelpers.isDifferent(pin, pinconf))
		    	{
		    		UIHelpers.showMessage(getString(R.string.error), getString(R.string.pin_does_not_match_confirmation), this);
		    		return false;
		    	}		    	
		    	mRuntime.SMIMEPin = pin;
		    	validPIN = pin;
		    	// A masked PIN means it was not changed, so keep the verified one
		    	if (validPIN.contains("A"))
		    		validPIN = mOriginalPIN;		    	
		    	// An unparsable timeout keeps the previous SMIMETimeoutMins.
		    	try
		    	{
		    	   mRuntime.SMIMETimeoutMins = Integer.parseInt(timeout.getText().toString());
		    	}
		    	catch(Exception e) {}
		}
		
		// The PIN is changed only when the new PIN differs from the verified one, is non-empty and
		// contains no "A". The provider receives both the new PIN and the old one.
		if (StoopidHelpers.isDifferent(mOriginalPIN, mRuntime.SMIMEPin) 
				&& !StoopidHelpers.isNullOrEmpty(mRuntime.SMIMEPin)	
				&& mRuntime.SMIMEPin.contains("A") == false)
		{
			 BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(mAccountParams.CertStoreType);
			 bcsp.setPIN(mRuntime.SMIMEPin, mOriginalPIN);
			 // Store only a mask of the same length instead of the PIN itself
			 if (mRuntime.SMIMEPin != null && mRuntime.SMIMEPin.length() > 0)
			 {
				 // For example, a 6-digit PIN becomes "AAAAAA", which onResume later shows and the
				 // "A" checks treat as unchanged.
				 int ilen = mRuntime.SMIMEPin.length();
				 String s = "";
				 for (int i = 0; i < ilen; i++)
					 s += 'A';
				 mRuntime.SMIMEPin = s;
			 }
		}
		// This is the typed PIN, or mOriginalPIN when the field held a mask, or null when the
		// prompt is off.
		SMIMEUtils.setValidPIN(validPIN);
		
    	RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(), mRuntime);
		return true;
	}
	
	/**
	 * Runs on every resume. The set* calls replace the earlier listeners, and the text watcher is
	 * removed first so it is not attached twice.
	 */
	private void setHandlers()
	{
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				if (saveInfo())
				 finish();	
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
		
		findViewById(R.id.btnOKTab1).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				if (saveInfo())
				 finish();	
			}
		});
		
		findViewById(R.id.btnCancelTab1).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
		// Removing before adding keeps one watcher per field across repeated resumes. Failures
		// while removing are ignored.
		try
		{
		    ((EditText) findViewById(R.id.edtSMIMETimeout)).removeTextChangedListener(txtWatcher);
		    ((EditText)findViewById(R.id.edtSMIMEPIN)).removeTextChangedListener(txtWatcher);
		    ((EditText) findViewById(R.id.edtSMIMEPINConf)).removeTextChangedListener(txtWatcher);
		}
		catch (Exception e) { }
		((EditText) findViewById(R.id.edtSMIMETimeout)).addTextChangedListener(txtWatcher);
		((EditText)findViewById(R.id.edtSMIMEPIN)).addTextChangedListener(txtWatcher);
		((EditText) findViewById(R.id.edtSMIMEPINConf)).addTextChangedListener(txtWatcher);
		
		CompoundButton.OnCheckedChangeListener chkDetector = new CompoundButton.OnCheckedChangeListener()
		{				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{				
				enableSave();
			}
		};
		
		((CheckBox) findViewById(R.id.chkFetchMIMEForSecureMessages)).setChecked(mRuntime.fetchFullMIMEForSigned());
		((CheckBox) findViewById(R.id.chkFetchMIMEForSecureMessages)).setOnCheckedChangeListener(chkDetector);
		
		((CheckBox) findViewById(R.id.chkCertRevoke)).setChecked(mRuntime.isRevocationCheckEnabled());
		((CheckBox) findViewById(R.id.chkAlwaysSendSigned)).setChecked(mRuntime.isAlwaysSign());

		
		((CheckBox) findViewById(R.id.chkCertRevoke)).setOnCheckedChangeListener(chkDetector);
		((CheckBox) findViewById(R.id.chkAlwaysSendSigned)).setOnCheckedChangeListener(chkDetector);
		
		
		((CheckBox) findViewById(R.id.chkPasswordPrompt)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				LinearLayout lay = (LinearLayout) findViewById(R.id.laySMIMEPIN);
				lay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				enableSave();
			}
		});
		findViewById(R.id.btnAddCert).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Asks an external picker for a file. The result comes back to onActivityResult
				// with request code 1002.
				Intent data = new Intent();
	            data.addCategory(Intent.CATEGORY_DEFAULT);
	            data.putExtra("windroid.extra.PICK_FOLDER",false);	           
	            data.putExtra("windroid.extra.START_PATH", FilePicker.getCurrentPath());	            
	            data.setAction("windroid.PICK_FILE");	
	            startActivityForResult(data, 1002);
				
			}
		});
		
		findViewById(R.id.btnRefreshCerts).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				refetchHardwareCerts();			
			}
		});
		
		findViewById(R.id.btnOnlineCerts).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				startOnlineImport();			
			}
		});
	}
	
	/**
	 * Settings must save successfully before the import activity starts with the account's email
	 * address.
	 */
	protected void startOnlineImport() 
	{
		if (saveInfo())
		{
			Intent data = new Intent("windroid.EW_STARTUP");
			data.putExtra("windroid.extra.EMAIL", mAccountParams.EmailAddress);			
		    startActivity(data);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks are ignored, as is an empty path. A chosen path
		// opens the certificate password dialog.
		if (requestCode != 1002 || resultCode != RESULT_OK)
			return;
		mLastCertPath = data.getStringExtra("windroid.extra.SELECTED_PATH");
		if (!StoopidHelpers.isNullOrEmpty(mLastCertPath))
		{		
		   showDialog(1);
		}		
    }
	
	
	@Override
	public Dialog onCreateDialog(int dlgid) {
		Dialog dlg = null;
		switch(dlgid)
		{
		case 1:
			DlgGetString rem = new DlgGetString(this, getString(R.string.password), getString(R.string.enter_certificate_password_if_any_));
			dlg = rem;
			break;
		case 2:
			DlgGetString pwd = new DlgGetString(this, getString(R.string.enter_password), getString(R.string.enter_your_exchange_password), true);
			dlg = pwd;
			break;
		case 6:
			DlgGetString pin = new DlgGetString(this, getString(R.string.enter_pin), getString(R.string.enter_your_certificate_pin), true, true);
			dlg = pin;
			break;
		default:
			dlg = super.onCreateDialog(dlgid);
		}
		return dlg;
	}
	
	 @Override
	 public void onPrepareDialog(int dlgid, Dialog dlg) {
		 
		 switch(dlgid)
		 {
		 case 1:
			 final DlgGetString rem = (DlgGetString) dlg;
			 ((DlgGetString) dlg).clearData();
			 // Cancelled is reset on each show so the dismiss handler, which also runs after a
			 // cancel, can tell a cancel from a confirmation.
			 rem.Cancelled = false;
			 rem.setOnCancelListener(new DialogInterface.OnCancelListener()
			 {				
				@Override
				public void onCancel(DialogInterface dlg) 
				{				
					((DlgGetString) dlg).Cancelled = true;
				}
			 });
			 
			 rem.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dlg) 
				{
					if (!((DlgGetString) dlg).Cancelled)
					{
						StringBuilder sbPurpose = new StringBuilder();
	                    // A wrong password shows a toast and reopens the dialog, which repeats
	                    // until the user enters a valid password or cancels.
	                    if (MyTrustManagerFactory.isCertPasswordValid(mLastCertPath, ((DlgGetString) dlg).mEnteredText, sbPurpose))
	                    {
	                    	saveCert(mLastCertPath, ((DlgGetString) dlg).mEnteredText, sbPurpose);
	                    }
	                    else
	                    {
	                    	 UIHelpers.showToast(MainApp.Instance,getString(R.string.invalid_password_entered));
	                    	 showDialog(1);
	                    }
					}								
				}
			 });
			 break;
			 
		 case 2:
			   final DlgGetString pwd = (DlgGetString) dlg;	
			   pwd.Cancelled = false;
			   pwd.setOnCancelListener(new DialogInterface.OnCancelListener()
				 {	
					
					@Override
					public void onCancel(DialogInterface dlg) 
					{
						((DlgGetString) dlg).Cancelled = true;
						// Cancelling the account password dialog closes the screen.
						finish();						
						
					}
			     });
			    
			    pwd.setOnDismissListener(new DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dlg) 
					{
						if (!((DlgGetString) dlg).Cancelled)
						{
							String sPassword = ((DlgGetString)dlg).mEnteredText;
							// validatePassword already finishes the activity on a mismatch. The
							// PIN dialog follows only when a PIN is stored or hardware
							// certificates are used; otherwise the screen stays open with
							// mOriginalPIN null.
							if (validatePassword(sPassword) == true)
							{
								if ( !StoopidHelpers.isNullOrEmpty(mRuntime.SMIMEPin) || mRuntime.useHardwareCerts())
								{
									nPINTries = 0;
								    showDialog(6);
								}								
							}	                    	
						}								
					}
				 });
			   
			    break;
		 case 6:
			  final DlgGetString pin = (DlgGetString) dlg;
			  pin.Cancelled  = false;
			  pin.setOnCancelListener(new DialogInterface.OnCancelListener()
			   {				
				@Override
				public void onCancel(DialogInterface dlg) 
				{				
					((DlgGetString) dlg).Cancelled = true;
					finish();				    					
				}
			 });
			 
			 pin.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dlg) 
				{
					if (!((DlgGetString) dlg).Cancelled)
					{
						String sPIN = ((DlgGetString)dlg).mEnteredText;
						StringBuilder sberr = new StringBuilder();
						// Reports through sberr, and a generic message is used when it returns
						// empty.
						if (!BaseCertStorageProvider.validatePIN(null, mAccountParams, sPIN, sberr))
						{
							   nPINTries++;
							   String serr = sberr.toString();
							   if (serr.length() == 0)
								      serr = getString(R.string.invalid_certificate_pin_entered);
							   UIHelpers.showToast(MainApp.Instance,serr);
							   // Tries 1 to 4 reopen the dialog. On the fifth, all certificates
							   // are cleared and the list reloaded, and the screen closes only
							   // when hardware certificates are used.
							   if (nPINTries >= 5)
							   {
								   SMIMECerts.clearCerts();
				    			   UIHelpers.showToast(MainApp.Instance, getString(R.string.too_many_invalid_certificate_pin_entries_clearing_certificates_));
								   refreshCerts();
								   if (mRuntime.useHardwareCerts())
								      finish();
							   }
							   else
							   {
							        showDialog(6);
							   }
						}
						else
						{
							// The verified PIN is published and used to initialise any card
							// provider. A failed initialisation only shows a warning.
							mOriginalPIN = sPIN;
							SMIMEUtils.setValidPIN(sPIN);
							if (mHWProvider != null && mHWProvider.initialize(mOriginalPIN, new StringBuilder()) != true)
							{
								UIHelpers.showToast(MainApp.Instance, getString(R.string.warning_unable_to_authenticate_with_card_or_no_certificates_found_on_card_));
							}
						}
	                   	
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
	  * Returns true when no account password is stored. A mismatch shows a toast, finishes the
	  * activity and returns false.
	  */
	 protected boolean validatePassword(String password)
	 {		 
		 AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		 if (ap != null && ap.StrPassword != null && ap.StrPassword.length() != 0)
		 {
			if (!ap.StrPassword.equals(password))
			{
				UIHelpers.showToast(MainApp.Instance, getString(R.string.invalid_password_entered));
				finish();
				return false;
			}
		 }		
		return true;
	 }
	 
	 /**
	  * Clears the selection and adapter first. The context menu is registered only when there are
	  * certificates to show.
	  */
	 private void refreshCerts()
	 {
		ListView lst = (ListView) findViewById(R.id.lstCerts);
		
		
		mCurrentCert = null;
		certlist = null;
		unregisterForContextMenu(lst);
		
		ArrayList<SMIMECerts> certs = SMIMECerts.getCerts();
		if (certs == null || certs.size() == 0)
		{						
			lst.setAdapter(null);
			return;
		}
		certlist = new CertificateListAdapter(this, R.layout.cert_row, R.id.txtCertName, certs);			
		lst.setAdapter(certlist);
		registerForContextMenu(lst);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			// Menu item ids are string resource ids, which onContextItemSelected compares against.
			// Any exception, such as a null adapter, is ignored and leaves the menu empty.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			mCurrentCert = certlist.getItem(acmi.position);
			if (!mCurrentCert.IsActiveForSigning)
			    menu.add(0, R.string.cmenu_cert_setactive_signing, 2, R.string.cmenu_cert_setactive_signing);		
			if (!mCurrentCert.IsActiveForEncryption)
				menu.add(0, R.string.cmenu_cert_setactive_enc, 3, R.string.cmenu_cert_setactive_enc);			
			menu.add(0, R.string.cmenu_cert_deactivate, 4, R.string.cmenu_cert_deactivate);
			menu.add(0, R.string.cmenu_cert_delete, 5, R.string.cmenu_cert_delete);
		}
		catch(Exception e) { ; }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Without a selected certificate the item goes to the default handler. After any action
		// the list reloads, which also resets mCurrentCert.
		if (mCurrentCert == null)
			return super.onContextItemSelected(item);
		
		if (item.getItemId() == R.string.cmenu_cert_deactivate)
		{
			mCurrentCert.deactivate();
		}
		else if (item.getItemId() == R.string.cmenu_cert_setactive_auth)
		{
			mCurrentCert.setActiveForAuthentication();
		}
		else if (item.getItemId() == R.string.cmenu_cert_setactive_signing)
		{
			mCurrentCert.setActiveForSigning();
		}
		else if (item.getItemId() == R.string.cmenu_cert_setactive_enc)
		{
			mCurrentCert.setActiveForEncryption();
		}
		else if (item.getItemId() == R.string.cmenu_cert_delete)
		{
			mCurrentCert.delete();
		}
		refreshCerts();
		return super.onContextItemSelected(item);		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.smimesettings, menu);
	    return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	     // The cache entry is handled only when the base class did not consume the item, and the
	     // method always reports the item as handled.
	     if (!super.onOptionsItemSelected(item))
	     {
	    	if (item.getItemId() == R.id.mnuSMIMEClearCache)
	    	{
	    		clearCache();
	    	}
	     }
	     return true;
	}
	
	private void clearCache()
	{		
		// Asks for confirmation before clearing the stored public keys in the app database. Errors
		// are ignored and no toast is shown in that case.
		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		bldr.setTitle(R.string.cleanup_);
		bldr.setMessage(R.string.this_will_clear_the_public_certificates_of_other_users_stored_in_the_device_are_you_sure_);
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
				try
				{
					EmailKeys.clear(BaseServiceProvider.getAppDatabase());
					UIHelpers.showToast(MainApp.Instance, getString(R.string.certificate_cache_has_been_cleared));
				}
				catch(Exception e){}
				
			}
		});
		
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();
	}

	/**
	 * With a verified PIN the card is used directly, since the PIN dialog already initialised it.
	 * Otherwise the PIN comes from the fields, and a masked value leaves cardPIN null before
	 * initialising. A failed initialisation warns and stops.
	 */
	protected void refetchHardwareCerts() {
		if (mHWProvider != null)
		{
			String cardPIN = mOriginalPIN;
			if (mOriginalPIN == null)
			{
				EditText PIN = (EditText) findViewById(R.id.edtSMIMEPIN);
				EditText PINConf = (EditText) findViewById(R.id.edtSMIMEPINConf);
				
				String pin = PIN.getText().toString();
		    	String pinconf = PINConf.getText().toString();
		    	if (StoopidHelpers.isDifferent(pin, pinconf))
		    	{
		    		UIHelpers.showMessage(getString(R.string.error), getString(R.string.pin_does_not_match_confirmation), this);
		    		return;
		    	}
		    	// A masked PIN (see saveInfo) is not a real PIN and is not sent to the card.
		    	if (!pin.contains("A"))
		    		cardPIN = pin;
		    	if (mHWProvider.initialize(cardPIN, new StringBuilder()) != true)
				{
					UIHelpers.showToast(MainApp.Instance, getString(R.string.warning_unable_to_authenticate_with_card_or_no_certificates_found_on_card_));
					return;
				}
			}
			StringBuilder sberr = new StringBuilder();
			// On success the list reloads; otherwise the provider's error text is shown.
			if (mHWProvider.fetchAndSaveCerts(cardPIN, sberr))
				refreshCerts();
			else
				UIHelpers.showToast(this, sberr.toString());			
		}
	}

}
