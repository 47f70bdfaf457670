package com.fennolix.nitroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.daemon.PINLockSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the app's screens: BaseActivityGroup's PIN gate, inactivity lock and licensing check on
 * AppCompatActivity. This class holds the static PIN state that BaseActivityGroup shares, so every
 * screen sees the same session, failure count and pending new PIN.
 */
public class BaseActivity extends AppCompatActivity implements RefreshableView, IPINPrompterBase
{
	/**
	 * These fields are static, so every screen shares one PIN session and one failure count for
	 * the life of the process.
	 */
	public static boolean mPINOKForSession = false;
	public static int numFailedPINS = 0;
	public static String mCurrentPIN = null;
	public static String mPinFailure = null;
	public static boolean mbPINQueryActive = false;
	public static boolean mChangingPIN = false;
	/**
	 * Milliseconds since the epoch, set by poke. It stays 0 until the first open, which
	 * isOKForBackground treats as long ago.
	 */
	public static long LastOpenTime = 0;
	public static long LastPokeTime = 0;
	public static boolean mHasMAPSScreenShown = false;

	private static final String MAIN_SCREEN_CLASS = "com.fennolix.nitroid.NitroidMain";

	public SecurityConfig mSecurityConfig = null;
	public AccountParameters mAccountParams = null;
	protected Handler updateHandler = null;
	protected Runnable updateRunnable = null;
	public boolean mbSuppressPINPrompt = false;
	// Set by screens that keep staged (decrypted) files while they are shown.
	public boolean mDontClearStagedFiles = false;
	protected BigParent mBigParent = null;
	protected Bundle oldState = null;
	protected Toolbar mActivityToolbar = null;
	BroadcastReceiver mWakeUpReceiver =null;

	/**
	 * The tablet home that shows this screen in one of its panes.
	 */
	public interface BigParent
	{
		public void showBlankScreen(boolean bRefresh);
		public void showNoteDetails(long id);
		public void setNotesScrollPosition(int firstVisibleItem);
		public void refreshContacts();
	}


	@Override
	public void onDataAvailable()
	{
		RefreshManager.forceWidgetUpdates();
	}
	
	/**
	 * requestWindowFeature must run before any content is set. Hardware acceleration is skipped on
	 * Sony devices.
	 */
	protected void doOnCreate()
	{
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		if (StoopidHelpers.preventScreenshots())
			StoopidHelpers.PreventScreenShots(getWindow());
		
		try
		{
			if (! StoopidHelpers.isAnySonyDevice())
			{	
				if (MainApp.bEnableHardwareAcceleration)
				{	
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
														WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);   // For hardware acceleration.
				}
			}
		}
		catch (Exception ex1)
		{
		}
	}

/**
 * Counts a failed PIN and applies the same limit rule as onPINActivityResult. Returns true while
 * attempts remain or when no limit is set. Returns false once the limit is reached, which also
 * starts a wipe, or when SecurityConfig.mLastGood is null.
 */
