/*
 * Runs the app's home screen: it builds a layout of navigation buttons, two status lines, a push
 * indicator and a paged list of today's items, and turns each button tap into an intent keyed by
 * an action string. The lifecycle callbacks run in a fixed order. onCreateView builds the views
 * and toolbar, onActivityCreated checks database and licensing state, onStart sets which layouts
 * show based on whether the account is configured, and onResume rebuilds the status updater and
 * reloads the pages and profile controls. A numeric dialog dispatcher, showDialog, backs the
 * recovery, move, queue, call log, speech, push and delete flows. Mail and task actions write to
 * the database, then refresh the list and widgets and may start a server refresh. The methods
 * share the pending message id in tempiitem, three static behaviour flags, and the account
 * parameters held by the hosting activity.
 */
package com.fennolix.nitroid.sym;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolix.activesync.ActiveSyncServiceProvider;
import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.daemon.TaskReminderSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.libraries.data.ExternalContentProvider;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.DlgCallLog;
import com.fennolix.nitroid.DlgChooseFolder;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.DlgQueueManager;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.ProfileManager;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.HomePageAdapter;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.helpers.TodayList;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.ZoomOutPageTransformer;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMDlgCallLogDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgChooseFolderDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgGetStringDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMDlgQueueMessageDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAudioDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMPickProfileDialog;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.nitroid.widgets.TaskWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener, so every button wired in createView is handled by the single
 * switch in onClick. Most methods cast getActivity() to BaseActivity or SYMTodayHomeActivity, so
 * the fragment must be hosted by an activity of that kind.
 */
public class SYMTodayHomeFragment extends SYMBaseFragment implements android.view.View.OnClickListener {
    /**
     * Read but never written in this class. Its negation is passed to the folder chooser built for
     * dialog 4.
     */
    static boolean bMoveToAny = false;
    /**
     * When true, the delete confirmation says the message is removed from the device only.
     * deleteItem then marks the message with code 40 instead of 30 and skips the server refresh.
     */
    static boolean bNoServerDelete = false;
    /**
     * When true, markItem changes only the local IsSeen flag. It queues no server read or unread
     * operation and starts no refresh.
     */
    static boolean bNoServerRead = false;

    /*********************************************
     * Instance Variables
     *********************************************/
    private ImageButton mBtnEmails = null, mBtnCalendar = null, mBtnContacts = null, mBtnSendEmail = null, mBtnTasks = null, mBtnSwitchProfile = null, mBtnNotes = null;
    /**
     * Null-checked in initLicensing and toggleNavBar, but createView sets every button before any
     * click can arrive.
     */
    private Button mBtnSettings = null, mBtnConfig = null;
    /**
     * Filled by initLicensing and cleanupStatus, and handed to the StatusBarUpdater each time the
     * fragment resumes.
     */
    private TextView mtvStatusLine1 = null, mtvStatusLine2 = null;
    /**
     * Shows the push state. Its image is chosen only in updatePushStatus.
     */
    private ImageView mImgPushCheck = null;
    private ProgressBar mDownloadProgressBar = null;
	/**
	 * The adapter is created lazily by prepareHomeList and replaced by homeScreenSequenceUpdated.
	 * enableViewPager assumes it is already set.
	 */
	private ViewPager mViewPager = null;
    /**
     * Exists only between onResume and onPause. Refreshes started while it is null get no status
     * updater.
     */
    private StatusBarUpdater mSBUpdater = null;
    /**
     * Shown or hidden together by updateLayouts, depending on whether the account counts as
     * configured.
     */
    private LinearLayout mBGLayout = null, mTodayTitleLayout = null, mTodayLayout = null;
    /**
     * The nav button strip. Its visibility is saved in onPause, restored in onResume, and flipped
     * by toggleNavBar.
     */
    private ScrollView mScrollViewButtons = null;

    /**
     * Root of the inflated layout. initLicensing treats a null value as the view not existing yet
     * and stops early.
     */
    private View mMainView = null;

