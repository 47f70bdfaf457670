/*
 * Runs a two-page setup wizard that collects an Outlook.com address and password, then configures
 * an ActiveSync account on a background thread. Page 0 gathers and validates the credentials.
 * Showing page 1 starts the worker, which saves provisional account and security settings, probes
 * the server and, on success, wipes and rebuilds the local store around the new account; on
 * failure it restores the backed-up settings. The worker never touches views directly: it writes
 * the progress, outcome, current-item and warning fields and posts one shared Runnable through a
 * Handler, which applies and clears them on the UI thread. mbSuccess, set by the worker, decides
 * the result code returned when the user presses Close.
 */
package com.fennolix.nitroid.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.activesync.ActiveSyncServiceProvider25;
import com.fennolix.contacthelpers.NDAccountManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.GlobalPreferenceManager;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ConnectionUtils;
import com.fennolix.nitroid.helpers.FakeX509TrustManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wizard that configures an Outlook.com account over ActiveSync.
 */

public class OutlookConfigWizard extends BaseActivity {

	// -----------------------------------------------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------------------------------------------
	
	private static final int SSL_OPT_YES = 1; // Pos #1 in config parms - 0000
												// 0001
	private static final int SSL_OPT_NO = 2; // Pos #2 in config params - 0000
												// 0010

	private static final int CERT_AUTO = 0;
	private static final int CERT_ALWAYS = 1;
	/**
	 * Only CERT_NEVER and CERT_AUTO are read: CERT_NEVER makes mbAcceptAllCerts start true, and
	 * CERT_AUTO triggers the certificate probe in doEZConfig.
	 */
	private static final int CERT_NEVER = 2;

	// -----------------------------------------------------------------------------------------------------------
	// private variables
	// -----------------------------------------------------------------------------------------------------------

	private static final String OUTLOOK_SERVER = "s.outlook.com";
	/** Global preference naming the Outlook host; when unset, OUTLOOK_SERVER is used. */
	public static final String PREF_OUTLOOK_SERVER = "OUTLOOK_SERVER";
	/**
	 * Account inputs are filled from intent extras in onCreate and overwritten by validatePage0,
	 * then passed by value to the worker thread when page 1 opens.
	 */
	public String mAccessCode = null;
	public String mUserID = null;
	public String mDomain = null;
	public String mEmailAddress = null;
	public String mServer = null;
	public String mPassword = null;
	public String mSerialNumber = null;
	public Date mInstallTime = null;
	
	/**
	 * Bit set built from SSL_OPT_YES and SSL_OPT_NO: the default 1 tries only ActiveSync over SSL,
	 * while 3 would try SSL first and then plain.
	 */
	public int mSSLOption = 1;
	/**
	 * Default 0 equals CERT_AUTO, so the server certificate probe runs unless this is changed
	 * before configuration.
	 */
	public int mCertAccept = 0;
	public boolean mbAcceptAllCerts = false;
	public boolean mbActiveSync = true;
	public boolean mb2003 = true;
	public boolean mb2007 = true;

	/**
	 * Shared between the UI thread and the worker; the worker nulls it after dismissing, which
	 * makes later posts of the UI Runnable skip the dialog update.
	 */
	ProgressDialog configProgress = null;
	/**
	 * Written only by the worker and read by the Close handler to pick result code 101 (true) or
	 * 102 (false).
	 */
	public boolean mbSuccess = false;

	/**
	 * Holds page 0 then page 1 in order; nCurrentPage indexes it and validateCurrentPage and
	 * setupHandlers(View) pick the page by its root view id.
	 */
	ArrayList<View> mPages = new ArrayList<View>();
	int nCurrentPage = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennolix.nitroid.BaseActivity#doOnCreate()
	 */
	@Override
	protected void doOnCreate() {
		// requestWindowFeature has effect only before a content view is set, so this must run
		// ahead of setContentViewWithCatch.
		super.doOnCreate();
		// remove title bar wherever possible
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StoopidHelpers.setContentViewWithCatch(this,
				R.layout.wiz_config_main);
		// mDomain is still null here, so getUIDomain derives the domain from the part of the
		// USERID extra before a backslash.
		Intent intent = getIntent();
		if (intent != null) {
			mUserID = intent.getStringExtra("windroid.extra.USERID");
			mDomain = getUIDomain();
			mEmailAddress = intent.getStringExtra("windroid.extra.EMAIL");
			mServer = intent.getStringExtra("windroid.extra.SERVER");
			mPassword = intent.getStringExtra("windroid.extra.PASSWORD");
			try {
				// A missing serial extra leaves mSerialNumber null, which later becomes the new
				// account's LicenseKey.
				mSerialNumber = intent.getStringExtra("windroid.extra.SERIAL_NO");
			}
			catch (Exception exc) {
				
			}
		}
		// Pages must be inflated before pageChanged, which reads mPages at nCurrentPage.
		initViews();
		setupHandlers();
		pageChanged();

	}