public static boolean increaseAttemptCount(Activity parentAct)
	{
		boolean bPassed =  false;
		BaseActivity.numFailedPINS++;

		// Without a last good config the count still rises, but false is returned with no toast
		// and no wipe.
		if (SecurityConfig.mLastGood !=null)
		{
			int num =  PolicyManager.polMaxDevicePasswordFailedAttempts();

			// For example, with a maximum of 5, the fourth failure shows 1 attempt remaining and
			// the fifth starts the wipe. A maximum of 0 means no limit.
			if (num > 0 && BaseActivity.numFailedPINS < num)
			{
				String sTriesLeft = String.format(MainApp.Instance.getString(R.string._d_attempts_remaining), num - BaseActivity.numFailedPINS);
				UIHelpers.showToast(parentAct, sTriesLeft);	
				bPassed = true;
			}
			else if (num>0)
			{
				StoopidHelpers.startBGWipe("Wrong PIN entered too many times");

			}
			else
			{
				bPassed = true;
			}
		}
		return bPassed;
	}

	
	/**
	 * True once more than 15 minutes (900000 ms) have passed since poke last recorded an open.
	 */
	public static boolean isOKForBackground()
	{
		Calendar cal = Calendar.getInstance();
		// A LastOpenTime of 0 always gives true.
		return cal.getTimeInMillis() - BaseActivity.LastOpenTime > 15 *60 * 1000 ;		// more than 15 minutes since the last open
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
	   return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);

	}	

	@Override
	public void onStart() 
	{
		super.onStart();
		// A locked app closes this screen before any page setup.
		if (MainApp.isAppLocked())
			finish();
		else
		{
			initializePage();
			// Screens that set mDontClearStagedFiles keep their staged files. Otherwise the files
			// are removed in the background each time a screen starts.
			if (!mDontClearStagedFiles)
				SecurityConfig.cleanStagedFilesBG();
		}
	}
	
	/**
	 * The security configuration and theme are loaded before super.onCreate so that they are in
	 * place when the window is built. The licensing check runs only in run modes 2 and 3.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		PINManager.loadSecurityConfiguration();
		initTheme();
		super.onCreate(savedInstanceState);

		// Failures in window setup are ignored so that creation always continues.
		try
		{
			MainApp.reset24HourFormatFlag();
		doOnCreate();
		}
		catch (Exception ex)
		{
			
		}
		BaseServiceProvider.clearExceptions();
		
		if (LicenseHelpers.getRunMode() == 3 || LicenseHelpers.getRunMode() == 2)
			LicenseHelpers.CheckLicensing(this);
	}
	/**
	 * Records an open time, which isOKForBackground reads, and reschedules database compaction.
	 */
	public static void poke()
	{
		BaseActivity.LastOpenTime = Calendar.getInstance().getTimeInMillis();
		DatabaseCompactionService.scheduleNext(MainApp.Instance);

	}
	protected boolean needsPINPrompt()
	{
		return true;
	}

	
	/**
	 * Returns true only when the Exchange Mail account's security config loaded. Errors leave the
	 * PIN prompt unconfigured rather than crashing.
	 */
	protected boolean initializePage()
	{
		boolean bIsConfigured =false;
		try
		{
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			if (bsp != null  && bsp.mAccountParams != null)
			{
				// Runs before the security config is loaded, so the overrides of an MDM whose
				// agent was removed are already deleted when policies are re-enforced.
				MDMBase.checkMDMPresence();
				
				SQLiteDatabase db =  BaseServiceProvider.getDatabase(this,false,false);
				try
				{
					mSecurityConfig = SecurityConfig.getConfig(db, bsp.mAccountParams.AccountID);
					bsp.reEnforceSystemPolicies(mSecurityConfig);
					
					int iRunMode = LicenseHelpers.getRunMode();
					// Run mode 0 skips this account-based licensing check. Modes 2 and 3 were also
					// checked in onCreate.
					if (iRunMode!= 0)
					{
						LicenseHelpers.CheckLicensing(this,bsp);
					}
				}
				catch (Exception ex)
				{
					
				}
				
				mAccountParams = bsp.mAccountParams;
				// A suppression set through setSuppressPIN lasts only until the next page
				// initialisation, which runs on every start.
				mbSuppressPINPrompt = false;
				
				if (mSecurityConfig != null)
				{	
					bIsConfigured = true;
				}
			}
		}
		catch (Exception ex)
		{}

		return bIsConfigured;
		
	}
	


	public static boolean popPinQuestion(IPINPrompterBase pin, Activity act)
	{
		return popPinQuestion2(pin,act);
	}
	
	/**
	 * Decides whether the PIN screen must be shown and launches it if so. Returns true only when
	 * the session is already unlocked. When it returns false, the result arrives later in
	 * onPINActivityResult under request code 1004, 1005 or 1006.
	 */
	public static boolean popPinQuestion2(IPINPrompterBase pin, Activity act)
	{ 
		boolean bPINOK  = true;
		
		// Returns false without doing anything when startPIN returns false. endPIN is called below
		// only on success, so a failed check leaves the PIN entry open until a result comes back.
		if (! PINEntry.startPIN())
			return false;
		
		// With no security config, or with the PIN disabled for the account, the session counts as
		// unlocked and no prompt is shown.
		if (pin.getSecurityConfig() != null && pin.getAccountParams().enablePIN())
		{
			int locktime = PolicyManager.polMaxInactivityTimeDeviceLock();
			if (locktime >0)
			{
			
				Date lastPinPromptTime = pin.getSecurityConfig().LastPINPromptTime;
				
				if (lastPinPromptTime != null)
				{	
					long now = Calendar.getInstance().getTimeInMillis();
					// diff is in seconds, which matches the policy lock time. For example, with a
					// lock time of 300 and a prompt 120 s ago, diff is 120 and the session stays
					// unlocked unless the device rebooted. A negative diff, from a clock set back,
					// forces a prompt.
					long diff = (now-lastPinPromptTime.getTime())/1000;
					if (diff >= 0 && diff <= locktime)
						bPINOK =  ! rebooted(pin);
					else
					{	
						StoopidHelpers.emergencyLog("PIN Prompt time diff is " + diff + ", Max is:" + locktime);

						bPINOK =  false;
					}
				}	
				else
				{
					StoopidHelpers.emergencyLog("last PIN prompt is NULL");

					bPINOK =  false;
				}	
			}
			else
			{
				// With no inactivity limit, the PIN holds for the whole boot session and is
				// required again only after a reboot.
				BaseActivity.mPINOKForSession = ! rebooted(pin);
				bPINOK = BaseActivity.mPINOKForSession;
			}	
			
			
			// The timing result is stored first. The expiry and PIN-existence checks below can
			// only turn it to false.
			BaseActivity.mPINOKForSession = bPINOK;
			
			
			if (pin.getSecurityConfig().isExpired())
			{	
				StoopidHelpers.emergencyLog("PIN has expired");
				BaseActivity.mPINOKForSession = false;
				bPINOK = BaseActivity.mPINOKForSession;
				
			}
			
			// The session also needs a PIN to exist, either stored in the config or set in
			// PINManager. When PINManager holds a PIN, its keys must be loaded as well.
			BaseActivity.mPINOKForSession =  BaseActivity.mPINOKForSession && (!StoopidHelpers.isNullOrEmpty(pin.getSecurityConfig().PINIfRequired) || PINManager.hasPINSet());
			
			if (PINManager.hasPINSet())
	 			BaseActivity.mPINOKForSession = BaseActivity.mPINOKForSession && PINManager.keysAreLoaded();
			
			bPINOK = BaseActivity.mPINOKForSession;
		}
		
		if (!bPINOK)
		{	
			
			CallLogger.Log("PIN is NOT ok, and no pin window active, so popping up");
			// With no stored PIN, or a new PIN already waiting for confirmation, this asks for a
			// new PIN instead. A pending mCurrentPIN makes it the confirm step, request 1006;
			// otherwise it is the set step, request 1004.
			if (pin.getSecurityConfig().PINIfRequired == null && (PINManager.hasPINSet() == false|| BaseActivity.mCurrentPIN != null))
			{
				StoopidHelpers.emergencyLog("PIN is not OK, and internal PIN is null");

				setNewPIN(BaseActivity.mCurrentPIN != null, pin, act);
				return false;
			}	

			Intent data = new Intent();
			data.setAction("windroid.PIN");
			data.putExtra("windroid.extra.PIN_ACTION", 2L);  // 2 is query
			int nLength = PolicyManager.polMinDevicePasswordLength();
			// The query screen's minimum length is the stored PIN's own length when one exists,
			// otherwise the policy minimum.
			if (pin.getSecurityConfig().PINIfRequired != null && pin.getSecurityConfig().PINIfRequired.length() > 0)
			{	
				nLength = pin.getSecurityConfig().PINIfRequired.length();
			}
			
			data.putExtra("windroid.extra.PIN_MIN_LEN", (long)nLength);

			data.putExtra("windroid.extra.PIN_ALPANUMERIC", pin.getSecurityConfig().isComplexPIN());
			// When a query screen is already open, it is brought to the front instead of being
			// stacked a second time.
			if (BaseActivity.mbPINQueryActive)
				data.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 

			// The result arrives as request 1005. mbPINQueryActive stays true until
			// onPINActivityResult clears it.
			act.startActivityForResult(data, 1005);
			BaseActivity.mbPINQueryActive = true;
		}
		else
		{	
			if (pin.getSecurityConfig() != null)
			{	
				// Each successful check restamps the prompt time, so the inactivity window starts
				// again from now.
				pin.getSecurityConfig().setLastPinTime(new Date());
				updateSecurityConfig(pin);
				
			}
		}
			
		// A pending new PIN is cleared on every path that reaches here, including when a query was
		// just launched.
		BaseActivity.mCurrentPIN  = null;
		if (bPINOK)
		{	
			PINEntry.endPIN();
		}
		
		return bPINOK;
	}

	

	/**
	 * Returns false only when the device uptime exceeds the time since the last PIN prompt,
	 * meaning the prompt happened during this boot. For example, a prompt 10 minutes ago with 2
	 * hours of uptime gives false. A null prompt time, or uptime shorter than the time since the
	 * prompt, gives true.
	 */
	private static boolean rebooted(IPINPrompterBase pin) 
	{
		long timesinceboot;
		long timesinceprompt;
		Date now = new Date();
		Date lastPinPromptTime = pin.getSecurityConfig().LastPINPromptTime;
		
		if (lastPinPromptTime != null)
			{
			timesinceprompt = now.getTime() - lastPinPromptTime.getTime();
			// elapsedRealtime counts from boot including deep sleep, so a prompt older than the
			// uptime must predate the current boot.
			timesinceboot = (SystemClock.elapsedRealtime());
			// Both values are in milliseconds, so the wall clock and the uptime clock can be
			// compared directly.
			if (timesinceboot > timesinceprompt)
				return false;
			}
			else
			{
				return true;
			}
			
			return true;
	}

	private static void updateSecurityConfig(IPINPrompterBase pin) 
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance,false,false);  // get base DB
	    try
	    {
		    String sError = "";
			// Save errors are ignored, and the in-memory config keeps the change either way.
			pin.getSecurityConfig().save(db, sError);
		}
		catch (Exception exsave)
		{
			
		}
	}

	
	/**
	 * Stamps the last PIN time at the epoch so that the inactivity check always fails and the
	 * query appears. Success then leads to setting a new PIN through mChangingPIN.
	 */
	public static void changePIN(IPINPrompterBase pin, Activity act)
	{
		SecurityConfig sc = pin.getSecurityConfig();
		if (sc != null)
		{
			SQLiteDatabase db = BaseServiceProvider.getDatabase(act, false);  // get base DB
			sc.setLastPinTime(new Date(0));
			sc.save(db, null);
			// Set before the prompt so that the successful query result moves on to the set step.
			BaseActivity.mChangingPIN = true;
			popPinQuestion( pin,act);
		}
	}
	/**
	 * The request code tells the result handler which step ran: 1004 for set, 1006 for confirm. A
	 * pending failure message replaces the policy instructions.
	 */
	public static void setNewPIN(boolean bConfirm,IPINPrompterBase pin, Activity act)
	{
		Intent data = new Intent();
		data.setAction("windroid.PIN");
		data.putExtra("windroid.extra.PIN_ACTION", bConfirm ? 3L : 1L);  // 1 is set, 3 is confirm
		data.putExtra("windroid.extra.PIN_MIN_LEN", (long)PolicyManager.polMinDevicePasswordLength());
		data.putExtra("windroid.extra.PIN_ALPANUMERIC", pin.getSecurityConfig().isComplexPIN());
		
		// The failure text is cleared by the next onPINActivityResult, so it is shown once.
		if(BaseActivity.mPinFailure != null)
			data.putExtra("windroid.extra.PIN_FAILURE", BaseActivity.mPinFailure);
		else
			data.putExtra("windroid.extra.PIN_FAILURE",getPINInstructions(pin, act));

		
		CallLogger.Log("Starting activity to capture PIN");
		act.startActivityForResult(data, bConfirm ? 1006 : 1004);
	}
	
	/**
	 * Builds the policy text from the length, alphanumeric and complex-character rules. Returns an
	 * empty string when there is no security config.
	 */
	protected static String getPINInstructions(IPINPrompterBase pin, Activity act)
	{	
		StringBuilder sb = new StringBuilder();
		String s;
		
		if (pin.getSecurityConfig() == null)
			s= "";
		else
		{	
				if (PolicyManager.polMinDevicePasswordLength() > 0)
				{
					s = String.format(act.getString(R.string.pin_must_be_at_least_d_digits_long_),PolicyManager.polMinDevicePasswordLength());
					sb.append(s);
				}
	
				if (PolicyManager.polAlphanumericDevicePasswordRequired()) 
				{
					sb.append(act.getString(R.string.pin_must_have_both_numbers_and_letters_));
					// The non-letter count is mentioned only when both letters and numbers are
					// required.
					if (PolicyManager.polMinDevicePasswordComplexCharacters() > 0)
					{
						s = String.format(act.getString(R.string.pin_must_have_at_least_d_non_letters), PolicyManager.polMinDevicePasswordComplexCharacters());
					sb.append(s);
					}
				}
				
		
			s= sb.toString();
		}
			
		return s;
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 super.onActivityResult(requestCode, resultCode, data);
		 onPINActivityResult(requestCode, resultCode, data, this, this);
	
	}

	 /**
	  * Handles results for request codes 1004 (set), 1005 (query) and 1006 (confirm); other
	  * request codes are ignored. Result 106 only signals that fresh data exists. Results -1 and 1
	  * both count as accepted; anything else, or missing data, sends the task to the back and
	  * finishes it.
	  */
	 public static void onPINActivityResult(int requestCode, int resultCode, Intent data, IPINPrompterBase pin, Activity act)
		{
		 	// Checked before the request code, so result 106 from any request only refreshes data.
		 	if (resultCode==106)
		 	{
		 		pin.onDataAvailable();
		 		return;
		 	}
		 
		 	if (requestCode != 1004	&& requestCode != 1005 && requestCode != 1006)
					return;

			boolean bSuccess = false;
			// Both are cleared on every PIN result before any branch runs, so an earlier failure
			// message never carries over.
			BaseActivity.mPinFailure = null;
			BaseActivity.mbPINQueryActive = false;
			CallLogger.Log("Return from PIN activity");
			
			if ((resultCode == Activity.RESULT_OK|| resultCode == 1	) && data != null)
			{
				if (	requestCode == 1004 
					||requestCode == 1006
					||requestCode == 1005)
				{
					// A query (1005) with result 1 is handled like the set step below. A query
					// with RESULT_OK skips this block and is handled further down.
					if (requestCode == 1004 || requestCode == 1006|| resultCode == 1)
					{	
						String pins  = data.getStringExtra("windroid.extra.SELECTED_PIN");
						// Set step, or a query the PIN screen returned with result 1. The PIN is
						// only checked against policy and kept as the candidate in mCurrentPIN.
						// The session stays locked, so the next prompt becomes the confirm step.
						if (requestCode == 1004 || resultCode == 1)
						{
							StringBuilder pinErr = new StringBuilder();
							if (!pin.getSecurityConfig().isValidPIN(pins, pinErr,act))
							{
								BaseActivity.mCurrentPIN  = null;
								BaseActivity.mPinFailure = pinErr.toString();
								pin.getSecurityConfig().PINIfRequired  = null;
								BaseActivity.mPINOKForSession = false;
								pin.getSecurityConfig().setLastPinTime(null);
								updateSecurityConfig(pin);
								return;
								
							}
							else
							{
								BaseActivity.mCurrentPIN  = pins;
								pin.getSecurityConfig().PINIfRequired  = null;
								BaseActivity.mPINOKForSession = false;
								pin.getSecurityConfig().setLastPinTime(null);
								updateSecurityConfig(pin);
								return;
							}
						}
						else if (requestCode == 1006)
						{
							// Confirm step: the second entry must equal the candidate. On a
							// mismatch everything is reset and the user starts the set step again.
							if (!BaseActivity.mCurrentPIN.equals(pins) )
							{
								BaseActivity.mPinFailure = MainApp.Instance.getString(R.string.pin_does_not_match_confirmation);
								pin.getSecurityConfig().PINIfRequired  = null;
								BaseActivity.mPINOKForSession = false;
								pin.getSecurityConfig().setLastPinTime(null);
								 updateSecurityConfig(pin);
								 BaseActivity.mCurrentPIN  = null;
								 return;
							}
						}
						
						// Reached for a matching confirm. The PIN is stored, and the prompt and
						// change times are stamped.
						pin.getSecurityConfig().setPIN(pins);
						pin.getSecurityConfig().setLastPinTime(new Date());
						pin.getSecurityConfig().LastPinChangeTime =new Date();
						 updateSecurityConfig(pin);
						bSuccess = true;
					}
				}
				
		
				// Only a query accepted with RESULT_OK reaches this check; result 1 was already
				// handled above as a new PIN.
				if (requestCode == 1005 && resultCode == Activity.RESULT_OK  && data != null)
				{	
					String pins  = data.getStringExtra("windroid.extra.SELECTED_PIN");

					if (PINManager.hasPINSet())
					{
						if (PINManager.validatePIN(pins, false))
						{	
							StringBuilder sbError = new StringBuilder();
							// The PIN is correct but fails the current policy or has expired.
							// setNewPIN is started with the reason, and the prompt is suppressed
							// so that the new screen is not covered by another query.
							if (!pin.getSecurityConfig().isValidPIN(pins, sbError,MainApp.Instance, false) || pin.getSecurityConfig().isExpired())
							{
								if (pin.getSecurityConfig().isExpired())
									BaseActivity.mPinFailure = MainApp.Instance.getString(R.string.your_pin_has_expired);
								else	
									BaseActivity.mPinFailure = sbError.toString();
								pin.setSuppressPIN(true);
								setNewPIN(false, pin, act);
							}	
							
							
							// A correct PIN resets the failure count, even when a new PIN is also
							// being demanded.
							BaseActivity.numFailedPINS =0;
							bSuccess = true;
							pin.getSecurityConfig().LastPINPromptTime = new Date();
							updateSecurityConfig(pin);
							RefreshManager.forceWidgetUpdates();
							pin.onDataAvailable();
							// After a change is requested through changePIN, the successful query
							// is followed by the set step.
							if (BaseActivity.mChangingPIN)
							{
								BaseActivity.mChangingPIN = false;
								setNewPIN(false, pin, act);
								return;
							}
						}
						else
						{
							BaseActivity.numFailedPINS++;
							int num =  PolicyManager.polMaxDevicePasswordFailedAttempts();
							
							// Example: with a policy maximum of 5 and 3 failures, the toast reads
							// 2 attempts remaining. Reaching the maximum starts a background wipe;
							// a maximum of 0 only shows a wrong-PIN message. Both of those paths
							// finish the activity.
							if (num > 0 && BaseActivity.numFailedPINS < num)
							{
								String sTriesLeft = String.format(act.getString(R.string._d_attempts_remaining), num - BaseActivity.numFailedPINS);
								UIHelpers.showToast(act, sTriesLeft);	
								return;
							}
							else	
							{
								if (num > 0)
								{
										StoopidHelpers.startBGWipe("Wrong PIN entered too many times");
										act.finish();
								}
								else
								{

									String s = MainApp.Instance.getString(R.string.wrong_pin_entered);
									UIHelpers.showToast(act, s);	
									
								}
								act.finish();
							}
						}	
					}
					else
					{	
			
						PINManager.setCurrentPIN(pins);
						// No PINManager PIN exists, so the entry is compared with the PIN stored
						// in the config.
						if (pin.getSecurityConfig().PINIfRequired  != null && !pin.getSecurityConfig().PINIfRequired.equals(pins))
						{
							BaseActivity.numFailedPINS++;
							int num =  PolicyManager.polMaxDevicePasswordFailedAttempts();
							
							if (num > 0 && BaseActivity.numFailedPINS < num)
							{
								String sTriesLeft = String.format(act.getString(R.string._d_attempts_remaining), num - BaseActivity.numFailedPINS);
								UIHelpers.showToast(act, sTriesLeft);	
								return;
							}
							else	
							{
								if (num > 0)
								{
										StoopidHelpers.startBGWipe("Wrong PIN entered too many times");
										act.finish();
								}
								else
								{

									String s = MainApp.Instance.getString(R.string.wrong_pin_entered);
									UIHelpers.showToast(act, s);	
									
								}
								act.finish();
							}
						}
						else
						{	
							StringBuilder sbError = new StringBuilder();
							if (!pin.getSecurityConfig().isValidPIN(pins, sbError,MainApp.Instance, false) || pin.getSecurityConfig().isExpired())
							{
								
								if (pin.getSecurityConfig().isExpired())
									BaseActivity.mPinFailure = MainApp.Instance.getString(R.string.your_pin_has_expired);
								else	
									BaseActivity.mPinFailure = sbError.toString();
								
								pin.setSuppressPIN(true);
								setNewPIN(false, pin, act);
							}	
							BaseActivity.numFailedPINS =0;
							bSuccess = true;
							pin.getSecurityConfig().setLastPinTime(new Date());
							 updateSecurityConfig(pin);
							RefreshManager.forceWidgetUpdates();
							
							if (BaseActivity.mChangingPIN)
							{
								BaseActivity.mChangingPIN = false;
								setNewPIN(false, pin, act);
								return;
							}
						}
					}
				}
				
				CallLogger.Log("Setting PINOK for session " +bSuccess);
				
				// Early returns above leave the session flag as their own path set it. This line
				// applies only when processing runs to the end.
				BaseActivity.mPINOKForSession = bSuccess;  
	 	}
			else
			{
				// A cancelled or failed PIN screen, or missing data, hides the task, clears the
				// stored PIN in memory only, locks the session and closes this screen.
				act.moveTaskToBack(true);
				pin.getSecurityConfig().PINIfRequired  = null;
				BaseActivity.mPINOKForSession = false;
				act.finish();
			}
		}

	  @Override
	    public void onPause() {
	        // Any exception here, including from unregistering a receiver that was never
	        // registered, is swallowed.
	        try {
	        	// The refresh hooks are dropped before super.onPause, so RefreshManager no longer
	        	// drives this paused screen.
	        	updateHandler = null;
	        	updateRunnable = null;
	        	RefreshManager.registerRefresher(null);
	        	super.onPause();
	        	unregisterReceiver(mWakeUpReceiver);
	   
	        	// The lock alarm is re-armed on leaving, so an inactive app locks after the policy
	        	// time.
	        	setPINAlarm();
	        	
	        	StoopidHelpers.endScreencapListener();
	        	
	        	// This only requests a collection; the VM may not run one.
	        	System.gc();
	        } catch (Exception e) {
	       
	        }
	 }  
	private void setPINAlarm() 
	{
		if (PolicyManager.polDevicePasswordEnabled())
		{
			int locktime = PolicyManager.polMaxInactivityTimeDeviceLock();
			// The policy lock time is in seconds and the alarm takes milliseconds, so 300 becomes
			// 300000.
			if (locktime >0)
				PINLockSvc.setAlarm(locktime * 1000, this);
		}
	}
	  
	  public void onResume()
	  {
			super.onResume();
			StoopidHelpers.startScreencapListener();

			// A screen whose prompt was suppressed through setSuppressPIN, such as one showing the
			// set-new-PIN screen, is not covered by another query when it resumes.
			if (!mbSuppressPINPrompt && needsPINPrompt())
				popPinQuestion(this, this);
			
			// Every resume counts as an open and reschedules database compaction.
			poke();
			updateHandler = new Handler();
			updateRunnable = new Thread()
            {
                    @Override
                    public void run() 
                    {
                    		doRefreshView();
                            
                    }
            };
			RefreshManager.registerRefresher(this);
			
			final  BaseActivity group = this; 
			// Turning the screen on re-runs the PIN check while this screen is resumed. The
			// receiver is removed in onPause.
			mWakeUpReceiver =  new BroadcastReceiver() 
		    {

				@Override
				public void onReceive(Context context, Intent intent) 
				{
					if (!mbSuppressPINPrompt && needsPINPrompt())
						popPinQuestion(group,group);
				}	
		    };
	 	  // SCREEN_ON is delivered only to receivers registered at run time, not to ones declared
	 	  // in the manifest.
	 	  registerReceiver(mWakeUpReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
			
	 	  setPINAlarm();
	  }
	 
	  	@Override
	  	public void onDestroy() 
	  	{
	  		super.onDestroy();
	  	}
	  	
	  	
	    @Override
	    public void onStop()
	    {
 
	     super.onStop();
		 
	    }	

	    private long mLastGestureTime = 0;
	    
		 @Override
		public Handler getHandler() {
			return updateHandler;
		}

		@Override
		public Runnable getRefresher() {
		
			return updateRunnable;
		}

		@Override
		public VIEW_TYPE getViewType() {
			return null;
		}


		@Override
		public void doRefreshView() {

			
		}
		
		
		@Override
		public boolean onKeyLongPress(final int keyCode, final KeyEvent event) 
		{
		    // A long back press on any screen other than the main one opens the main screen, and
		    // the normal long-press handling still runs.
		    if(keyCode == KeyEvent.KEYCODE_BACK && !this.getClass().getName().equals(MAIN_SCREEN_CLASS))
		    	 LaunchMainScreen(this);
		    return super.onKeyLongPress(keyCode, event);
		}
		
		 public static void LaunchMainScreen(Context ctx)
		 {
				Intent data = new Intent();
				// CLEAR_TOP closes the screens stacked above a main screen that is already
				// running.
				data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				data.setClassName(ctx, MAIN_SCREEN_CLASS);
				ctx.startActivity(data);
		 }
		@Override
		public void pokeActivity() 
		{
			poke();
			
		}

		@Override
		public AccountParameters getAccountParams()
		{
			return mAccountParams;
		}

		@Override
		public SecurityConfig getSecurityConfig()
		{
			return mSecurityConfig;
		}

		@Override
		public void setSuppressPIN(boolean b)
		{
			mbSuppressPINPrompt = b;
		}

		@Override
		public boolean getSuppressPIN()
		{
			return mbSuppressPINPrompt;
		}

		@Override
		public boolean getPINActive()
		{
			return BaseActivity.mbPINQueryActive;
		}

		@Override
		public void setPINActive(boolean b)
		{
			BaseActivity.mbPINQueryActive = b;
		}

	/**
	 * Records an open like poke(); background work that only keeps the app busy passes false and
	 * leaves the compaction schedule alone.
	 */
	public static void poke(boolean bReschedule)
	{
		if (bReschedule)
			poke();
		else
			BaseActivity.LastOpenTime = Calendar.getInstance().getTimeInMillis();
	}

	protected void initTheme()
	{
		UIHelpers.initTheme(this, false);
	}

	public void setBigParent(BigParent parent)
	{
		mBigParent = parent;
	}

	protected void saveState()
	{
	}

	protected void restoreSavedState()
	{
	}

	protected String getControlText(int id)
	{
		TextView tv = (TextView) findViewById(id);
		// A missing control or null text reads as an empty string.
		if (tv == null || tv.getText() == null)
			return "";
		return tv.getText().toString();
	}

	protected void bundleState(Bundle outState, String tag, String controlText)
	{
		// A null or empty text is stored as "", so unBundleState later clears the control instead
		// of leaving it as it is.
		outState.putString(tag, StoopidHelpers.isNullOrEmpty(controlText) ? "" : controlText);
	}

	protected void bundleState(Bundle outState, String tag, long tagValue)
	{
		outState.putLong(tag, tagValue);
	}

	/**
	 * Puts the text bundled under tag back into the control; a tag never bundled leaves it as is.
	 */
	protected void unBundleState(Bundle state, String tag, int id)
	{
		String s = state.getString(tag);
		TextView tv = (TextView) findViewById(id);
		if (s != null && tv != null)
			tv.setText(s);
	}

	/**
	 * Fills the toolbar's action area with one button per drawable; the drawable id is the
	 * button's tag, which onActionBarItemClicked reads back.
	 */
	public void setupToolBarActions(ArrayList<Integer> buttonDrawableIds)
	{
		if (mActivityToolbar == null)
			return;
		LinearLayout buttonsHeaderContainer = (LinearLayout) mActivityToolbar.findViewById(R.id.actionButtonsLayout);
		if (buttonsHeaderContainer == null)
			return;
		buttonsHeaderContainer.setVisibility(View.VISIBLE);
		// Old buttons are removed first, so each call replaces the set. An empty list leaves an
		// empty visible area, and only null hides it.
		buttonsHeaderContainer.removeAllViews();
		if (buttonDrawableIds != null)
		{
			for (int buttonDrawableId : buttonDrawableIds)
			{
				ImageView buttonView = new ImageView(this);
				buttonView.setBackgroundResource(R.drawable.sym_circular_ripple_effect);
				buttonView.setImageResource(buttonDrawableId);
				buttonView.setTag(buttonDrawableId);
				buttonView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onActionBarItemClicked(v);
					}
				});
				buttonsHeaderContainer.addView(buttonView);
			}
		}
		else
			buttonsHeaderContainer.setVisibility(View.GONE);
	}

	protected void onActionBarItemClicked(View v)
	{
	}
}
