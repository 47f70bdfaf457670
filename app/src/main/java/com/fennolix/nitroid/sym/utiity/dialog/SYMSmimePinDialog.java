/*
 * Shows a certificate-options dialog with checkboxes for always-sign, revocation check and full
 * MIME fetch, plus an optional PIN with confirmation and timeout. On each start, fillUpViews loads
 * the current values from RuntimeSettings into the checkboxes and the public fields. Apply runs
 * validate, which copies the inputs into the public fields and checks the PIN. Only on success
 * does it call onConfirmed with the fragment, so the caller reads bAlwaysSign, bCheckRevoke,
 * bFullMIME, bUsePIN, mPIN and mTimeout from it; nothing here writes the settings back.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

public class SYMSmimePinDialog extends SYMCustomDialogFragment {
  /**
   * Set in fillUpViews when StoopidHelpers.isSiemens accepts the account. It forces the PIN prompt
   * on and makes validate reject timeouts above 15.
   */
  public boolean bSiemens = false;
  public boolean bAlwaysSign = false;
  public boolean bCheckRevoke = false;
  public boolean bFullMIME = false;
  public boolean bUsePIN = false;
  /**
   * Set by validate: it holds the entered PIN only when bUsePIN is true and is null when the
   * prompt is off.
   */
  public String  mPIN = null;
  /**
   * Minutes. It is 15 until validate runs, and validate sets it to 0 when the prompt is off.
   */
  public int     mTimeout = 15;
  
    /**
     * Set the action listener
     * @param callBack Callback interface to call respective callback methods when the action button is pressed
     */
    public void setActionListener(SYMOnActionListener callBack) {
    	this.mOnActionListener = callBack;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	SYMSMIMEDialog dialog = new SYMSMIMEDialog(getActivity());
		// Uses isCancelable as it stands, so the back key and background tap follow the fragment's
		// setting.
		dialog.setCancelable(isCancelable);
		return dialog;
    }
    
    class SYMSMIMEDialog extends Dialog {
    
    	private CheckBox chkAlwaysSendSigned = null;
    	private CheckBox chkCertRevoke = null;
    	private CheckBox chkFetchMIMEForSecureMessages = null;
    	private CheckBox chkPasswordPrompt = null;
    	private SYMRobotoTextView mErrorMessageTextView = null;
    	private SYMRobotoEditTextView mPinEditTextView = null;
        private SYMRobotoEditTextView mPinConfirmEditTextView = null;
    	private SYMRobotoEditTextView mPinTimeoutEditTextView = null;
    	private SYMRobotoTextView mTitleTextView = null;
    	
        public SYMSMIMEDialog (Context context)	{
        	super(context,android.R.style.Theme_Translucent_NoTitleBar);
        	initView();
        }
        
        private void initView() {

        	StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_pop_smimepin);

            View parentView = findViewById(R.id.dialogBackground);
            if (parentView != null) {
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SYMSmimePinDialog.this.isCancelable) {
                            SYMSMIMEDialog.this.dismiss();
                        }
                    }
                });
            }

            mTitleTextView = (SYMRobotoTextView) this.findViewById(R.id.titleTV);
            // The no-op listener consumes taps on the title so they do not reach the dismissing
            // background listener.
            mTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mErrorMessageTextView = (SYMRobotoTextView) this.findViewById(R.id.errorMessage);
            // Stays hidden until validate reports a problem.
            mErrorMessageTextView.setVisibility(View.GONE);
            chkAlwaysSendSigned = (CheckBox)findViewById(R.id.chkAlwaysSendSigned); 
            chkCertRevoke = (CheckBox)findViewById(R.id.chkCertRevoke); 
            chkFetchMIMEForSecureMessages = (CheckBox)findViewById(R.id.chkFetchMIMEForSecureMessages); 
            chkPasswordPrompt = (CheckBox)findViewById(R.id.chkPasswordPrompt); 
        }

        @Override
        protected void onStart() {
            super.onStart();
        	fillUpViews();
            setButtonHandlers();
        }

        /**
         * Fill up the views with the current certificate settings
         */
        private void fillUpViews()    {

        	mTitleTextView.setText(SYMSmimePinDialog.this.getResources().getString(R.string.cert_options));

            // The checkboxes are reloaded from settings on every start, so ticks changed before a
            // cancel do not survive a reopen.
            RuntimeSettings mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getOwnerActivity());
            bAlwaysSign = mRuntime.isAlwaysSign();
            bCheckRevoke = mRuntime.isRevocationCheckEnabled();
            bFullMIME = mRuntime.fetchFullMIMEForSigned();
            chkFetchMIMEForSecureMessages.setChecked(mRuntime.fetchFullMIMEForSigned());
            chkCertRevoke.setChecked(mRuntime.isRevocationCheckEnabled());
            chkAlwaysSendSigned.setChecked(mRuntime.isAlwaysSign());
            final LinearLayout llPIN = (LinearLayout)findViewById(R.id.laySMIMEPIN);
            AccountParameters ap = BaseServiceProvider.getAccountInfo(getOwnerActivity(),"Exchange Mail"); 
            // For an accepted account the PIN prompt is checked and locked, and the PIN section is
            // shown at once.
            if ((ap != null) && (StoopidHelpers.isSiemens(ap))) {
            	chkPasswordPrompt.setChecked(true);
            	chkPasswordPrompt.setEnabled(false);
            	llPIN.setVisibility(View.VISIBLE);
            	bSiemens = true;
            } else {
            	// Otherwise the PIN section follows the checkbox; its starting visibility comes
            	// from the layout.
            	chkPasswordPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            			llPIN.setVisibility(isChecked?View.VISIBLE:View.GONE);
                    }
            	});
            }
        }

        /**
         * Set Button handlers
         */
        private void setButtonHandlers() {

            Button cancelButton = ((Button)this.findViewById(R.id.btnMenuSubActionCancel));
            cancelButton.setText(mNegativeBtnTxt != null ? mNegativeBtnTxt.toUpperCase() :
                    this.getContext().getResources().getString(R.string.cancel).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mOnActionListener != null) {
                        // Unlike onConfirmed, which receives the fragment, onCancelled receives
                        // the inner Dialog.
                        mOnActionListener.onCancelled(SYMSMIMEDialog.this);
                    }
                    SYMSMIMEDialog.this.dismiss();
                }
            });

            Button applyButton = ((Button)this.findViewById(R.id.btnMenuSubActionapply));
            // The apply label is always the Import string, whatever mPositiveBtnTxt holds.
            applyButton.setText(this.getContext().getResources().getString(R.string.Import).toUpperCase());
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                	// On failure the dialog stays open with the error shown, and the listener is
                	// not called.
                	if (validate()) {
	                    if(mOnActionListener != null) {
	                        mOnActionListener.onConfirmed(SYMSmimePinDialog.this);
	                    }
	                    SYMSMIMEDialog.this.dismiss();
	                }
                }
            });
        }

		protected void showErrorMessage(String errorMessage) {
        	// Passing null hides the error line.
        	if (errorMessage != null) {
        		mErrorMessageTextView.setText(errorMessage);
        		mErrorMessageTextView.setVisibility(View.VISIBLE);
        	} else {
        		mErrorMessageTextView.setVisibility(View.GONE);
        	}
        }
        
	    protected boolean validate() {
	        
	    	boolean bSuccess = true;
	    	
	    	// The checkbox states are copied before any check, so these fields change even when
	    	// validation then fails.
	    	bFullMIME = chkFetchMIMEForSecureMessages.isChecked();
	    	bCheckRevoke = chkCertRevoke.isChecked();
	    	bAlwaysSign = chkAlwaysSendSigned.isChecked();
	    	
	    	final EditText PIN = (EditText)findViewById(R.id.edtSMIMEPIN);
	    	final EditText PINConf = (EditText)findViewById(R.id.edtSMIMEPINConf);
	    	final EditText timeout = (EditText)findViewById(R.id.edtSMIMETimeout);
	    	
			if (chkPasswordPrompt.isChecked()) {
				String sPIN = PIN.getText().toString();
				// Counts characters of any kind, so "123" fails and "12ab" passes this check.
				if (sPIN.length() < 4) {
					showErrorMessage(getContext().getString(R.string.you_must_specify_an_pin_with_at_least_4_digits));
					bSuccess = false;
					
				} else {
					String sPINConf = PINConf.getText().toString();
					// Exact comparison, so "1234" against "1234 " fails.
					if (!sPINConf.equals(sPIN)) {
						showErrorMessage(getContext().getString(R.string.pin_does_not_match_confirmation));
	            		bSuccess = false;
	            		
					} else {
						int timeoutMins = 15;
						// An empty or non-numeric timeout silently becomes 15, while "30" gives
						// 30, which is rejected only when bSiemens is set.
						try {timeoutMins = Integer.parseInt(timeout.getText().toString());} catch (Exception e) {};
						if (bSiemens && (timeoutMins>15)) {
							showErrorMessage(getContext().getString(R.string.the_pin_timeout_cannot_be_greater_than_15_minutes));
		            		bSuccess = false;
		            		
		            	} else {
	            			// The PIN fields are written only after every check passes.
	            			bUsePIN = true;
		            		mPIN = sPIN;
		            		mTimeout = timeoutMins;
		            	}
					}
				}
			} else {
				// With the prompt off, validation always succeeds and clears any earlier PIN.
				bUsePIN = false;
				mPIN = null;
				mTimeout = 0;
			}
	        
	        return bSuccess;
	    }
    }
}
