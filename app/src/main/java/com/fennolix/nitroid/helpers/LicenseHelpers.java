package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Date;

/**
 * Licence and trial state. The run mode comes from the account's LicenseKey and InstallationDate:
 * 0 licensed (a key that validates); 1 trial (not yet started, or fewer than TRIAL_DAYS days since
 * the installation date); 3 trial over with no licence, which leaves the free (Lite) edition;
 * 2 a stored key that does not validate, or an installation date in the future (the clock was
 * set back), which also closes mail, calendar and contacts. Lite is any unlicensed mode after the
 * trial.
 */
public class LicenseHelpers
{
	public static final int RUNMODE_LICENSED = 0;
	public static final int RUNMODE_TRIAL = 1;
	public static final int RUNMODE_INVALID = 2;
	public static final int RUNMODE_EXPIRED = 3;

	public static final int TRIAL_DAYS = 30;

	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final String EULA_PREFS = "EULA";
	private static final String EULA_ACCEPTED = "Accepted";

	// The licensing notice is shown once per run of the app.
	private static boolean mNoticeShown = false;

	public static int getRunMode()
	{
		AccountParameters ap = null;
		try
		{
			// If the account can't be read, it counts as no account, which means trial.
			ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		}
		catch (Exception ex)
		{
		}
		return getRunMode(ap, new Date());
	}

	private static int getRunMode(AccountParameters ap, Date now)
	{
		// No account yet, so the trial hasn't started.
		if (ap == null)
			return RUNMODE_TRIAL;

		// A stored key decides alone; the installation date is not looked at.
		if (!StoopidHelpers.isNullOrEmpty(ap.LicenseKey))
			return ValidateLicenseKey(ap.LicenseKey) ? RUNMODE_LICENSED : RUNMODE_INVALID;

		if (ap.InstallationDate == null)
			return RUNMODE_TRIAL;

		// A start date in the future is taken to mean the clock was set back.
		if (ap.InstallationDate.after(now))
			return RUNMODE_INVALID;

		return getTrialDaysLeft(ap, now) > 0 ? RUNMODE_TRIAL : RUNMODE_EXPIRED;
	}

	private static int getTrialDaysLeft(AccountParameters ap, Date now)
	{
		if (ap == null || ap.InstallationDate == null)
			return TRIAL_DAYS;
		// Whole days since installation, rounded down: 29.9 days used gives 29, leaving 1. From
		// day 30 on, max keeps the result at 0.
		long used = (now.getTime() - ap.InstallationDate.getTime()) / DAY_MS;
		return (int) Math.max(0, TRIAL_DAYS - used);
	}

	public static boolean IsLite()
	{
		int iRunMode = getRunMode();
		// Licensed and trial run in full; invalid and expired run as Lite.
		return iRunMode == RUNMODE_EXPIRED || iRunMode == RUNMODE_INVALID;
	}

	/**
	 * Licence keys are issued and signed by the vendor, who alone can tell a genuine key. This
	 * build holds no vendor verification data, so no key entered, linked or pushed by an MDM is
	 * taken as valid: the trial and then the free edition stay in force.
	 */
	public static boolean ValidateLicenseKey(String key)
	{
		return false;
	}

	public static void CheckLicensing(Activity act)
	{
		BaseServiceProvider bsp = null;
		try
		{
			bsp = BaseServiceProvider.getServiceProviderForAccount(act, "Exchange Mail");
		}
		catch (Exception ex)
		{
		}
		CheckLicensing(act, bsp);
	}

	/**
	 * Starts the trial clock on the first check of a configured account, and tells the user once
	 * per run when the trial is over or the licence is not valid.
	 */
	public static void CheckLicensing(Activity act, BaseServiceProvider bsp)
	{
		AccountParameters ap = (bsp != null) ? bsp.mAccountParams : null;
		// The trial clock starts at the first check of a configured account; with no account it
		// stays unstarted.
		if (ap != null && ap.InstallationDate == null)
		{
			try
			{
				SQLiteDatabase db = BaseServiceProvider.getDatabase(act, false);
				// The date is set in memory before saving, so this run counts from now even if the
				// save fails.
				ap.InstallationDate = new Date();
				ap.save(db, null);
			}
			catch (Exception ex)
			{
				CallLogger.Log("Exception starting the trial", ex);
			}
		}

		int iRunMode = getRunMode(ap, new Date());
		// The notice is shown only in the Lite modes, and only once per process, since
		// mNoticeShown is static and never reset.
		if ((iRunMode == RUNMODE_EXPIRED || iRunMode == RUNMODE_INVALID) && !mNoticeShown && act != null)
		{
			mNoticeShown = true;
			UIHelpers.showToast(act, getLicensingMessage());
		}
	}

	public static String getLicensingMessage()
	{
		AccountParameters ap = null;
		try
		{
			ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		}
		catch (Exception ex)
		{
		}
		Date now = new Date();
		switch (getRunMode(ap, now))
		{
			case RUNMODE_LICENSED:
				return MainApp.getResString(R.string.licensed_version);
			case RUNMODE_TRIAL:
				// Days left use the same now as the run mode, so the two agree near a day
				// boundary.
				return String.format(MainApp.getResString(R.string.trial_version_d_days_left), getTrialDaysLeft(ap, now));
			case RUNMODE_EXPIRED:
				return MainApp.getResString(R.string.trial_expired_free_edition);
			default:
				return MainApp.getResString(R.string.license_not_valid_please_activate);
		}
	}

	public static String getPurchaseLink()
	{
		if (StoopidHelpers.isDell())
			return "http://vendor.example/dell.aspx";
		if (!StoopidHelpers.isKindle())
			return "market://search?q=pname:com.fennolix.touchdownpro";
		return "http://www.amazon.com/gp/mas/dl/android/com.fennolix.touchdownpro";
	}

	public static String getPurchaseLocationMessage()
	{
		int store;
		if (StoopidHelpers.isDell())
			store = R.string.store_dell;
		else if (!StoopidHelpers.isKindle())
			store = R.string.store_market;
		else
			store = R.string.store_amazon;
		return String.format(MainApp.getResString(R.string.purchase_a_license_from_s), MainApp.getResString(store));
	}

	/**
	 * Returns true when the EULA was accepted before. Otherwise shows it and returns false:
	 * accepting stores the answer, declining closes the screen.
	 */
	public static boolean showEULAIfNecessary(final Activity act)
	{
		// The answer is kept in the app's preferences, so it lasts across restarts until app data
		// is cleared.
		final SharedPreferences prefs = MainApp.Instance.getSharedPreferences(EULA_PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(EULA_ACCEPTED, false))
			return true;

		AlertDialog.Builder bld = new AlertDialog.Builder(act);
		bld.setTitle(R.string.end_user_license_agreement);
		bld.setMessage(R.string.eula_text);
		// Not cancelable, so the back key can't close it without an answer.
		bld.setCancelable(false);
		bld.setPositiveButton(R.string.i_accept, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				prefs.edit().putBoolean(EULA_ACCEPTED, true).commit();
				dialog.dismiss();
			}
		});
		bld.setNegativeButton(R.string.i_decline, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				act.finish();
			}
		});
		bld.show();
		// The dialog doesn't block; false tells the caller that acceptance is still pending.
		return false;
	}

	public static void showEULAPopup(Activity act)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(act);
		bld.setTitle(R.string.end_user_license_agreement);
		bld.setMessage(R.string.eula_text);
		// Only a close button: this shows the text and stores nothing.
		bld.setPositiveButton(R.string.close, null);
		bld.show();
	}
}