	//for the single day home screen
	TodayList mTodayList = null;
	/**
	 * Id of the message waiting for a move or speech action, with -1 meaning none.
	 * confirmMoveMessage and speakMail set it. The folder chooser, moveItemToFolder and the speech
	 * dialog read it. It is reset after a move or when those dialogs are cancelled.
	 */
	long tempiitem = -1;
    /**
     * Saved with the inflater in onCreateView so createView can inflate without taking parameters.
     */
    private ViewGroup mContainer = null;
    private LayoutInflater mInflater = null;
    /**
     * Starts true, so the strip shows on the first resume before any pause has recorded a state.
     */
    private boolean isNavBarOpen = true;
    /**
     * Created on the UI thread by doAttemptRestoreBG and dismissed by its worker thread once the
     * restore finishes.
     */
    ProgressDialog refreshProgress = null;
    private SYMMoveToFolderDialog moveToFolderDialog = null;
    /*********************************************
     * Lifecycle methods
     *********************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the fragment to take part in the options menu before the base class finishes
        // creating it.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false in createView because the framework adds the returned view to this
        // container itself.
        mContainer = container;
        mInflater = inflater;
        createView();
        // The toolbar is inside the inflated layout, so it can only be looked up after createView.
        // It then becomes the activity's action bar, with the navigation icon shown as the
        // home-as-up indicator. This needs an AppCompatActivity host, otherwise the cast throws.
        mToolbar  = (Toolbar) mMainView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_mainnav);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return mMainView;
    }

    private void createView() {
        // Most features have two buttons, a strip button and a tile, and both ids fall into the
        // same onClick case. Each id looked up here must exist in the layout, because the setter
        // calls that follow would throw on a null view.
        mMainView = mInflater.inflate(R.layout.today_paging, mContainer, false);
        mBtnEmails = (ImageButton) mMainView.findViewById(R.id.BtnEmail);
        mBtnEmails.setOnClickListener(this);

        ((ImageButton) mMainView.findViewById(R.id.TileBtnEmail)).setOnClickListener(this);

        mBtnCalendar = (ImageButton) mMainView.findViewById(R.id.BtnCalendar);
        mBtnCalendar.setOnClickListener(this);

        ((ImageButton) mMainView.findViewById(R.id.TileBtnCalendar)).setOnClickListener(this);

        mBtnContacts = (ImageButton) mMainView.findViewById(R.id.BtnContacts);
        mBtnContacts.setOnClickListener(this);

        ((ImageButton) mMainView.findViewById(R.id.TileBtnContacts)).setOnClickListener(this);

        mtvStatusLine1 = (TextView) mMainView.findViewById(R.id.mainViewStatusLine1);
        mtvStatusLine2 = (TextView) mMainView.findViewById(R.id.mainViewStatusLine2);
        mImgPushCheck = (ImageView) mMainView.findViewById(R.id.imgPushCheck);

        mBtnSendEmail = (ImageButton) mMainView.findViewById(R.id.BtnSendEmail);
        mBtnSendEmail.setOnClickListener(this);
        // The compose, tasks, notes and profile buttons get the circular ripple background here.
        // initLicensing switches email, calendar and contacts between the ripple and a disabled
        // background.
        mBtnSendEmail.setBackgroundResource(R.drawable.sym_circular_ripple_effect_with_transparent_bg);

        mBtnTasks = (ImageButton) mMainView.findViewById(R.id.BtnTasks);
        mBtnTasks.setOnClickListener(this);
        mBtnTasks.setBackgroundResource(R.drawable.sym_circular_ripple_effect_with_transparent_bg);


        mBtnNotes = (ImageButton) mMainView.findViewById(R.id.BtnNotes);
        mBtnNotes.setOnClickListener(this);
        mBtnNotes.setBackgroundResource(R.drawable.sym_circular_ripple_effect_with_transparent_bg);

        ((ImageButton) mMainView.findViewById(R.id.TileBtnTasks)).setOnClickListener(this);

        ((ImageButton) mMainView.findViewById(R.id.TileBtnNotes)).setOnClickListener(this);

        ((ImageButton) mMainView.findViewById(R.id.tilebtnSettingsBig)).setOnClickListener(this);

        // Passed to each new StatusBarUpdater in onResume so refresh progress can be drawn on it.
        mDownloadProgressBar = (ProgressBar) mMainView.findViewById(R.id.DownloadProgress);

        mBtnSwitchProfile = (ImageButton) mMainView.findViewById(R.id.BtnSwitchProfile);
        mBtnSwitchProfile.setOnClickListener(this);
        mBtnSwitchProfile.setBackgroundResource(R.drawable.sym_circular_ripple_effect_with_transparent_bg);



        // Only looked up here. No adapter is set until prepareHomeList runs on resume or when data
        // becomes available.
        mViewPager = (ViewPager) mMainView.findViewById(R.id.vwPager);

        mBGLayout = (LinearLayout) mMainView.findViewById(R.id.background_layout);
        mTodayTitleLayout = (LinearLayout) mMainView.findViewById(R.id.layTodayTile);
        mTodayLayout = (LinearLayout) mMainView.findViewById(R.id.layToday);
        mScrollViewButtons = (ScrollView) mMainView.findViewById(R.id.buttonScrollview);
        // The quick config button. Its click may be taken over by device management before the
        // config screen opens.
        mBtnConfig = (Button) mMainView.findViewById(R.id.btnQConfig);
        mBtnConfig.setOnClickListener(this);

        mBtnSettings = (Button) mMainView.findViewById(R.id.btnSettingsBig);
        mBtnSettings.setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        // Every launch case builds an implicit intent from an action string and starts it from the
        // tapped view's context. Which activity opens is decided by the platform's intent
        // resolution, not by this class.
        Intent data = null;
        switch (v.getId()) {
            case R.id.BtnEmail:
            case R.id.TileBtnEmail:
                data = new Intent();
                data.setAction ("windroid.VIEW_EMAILLIST");
                v.getContext().startActivity(data);
                break;
            case R.id.BtnCalendar:
            case R.id.TileBtnCalendar:
                data = new Intent();
                data.setAction("windroid.VIEW_CALENDAR_DAY");
                // The day view also gets a boolean SHOW_TODAY extra set to true.
                data.putExtra("windroid.extra.SHOW_TODAY", true);
                v.getContext().startActivity(data);
                break;

            case R.id.BtnTasks:
            case R.id.TileBtnTasks:
                data = new Intent();
                data.setAction ("windroid.VIEW_TASKS");
                v.getContext().startActivity(data);
                break;

            case R.id.BtnNotes:
            case R.id.TileBtnNotes:
                data = new Intent();
                data.setAction ("windroid.VIEW_NOTES");
                v.getContext().startActivity(data);
                break;

            case R.id.BtnContacts:
            case R.id.TileBtnContacts:
                data = new Intent();
                data.setAction ("windroid.VIEW_CONTACTS");
                v.getContext().startActivity(data);
                break;

            case R.id.btnQConfig:
                // The config screen opens only when MDMBase.onUserConfigRequest(false) returns
                // false. It is started for a result with request code 1010, so the result comes
                // back to this fragment.
                if (!MDMBase.onUserConfigRequest(false)) {
                    data = new Intent();
                    data.setAction("windroid.EZ_CONFIG");
                    startActivityForResult(data, 1010);
                }
                break;

            case R.id.btnSettingsBig:
            case R.id.tilebtnSettingsBig:
                data = new Intent();
                data.setAction("windroid.NEW_PREFERENCES");
                v.getContext().startActivity(data);
                break;

            case R.id.BtnSendEmail:
                // The tag holds the Boolean stored by showActivationUI, which initLicensing calls.
                // It picks between the activation action and composing a mail, so showActivationUI
                // must have run before the first tap.
                boolean isActivation = (Boolean)v.getTag();
                data = new Intent();
                if (isActivation)
                    data.setAction ("windroid.ACTIVATE");
                else
                    data.setAction("windroid.SEND_MAIL");
                v.getContext().startActivity(data);
                break;

            case R.id.BtnSwitchProfile:
                // Opens the profile picker. The actual switch happens in its confirm callback.
                showPickProfileDialog();
                break;

            default:
                break;
        }
    }

    private void showPickProfileDialog() {
        // Acts only on a confirm coming from a SYMPickProfileDialog that has a selected profile.
        // Choosing the profile that is already active does nothing, and any exception while
        // reading or switching profiles is swallowed.
        SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {

            @Override
            public void onConfirmed(Object dialog) {
                // get the selected profile
                if (dialog instanceof SYMPickProfileDialog) {
                    DBProfile selectedProfileToSwitch = ((SYMPickProfileDialog) dialog).getSelectedItem();
                    if (selectedProfileToSwitch != null) {
                        try {
                            DBProfile currentProfile = DBProfile.getCurrProfile();
                            if (!selectedProfileToSwitch.mProfileID.equals(currentProfile.mProfileID))
                                ProfileManager.switchProfile(selectedProfileToSwitch, getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onCancelled(Object dialog) {
                // do nothing
            }
        };

        // Shown through the activity's platform fragment manager under the tag "pickProfile".
        SYMPickProfileDialog pickProfileDialog = new SYMPickProfileDialog();
        pickProfileDialog.setData(getString(R.string.select_profile), callBack);
        pickProfileDialog.show(getActivity().getFragmentManager(), "pickProfile");
    }

    protected void showActivationUI(boolean b) {
		// Picks the license icon when b is true and the compose icon otherwise, each resolved from
		// a theme attribute with a default drawable. The flag is also stored as the view tag that
		// onClick reads.
		mBtnSendEmail.setImageResource(b ? UIHelpers.getThemedResource(getActivity(), R.attr.SymNavBarLicenseSelector, R.drawable.icon_navlicense) : UIHelpers.getThemedResource(getActivity(), R.attr.SymNavBarComposeSelector, R.drawable.ic_action_compose));
		mBtnSendEmail.setTag(b);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Casts to BaseActivity are safe to make here because the activity is attached by this
        // point. Any exception is logged and the remaining setup steps are skipped.
        super.onActivityCreated(savedInstanceState);
        try {
            // Checked before getDatabase. If the database file exists but cannot be opened, a
            // diagnostic message is shown; a missing file shows nothing.
            boolean bDBExists = DBHelpers.checkDBExists();
            ((BaseActivity)getActivity()).mbSuppressPINPrompt = false;
            // The provider is looked up by the fixed account name this class uses everywhere. Its
            // parameters become the activity's account parameters two lines later.
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
            // Runs before the activity's account parameters are assigned. initLicensing may fill
            // them from stored account info, and the next line then replaces them with the
            // provider's parameters regardless.
            initLicensing();
            ((BaseActivity)getActivity()).mAccountParams = bsp.mAccountParams;

            // When settings are lost, recovery dialog 32 is shown and the rest of startup is
            // skipped. That includes the database check, task support, the EULA and opening email
            // at start.
            if (DBHelpers.areSettingsLost()) {
                askAndRecoverData();
            } else {
                SQLiteDatabase db  = BaseServiceProvider.getDatabase(getActivity(), false, false);
                if (bDBExists && db == null) {
                    StringBuilder bldr = new StringBuilder();
                    // Fills the builder with database diagnostics, which are shown under the
                    // database error title.
                    DBHelpers.checkDatabaseStatus(bldr);
                    String sStats = bldr.toString();
                    UIHelpers.showMessage (getString(R.string.database_error), sStats, getActivity());
                }
                // Hides the tasks strip button when the provider does not support tasks. The tile
                // button stays as it is.
                updateTaskSupport(bsp.supportsTasks());
                // The EULA check runs on every activity creation. Any decision about whether to
                // show it is made inside LicenseHelpers.
                LicenseHelpers.showEULAIfNecessary(getActivity());
                if (bsp != null && bsp.mAccountParams != null) {
                    // Opening the email list at start is skipped in run modes 2 and 3. When it
                    // does open, the PIN prompt is suppressed for this start.
                    if (bsp.mAccountParams.isOpenEmailOnStart() && LicenseHelpers.getRunMode() != 2 && LicenseHelpers.getRunMode() != 3) {
                        ((BaseActivity)getActivity()).mbSuppressPINPrompt = true;
                        showEmailPage();
                    }
                }
            }
        } catch (Exception e) {
            CallLogger.Log ("Exception during activity creation:" + e.getMessage());
        }
    }

    public void updateTaskSupport(boolean isSupported) {
        // Only the strip button is toggled. GONE removes it from the layout, not just from view.
        mBtnTasks.setVisibility(isSupported ? View.VISIBLE : View.GONE);
    }

    private void updateNotesButton() {
        if (mBtnNotes != null) {
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
            // Looked up again on each resume, so switching to a provider without notes support
            // hides the button the next time the screen shows.
            mBtnNotes.setVisibility(bsp.supportsNotes() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        // Layout visibility is set before the base start runs. onResume may then override the
        // strip visibility with the state saved at pause.
        updateView();
        super.onStart();
    }

    public void updateView () {
        try {
            // Any failure, such as missing account fields, is only logged, so the screen still
            // starts.
            updateLayouts();
        } catch (Exception e) {
            CallLogger.Log("Exception starting main activity :" + e.getMessage());
        }
    }

    public void onPause() {
        // The updater is deactivated and dropped so it stops writing to views while the fragment
        // is not visible.
        super.onPause();
        if (mSBUpdater != null)
            mSBUpdater.Deactivate();
        mSBUpdater = null;
        // Remembers whether the button strip was showing so onResume can restore it; a null strip
        // counts as open, so the default stays visible.
        isNavBarOpen = mScrollViewButtons != null && mScrollViewButtons.getVisibility() != View.VISIBLE ? false : true;
    }


    public void onResume() {
        try {
            setHeaderTitle(getString(R.string.app_name));
            // Passed to the StatusBarUpdater as its completion callback. Any exception thrown
            // inside it is swallowed.
            Runnable CompletionThread = new Runnable() {

                @Override
                public void run() {
                    try {
                        StatusBarUpdater sbu = mSBUpdater;
                    } catch (Exception e) {
                    }
                }
            };

            // Clears line one and sets line two to the ready text before the new updater takes
            // over the status views.
            cleanupStatus();
            // A new updater is built on every resume because onPause deactivates and drops the
            // previous one; refresh calls pass mSBUpdater, which is null while paused.
            mSBUpdater = new StatusBarUpdater(mtvStatusLine1, mtvStatusLine2, mDownloadProgressBar, CompletionThread, null);

            try {
                // Licensing is checked again on each resume, so the last update and next poll
                // times are current. It has its own try block so a failure does not stop the list
                // from loading.
                initLicensing();
            } catch (Exception e) {
                CallLogger.Log("Exception during activity resume:" + e.getMessage());
            }
            // Restores the strip state saved in onPause, since updateLayouts in onStart may have
            // forced it visible or hidden.
            mScrollViewButtons.setVisibility(isNavBarOpen ? View.VISIBLE : View.GONE);
            // Reloads the pages, then recomputes notes support, in case either changed while the
            // fragment was paused.
            prepareHomeList();
            updateNotesButton();

            // check whether profiles exists, and whether created server supports profiles too
            boolean bProfiles = DBProfile.hasProfiles() && (((BaseActivity)getActivity()).mAccountParams == null || !((BaseActivity)getActivity()).mAccountParams.isFeatureSuppressed (400));
            if (mBtnSwitchProfile != null)
                mBtnSwitchProfile.setVisibility(bProfiles ? View.VISIBLE : View.GONE);

            if (bProfiles) {
                int runMode = LicenseHelpers.getRunMode();
                // With profiles present and run mode 0 the compose button is hidden entirely.
                if (runMode == 0 && mBtnSendEmail != null)
                    mBtnSendEmail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CallLogger.Log("Exception resuming main activity :" + e.getMessage());
        }

        // The base resume runs last, after all view updates, whether or not they threw.
        super.onResume();
    }
    /* End Lifecycle methods */




