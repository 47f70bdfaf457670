/*
 * Edits secure-mail options: three checkboxes mirrored from RuntimeSettings, plus an optional PIN
 * with a confirmation field and a timeout in minutes. onStart resets the PIN state, loads the
 * checkbox values, and makes the PIN prompt optional, or forces it on when
 * StoopidHelpers.isSiemens accepts the account. OK runs validate(), which copies the choices into
 * the public fields and dismisses only when they pass; Cancel sets Cancelled and cancels. Callers
 * read the public fields after the dialog closes.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class DlgSetSMIMEPIN extends Dialog {
	public boolean Cancelled=false;
	
	/**
	 * Set in onStart; while true, validate rejects timeouts above 15 minutes.
	 */
	public boolean bSiemens=false;
	public boolean bAlwaysSign=false;
	public boolean bCheckRevoke=false;
	public boolean bFullMIME=false;
	public boolean bUsePIN=false;
	public String mPIN = null;
	public int mTimeout = 15;
	
	public DlgSetSMIMEPIN(Context context) {
		super(context);
        // Must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_smimepin);
		setCancelable(true);		
		setButtonHandlers();
	}
	
	private void setButtonHandlers()
	{
		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check for the validity
				if(validate())
				{
					dismiss();
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cancelled=true;
				cancel();
			}
		});
		
	}
	
	protected boolean validate()
	{
		// The three checkbox values are copied into the fields before any check, so they change
		// even when validation fails.
		boolean result=false;
		bFullMIME  = ((CheckBox) findViewById(R.id.chkFetchMIMEForSecureMessages)).isChecked();
		bCheckRevoke = ((CheckBox) findViewById(R.id.chkCertRevoke)).isChecked();
		bAlwaysSign  = ((CheckBox) findViewById(R.id.chkAlwaysSendSigned)).isChecked();
		
		final EditText PIN = (EditText) findViewById(R.id.edtSMIMEPIN);
		final EditText PINConf = (EditText)findViewById(R.id.edtSMIMEPINConf);
		final EditText timeout = (EditText)findViewById(R.id.edtSMIMETimeout);
		final CheckBox cb = (CheckBox)findViewById(R.id.chkPasswordPrompt);
		
		// Without the prompt, any typed PIN is ignored and the timeout becomes 0.
		if(!cb.isChecked())
		{
			result=true;
			bUsePIN=false;
			mPIN=null;
			mTimeout=0;	
		}
		else
		{
			String sPIN = PIN.getText().toString();
			
			// This code checks only the length; e.g. a 3-character PIN shows a toast and keeps the
			// dialog open.
			if (sPIN.length() < 4)
			{
				UIHelpers.showToast(getContext(), getContext().getString(R.string.you_must_specify_an_pin_with_at_least_4_digits));
			}
			else
			{
				String sPINConf=PINConf.getText().toString();
				
				if(!sPINConf.equals(sPIN))
				{
					UIHelpers.showToast(getContext(), getContext().getString(R.string.pin_does_not_match_confirmation));
				}
				else
				{
					int timeoutMins=15;
					// An empty or non-numeric timeout falls back to 15; e.g. "" gives 15 and "30"
					// gives 30.
					try{timeoutMins=Integer.parseInt(timeout.getText().toString());}
					catch(Exception pinx){}
					
					// For example, 30 with bSiemens set shows a toast and keeps the dialog open,
					// while 30 is accepted otherwise. Only this upper bound is checked.
					if(bSiemens && timeoutMins>15)
					{
						UIHelpers.showToast(getContext(), getContext().getString(R.string.the_pin_timeout_cannot_be_greater_than_15_minutes));
					}
					else
					{
						result=true;
						bUsePIN=true;
						mPIN=sPIN;
						mTimeout=timeoutMins;
					}
				}
			}
		}
		return result;
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clears both PIN fields so that a PIN from an earlier show does not remain.
		clearAll();	
		
		bUsePIN=false;
		mPIN=null;
		mTimeout=15;
		
		// The owner activity is used as the context for both the settings and the account lookup.
		RuntimeSettings mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getOwnerActivity());
		
		bAlwaysSign=mRuntime.isAlwaysSign();
		bCheckRevoke=mRuntime.isRevocationCheckEnabled();
		bFullMIME=mRuntime.fetchFullMIMEForSigned();
		
		((CheckBox) findViewById(R.id.chkFetchMIMEForSecureMessages)).setChecked(mRuntime.fetchFullMIMEForSigned());
		((CheckBox) findViewById(R.id.chkCertRevoke)).setChecked(mRuntime.isRevocationCheckEnabled());
		((CheckBox) findViewById(R.id.chkAlwaysSendSigned)).setChecked(mRuntime.isAlwaysSign());
		
		// setup password prompt
        final CheckBox cb = (CheckBox) findViewById(R.id.chkPasswordPrompt);
        final LinearLayout llPIN = (LinearLayout) findViewById(R.id.laySMIMEPIN);
        // check the account type...
        AccountParameters ap = BaseServiceProvider.getAccountInfo(getOwnerActivity(),
                "Exchange Mail");
        
        if(ap!=null && StoopidHelpers.isSiemens(ap))
        {
        	// force the PIN prompt on and lock the check box
			cb.setChecked(true);
			// Disabling the checkbox keeps the user from turning the PIN prompt off.
			cb.setEnabled(false);
			llPIN.setVisibility(View.VISIBLE);
			bSiemens=true;
        }
        else
        {
            // Set Depending the Checkbox Status..
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // In this branch the PIN section's visibility follows the checkbox only after
                    // it changes.
                    llPIN.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });        	
        }
		
	}
	
	public void clearAll()
	{
		((EditText) findViewById(R.id.edtSMIMEPIN)).setText("");
		((EditText)findViewById(R.id.edtSMIMEPINConf)).setText("");
	}

	
}
