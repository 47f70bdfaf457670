/*
 * Shows a PIN keypad, collects a PIN and returns it to the calling activity as the extra
 * "windroid.extra.SELECTED_PIN". The caller picks the mode through intent extras: verifying an
 * existing PIN, creating one, or confirming one, where the last two check the PIN against the
 * security policy before returning. A static flag, raised in onResume and cleared on pause or
 * exit, lets other code ask whether the screen is up. From the menu the user can recover a
 * forgotten PIN, either by typing the Exchange account password or by asking the server to send a
 * recovery password. The user can also switch profile from the menu, which closes this screen.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.TokenHandler;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.keystore.KeyClientService;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class PINEntry extends Activity {
	
	/**
	 * Dialog id for the Exchange password prompt; id 28 is used literally for the profile switch
	 * dialog.
	 */
	protected final static int DIALOG_PASSWORD_PROMPT = 2;
	
	/**
	 * Shared by every instance because it is static: true from onResume until endPIN runs on
	 * pause, on OK or on an early finish.
	 */
	protected static boolean mbIsActive = false;
	protected static PINEntry mPINScreen = null;
	protected ProgressDialog refreshProgress = null;
	protected long mMinPINLength = 4;
	/**
	 * Set once the Exchange password has been verified; it makes okClicked return result code 1
	 * instead of RESULT_OK.
	 */
	protected boolean mPINReset = false;
	protected boolean mPINComplex = false;
	/**
	 * When true, okClicked checks the PIN against policy before returning it.
	 */
	protected boolean mbCreateMode = false;
	/**
	 * Assigned in makePINScreenDigits; onResume uses it only after that call.
	 */
	Button btnOK = null;


	/**
	 * Returns false and leaves the flag unchanged if the screen is already marked active,
	 * otherwise marks it active and returns true.
	 */
	public static boolean startPIN()
	{
		boolean bReturn = true;
		if (mbIsActive)
			bReturn = false;
		else
			mbIsActive = true;
		return(bReturn);
	}
	
	public static void endPIN()
	{
		mbIsActive = false;
	}
	
	public static boolean isShowingPIN()
	{
		return(mbIsActive);
	}
    
    /**
     * Routes every database this activity opens through DBHelpers so the file is created if it
     * does not exist.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
    	return(DBHelpers.openDBCreateIfAbsent(this, name, mode, factory));
    }
    
	protected void initTheme()
	{
		UIHelpers.initTheme(this, true);
	}

	/**
	 * The theme is set up before super.onCreate, then applied again with setTheme after it.
	 */
	@Override
	public void onCreate(Bundle SavedInstanceState) {
		initTheme();
		
		super.onCreate(SavedInstanceState);
		setTheme(UIHelpers.getCurrentTheme());
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pinentry);
		
		AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		// In compact mode the prompt bar gets height 0 and weight 0.75, so it shares the free
		// height in proportion to the other weighted views; any layout failure is ignored and the
		// default layout stays.
		if (ap != null && ap.showCompactPIN())
		{
			try {
				//** make some room **//
				LinearLayout layPane = (LinearLayout)findViewById(R.id.layPromptBar);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 0.75f);
				layPane.setLayoutParams(lp);
				
				
			} catch (Exception ex) {
				
			}
		}
		
	}
	
	/**
	 * The Handler is created on the calling UI thread, so mentionResult, posted from the worker
	 * thread, runs back on the UI thread.
	 */
	protected void doRecoverPasswordBg() {
		refreshProgress = ProgressDialog.show(this, this.getString(R.string.please_wait), this.getString(R.string.sending_reset_password_to_server), true);
		refreshProgress.show();
		
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
		       public void run() 
		       {
		    	   mentionResult();
		       }
		   };		
		
		Thread thread = new Thread() {
			
				@Override
				public void run() {
					try {
						doRecoverPassword();
					} catch (Exception ex) {
						// An exception replaces any reset message with its text, so mentionResult
						// reports it as a failure.
						mResetResultMessage = ex.toString();
					}
					
					if (refreshProgress != null)
					{
						refreshProgress.dismiss();
					}
					
					uiThreadCallback.post(runInUIThread);
					
					BaseServiceProvider.cleanupDatabases();
				}
					
				};
				thread.start();		
		
	}
	
	String mResetResultMessage = null;
		
	/**
	 * sendRecoveryPassword writes any error into the builder; an empty result counts as success in
	 * mentionResult.
	 */
	protected void doRecoverPassword() {
		mResetResultMessage = null;
		
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		
		StringBuilder err = new StringBuilder();
		
		bsp.sendRecoveryPassword(err);
		
		mResetResultMessage = err.toString();
	}
	
	/**
	 * A non-empty message is shown under the recovery title; an empty one shows the "sent to
	 * server" text instead.
	 */
	protected void mentionResult() {
		if (!StoopidHelpers.isNullOrEmpty(mResetResultMessage))
		{
			UIHelpers.showMessage(this.getString(R.string.password_recovery), mResetResultMessage, this);
		} else
		{
			UIHelpers.showMessage(this.getString(R.string.your_password_has_been_sent_to_the_server_please_open_outlook_web_access_and_obtain_the_correct_password), mResetResultMessage, this);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int dlgid)
	{
		Dialog dlg = null;
		switch (dlgid)
		{
			// Dialogs built here are kept and reused by showDialog, so onPrepareDialog resets
			// their state before each show.
			case DIALOG_PASSWORD_PROMPT:
			{
				DlgGetString rem = new DlgGetString(this, this.getString(R.string.enter_password), this.getString(R.string.enter_your_exchange_password), true);
				dlg = rem;
				break;
			}
			case 28:
			{
				DlgProfileSwitch remprof = new DlgProfileSwitch(PINEntry.this);
				dlg = remprof;
				break;
			}
		}
		return(dlg);
	}
	
	
	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg)
	{
		switch (dlgid)
		{
			case DIALOG_PASSWORD_PROMPT:
			{
				DlgGetString rem = (DlgGetString)dlg;
				// Cancelled is reset because the dialog object is reused; a cancel also triggers
				// dismiss, so the dismiss listener reads this flag to ignore a cancelled entry.
				rem.Cancelled = false;
				rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dlg) {
						((DlgGetString)dlg).Cancelled = true;
					}
				});
				rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dlg) {
								if (!((DlgGetString)dlg).Cancelled)
								{
									String sPassword = ((DlgGetString)dlg).mEnteredText;
									validatePassword(sPassword);
								}
							}
						});
				break;
			}
			case 28:
			{
				DlgProfileSwitch remprof = (DlgProfileSwitch)dlg;
				remprof.Cancelled = false;
				remprof.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dlg) {
						((DlgProfileSwitch)dlg).Cancelled = true;
					}
				});
				remprof.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dlg) {
								// A profile switch that is not cancelled closes the PIN screen.
								if (!((DlgProfileSwitch)dlg).Cancelled)
								{
									PINEntry.this.finish();
								}
							}
						});
				break;
			}			
			
		}
	}
	
	
	/**
	 * Does nothing if no stored Exchange password exists. On a match it clears the field and
	 * enters create mode 1, so the next OK returns a new PIN with result code 1. On a mismatch the
	 * error is shown only when increaseAttemptCount returns true.
	 */
	protected void validatePassword(String sPassword)
	{
		AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");
		if (ap == null || ap.StrPassword == null || ap.StrPassword.length() == 0)
		{
			return;
		}
		
		if (ap.StrPassword.equals(sPassword))
		{
			mPINReset = true;
			((EditText)findViewById(R.id.edtPIN)).setText("");
			setCreateMode(1L);
		} else
		{
			if (BaseActivity.increaseAttemptCount(this))
			{
				UIHelpers.showMessage(this.getString(R.string.reset_failed), this.getString(R.string.your_entry_does_not_match_the_exchange_password), this);
			}
		}
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// The startPIN result is not checked, so resuming always marks the screen active.
		startPIN();
		super.onResume();
		
		// If either continuation token is pending, the screen finishes at once with result code
		// 106, clears the active flag and restarts push sync without showing the keypad.
		if (TokenHandler.haveContinuationToken() ||
			KeyClientService.haveContinuationToken())
		{
			Intent intent = this.getIntent();
			this.setResult(106, intent);
			endPIN();
			this.finish();
			ActiveSyncListenerSvc.startPush(this, false);
			return;
		}
		
		Intent intent = this.getIntent();
		// Without an extra the action stays 2, which shows the plain entry screen; only 1 (create)
		// and 3 (confirm) switch to create mode.
		long pinAction = 2L;
		
		if (intent != null)
		{
			pinAction = intent.getLongExtra("windroid.extra.PIN_ACTION", 2L);
			mMinPINLength = intent.getLongExtra("windroid.extra.PIN_MIN_LEN", 4);
			mPINComplex = intent.getBooleanExtra("windroid.extra.PIN_ALPANUMERIC", false);
		}
		
		String Title = this.getString(R.string.enter_pin) + " (" + DBProfile.getCurrProfile().mProfileName + ")";

		this.setTitle(Title);
		
		if (pinAction == 1L ||
			pinAction == 3L)
		{
			setCreateMode(pinAction);
		}
		
		String sError = intent.getStringExtra("windroid.extra.PIN_FAILURE");
		if (StoopidHelpers.isNullOrEmpty(sError))
		{
			findViewById(R.id.lblPINError).setVisibility(View.GONE);
		} else
		{
			findViewById(R.id.lblPINError).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblPINError)).setText(sError);
		}
		
		// This must run before the focus code below, because it assigns btnOK.
		makePINScreenDigits();
		
		EditText et = (EditText)findViewById(R.id.edtPIN);
		
		
		try {
		
			// A hardware keyboard keeps focus in the field. A numeric PIN hides the soft keyboard
			// and moves focus to OK so the on-screen keypad is used. An alphanumeric PIN shows the
			// soft keyboard.
			if (StoopidHelpers.hasQWERTYKeyboard())
			{
				//-- do not hide keyboard --//
				et.requestFocus();
			} else
			if (!mPINComplex)
			{
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		        
		        btnOK.setFocusable(true);
		        btnOK.setFocusableInTouchMode(true);
		        et.clearFocus();
		        btnOK.requestFocus();
			} else
			{
		        //-- show the keyboard --//
			 
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(et, 1);
		        et.requestFocus();
			}
		
		} catch (Exception ex) {
			
		}
		
	}
	
	/**
	 * Mode 1 and mode 3 set different titles; any mode, including others, turns on create mode.
	 */
	private void setCreateMode(long mode)
	{
		if (mode == 1L)
		{
			this.setTitle(R.string.create_change_your_pin);
			((TextView)findViewById(R.id.lblCreatePIN)).setVisibility(View.VISIBLE);
		} else
		if (mode == 3L)
		{
			this.setTitle(R.string.confirm_your_pin);
			((TextView)findViewById(R.id.lblCreatePIN)).setVisibility(View.VISIBLE);
		}
		this.mbCreateMode = true;
	}
	
	
	private void makePINScreenDigits() {
		
		OnClickListener clkText = new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Button btn = (Button)v;
				EditText et = (EditText)findViewById(R.id.edtPIN);
				et.append(btn.getText());
				btn.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			}
	
		};

		// OK acts on ACTION_DOWN and returns true for every event, so the touch is consumed and no
		// separate click fires.
		OnTouchListener tchOK = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
		            {
		            	v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		            	okClicked();
		            }
				
				return true;
			}
			
			
		};
		
		// Deletes the selection, or the character before the caret if nothing is selected. For
		// "1234" with the caret at 2, i becomes 1 and j becomes 2, giving "134" with the caret at
		// 1. A selection from 1 to 3 gives "14" with the caret at 1.
		OnClickListener clkBksp = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText et = (EditText)findViewById(R.id.edtPIN);
				String s;
				int i = et.getSelectionStart();
				int j = et.getSelectionEnd();
				s = et.getText().toString();
				if (s.length() == 0)
					return;
				String s2 = "";
				if (i == j)
				{
					if (i == 0) return;
					i--;
					j = i + 1;
				}
				
				int c = 0;
				
				// Copies every character outside the half-open range [i, j).
				while (c < s.length())
				{
					if (c < i || c >= j)
					{
						s2 = s2 + s.charAt(c);
					}
					
					c++;
				}
				
				et.setText(s2);
				et.setSelection(i,i);
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			}
		};		

        setButton(R.id.btn0, "0", clkText);
        setButton(R.id.btn1, "1", clkText);
        setButton(R.id.btn2, "2", clkText);
        setButton(R.id.btn3, "3", clkText);
        setButton(R.id.btn4, "4", clkText);
        setButton(R.id.btn5, "5", clkText);
        setButton(R.id.btn6, "6", clkText);
        setButton(R.id.btn7, "7", clkText);
        setButton(R.id.btn8, "8", clkText);
        setButton(R.id.btn9, "9", clkText);
        
        
		final Button okbtn = (Button)findViewById(R.id.btnOK);
        final Button bkbtn = (Button)findViewById(R.id.btnBK);
        bkbtn.setOnClickListener(clkBksp);
        okbtn.setOnTouchListener(tchOK);
        
        // Kept in the field so onResume can move focus to it.
        btnOK = okbtn;
        
		EditText et = (EditText)findViewById(R.id.edtPIN);
		et.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					okClicked();
				}
				// Returning false lets the key event go on to the field's normal handling after
				// okClicked.
				return false;
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// OK and backspace are enabled only while the field holds text.
				okbtn.setEnabled(s.toString().length() > 0);
				bkbtn.setEnabled(s.toString().length() > 0);
			}
		});
		
        try {
			DisplayMetrics metrics = new DisplayMetrics();  
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
	          
			//-- leave a small margin around the keypad --//
			int width = metrics.widthPixels - 30;
			
			// Each of the three keypad columns gets a third of the screen width less 30 pixels;
			// for a 480-pixel screen, (480 - 30) / 3 = 150 pixels each. Any layout failure is
			// ignored.
			LinearLayout pad = (LinearLayout)findViewById(R.id.PINLayout);
			LinearLayout col1 = (LinearLayout)findViewById(R.id.PINCol1);
			LinearLayout col2 = (LinearLayout)findViewById(R.id.PINCol2);
			LinearLayout col3 = (LinearLayout)findViewById(R.id.PINCol3);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)col1.getLayoutParams();
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.FILL_PARENT);
			} else
			{
				lp.width = width / 3;
			}
			
			col1.setLayoutParams(lp);
			
			lp = (LinearLayout.LayoutParams)col2.getLayoutParams();
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.FILL_PARENT);
			} else
			{
				lp.width = width / 3;
			}
			
			col2.setLayoutParams(lp);
			
			lp = (LinearLayout.LayoutParams)col3.getLayoutParams();
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.FILL_PARENT);
			} else
			{
				lp.width = width / 3;
			}
			
			col3.setLayoutParams(lp);
				
			pad.setHorizontalGravity(android.view.Gravity.CENTER_HORIZONTAL);
			
	    } catch (Exception ex) {
	    	
	    }
	}

	/**
	 * The digit is stored both as the label and as the tag; the click listener appends the label
	 * text.
	 */
	private void setButton(final int res, String str, OnClickListener listener)
	{
		Button btn = (Button)findViewById(res);
		
		btn.setText(str);
		btn.setTag(str);
		
		btn.setHapticFeedbackEnabled(true);
		btn.setOnClickListener(listener);
	}
	
	/**
	 * The same Intent that started the screen is returned with the PIN added.
	 */
	protected void okClicked()
	{
		Intent intent;
	
		//--collect PIN and exit --//
		EditText et = (EditText)findViewById(R.id.edtPIN);
		String pin = et.getText().toString();
		
		// In create mode an invalid PIN keeps the screen open; isValidPIN has already shown the
		// reason.
		if (mbCreateMode && !isValidPIN(pin))
		{
			return;
		}
		
		intent = this.getIntent();
		intent.putExtra("windroid.extra.SELECTED_PIN", pin);
		if (mPINReset)
		{
			setResult(1, intent);
		} else
		{
			setResult(RESULT_OK, intent);
		}
		endPIN();
		finish();
	}
	
	/**
	 * Delegates to the last stored security config, which fills sbError with the reason when the
	 * PIN is rejected.
	 */
	private boolean isValidPIN(String pin)
	{
		SecurityConfig sc = SecurityConfig.mLastGood;
		StringBuilder sbError = new StringBuilder();
		
		boolean z;
		
		if (!sc.isValidPIN(pin, sbError, this))
		{
			UIHelpers.showMessage(this.getString(R.string.error), sbError.toString(), this);
			z = false;
		} else
		{
			z = true;
		}
		
		return(z);						
	}

	@Override
	public void onPause() {
		super.onPause();
		endPIN();
	}
	
	/**
	 * The recovery menu is shown if the account can recover its password on the server or if
	 * policy allows easy PIN recovery; otherwise no menu appears.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail"); 
		
		if ((bsp != null && bsp.canRecoverPassword()) ||
		    (!PolicyManager.polDisableEasyPINRecovery()))
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.pinscreen, menu);
			return(true);
		}
		
		return(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnuRecoverPIN)
		{
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			
			// Easy recovery through the Exchange password takes priority; server recovery is used
			// only when the policy disables it.
			if (!PolicyManager.polDisableEasyPINRecovery())
				showDialog(DIALOG_PASSWORD_PROMPT);
			else if (bsp != null && bsp.canRecoverPassword())
				doRecoverPasswordBg();
		}
		if (item.getItemId() == R.id.mnuChangeProfile)
		{
			showDialog(28);
		}		
		return(true);
	}
	
	
}