	protected String getUIUserID() {
		String[] strs = mUserID.split("\\\\");
		if (strs == null || strs.length == 0)
			return "";
		if (strs.length == 1)
			return strs[0];
		return strs[1];
	}

	/**
	 * An explicit mDomain wins; otherwise the text before the first backslash in mUserID is used,
	 * and an id without a backslash gives "".
	 */
	protected String getUIDomain() {
		String dom = "";
		if (!StoopidHelpers.isNullOrEmpty(mDomain))
			dom = mDomain;
		else {
			if (!StoopidHelpers.isNullOrEmpty(mUserID)) {
				String[] strs = mUserID.split("\\\\");
				if (strs == null || strs.length < 2)
					dom = "";
				else
					dom = strs[0];
			}
		}
		return dom;
	}

	/**
	 * Clearing first keeps the list at exactly two pages if this is called again, and resets the
	 * wizard to page 0.
	 */
	private void initViews() {
		mPages.clear();
		mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_config_olk_p0, null));
		mPages.add(StoopidHelpers.inflateWithCatch(this, R.layout.wiz_config_olk_p1, null));
		nCurrentPage = 0;

	}

	/**
	 * Applies the generic navigation state: Back hidden on the first page and Next hidden on the
	 * last. Page 1's own setup later overrides Next to act as Close.
	 */
	private void setupHandlers() {
		Button btnNext = (Button) findViewById(R.id.btnNext);
		Button btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setVisibility(nCurrentPage <= 0 ? View.GONE : View.VISIBLE);
		btnNext.setVisibility((nCurrentPage < mPages.size() - 1) ? View.VISIBLE
				: View.GONE);
		btnNext.setText(this.getResources().getText(R.string.txtNext));

		// setup handlers
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPage();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prevPage();
			}
		});

	}

	/**
	 * At page 0 the index stays put, but the page is still rebuilt.
	 */
	protected void prevPage() {
		if (nCurrentPage > 0) {
			nCurrentPage--;
		}
		pageChanged();
	}

	/**
	 * Advances only when the current page validates, and never past the last page.
	 */
	protected void nextPage() {
		View view = mPages.get(nCurrentPage);
		if (validateCurrentPage()) {
			if (nCurrentPage < mPages.size() - 1) {
				nCurrentPage++;
				pageChanged();
			}
		}

	}

	/**
	 * Pages other than the two known ids pass unchecked; page 1 has nothing to validate.
	 */
	private boolean validateCurrentPage() {
		View view = mPages.get(nCurrentPage);
		boolean bOK = true;
		if (view.getId() == R.id.wiz_config_olk_p0)
			bOK = validatePage0(view);
		else if (view.getId() == R.id.wiz_config_olk_p1) {
			bOK = true;
		}

		return bOK;
	}

	/**
	 * Collects credentials from page 0's views into the fields and chooses the server. It returns
	 * false only when the address fails the personal-account check, after showing an error.
	 */
	private boolean validatePage0(View view) {
		boolean bOK = true;
		mEmailAddress = ((EditText) findViewById(R.id.txtEmailAddress))
				.getText().toString().trim();

		// The email address also serves as the user id, so getUIUserID returns it whole and
		// getUIDomain yields "".
		mUserID = ((EditText) findViewById(R.id.txtEmailAddress)).getText()
				.toString().trim();
		// A stored OUTLOOK_SERVER preference overrides the built-in host; only a null preference
		// falls back to OUTLOOK_SERVER.
		mServer = GlobalPreferenceManager.getStringPreference(PREF_OUTLOOK_SERVER);
		if (mServer == null)
			mServer = OUTLOOK_SERVER;
		mPassword = ((EditText) findViewById(R.id.txtPassword)).getText()
				.toString();

		mbActiveSync = true;
		mb2003 = false;
		mb2007 = false;

		// Field values stay updated even when validation fails, so returning to the page shows
		// what was typed.
		boolean isPersonal = StoopidHelpers.isPersonalAccount(mEmailAddress);
		if (!isPersonal) {
			bOK = false;
			UIHelpers.showMessage(
					getResources().getString(R.string.msg_error),
					"Email address must end with msn.com, outlook.com, live.com or hotmail.com",
					this);
		}
		return bOK;
	}

	@Override
	public void onStart() {
		// Keeps the existing installation date so the rebuilt account carries it into
		// newParams.InstallationDate.
		super.onStart();
		if (mAccountParams != null && mAccountParams.InstallationDate != null)
			mInstallTime = mAccountParams.InstallationDate;
	}

	/**
	 * Swaps the current page into the frame holder, resizes it to full width, then rewires
	 * buttons.
	 */
	private void pageChanged() {
		LinearLayout fl = (LinearLayout) findViewById(R.id.frmWizHolder);
		fl.removeAllViews();
		View vw = mPages.get(nCurrentPage);
		fl.addView(vw);
		LayoutParams llay = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		vw.setLayoutParams(llay);
					
		// Order matters: the generic button setup runs first so that page 1's handler can then
		// replace Next's text, visibility and listener with Close.
		setupHandlers();
		setupHandlers(mPages.get(nCurrentPage));

	}

	/**
	 * Dispatches by the page's root view id; pages with other ids get no extra wiring.
	 */
	private void setupHandlers(View view) {
		if (view.getId() == R.id.wiz_config_olk_p0)
			setupPage0Handlers(view);
		else if (view.getId() == R.id.wiz_config_olk_p1)
			setupPage1Handlers(view);

	}

	/**
	 * Restores previously entered values, and the show-password box toggles the input type between
	 * visible and masked password on the text class.
	 */
	private void setupPage0Handlers(View p) {

		if (mEmailAddress != null)
			((EditText) findViewById(R.id.txtEmailAddress))
					.setText(mEmailAddress);

		if (mPassword != null)
			((EditText) findViewById(R.id.txtPassword)).setText(mPassword);

		CheckBox cbShow = (CheckBox) findViewById(R.id.chkShowPassword);
		if (cbShow != null) {
			cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					EditText pwdBox = (EditText) findViewById(R.id.txtPassword);
					int passType = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD;
					pwdBox.setInputType(InputType.TYPE_CLASS_TEXT | passType);
				}
			});
		}

	}

	/**
	 * Entering page 1 immediately starts configuration, so going Back and pressing Next again
	 * reruns it with a cleared log.
	 */
	private void setupPage1Handlers(View view) {
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setText(this.getResources().getText(R.string.txtClose));
		btnNext.setVisibility(View.VISIBLE);

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setResult must precede finish so the caller receives the outcome code.
				setResult(mbSuccess ? 101 : 102);
				if (mbSuccess) {
				}
				finish();
			}
		});

		((EditText) findViewById(R.id.edt_wiz_config_log)).setText("");
		// The log panel starts hidden; the Show button toggles it, swapping its label between show
		// and hide results.
		findViewById(R.id.llayButtons).setVisibility(View.VISIBLE);

		// log button configs
		Button btnShow = (Button) findViewById(R.id.btnShowLog);
		btnShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button) findViewById(R.id.btnShowLog);
				if (findViewById(R.id.llayLog).getVisibility() == View.GONE) {
					// show
					btn.setText(R.string.hide_results);
					findViewById(R.id.llayLog).setVisibility(View.VISIBLE);
				} else {
					btn.setText(R.string.show_results);
					findViewById(R.id.llayLog).setVisibility(View.GONE);
				}

			}
		});

		Button btnCopy = (Button) findViewById(R.id.btnCopyLog);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					EditText txtLog = (EditText) findViewById(R.id.edt_wiz_config_log);
					// Gets a handle to the clipboard service.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(txtLog.getText().toString());
				} catch (Exception ex) {
					// no problem
				}

			}
		});

		// Configuration begins only after all page 1 handlers are wired, so posted updates find
		// their views in place.
		findViewById(R.id.llayLog).setVisibility(View.GONE);

		// start the configuration in the background
		doEZConfigBG(getUIUserID(), getUIDomain(), mEmailAddress, mPassword, mServer);

	}

	/**
	 * Shows an indeterminate progress dialog and runs doEZConfig on a new thread. The Handler is
	 * created here on the UI thread, so the posted Runnable runs there.
	 */
	protected void doEZConfigBG(String userID, String domain,
			String email, String pwd, String srvr) {
		configProgress = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.inspecting_server_configuration), true);
		// The Runnable works as a mailbox reader: each field it consumes is reset to null
		// afterwards so a later post does not reapply it.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				// A null ProgressTitle, as passed by outcome-only updates, leaves the dialog text
				// unchanged.
				if (configProgress != null && ProgressTitle != null) {
					configProgress.setTitle(ProgressTitle);
					configProgress.setMessage(ProgressMessage);
				}
				// The outcome label takes both text and colour, for example green for success or
				// red for failure.
				if (mOutcomeMessage != null) {
					((TextView) findViewById(R.id.lbl_config_result))
							.setText(mOutcomeMessage);
					((TextView) findViewById(R.id.lbl_config_result))
							.setTextColor(mOutcomeColor);
					mOutcomeMessage = null;
				}
				if (mConfigItem != null) {
					((TextView) findViewById(R.id.lbl_config_item))
							.setText(mConfigItem);
					mConfigItem = null;
				}
				// Pending warnings are appended to the log after a newline. Several updateError
				// calls made before this runs arrive joined without separators.
				if (mWarnMessage != null) {
					EditText txtLog = (EditText) findViewById(R.id.edt_wiz_config_log);
					String str = txtLog.getText().toString();
					str += "\n" + mWarnMessage;
					txtLog.setText(str);
					mWarnMessage = null;
				}

			}
		};

		final String uid = userID;
		final String Domain = domain;
		final String Email = email;
		final String Pwd = pwd;

		// Spaces are stripped from the host, so "s.outlook .com" becomes "s.outlook.com".
		final String Srvr = (srvr != null) ? srvr.replace(" ", "") : null;

		Thread thCheck = new Thread() {
			public void run() {
				try {
					// The override applies only while this configuration runs and is reset to 0 in
					// finally even if doEZConfig throws.
					ConnectionUtils.mOverrideTimeout = 40 * 1000;
					doEZConfig(uid, Domain, Email, Pwd, Srvr, configProgress,
							uiThreadCallback, runInUIThread);
				} catch (Exception e) {
					CallLogger.Log("Exception performing configuration", e);
				} finally {
					ConnectionUtils.mOverrideTimeout = 0;
					BaseServiceProvider.cleanupDatabases();
				}

				// The dialog is dismissed after the databases are cleaned up, whether
				// configuration succeeded or threw.
				if (configProgress != null) {
					configProgress.dismiss();
					configProgress = null;
				}

			}
		};
		thCheck.start();
	}

	/**
	 * Drives the whole attempt on the worker thread. It stops push, snapshots the current account
	 * and security config, optionally probes the certificate, then tries each enabled ActiveSync
	 * mode. It returns on the first success; otherwise it reports failure and restores the
	 * snapshots.
	 */
	protected void doEZConfig(String uid, String Domain, String email,
			String Pwd, String srvr, ProgressDialog prog, Handler uicallback,
			Runnable runInUIThread) {
		mbSuccess = false;
		
		// stop push while the account is being reconfigured
		ActiveSyncListenerSvc.stopPush(this);
		
		// backup the original config to restore it if necessary
		AccountParameters originalAP = BaseServiceProvider
				.getAccountInfo(this, "Exchange Mail");
		// The snapshot is taken before any attempt saves new parameters, because each attempt
		// overwrites the stored account.
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
		SecurityConfig originalsc = SecurityConfig.getConfig(db,
				"Exchange Mail");

		String error;
		// With CERT_NEVER, all certificates start as accepted and the probe below is skipped.
		mbAcceptAllCerts = (mCertAccept == CERT_NEVER);

		updateError(getString(R.string.checking_certificate_), uicallback,
							runInUIThread);
				// The probe runs unless the SSL-off bit is set and only in automatic certificate
				// mode. Both outcomes leave mbAcceptAllCerts false, and an exception is logged to
				// the warnings while configuration continues.
				if (mSSLOption != SSL_OPT_NO && mCertAccept == CERT_AUTO) {
					// Append https for self-signed check
					String svrPath = "https://" + StoopidHelpers.getHostNameOnly(srvr);
					String serr = "Checking to see if server is self-signed :" + svrPath;
					CallLogger.Log(serr);
					updateError(serr, uicallback,
							runInUIThread);
					try {
						updateConfigItem(getString(R.string.ssl_certificate), uicallback,
								runInUIThread);
						updateProgress(Color.BLUE, getString(R.string.inspecting_configuration), getString(R.string.checking_server_certificate),
								null, uicallback,
								runInUIThread);

						if (FakeX509TrustManager.certIsUntrusted(uid, Pwd, "TouchDown", Domain, svrPath)) {
							serr = "Server cert not trusted, certificate validation stays enabled";
							CallLogger.Log(serr);
							updateError(serr, uicallback,
									runInUIThread);

							mbAcceptAllCerts = false;
						} else {
							// means its trusted, turn off if its turned on
							serr = "Server cert IS trusted, disabling accept all certs";
							CallLogger.Log(serr);
							updateError(serr, uicallback,
									runInUIThread);

							mbAcceptAllCerts = false;
						}
						
					} catch (Exception ex) {
						updateError(getString(R.string.exception_fetching_certificate_) + ex.getMessage(), uicallback,
								runInUIThread);
					}
				}

		if (mbActiveSync) {
			// Bit tests let both modes run in turn: with mSSLOption 3 the SSL check fails and
			// falls through to the non-SSL block.
			if ((mSSLOption & SSL_OPT_YES) == SSL_OPT_YES) {
				updateConfigItem(getString(R.string.activesync_with_ssl), uicallback,
						runInUIThread);

				updateError(getString(R.string.checking_activesync_with_ssl_), uicallback,
						runInUIThread);

				updateProgress(Color.BLUE, getString(R.string.inspecting_configuration), getString(R.string.checking_for_activesync_support_with_ssl),
						null, uicallback, runInUIThread);

				// Each mode gets a fresh provider; the inner doEZConfig later replaces it with the
				// provider registered for the account.
				BaseServiceProvider bsp = new ActiveSyncServiceProvider25();
				bsp.setContext(this);
				if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp, true, prog,
						uicallback, runInUIThread)) {

					updateProgress(
							Color.GREEN,
							null,
							null,
							getString(R.string.success_configured_in_activesync_mode),
							uicallback, runInUIThread);
					// Success returns before the restore below, so the newly saved configuration
					// stays in place.
					mbSuccess = true;
					StringBuilder sbWarn = new StringBuilder();
					if (SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.getWarning(sbWarn)) 
						UIHelpers.showMessage("Warning", sbWarn.toString(), this);
					return;
				}
			}
			// Reached when SSL is not enabled or the SSL attempt failed.
			if ((mSSLOption & SSL_OPT_NO) == SSL_OPT_NO) {
				updateConfigItem(getString(R.string.activesync_without_ssl), uicallback,
						runInUIThread);

				updateError(getString(R.string.checking_activesync_without_ssl_),
						uicallback, runInUIThread);

				updateProgress(Color.BLUE, getString(R.string.inspecting_configuration),
						getString(R.string.checking_for_activesync_support_without_ssl), null,
						uicallback, runInUIThread);
				BaseServiceProvider bsp = new ActiveSyncServiceProvider25();
				if (doEZConfig(uid, Domain, email, Pwd, srvr, bsp, false, prog,
						uicallback, runInUIThread)) {
					updateProgress(
							Color.GREEN,
							null,
							null,
							getString(R.string.success_configured_in_activesync_mode),
							uicallback, runInUIThread);
					mbSuccess = true;
					StringBuilder sbWarn = new StringBuilder();
					if (SecurityConfig.mLastGood != null && SecurityConfig.mLastGood.getWarning(sbWarn)) 
						UIHelpers.showMessage("Warning", sbWarn.toString(), this);
					return;
				}
			}
		}
		updateConfigItem(getString(R.string.completed), uicallback,
				runInUIThread);
		updateProgress(
				Color.RED,
				null,
				null,
				getString(R.string.unable_to_perform_auto_configuration_none_of_the_protocols_could_be_found_),
				uicallback, runInUIThread);

		// restore original settings
		db = BaseServiceProvider.getDatabase(this, true);
		// Restoring writes back both snapshots so a failed run leaves the earlier account and
		// security settings.
		error = "";
		originalsc.save(db, error);
		originalAP.save(db, error);

	}

	/**
	 * Appends the builder's text to the pending warnings and empties the builder, so passing the
	 * same builder again posts nothing new. An empty or null builder posts nothing.
	 */
	private void updateError(StringBuilder sb, Handler uicallback,
			Runnable runInUIThread) {
		if (sb != null && sb.length() != 0) {
			if (mWarnMessage == null)
				mWarnMessage = sb.toString();
			else
				mWarnMessage += sb.toString();
			try {
				sb.delete(0, sb.length());
			}
			catch (Exception ex) {
				// nothing
			}
			uicallback.post(runInUIThread);
		}
	}

	/**
	 * Same as the builder form but leaves the caller's string untouched; empty or null input is
	 * ignored.
	 */
	private void updateError(String err, Handler uicallback,
			Runnable runInUIThread) {
		if (err != null && err.length() != 0) {
			if (mWarnMessage == null)
				mWarnMessage = err.toString();
			else
				mWarnMessage += err.toString();
			uicallback.post(runInUIThread);
		}
	}

	/**
	 * The current-item label is updated only for non-empty text.
	 */
	private void updateConfigItem(String itm, Handler uicallback,
			Runnable runInUIThread) {
		if (itm != null && itm.length() != 0) {
			mConfigItem = itm;
			uicallback.post(runInUIThread);
		}
	}

	/**
	 * Mailbox fields written by the worker and consumed by the UI Runnable; they carry no
	 * synchronization, so each post reflects whatever values are current when it runs.
	 */
	protected String ProgressTitle = "";
	protected String ProgressMessage = "";
	protected String mOutcomeMessage = null;
	protected String mWarnMessage = null;
	protected String mConfigItem = null;
	protected int mOutcomeColor = Color.BLACK;

	/**
	 * Overwrites all four fields at once, so a null Title or Outcome also clears any earlier
	 * unapplied value.
	 */
	private void updateProgress(int col, String Title, String Message,
			String Outcome, Handler uicallback, Runnable runInUIThread) {
		ProgressTitle = Title;
		ProgressMessage = Message;
		mOutcomeMessage = Outcome;
		mOutcomeColor = col;
		uicallback.post(runInUIThread);
	}

	/**
	 * Attempts one protocol mode. It builds fresh account and security settings, saves the
	 * account, and checks the protocol. On success it wipes old data, re-saves, initialises the
	 * account's provider, discovers folders and settings, and backs up the result. Any failure
	 * returns false with messages in the log.
	 */
	private boolean doEZConfig(String uid, String domain, String email,
			String pwd, String srvr, BaseServiceProvider bsp, boolean bSSL,
			ProgressDialog prog, Handler uicallback, Runnable runInUIThread) {
		// clear an existing 451 (if any)
		ActiveSyncRequestBase.setRedirectLocation451(null);

		// create a new installation
		AccountParameters newParams = new AccountParameters();
		// The worker-built values replace everything in the new parameters, including the SSL flag
		// for this attempt.
		newParams.init();
		newParams.Domain = domain;
		newParams.UserID = uid;
		newParams.ServerName = srvr;
		newParams.ASServerName = srvr;
		newParams.EmailAddress = email;
		newParams.StrPassword = pwd;
		newParams.IsSSL = bSSL;

		CallLogger.Log("Accept Any server cert :" + mbAcceptAllCerts);
		// Reflects the probe or the CERT_NEVER setting decided by the caller before this attempt.
		newParams.setTrustAnyCert(mbAcceptAllCerts);
		newParams.LicenseKey = mSerialNumber;
		if (mInstallTime != null)
			newParams.InstallationDate = mInstallTime;

		bsp.mAccountParams = newParams;
		StringBuilder sb = new StringBuilder();
		String error = "";

		SecurityConfig newsc = new SecurityConfig();
		newsc.init();
		// An id of 0 here, then init-style defaults, make this a new security record rather than
		// an update.
		newsc._id = 0;
		newsc.Domain = domain;
		newsc.UserID = uid; 
		newsc.ServerName = srvr;
		
		try {
			// Without a device id the attempt fails at once with a red outcome and nothing saved.
			newsc.DeviceID = ActiveSyncRequestBase.initDeviceID(this);
		} catch (Exception e1) {
			updateProgress(Color.RED, null, null, getString(R.string.error_exception_getting_device_id_) + e1.getMessage(), uicallback, runInUIThread);
			return false;
		}
				
		SQLiteDatabase sdb;
		sdb = BaseServiceProvider.getDatabase(this, false);
		// The account is saved before the protocol check and recorded as the last saved info, so
		// the check runs against the new settings.
		newParams.save(sdb, error);
		BaseServiceProvider.mLastSavedAccountInfo = newParams;

		// Any messages from the check stay in sb and are flushed to the log in either branch.
		if (bsp.checkProtocol(newParams, newsc, /* mbSyncFolder */false, sb)) {
			updateError(sb, uicallback, runInUIThread);

			// wipe everything on old device
			DBHelpers.wipeData(BaseServiceProvider.getDatabase(this, false));
			// The wipe, policy clearing and database clear all happen before the new values are
			// saved, so the save below lands in an emptied store.
			bsp.clearSystemPolicies();
			DBHelpers.clearDatabase(this);

			// save our values to db now
			sdb = BaseServiceProvider.getDatabase(this, false);
			newParams.save(sdb, error);
			newsc.save(sdb, error);
			// reload the saved security config
			SecurityConfig.getConfig(sdb, "Exchange Mail");
			
			// The provider is looked up again after the database was rebuilt, replacing the one
			// passed in.
			bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");

			if (bsp.initForProtocol(newParams, newsc, sb)) {
				// policies must allow the database to stay on the sd card
				if (sdb.getPath().startsWith("/sdcard/fennolix") && (!newsc.AllowStorageCard || newsc.RequireStorageCardEncryption)) {
					// Policies that forbid the storage card or require its encryption conflict
					// with a database path under /sdcard/fennolix, so the attempt fails here and
					// the outer method restores the snapshots.
					sb.append(getString(R.string._cannot_provision_policies_prohibit_usage_of_sd_card_but_your_database_is_currently_on_sd_card_please_move_the_database_to_the_device_and_retry));
					updateError(sb, uicallback, runInUIThread);
					return false;
				}

				// discover language if the server supports it
				bsp.discoverLanguage(newParams);

				{
					// discover the current folder here and save
					SQLiteDatabase sdb1 = BaseServiceProvider.getDatabase(this,
							false);
					// The inbox becomes the open folder only if folder discovery created one;
					// otherwise CurrentOpenFolder keeps its default.
					Folder fldinbox = Folder.getInboxFolder(sdb1);
					if (fldinbox != null)
						newParams.CurrentOpenFolder = fldinbox.FolderID;
					newParams.save(sdb1, error);

					// Ensure homepages are reset
					HomePage.resetPages();

					// Signed messages are set to fetch full MIME, and the settings are saved into
					// the new database.
					RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
					rts.setFetchFullMIMEForSigned(true);
					RuntimeSettings.saveSettings(sdb1, rts);
				}
				NDAccountManager.getOrCreateAccount(this, NDAccountManager.getAccountName());

				// select the default folders
				bsp.selectDefaultFolders(newParams);
				updateError(sb, uicallback, runInUIThread);
				StringBuilder sbError = new StringBuilder();
				// Failures of the settings backup go to sbError, which is not reported, so they
				// never block success.
				AccountParameters.backupSettings(true, false, this, sbError, newParams, null);
				return true;
			} else {
				// This flush empties sb, so the call after the block adds nothing for this path.
				updateError(sb, uicallback, runInUIThread);
			}
		}
		// failed
		updateError(sb, uicallback, runInUIThread);
		// Reached when the protocol check fails or initialisation does not succeed.
		return false;
	}

	/**
	 * Exposes the activity as a Context for callers that take one.
	 */
	public Context getContext() {
		return this;
	}

}
