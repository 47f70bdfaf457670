/*
 * This screen licenses the app through one of three radio choices: typing a serial key, starting a
 * separately installed license app, or opening a store page. onStart wires listeners so Go is
 * enabled for a valid typed key or when either other choice is picked; go() then acts on whichever
 * option is checked. onStart also accepts a view intent whose URI carries an encrypted key in its
 * code= query. That key is decrypted through mAccountParams and, unless the app is already
 * licensed, saved before background registration starts.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.RegistrationHelper;

public class ActivateLicense extends BaseActivity {

	/**
	 * Host, path and query prefix that an incoming link must match; the host compare ignores case,
	 * the path compare does not.
	 */
	private static final String HOST_NAME = "www.vendor.example";
	private static final String PATH_NAME = "/activatelicense.aspx";
	private static final String QUERY_PREFIX = "code=";
	
	protected void doOnCreate ()
	{
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.activatelicense);
		
		// When StoopidHelpers.isDell is true, the purchased-license option is hidden and the
		// warning label gets different text.
		if (StoopidHelpers.isDell())
		{
			findViewById(R.id.rbnPurchased).setVisibility(View.GONE);
			((TextView)findViewById(R.id.lbl_licenseWarn)).setText(R.string.select_this_only_if_you_have_ensured_that_the_product_works_for_your_server_license_purchases_are_not_refundable_);
		}
	}
	
	@Override
	public void onStart ()
	{
		super.onStart();
		// Listeners are attached in onStart, so they are set again on every start; each set call
		// replaces the previous listener.
		RadioButton rb=(RadioButton)findViewById(R.id.rbnSerial);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				findViewById(R.id.llaySerial).setVisibility(isChecked?View.VISIBLE:View.GONE);
				// Checking the serial option re-validates whatever key is already typed, so Go
				// follows that key rather than the previous choice.
				if (isChecked) {updateGoForSerial();}
				
			}
		});
		
		rb=(RadioButton)findViewById(R.id.rbnPurchased);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// There is no unchecked branch here, so leaving this option never disables Go;
					// the newly checked option's listener decides instead.
					findViewById(R.id.btnGo).setEnabled(true);
				}	
				
			}
		});
		
		rb=(RadioButton)findViewById(R.id.rbnGetIt);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					findViewById(R.id.btnGo).setEnabled(true);
				}				
			}
		});
		
		
		EditText et=(EditText)findViewById(R.id.txtLicenseKey);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Validation runs after each edit, so Go and the second warning label follow the
				// current text.
				updateGoForSerial();				
			}
		});
		
		Button bt=(Button)findViewById(R.id.btnGo);
		bt.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
				go();				
			}
		});
		
		bt=(Button)findViewById(R.id.btnCancel);
		bt.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
				finish();				
			}
		});
		
		try {
		  Intent mIntent = getIntent();
		  // Only links matching host, path and prefix are handled. A missing host, path or query
		  // throws into the catch below, leaving the screen as a normal form.
		  Uri uri = mIntent.getData();

		// parsing url 
		if (uri!=null && uri.getHost().equalsIgnoreCase(HOST_NAME)
		    && uri.getPath().equals(PATH_NAME)
		    && uri.getEncodedQuery().startsWith(QUERY_PREFIX))
			{
				String qry=uri.getEncodedQuery();
				// Takes the text after the first '=' up to the first '&'; for example,
				// code=ABC&x=1 gives ABC. After the prefix check, '=' sits at index 4, so eq is
				// always positive here.
				int eq=qry.indexOf('=');
				if (eq>0)
				{
					String licensekey=qry.substring(eq+1);
					int eot=licensekey.indexOf('&');					
					// A key that begins with '&' gives eot 0 and is kept whole.
					if (eot>0){licensekey=licensekey.substring(0,eot);}
					String decrypted=mAccountParams.decryptLicenseKey(licensekey);
					
		
					// Run mode 0 is treated as already licensed: the link is ignored and the
					// screen closes.
					if (LicenseHelpers.getRunMode()==0){
						UIHelpers.showToast(this, getString(R.string.application_is_already_licensed));
						finish();
					}
					else {
				     // A null result from decryptLicenseKey shows the invalid-key toast and keeps
				     // the screen open. A decrypted key is stored in the app database before
				     // background registration is started.
				     if (decrypted!=null)
				     {
				    	mAccountParams.LicenseKey=decrypted;
				 		mAccountParams.save(BaseServiceProvider.getAppDatabase(),null);
				 		RegistrationHelper.checkAndRegisterBG("LINK",false);
				 		UIHelpers.showToast(this, getString(R.string.thank_you_the_application_has_been_activated));
				 		finish();
					 }else
					 {
						UIHelpers.showToast(this, getString(R.string.the_corporate_license_key_provided_is_invalid_please_contact_your_administrator));							 
					 }
					}
				}
			}
		} catch (Exception e) {}
		
		
		
	}
	
	
	/**
	 * Tests each of the three options in turn and runs the branch for whichever one is checked.
	 */
	protected void go()
	{
		RadioButton rb=(RadioButton)findViewById(R.id.rbnSerial);
					
		if (rb.isChecked())
		{
			EditText et=(EditText)findViewById(R.id.txtLicenseKey);
			String lic=et.getText().toString();
			// The literal MARKET_LICENSED is refused as a typed key even if ValidateLicenseKey
			// would accept it.
			if (!lic.equalsIgnoreCase("MARKET_LICENSED") && LicenseHelpers.ValidateLicenseKey(lic))
			{
				// The key is stored on the account looked up by this fixed name. If no such
				// account exists, nothing is saved and the screen stays open.
				AccountParameters ap=BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
				if (ap!=null){
					SQLiteDatabase db=BaseServiceProvider.getDatabase(this,false);
					try {
					ap.LicenseKey=et.getText().toString();
					
						String error="";
						ap.save(db,error);
						finish();
					}catch (Exception e) {
					}
				}
			}
		}
		
		rb=(RadioButton)findViewById(R.id.rbnPurchased);
		if (rb.isChecked())
		{
			Intent iStart=new Intent();
			// The explicit class name means the launch throws when the license app is absent,
			// which is caught and shown as a message. NEW_TASK with RESET_TASK_IF_NEEDED starts it
			// in its own task.
			iStart.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			iStart.setAction("com.fennolix.touchdownpro.STARTLICENSE");		
			iStart.setClassName("com.fennolix.touchdownpro", "com.fennolix.touchdownpro.LicenseMain");
			try {
				startActivity(iStart);
			}	catch (Exception e) {
				StoopidHelpers.showMessage(this, getString(R.string.error), getString(R.string.touchdown_pro_license_not_found_on_the_device_));
			}
		}
		
		rb=(RadioButton)findViewById(R.id.rbnGetIt);
		if (rb.isChecked())
		{
			Intent iStart=new Intent();
			iStart.setAction(Intent.ACTION_VIEW);
			
			// The store target depends on the device: a vendor web page, the platform store search
			// by package name, or another store's web link when StoopidHelpers.isKindle is true.
			if (StoopidHelpers.isDell())
			{
				iStart.setData(Uri.parse("http://vendor.example/dell.aspx"));				
			}else if(!StoopidHelpers.isKindle()){
				iStart.setData(Uri.parse("market://search?q=pname:com.fennolix.touchdownpro"));
			}
			else {
				iStart.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android/com.fennolix.touchdownpro"));
			}
			try {
				
				startActivity(iStart);
				// The screen closes only after the launch succeeds; a failure shows the error
				// together with the exception message.
				finish();
				
			}catch(Exception e)
			{
				StoopidHelpers.showMessage(this, getString(R.string.error), getString(R.string.unable_to_launch_market_for_touchdown_pro_license_) + e.getMessage());
			}
		}	
	}
	
/**
 * Shared by the serial option's listener and the key's text watcher: enables Go and shows the
 * second warning label only when the typed key validates.
 */
protected void updateGoForSerial()
{
	EditText et=(EditText)findViewById(R.id.txtLicenseKey);
	boolean bActive=LicenseHelpers.ValidateLicenseKey(et.getText().toString());
	
	findViewById(R.id.btnGo).setEnabled(bActive);		
	findViewById(R.id.lbl_licenseWarn2).setVisibility(bActive?View.VISIBLE:View.GONE);
}
}