    /*********************************************
     * Implementation methods
     *********************************************/
    protected void askAndRecoverData() {
        // Opens the three-way recovery dialog. Its reconfigure choice leads to the password prompt
        // in dialog 2 and then to doAttemptRestoreBG.
        showDialog (32);
    }

    private void doAttemptRestoreBG(final String sPassword) {
        // An indeterminate progress dialog blocks the screen while the restore runs.
        refreshProgress = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.recovering_your_data_), true);
        // Created here on the calling UI thread, so runnables posted from the worker thread run on
        // the UI thread, where onProfileChanged may touch views.
        final Handler uiThreadCallback = new Handler();
        final Runnable doneInUIThread = new Runnable() {

            @Override
            public void run() {
                // A successful restore reloads everything that depends on the active profile.
                onProfileChanged();
            }
        };
        // The restore runs off the UI thread so the progress dialog can keep drawing. Exceptions
        // are swallowed, which leaves only the cleanup and the dismissal.
        Thread runner = new Thread () {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread; the page reload is posted back through the handler
                    // created on the UI thread, and only when the restore reports success.
                    if (DBHelpers.doRestoreSettingsIfWiped(sPassword)) {
                        uiThreadCallback.post(doneInUIThread);
                    }
                } catch (Exception e) {
                }
                finally {
                    // The databases are cleaned up whether the restore succeeded, failed or threw.
                    BaseServiceProvider.cleanupDatabases();
                }

                // Dismissed from the worker thread after the cleanup, on success and failure
                // alike.
                if (refreshProgress != null) {
                    refreshProgress.dismiss();
                }

            }
        };
        // Returns at once. Completion is reported only through the posted runnable and the dialog
        // dismissal.
        runner.start();
    }

    /**
     * Reloads everything that depends on the active profile: page, contact images, push,
     * licensing, home list, new mail notifications and reminders, then the PIN prompt.
     */
    public void onProfileChanged () {
        //return to the home list
        ((SYMTodayHomeActivity)getActivity()).initializePage();

        //ensure that images are re-drawn again
        SYMShowContactImageTask.clear();
        // Push is started only when account and security config are both loaded, push is enabled
        // but not yet active, and the build is not the lite edition.
        if (((BaseActivity)getActivity()).mAccountParams != null && ((BaseActivity)getActivity()).mSecurityConfig != null &&  ((BaseActivity)getActivity()).mAccountParams.isPushEnabled() && !ActiveSyncListenerSvc.isPushActive() && !LicenseHelpers.IsLite())
            ActiveSyncListenerSvc.startPush(getActivity(), true);

        // Licensing is rechecked in its own try block, so a failure is logged and the list and
        // reminders still reload.
        try {
            initLicensing();
        } catch (Exception e) {
            CallLogger.Log("Exception during activity resume:" + e.getMessage());
        }

        //check for any new messages and also clear alarms
        prepareHomeList();
        // Recomputed because the new profile may use a different server class or server name. This
        // can also show or hide the nav strip.
        updateLayouts();
        // Needs the activity's account parameters to be loaded. Their notify setting controls how
        // new mail is handled for the new profile.
        StartupReceiver.handleNewMail(getActivity(), ((BaseActivity)getActivity()).mAccountParams.isNotifyOnNewEmail(), null);
        // Pending reminders are cleared before the next ones are queued from the current database,
        // so none from the previous profile remain.
        AppointmentReminderSvc.clearAppointmentReminder(getActivity());
        TaskReminderSvc.clearAppointmentReminder(getActivity());

        // The enqueue calls share one database handle. If either fails it is swallowed and the PIN
        // check below still runs.
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            AppointmentReminderSvc.enqueueNextReminders(db, getActivity());
            TaskReminderSvc.enqueueNextReminders(db, getActivity());
        } catch (Exception e) {}

        //pin Prompt
        if (!((BaseActivity)getActivity()).mbSuppressPINPrompt && ((SYMTodayHomeActivity)getActivity()).needsPINPrompt()) {
            // Asks for the PIN only when startup did not suppress it and the activity reports that
            // a prompt is needed.
            BaseActivity.popPinQuestion(((BaseActivity)getActivity()), getActivity());
        }

    }

    /**
     * Accounts using the USB Outlook provider hide the email button. Such accounts, or any with a
     * non-empty server name, count as configured and get the today view and buttons; otherwise
     * only the background layout is shown.
     */
    private void updateLayouts() {
        // The provider class is compared as an exact string. If no account parameters are loaded,
        // the email button stays visible.
        mBtnEmails.setVisibility((((BaseActivity)getActivity()).mAccountParams != null && ((BaseActivity)getActivity()).mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB")) ? View.GONE : View.VISIBLE);
        if (((BaseActivity)getActivity()).mAccountParams != null && (((BaseActivity)getActivity()).mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB") || (((BaseActivity)getActivity()).mAccountParams.ServerName != null && ((BaseActivity)getActivity()).mAccountParams.ServerName.length() != 0))) {
            // Configured accounts show the today list and the nav strip and hide the background.
            mBGLayout.setVisibility(View.GONE);
            mTodayTitleLayout.setVisibility(View.GONE);
            mTodayLayout.setVisibility(View.VISIBLE);
            mScrollViewButtons.setVisibility(View.VISIBLE);
        } else {
            // Unconfigured accounts see only the background layout, so neither the list nor the
            // strip is reachable.
            mBGLayout.setVisibility(View.VISIBLE);
            mTodayTitleLayout.setVisibility(View.GONE);
            mTodayLayout.setVisibility(View.GONE);
            mScrollViewButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Rechecks licensing for non-zero run modes, then updates button states, status lines, push
     * icon and activation button. Returns early when the view is not yet created, after the
     * license check.
     */
    private void initLicensing() {
        // Read once, before CheckLicensing. The status line and activation UI below call
        // getRunMode again, while the button enabling uses this earlier value.
        int iRunMode = LicenseHelpers.getRunMode();

        //check licensing first
        if (iRunMode != 0)
            LicenseHelpers.CheckLicensing(getActivity());

        if (mMainView == null)
            return;

        // Run mode 2 disables the calendar, email and contacts buttons.
        boolean bLicensing = (iRunMode != 2);

        // Each of the three buttons gets the same enabled state and a matching ripple or disabled
        // background.
        if (mBtnCalendar != null) {
            mBtnCalendar.setEnabled(bLicensing);
            mBtnCalendar.setBackgroundResource(bLicensing ? R.drawable.sym_circular_ripple_effect_with_transparent_bg : R.drawable.btn_default_disabled_holo_light);
        }
        if (mBtnEmails != null) {
            mBtnEmails.setEnabled(bLicensing);
            mBtnEmails.setBackgroundResource(bLicensing ? R.drawable.sym_circular_ripple_effect_with_transparent_bg : R.drawable.btn_default_disabled_holo_light);
        }
        if (mBtnContacts != null) {
            mBtnContacts.setEnabled(bLicensing);
            mBtnContacts.setBackgroundResource(bLicensing ? R.drawable.sym_circular_ripple_effect_with_transparent_bg : R.drawable.btn_default_disabled_holo_light);
        }

        // Account info is loaded fresh for the same account name used elsewhere, separate from the
        // activity's copy, so the status lines reflect stored refresh times.
        AccountParameters ap = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");

        // Non-zero run modes show the licensing message in place of the last update time; with no
        // refresh time yet the line is left empty.
        if (LicenseHelpers.getRunMode() != 0)
            mtvStatusLine1.setText(LicenseHelpers.getLicensingMessage());
        else {
            String sTopline = "";
            if (ap !=null && ap.LastRefreshTime != null)
                sTopline = getString(R.string.last_update_) + " " + DateFormat.format(Constants.getDFMT_TIME(), ap.LastRefreshTime);
            // Set even when empty, so an older time from a previous profile does not stay on
            // screen.
            mtvStatusLine1.setText(sTopline);
        }

        if (ap != null && ap.LastRefreshTime != null && ap.IsPollingEnabled && ap.PollInterval > 0) {
            // PollInterval is in minutes and is scaled to milliseconds before adding; a 15 minute
            // interval after a refresh at 10:00 shows 10:15 as the next poll. Only shown when
            // polling is on and the interval is positive, otherwise the purchase location message
            // takes this line.
            long next = ap.LastRefreshTime.getTime() + ap.PollInterval * 60 * 1000;
            mtvStatusLine2.setText(getString(R.string.next_poll_) + DateFormat.format(Constants.getDFMT_TIME(), new Date (next)));
        } else
            mtvStatusLine2.setText(LicenseHelpers.getPurchaseLocationMessage());

        // The lite edition turns push off whenever the account has it enabled.
        if (ap != null && ap.isPushEnabled() && LicenseHelpers.IsLite()) {
            ((SYMTodayHomeActivity)getActivity()).updatePush(false);
        }

        // Fills the activity's account parameters only when none are loaded, so an existing value
        // is not replaced.
        if (((BaseActivity)getActivity()).mAccountParams == null && ap != null)
            ((BaseActivity)getActivity()).mAccountParams = ap;
        // Runs after the activity's account parameters may have been filled just above, so the
        // push icon sees them.
        updatePushStatus((BaseActivity)getActivity());

        //finally check for the activation UI
        showActivationUI(LicenseHelpers.getRunMode() != 0);

        // Runs last, so in the lite edition its disabling of the three buttons overrides the
        // enabled state set earlier in this method.
        checkLicensingForActiveSync();


    }

    /**
     * The lite edition cannot use providers that need a license. A missing provider counts the
     * same, and the main buttons are disabled after the message is shown.
     */
    private void checkLicensingForActiveSync() {
        // Only the lite edition is checked. Full editions leave the buttons as initLicensing set
        // them.
        if (LicenseHelpers.IsLite()) {
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity() , "Exchange Mail");
            if (bsp == null || bsp.requiresLicense()) {
                // The message is shown every time this runs, which includes each resume, as long
                // as the condition holds.
                UIHelpers.showMessage (getString(R.string.licensing), getString(R.string.free_edition_does_not_support_activesync_mode_you_have_the_following_options_1_purchase_and_activate_the_product_2_change_the_connection_mode_in_settings_to_another_option_), getActivity());
                mBtnCalendar.setEnabled(false);
                mBtnCalendar.setBackgroundResource(R.drawable.btn_default_disabled_holo_light);
                mBtnEmails.setEnabled(false);
                mBtnEmails.setBackgroundResource(R.drawable.btn_default_disabled_holo_light);
                mBtnContacts.setEnabled(false);
                mBtnContacts.setBackgroundResource(R.drawable.btn_default_disabled_holo_light);
            }
        }
    }

    /**
     * Sets the push indicator icon. The click listener is always cleared first, even when the
     * method returns early for missing account data or server type.
     */
    public void updatePushStatus (BaseActivity activity) {
        // Returns before touching the listener if the indicator view was never found.
        if (mImgPushCheck == null)
            return;
        mImgPushCheck.setOnClickListener(null);
        if (activity == null || activity.mAccountParams == null || activity.mAccountParams.ServerType == null)
            return;

        // Server type "Three" is shown as busy while the refresh thread runs and as on otherwise,
        // whatever the push setting.
        boolean b3LM = (activity.mAccountParams != null && activity.mAccountParams.ServerType.equals("Three"));

        if (b3LM) {
            // For server type "Three", the busy icon depends only on the refresh thread.
            // ActiveSync updating is not checked on this branch.
            if (StartupReceiver.isThreadRunning())
                mImgPushCheck.setImageResource(R.drawable.push_data);
            else
                mImgPushCheck.setImageResource(R.drawable.push_on);
        } else {
            boolean bPushEnabled = (activity.mAccountParams != null && activity.mAccountParams.isPushEnabled());
            if (!bPushEnabled) {
                // With push off, the icon shows "off" only when push could be enabled: not lite,
                // not the USB Outlook provider, and a policy status of 1 or 2. Anything else shows
                // "not available".
                boolean bPushPossible = !LicenseHelpers.IsLite() && ((activity.mAccountParams != null && activity.mAccountParams.ServerClass != null) &&
                        !activity.mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB")) &&
                        ((SYMTodayHomeActivity)getActivity()).mSecurityConfig != null &&
                        (((SYMTodayHomeActivity)getActivity()).mSecurityConfig.PolicyStatus == 1 ||  ((SYMTodayHomeActivity)getActivity()).mSecurityConfig.PolicyStatus == 2);
                // bPushPossible is a plain boolean, so the second branch covers exactly the
                // remaining case.
                if (!bPushPossible) {
                    mImgPushCheck.setImageResource(R.drawable.push_na);
                } else if (bPushPossible) {
                    mImgPushCheck.setImageResource(R.drawable.push_off);
                }
            } else {
                //check if push at all actually OK
                if (StartupReceiver.isThreadRunning() || ActiveSyncServiceProvider.isUpdating())
                    mImgPushCheck.setImageResource(R.drawable.push_data);
                else {
                    // With push enabled and no refresh or update running, the icon follows whether
                    // the listener service is active. Push enabled but not yet started therefore
                    // shows as off.
                    if (ActiveSyncListenerSvc.isPushActive())
                        mImgPushCheck.setImageResource(R.drawable.push_on);
                    else
                        mImgPushCheck.setImageResource(R.drawable.push_off);
                }
            }
        }
    }


    /**
     * The flag is boxed so dialog 33 can read it back with an instanceof Boolean check. Confirming
     * passes it to the activity's updatePush.
     */
    protected void enableDisablePush(boolean bEnable) {
        showDialog (33, (Boolean)bEnable);
    }

	/**
	 * Null-checked so it can run before the views exist.
	 */
	protected void cleanupStatus() {
        if (mtvStatusLine1 != null)
            mtvStatusLine1.setText ("");
        if (mtvStatusLine2 != null)
            mtvStatusLine2.setText (R.string.ready_);
    }

    //launch the Email page
    protected static void showEmailPage(Context ctx) {
        // Static so it can be launched from any Context without a fragment instance.
        Intent data = new Intent();
        data.setAction("windroid.VIEW_EMAILLIST");
        ctx.startActivity(data);
    }

	/**
	 * Uses the hosting activity as the context.
	 */
	protected void showEmailPage() {
        showEmailPage(getActivity());
	}


    /*******************************************************************
	 * Helper function to directly launch dialogs easily
	 ******************************************************************/
    void showDialog (int dlgid) {
        // Cases that read the extra argument fall back to their defaults when it is null: false
        // for push, no folder for a move, and -1 for ids.
        showDialog(dlgid, null);
    }
    /**
     * Creates the dialog for the given id. Ids 2, 4, 8, 39 and 10 build a fragment shown at the
     * end. The confirmation dialogs (30 to 36) are shown inside their own case and leave dialog
     * null. Unknown ids do nothing.
     */
    public void showDialog(int dlgid, final Object object) {
        DialogFragment dialog = null;

        // Each case builds the listener it needs as a closure over this fragment. The listeners
        // call getActivity() when they run, so the fragment must still be attached then.
        switch (dlgid) {
            case 2:
                SYMDlgGetStringDialogFragment.SYMDlgGetStringDialogListener passwordListener = new SYMDlgGetStringDialogFragment.SYMDlgGetStringDialogListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The listener receives the underlying DlgGetString. Its mEnteredText
                        // holds what the user typed.
                        String sPassword = ((DlgGetString) dialog).mEnteredText;
                        // An empty password starts no restore, and the dialog is left with nothing
                        // happening.
                        if (sPassword != null && sPassword.length() > 0) {
                            doAttemptRestoreBG(sPassword);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the password prompt closes the activity, since the settings
                        // could not be recovered.
                        getActivity().finish();
                    }
                };

                // Configured with a title, a prompt and a true flag before it is shown by the
                // shared show call at the end of this method.
                dialog = new SYMDlgGetStringDialogFragment();
                ((SYMDlgGetStringDialogFragment) dialog).setData(getString(R.string.enter_password), getString(R.string.enter_your_exchange_password), true, passwordListener);
                break;

            case 4:
                SYMDlgChooseFolderDialogFragment.SYMDlgChooseFolderDialogListener callBack = new SYMDlgChooseFolderDialogFragment.SYMDlgChooseFolderDialogListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The folder the user picked is read from the DlgChooseFolder itself. It
                        // is null when nothing was chosen.
                        DlgChooseFolder chooser = (DlgChooseFolder) dialog;

                        Folder fldr = chooser.mSelectedFolder;
                        if (fldr != null) {
                            // The move runs only when a message was chosen first through
                            // confirmMoveMessage; the chosen folder is still stored as the last
                            // folder.
                            if (tempiitem != -1) {
                                moveItemToFolderConfirm(fldr);
                            }

                            //mark the last selected folder
                            if (fldr != null) {
                                // Saving the last folder is independent of the move, so picking a
                                // folder with no pending item still records it.
                                SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                                Folder.setLastFolder(db, fldr.FolderID);
                            }
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((DlgChooseFolder)dialog).Cancelled = false;
                        // Cancelling clears the pending item so a later folder pick cannot move
                        // it.
                        tempiitem = -1;
                    }
                };

                // Needs the activity's account parameters for alwaysExpandFolders, and passes the
                // negation of bMoveToAny as a flag.
                dialog = new SYMDlgChooseFolderDialogFragment();
                ((SYMDlgChooseFolderDialogFragment) dialog).setData(DlgChooseFolder.DISPLAY_STYLE.moveto_folder, getString(R.string.move_to), !bMoveToAny, ((BaseActivity)getActivity()).mAccountParams.alwaysExpandFolders(), callBack);
                break;

            case 8:
                SYMDlgQueueMessageDialogFragment.SYMDlgQueueMessageDialogListener callBack1 = new SYMDlgQueueMessageDialogFragment.SYMDlgQueueMessageDialogListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // ItemToLaunch is the queued message chosen in the queue manager. Its row
                        // id opens compose as a draft.
                        MailMessage launch = ((DlgQueueManager) dialog).ItemToLaunch;
                        if (launch != null) {
                            Intent data = new Intent();
                            data.setAction ("windroid.SEND_MAIL");
                            // Cast to long, which is the type the draft id extra is stored as.
                            data.putExtra("windroid.extra.DRAFT_ITEMID", (long)launch._id);
                            startActivity(data);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((DlgQueueManager) dialog).Cancelled = false;
                    }
                };

                dialog = new SYMDlgQueueMessageDialogFragment();
                ((SYMDlgQueueMessageDialogFragment) dialog).setData(getString(R.string.queued_messages), callBack1);
                break;

            case 39:
                // After a call log entry is picked, the contact add or edit screen opens
                // pre-filled with that entry's number and name.
                SYMDlgCallLogDialogFragment.SYMDlgCallLogDismissListener dialogListener = new SYMDlgCallLogDialogFragment.SYMDlgCallLogDismissListener() {

                    @Override
                    public void onDismiss(DlgCallLog callLog) {
                        Bundle argument = new Bundle();
                        argument.putString ("windroid.extra.CONTACT_PHONE", callLog.SelectedNumber);
                        argument.putString ("windroid.extra.CONTACT_NAME", callLog.SelectedName);
                        SYMContactsViewActivity.startContactAddEditView(getActivity(), argument);
                    }
                };
                dialog = new SYMDlgCallLogDialogFragment();
                ((SYMDlgCallLogDialogFragment) dialog).setData(getString(R.string.call_log_import), dialogListener);
                break;


            case 10:
                SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {

                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        tempiitem = -1;
                    }
                };

                // Speaks the message in tempiitem, so speakMail must set the id before calling
                // this case. Only cancelling clears the id; confirming leaves it set.
                dialog = new SYMAudioDialog();
                ((SYMAudioDialog) dialog).setData(getString(R.string.speak_mail), onActionListener);
                ((SYMAudioDialog) dialog).mCurrentMessageID = tempiitem;
                break;


            case 30:
                SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
                        try {
                            // The mail, event and contact queues are cleared in that order, then
                            // attachments. An exception is logged and skips the remaining steps.
                            MailMessage.cleanQueue(db);
                            Event.cleanQueue(db);
                            Contact.cleanQueue(db);
                            // Uses the application instance as the context, so the cleanup does
                            // not depend on the fragment still being attached.
                            BaseServiceProvider.cleanupAttachment(MainApp.Instance, null);
                        } catch(Exception e) {
                            Log.e("WND-DBG", "Exception dismissing event:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        // do nothing
                    }
                };

                // Shown directly inside the case. dialog stays null, so the shared show call at
                // the end is skipped.
                SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
                d.setData(getString(R.string.cleanup_), getString(R.string.are_you_sure_you_want_to_cleanup_all_queued_data_), getString(R.string.no), getString(R.string.yes), true, actionListener);
                d.show(getActivity().getFragmentManager(), "cleanup queue confirmation");
                break;

            case 31:
                SYMCustomDialogFragment.SYMOnActionListener actionListenerRefresh = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        // Confirming kills the running refresh and starts a new one. Declining
                        // leaves the running refresh alone.
                        forceRefresh();
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                        // do nothing
                    }
                };

                SYMAlertConfirmationDialog dForceRferesh = new SYMAlertConfirmationDialog();
                dForceRferesh.setData(getString(R.string.refresh_in_progress), getString(R.string.it_is_not_recommended_to_kill_a_running_refresh_do_you_want_to_force_it_to_stop_and_start_a_new_one_), getString(R.string.no), getString(R.string.yes), true, actionListenerRefresh);
                dForceRferesh.show(getActivity().getFragmentManager(), "DLG_FORCE_REFRESH");
                break;

            case 32:
                SYMAlertConfirmationDialog.SYMOnAlertActionListener alertActionListener = new SYMAlertConfirmationDialog.SYMOnAlertActionListener() {

                    @Override
                    public void onPositiveAction(Object dialog) {
                        // Reconfigure goes on to the password prompt in dialog 2. Cancelling that
                        // prompt finishes the activity.
                        showDialog(2);
                    }

                    @Override
                    public void onNutralAction(Object dialog) {
                        // The "kill" choice ends the whole process at once.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onNegativeAction(Object dialog) {
                        // do nothing
                    }
                };

                SYMAlertConfirmationDialog dRecover = new SYMAlertConfirmationDialog();
                // A three-button dialog whose labels are no, reconfigure and kill, with one
                // listener handling all three actions.
                dRecover.setData(getString(R.string.error), getString(R.string.unable_to_read_data_this_could_be_because_of_a_database_corruption_you_can_try_the_following_1_kill_application_2_re_configure_with_last_known_settings), getString(R.string.no), getString(R.string.reconfigure), getString(R.string.kill), true, alertActionListener);
                dRecover.show(getActivity().getFragmentManager(), "DLG_ASK_RECOVERY");
                break;

            case 33:
                // Defaults to false when no Boolean was passed, so a missing argument asks to
                // disable push.
                boolean isEnable = false;
                if (object instanceof Boolean)
                    isEnable = (Boolean)object;
                // Copied into a final local so the confirm callback can capture it.
                final boolean bPushON = isEnable;
                SYMCustomDialogFragment.SYMOnActionListener actionListenerEnNDisable = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        ((SYMTodayHomeActivity)getActivity()).updatePush(bPushON);
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                    }
                };

                SYMAlertConfirmationDialog dGetUsername = new SYMAlertConfirmationDialog();
                dGetUsername.setData(isEnable ? getString(R.string.enable_push_) : getString(R.string.disable_push_), isEnable ? getString(R.string.do_you_want_to_enable_push_email_) : getString(R.string.do_you_want_to_disable_push_email_), getString(R.string.no), getString(R.string.yes), true, actionListenerEnNDisable);
                dGetUsername.show(getActivity().getFragmentManager(), "DLG_ENABLE_DISABLE_PUSH");
                break;

            case 34:
                Folder folder = null;
                if (object instanceof Folder)
                    folder = (Folder)object;
                // Final copy for the closure. It may be null when the argument was not a Folder.
                final Folder fldr = folder;

                SYMCustomDialogFragment.SYMOnActionListener actionListener1 = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        // The move uses tempiitem as it stands when the user confirms, not when
                        // the dialog opened.
                        moveItemToFolder(fldr);
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                    }
                };

                SYMAlertConfirmationDialog dGetUsername1 = new SYMAlertConfirmationDialog();
                // The format gets only the folder name, or null when no folder was passed.
                dGetUsername1.setData(getString(R.string.confirm), String.format(getString(R.string.move_item_s_to_folder_s_), fldr != null ? fldr.Name : null), getString(R.string.no), getString(R.string.yes), true, actionListener1);
                dGetUsername1.show(getActivity().getFragmentManager(), "DLG_MOVE_ITEM_TO_FOLDER");
                break;

            case 36:
                SYMCustomDialogFragment.SYMOnActionListener actionListener2 = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        long mailID = -1;
                        // The message id comes in as a Long; anything else gives -1, which is
                        // passed on to deleteItem unchanged.
                        if (object instanceof Long)
                            mailID = (Long)object;
                        deleteItem(mailID);
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                    }
                };

                SYMAlertConfirmationDialog dGetUsername2 = new SYMAlertConfirmationDialog();
                // The wording depends on bNoServerDelete, which matches whether deleteItem removes
                // the message only locally.
                dGetUsername2.setData(getString(R.string.conf_delete),
                        bNoServerDelete ? getString(R.string.are_you_sure_you_want_to_delete_the_selected_message_from_device_) : getString(R.string.are_you_sure_you_want_to_delete_the_selected_message_),
                                getString(R.string.no),
                                getString(R.string.yes),
                                true,
                                actionListener2);
                dGetUsername2.show(getActivity().getFragmentManager(), "DLG_DELETE_EMAIL_AFTER_CONFIRM");
                break;

            case 35:
                SYMCustomDialogFragment.SYMOnActionListener actionListener3 = new SYMCustomDialogFragment.SYMOnActionListener() {

                    @Override
                    public void onConfirmed(Object dialog) {
                        int taskID = -1;
                        // The task id comes in as an Integer; anything else gives -1.
                        if (object instanceof Integer)
                            taskID = (Integer)object;
                        // Runs delTask with the captured id, or -1 if the argument was not an
                        // Integer.
                        delTask(taskID);
                    }

                    @Override
                    public void onCancelled(Object dialog) {
                    }
                };

                SYMAlertConfirmationDialog dGetUsername3 = new SYMAlertConfirmationDialog();
                dGetUsername3.setData(getString(R.string.conf_delete),
                        getString(R.string.are_you_sure_you_want_to_delete_this_task_),
                        getString(R.string.no),
                        getString(R.string.yes), true, actionListener3);

                dGetUsername3.show(getActivity().getFragmentManager(), "DLG_DELETE_TASK_AFTER_CONFIRM");
                break;
            default:
                break;
        }

        // Dialogs built by the fragment cases are shown here under one shared tag.
        if (dialog != null)
            dialog.show(getActivity().getFragmentManager(), "show today screen dialog");
    }

    protected void moveItemToFolderConfirm(final Folder fldr) {
        // An account setting decides whether to ask first. Either way moveItemToFolder reads
        // tempiitem, which must still hold the chosen message. Needs the activity's account
        // parameters to be loaded.
        if (((BaseActivity)getActivity()).mAccountParams.confirmMoveMessage()) {
            showDialog (34, fldr);
        } else {
            moveItemToFolder(fldr);
        }
    }

    /**
     * Needs tempiitem set. If queueing the move throws, the finally block still refreshes the
     * list, shows "moved", clears tempiitem and refreshes the widgets and server before the early
     * return takes effect.
     */
    protected void moveItemToFolder(Folder fldr) {
        // Does nothing when no message is pending, so a late confirm after the id was cleared
        // moves nothing.
        if (tempiitem != -1) {
            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
            try {
                // Queues the move in the database by message row id and target folder id. The
                // server refresh in the finally block then carries it out when the provider asks
                // for instant refresh.
                MailMessage.queueMoveOperation(db, tempiitem, fldr.FolderID);
            } catch (Exception e) {
                return;
            } finally {
                prepareHomeList();
                Toast tst = Toast.makeText(getActivity(), R.string.message_moved, Toast.LENGTH_SHORT);
                tst.show();
                tempiitem = -1;
                MailWidgetProvider.forceUpdate(MainApp.Instance);
                MultiWidgetProvider.forceUpdate(MainApp.Instance);
                invokeRefreshThread(true);
            }
        }
    }



    /**
     * perform a invokeRefreshThread of the data in the background
     */
    public void doRefresh () {
        // When a refresh is already running, the user is asked whether to kill it (id 31) rather
        // than starting a second one.
        if (StartupReceiver.isThreadRunning()) {
            // Asks through dialog 31 whether to kill the running refresh, instead of starting a
            // second one alongside it.
            showDialog (31);
        } else {
            //run the pre-conditions for refresh check OK
            if (SYMTodayHomeActivity.checkLicensingForOutlook(getActivity()))
                StartupReceiver.startRefreshing(getActivity(), mSBUpdater, true, false, false);
        }
    }

    /**
     * Stops the running refresh thread and waits 200 ms before starting a new one with no status
     * updater.
     */
    public static void forceRefresh() {
        // Static, and uses the application context and a null status updater, so it works without
        // a live fragment but shows no progress in the status lines. The 200 ms sleep blocks the
        // calling thread, which is the UI thread when called from dialog 31.
        StartupReceiver.killThread();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            //ignore
        }
        StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
    }

    public void cleanupAfterConfirm() {
        // Asks through dialog 30 before clearing the queued mail, event and contact data and the
        // attachments.
        showDialog (30);
    }

    public void onDataAvailable() {
        CallLogger.Log("data became available, so preparing home list again and checking for licensing");
        // Licensing runs first so the status lines and buttons are current before the pages reload
        // with the new data.
        initLicensing();
        prepareHomeList();
    }

    /**
	 * prepare the home list including latest data from database. This is useful
	 * when returning from the list
	 */
    void prepareHomeList() {
        // Does nothing while the data cannot be decrypted, so no pages load before the PIN is
        // entered.
        if (!PINManager.isAbleToDecryptData()) {
            // Logged so a missing list can be traced to the decryption state.
            CallLogger.Log("Cant decrypt, so returning");
            return;
        }

        CallLogger.Log("adding page adapters on prepare home list");
        if (mViewPager != null) {
            // The adapter is created once and refreshed on later calls. homeScreenSequenceUpdated
            // always replaces it so a new page order takes effect.
            if (mViewPager.getAdapter() == null) {
                // The page transformer is set only together with the first adapter. Later calls
                // keep both and just refresh the pages.
                mViewPager.setPageTransformer(false, new ZoomOutPageTransformer());
                // The pages are managed by the activity's support fragment manager, not this
                // fragment's child manager.
                mViewPager.setAdapter(new HomePageAdapter(getActivity().getSupportFragmentManager()));
            } else {
                HomePageAdapter hpa = (HomePageAdapter)mViewPager.getAdapter();
                // Refreshes the existing pages in place, so the user stays on the page they were
                // viewing.
                hpa.refreshView();
            }
        }
    }

    /**
     * Uses the same decryption guard as prepareHomeList, but always installs a new adapter so the
     * new page order takes effect.
     */
    public void homeScreenSequenceUpdated() {
        if (!PINManager.isAbleToDecryptData()) {
            CallLogger.Log("Cant decrypt, so returning");
            return;
        }
        CallLogger.Log("adding page adapters on prepare home list");
        if (mViewPager != null) {
            mViewPager.setPageTransformer(false, new ZoomOutPageTransformer());
            mViewPager.setAdapter(new HomePageAdapter(getActivity().getSupportFragmentManager()));
        }
    }

	/**
	 * Opens search through an implicit intent, so which activity handles it is decided by the
	 * platform.
	 */
	public void doSearch() {
        Intent data = new Intent();
        data.setAction ("windroid.ANY_SEARCH");
        startActivity(data);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Only adapter views supply AdapterContextMenuInfo. Any other menu info fails the cast and
	    // is swallowed, so no items are added.
	    try {
	        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
	        this.onContextMenuRequested(menu , acmi.position, acmi.id);
	    } catch (Exception e) {}
	}

	protected void onContextMenuRequested(Menu mnu, int pos, long itemid) {
		// Lite builds, negative ids and a missing today list add no menu items.
		if (LicenseHelpers.IsLite() || (itemid < 0) || mTodayList == null)
			return;
		// pos indexes mTodayList, so the list must match the adapter view that opened the menu.
		Object obj = mTodayList.getItem(pos);
		// Matches exact classes, so subclasses of these types get no menu.
		if (obj.getClass().equals(MailMessage.class)) {
            this.onContextMenuRequestedEmail(mnu, (MailMessage)obj);
		} else if (obj.getClass().equals(Task.class)) {
            this.onContextMenuRequestedTask(mnu, (Task)obj);
		} else if (obj.getClass().equals(Event.class)) {
			this.onContextMenuRequestedEvent(mnu, (Event)obj);
		}
	}

	private void onContextMenuRequestedTask(Menu mnu, Task obj) {
        // Each item id is the same string resource as its title, which lets
        // onContextItemSelectedTask match getItemId against R.string ids. The third add argument
        // sets the display order.
        mnu.add (0, R.string.cmenu_task_complete, 1, R.string.cmenu_task_complete);
        mnu.add (0, R.string.cmenu_task_edit, 2, R.string.cmenu_task_edit);
        mnu.add (0, R.string.cmenu_task_delete, 3, R.string.cmenu_task_delete);
        mnu.add (0, R.string.new_task, 4, R.string.new_task);
    }

    private void onContextMenuRequestedEvent(Menu mnu, Event obj) {
        // New event is always offered. The other items need an event object.
        mnu.add (0, R.string.new_event, 1, R.string.new_event);

        if (obj != null) {
            mnu.add (0, R.string.cmenu_event_edit, 2, R.string.cmenu_event_edit);

		    //if this event is a part of a series the give "edit series" option out
		    if (obj != null && (obj.IsRecurrence || obj.RecurrenceParent != null)) {
		        // Offered for recurring events and for occurrences that have a series parent.
		        // Picking it opens the parent in the editor.
		        mnu.add (0, R.string.cmenu_event_edit_series, 3, R.string.cmenu_event_edit_series);
		    }
			
			mnu.add (0, R.string.make_a_copy, 4, R.string.make_a_copy);
        }
	}

	protected void onContextMenuRequestedEmail(Menu mnu, MailMessage msg) {
		// Ids double as title resources, so onContextItemSelectedEmail can match them directly.
		mnu.add (0, R.string.cmenu_email_speak, 0, R.string.cmenu_email_speak);
		mnu.add (0, R.string.cmenu_email_mark_read, 1, R.string.cmenu_email_mark_read);
		mnu.add (0, R.string.cmenu_email_delete, 2, R.string.cmenu_email_delete);
		mnu.add (0, R.string.cmenu_email_move, 3, R.string.cmenu_email_move);
		
		// The new task and new event items copy message content, so they are left out when copy
		// and paste is disabled by policy or the message's IRM forbids extraction. A null message
		// passes the IRM check.
		if (!PolicyManager.polDisableCopyPaste() && (msg == null || msg.IRMCanExtract())) {
			mnu.add (0, R.string.menu_email_newtask, 4, R.string.menu_email_newtask);
			mnu.add (0, R.string.menu_email_newevent, 5, R.string.menu_email_newevent);
		}
	}

	/**
	 * Static and stateless. It reads the item from whichever adapter view was tapped and matches
	 * exact classes, the same way the context menu does.
	 */
	protected static AdapterView.OnItemClickListener mHomeListClicklistener = new AdapterView.OnItemClickListener(){
	    public void onItemClick(AdapterView<?> parent, final View view, int pos, long itemid) {
	        Object itm = parent.getItemAtPosition(pos);
	        if (itm != null)
	        {
	            if (itm.getClass().equals(MailMessage.class)) {
	                MailMessage msg = (MailMessage)itm;
                    BaseServiceProvider.getAccountInfo (MainApp.Instance, "Exchange Mail");
                    // Opening an unread message removes it from the new mail notifications first.
                    if (!msg.IsSeen)
                        StartupReceiver.removeNewMessage(view.getContext(), msg.MessageID);

	                Intent data = new Intent();
	                // The row id is cast so the extra is stored as a long, matching the other
	                // ITEM_ID extras.
	                data.putExtra ("windroid.extra.ITEM_ID", (long)msg._id);
	                data.setAction ("windroid.VIEW_MESSAGE");
	                view.getContext().startActivity(data);
	            }
	            else if (itm.getClass().equals(Event.class)) {
	                // Events open the event view by row id. Tasks open the task view the same way.
	                Event evt = (Event)itm;
	                Intent data = new Intent();
	                data.putExtra ("windroid.extra.ITEM_ID", (long)evt._id);
	                data.setAction ("windroid.SHOW_EVENT");
	                view.getContext().startActivity(data);
	            }
	            else if (itm.getClass().equals(Task.class)) {
	                Task evt = (Task)itm;
	                Intent data = new Intent();
	                data.putExtra ("windroid.extra.ITEM_ID", (long)evt._id);
	                data.setAction ("windroid.SHOW_TASK");
	                view.getContext().startActivity(data);
	            }
	        }
	    }  
	};

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Every item is resolved through mTodayList at the menu position. Any failure,
            // including missing menu info, leads to returning false below.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            Object obj = mTodayList.getItem(acmi.position);
            if (obj.getClass().equals(MailMessage.class)) {
                return this.onContextItemSelectedEmail(item, (MailMessage)obj);
            } else if (obj.getClass().equals(Task.class)) {
                return this.onContextItemSelectedTask(item, (Task)obj);
            } else if (obj.getClass().equals(Event.class)) {
                return this.onContextItemSelectedEvent(item, (Event)obj);
            }
        }catch (Exception e) {
        }

        return false;
    }

	public boolean onContextItemSelectedEvent(MenuItem item, Event obj) {
	    try {
	        Intent data = new Intent();
	        // An intent is prepared at the top, but the series, copy and new-event branches each
	        // build or fill their own before starting an activity.
	        if (item.getItemId() == R.string.cmenu_event_edit_series) {
	            // Passes the series parent id to the editor with the edit series flag; nothing
	            // opens if the parent cannot be found.
	            if (obj != null && (obj.IsRecurrence || obj.RecurrenceParent != null)) {
	            	Intent data1 = new Intent();
	            	SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
	            	// Loads the series parent by the RecurrenceParent key and edits it with the
	            	// EDIT_SERIES flag. If no parent row is found, nothing opens.
	            	Event evt = Event.getEventForID(db, obj.RecurrenceParent);
	            	if (evt != null) {
	            		data1.putExtra("windroid.extra.ITEM_ID", (long)evt._id);
	            		data1.putExtra("windroid.extra.EDIT_SERIES", true);
	            		data1.setAction("windroid.EDIT_EVENT");
	            		startActivity(data1);
	            	}
	            }
	        } else if (item.getItemId() == R.string.cmenu_event_edit) {
	            if (obj != null) {
	                data.putExtra ("windroid.extra.ITEM_ID", (long)obj._id);
	                data.setAction("windroid.EDIT_EVENT");
	                startActivity(data);
	            }
	        }
			else if (item.getItemId() == R.string.make_a_copy) {
	            if (obj != null) {
	            	// A fresh intent carrying the COPY_ITEM flag, so the editor opens a copy of
	            	// this event.
	            	data = new Intent();
	                data.putExtra ("windroid.extra.ITEM_ID", (long)obj._id);
					data.putExtra ("windroid.extra.COPY_ITEM", true);
	                data.setAction("windroid.EDIT_EVENT");
	                startActivity(data);
	            }
	        }
	        else if (item.getItemId() == R.string.new_event) {
	            // A new event starts at the current time, which is passed as milliseconds.
	            data.putExtra ("windroid.extra.START_TIME", Calendar.getInstance().getTimeInMillis());
	            data.setAction("windroid.EDIT_EVENT");
	            startActivity(data);
	        }
	    } catch (Exception e){}

		// Always reports the item as handled, even when no branch matched or an exception was
		// swallowed.
		return true;
	}

	public boolean onContextItemSelectedTask(MenuItem item, Task obj) {
	    try {
	        if (item.getItemId() == R.string.cmenu_task_complete ) {
	            // Always marks complete. markTask with true sets status 4.
	            markTask (obj._id, true);
	        } else if (item.getItemId() == R.string.cmenu_task_edit) {
	            SYMTasksViewActivity.startTaskEdit (getActivity(), obj._id);
	        } else if (item.getItemId() == R.string.new_task) {
	            SYMTasksViewActivity.newTask(getActivity());
	        } else if (item.getItemId() == R.string.cmenu_task_delete) {
	            // Deletion goes through confirmation dialog 35 instead of deleting at once.
	            this.deleteTaskAfterConfirm(obj._id);
	        }
	    } catch (Exception e) {}

		return true;
	}

    /**
     * -1 is treated as no task. The id is boxed as an Integer because dialog 35 reads it with
     * instanceof Integer.
     */
    private void deleteTaskAfterConfirm(int taskid) {
        if (taskid != -1)
            showDialog(35, Integer.valueOf(taskid));
    }

	protected void delTask(int task) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {		
            // Returning here still runs the finally block, so the list, widgets and refresh update
            // even when the task is missing.
            Task orgcnt = Task.getTaskForID(db, task);
            if (orgcnt == null)
                return;

            // Deleting a task queues a new record with operation 3 pointing at the original task
            // id and change key, then removes the local row. Its own TaskID is the current time in
            // milliseconds, for example "1700000000000".
            Task tsk = new Task();
            tsk.Operation = 3;
            tsk._id = -1;
            tsk.OriginalTaskID = orgcnt.TaskID;
            tsk.FolderID = orgcnt.FolderID;
            tsk.OriginalTaskChangeKey = orgcnt.TaskChangeKey;
            tsk.TaskID = (Calendar.getInstance().getTime().getTime()) + "";
            // The queued delete record gets Direction 2 and Status 2, values whose meaning is set
            // outside this class.
            tsk.Direction = 2;
            tsk.Status = 2;
            String error = "";
            tsk.save(db, error);
            // Removes the local row by the original task's row id, not the new record's.
            tsk.deleteWhere(db, "_id=" + orgcnt._id, error);

            Toast tst = Toast.makeText(getActivity(), R.string.task_marked_for_deletion, Toast.LENGTH_SHORT);
            tst.show();
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting task:" + e.getMessage());
        } finally {
            prepareHomeList();
            TaskWidgetProvider.forceUpdate(MainApp.Instance);
			MultiWidgetProvider.forceUpdate(MainApp.Instance);
            // Tells external content observers that the task data changed, alongside the widget
            // updates.
            ExternalContentProvider.notifyTaskChange();
            invokeRefreshThread(true);
        } 
	}

	public boolean onContextItemSelectedEmail(MenuItem item, MailMessage msg) {
	    try {
	        // Dispatches by the item id. Each id equals the string resource used as the title in
	        // onContextMenuRequestedEmail.
	        if (item.getItemId() == R.string.cmenu_email_speak) 
	            speakMail (msg._id);
	        else if (item.getItemId() == R.string.cmenu_email_delete) 
	            confirmDeleteItem(msg._id);	           
	        else if (item.getItemId() == R.string.cmenu_email_mark_read) {
	            markItem(msg._id, true);
	        }
	        else if (item.getItemId() ==  R.string.cmenu_email_move) { 
	            // Stores the id and opens the folder chooser. The move itself happens in that
	            // chooser's dismiss callback.
	            confirmMoveMessage(msg._id);
	        } else if (item.getItemId() ==  R.string.menu_email_newtask) {
	        	try {
	                // Reloads the full message by id to get its subject, body and categories for
	                // the new task. Any failure is swallowed and nothing opens.
	                SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	        		MailMessage fullmsg = MailMessage.getMessageForID(db, msg._id);
	        		SYMEmailViewActivity.makeTask(getActivity(), fullmsg.Subject, fullmsg.Body, fullmsg.CatIDs);
	        	} catch (Exception e) {}
	        } else if (item.getItemId() ==  R.string.menu_email_newevent) {
	        	try {
	                // The same full reload, this time for a new event built from the message.
	                SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
	        		MailMessage fullmsg = MailMessage.getMessageForID(db, msg._id);
	        		SYMEmailViewActivity.makeEvent(getActivity(), fullmsg.Subject, fullmsg.Body, fullmsg.CatIDs);
	        	} catch (Exception e) {}
	        }
	    } catch (Exception e) {}
	    return true;
	}
	
	public void confirmMoveMessage(long iitem)
	{
	    // Must be set before dialog 4 opens, because its dismiss callback checks it to decide
	    // whether to move.
	    tempiitem = iitem;
        showDialog(4);
	}

    public void markItem(long iitem, boolean bread) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            String error = "";
            MailMessage msg = new MailMessage();
            // The server read and unread operation (6 for read, 7 for unread) is queued only when
            // server read sync is on; the local IsSeen flag is always written.
            if (!bNoServerRead) {
            	// Queued by row id with code 6 or 7. The two false flags and the null argument are
            	// passed as they are.
            	MailMessage.queueOperation(db, iitem, bread ? 6 : 7, false, false, null);

            }
            
            // For a read item with id 42 this builds "Update <table> set IsSeen=1 where _id=42".
            String qry = String.format("Update %s set %s=" + (bread ? "1" : "0") +
                   " where %s=%d", msg.getTableName(), "IsSeen", "_id", iitem);
            // A failed update only logs the error text. The message is still reloaded and the
            // notification cleared.
            if (!msg.doQuery(db, qry, error)) {
                Log.e("WND-DBG", error);            	
            }
            
            // Reloaded in compact form to get the MessageID, which clearing the single new-mail
            // notification needs.
            msg = MailMessage.getMessageForIDCompact(db, iitem);
            StartupReceiver.clearSingleNewMessage(getActivity(), ((BaseActivity)getActivity()).mAccountParams.isNotifyOnNewEmail(), 
                    msg.MessageID);
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        } finally {
            // The list, toast and widgets update even if the database steps threw, so the toast
            // may report a change that failed.
            prepareHomeList();
            String s = getString(R.string.item_marked_read);
            if (!bread)
                s = getString(R.string.item_marked_unread);
            Toast tst = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
            tst.show();
            MailWidgetProvider.forceUpdate(MainApp.Instance);
            MultiWidgetProvider.forceUpdate(MainApp.Instance);
            if (!bNoServerRead) {
            	invokeRefreshThread(true);
            }
        }
    }
	public void confirmDeleteItem(long iitem) {
        // An account setting skips the confirmation. Otherwise dialog 36 receives the id boxed as
        // a Long.
        if (((BaseActivity)getActivity()).mAccountParams.noDeleteConfirmation())
            deleteItem(iitem);
        else
            showDialog(36, Long.valueOf(iitem));
	}

    protected void deleteItem(long iitem) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            new MailMessage();
            // Loaded before the message is marked, so its MessageID is still available for
            // clearing the notification afterwards.
            MailMessage msgold = MailMessage.getMessageForID(db, iitem);
            if (!bNoServerDelete) {
            	//queue remote delete and then delete local records perhaps.
            	MailMessage.markForDeletion(db, "_id=" + iitem, 30);
            	
            } else {
            	//delete only local.
            	MailMessage.markForDeletion(db, "_id=" + iitem, 40);            	
            }
            // Attachments are removed by message row id right after marking, whichever deletion
            // code was used.
            AttachmentCleanupThread.deleteAttachmentForMail(iitem);
            
            StartupReceiver.clearSingleNewMessage(getActivity(),
            	((BaseActivity)getActivity()).mAccountParams.isNotifyOnNewEmail(),
            	msgold.MessageID);
            	
        } catch (Exception e) {
            Log.e("WND-DBG", "Exception deleting message:" + e.getMessage());
        } finally {
            prepareHomeList();
            // The toast and widget updates run even after an exception, as with the other list
            // actions.
            Toast tst = Toast.makeText(getActivity(), R.string.message_marked_for_deletion, Toast.LENGTH_SHORT);
            tst.show();
            MailWidgetProvider.forceUpdate(MainApp.Instance);
            MultiWidgetProvider.forceUpdate(MainApp.Instance);
            // The server refresh is skipped for local-only deletes, since nothing needs to be
            // sent.
            if (!bNoServerDelete) {
            	invokeRefreshThread(true);
            }
        }
	}

	/*******************************************************************
	 * On some operations it is required to invokeRefreshThread back when complete
	 * and is marked with 'instantRefresh' data in the service configuration
	 * this method triggers invokeRefreshThread only if such an operation is
	 * requested via 'instantRefresh' to be true
	 ********************************************************************/
    protected void invokeRefreshThread(boolean instantRefresh) {
        // Looks up the provider for the fixed account name on every call, so a profile switch is
        // picked up.
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
        // With instantRefresh false the refresh always starts. With true it starts only if the
        // provider asks for an instant refresh.
        if (!instantRefresh || bsp.instantRefresh()) {
          	// Passes the current status updater, which is null while paused, so progress shows
          	// only when the screen is visible.
          	StartupReceiver.startRefreshing(getActivity(), mSBUpdater, true, false, false);
        }
    }

    /*******************************************************************
	 * For speak to mail and launch the speak dialog
	 ********************************************************************/
    public void speakMail(long itemid) {
        // Stores the id for dialog 10, which copies it into the speech dialog when the dialog is
        // built.
        tempiitem = itemid;
		showDialog (10);
    }
	
	private void markTask(long id, boolean b) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            // Loads the task by row id and sets its status, then reloads the list. A failure skips
            // the list reload.
            Task tsk = Task.getTaskForID(db, id);
            // Status 4 marks the task complete and 5 reopens it. The refresh is started even when
            // the update threw.
            SYMTasksViewActivity.setTaskStatus(b ? 4 : 5, tsk);
            prepareHomeList();
        }catch (Exception e) {
            Log.e("WND-DBG", "Exception marking task:" + e.getMessage());
        }
        //invokeRefreshThread back to the server
        invokeRefreshThread(true);
	}

	public void enableViewPager(boolean isEnabled) {
		if (mViewPager != null) {
			// Expects the adapter to be set already by prepareHomeList.
			HomePageAdapter hpa = (HomePageAdapter)mViewPager.getAdapter();
			// Enables or disables the list pages through the adapter.
			hpa.enabledLists(isEnabled);			
		}
	}
	
	@Override
	public boolean onHomeButtonClicked() {
		// Toggles the strip first, then lets the base class handle the home button and return its
		// result.
		toggleNavBar();
		return super.onHomeButtonClicked();
	}

	private void toggleNavBar() {
		if (mMainView != null) {
			if (mScrollViewButtons == null)
				mScrollViewButtons  = (ScrollView) mMainView.findViewById(R.id.buttonScrollview);
			if (mScrollViewButtons != null) {
			    // Toggling is allowed only for configured accounts (USB Outlook or a non-empty
			    // server name); others always have the strip hidden.
			    if ((((BaseActivity)getActivity()).mAccountParams != null && (((BaseActivity)getActivity()).mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB") || (((BaseActivity)getActivity()).mAccountParams.ServerName != null && ((BaseActivity)getActivity()).mAccountParams.ServerName.length() != 0)))) {
			        // Flips between visible and gone. An invisible strip also counts as not
			        // visible and becomes visible.
			        if (mScrollViewButtons.getVisibility() != View.VISIBLE)
                        mScrollViewButtons.setVisibility(View.VISIBLE);
                    else
                        mScrollViewButtons.setVisibility(View.GONE);
                } else {
                    mScrollViewButtons.setVisibility(View.GONE);
                }
            }
		}	
	}

}
