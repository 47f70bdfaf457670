/*
 * Runs the app's home screen. It sets up the layout and navigation drawer, finds or creates the
 * home fragment, and passes menu commands, key presses, refresh, profile, focus and context-menu
 * events on to it, each time checking that the fragment is non-null. The account parameters and
 * security config from the base class decide which menu items are enabled and whether push sync
 * may run. Toggling push saves the new flag to the account and then starts or stops the push
 * listener. A static reference to the most recently initialized instance lets other threads post
 * push-status updates to the UI thread.
 */
package com.fennolix.nitroid.sym;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.EZConfig;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.maps.MAPSHelper;
import com.fennolix.nitroid.sym.maps.SYMEnableMAPSViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

public class SYMTodayHomeActivity extends SYMBaseHostActivity implements ISYMNavBarHolder {

    /**
     * Set in initializePage and static so that liveUpdatePushStatus can reach the current home
     * screen without holding a reference to it.
     */
    protected static SYMTodayHomeActivity activeMainWnd = null;

    /**
     * The broadcast action used both in the receiver's IntentFilter and in the action check inside
     * onReceive, so the two stay matched through this one field.
     */
    public static String INTENT_FILTER_HOMESCREEN_SEQUENCE_CHANGED			= "com.android.symc.HOMESCREEN_SEQUENCE_CHANGED";
    /**
     * Created when the activity is constructed on the main thread, so it is bound to the main
     * looper and posted runnables run on the UI thread.
     */
    Handler uiThreadCallback = new Handler();

    /**
     * Can be a new instance that was never attached if the layout has no fragment at mainPane,
     * which is why every forwarding call checks it for null.
     */
    private SYMTodayHomeFragment mTodayFragment = null;


    /**
     * Returns true only when a security config was loaded. Before that, it starts push when the
     * account has push enabled, the listener is not already running and the build is not lite.
     */
    protected boolean initializePage()
    {
        super.initializePage();
        activeMainWnd = this;

        // sync the push state
		if ((mAccountParams != null) && (mSecurityConfig != null) && (mAccountParams.isPushEnabled())) {
			// The isPushActive check keeps an already-running listener from being started a second
			// time on every page initialization.
			if (!ActiveSyncListenerSvc.isPushActive() && !LicenseHelpers.IsLite())
				ActiveSyncListenerSvc.startPush(this, true);
		}
        return (mSecurityConfig != null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sym_layout_todaypage);
        addDrawerLayout(VIEW_HOME, this, this);

        // The fragment comes from the inflated layout. If none is found, a fresh instance is
        // created but never added through a transaction, so it only serves as a target for calls.
        mTodayFragment = (SYMTodayHomeFragment) getSupportFragmentManager().findFragmentById(R.id.mainPane);

        if (mTodayFragment == null) {
            mTodayFragment = new SYMTodayHomeFragment();
        }

        SYMMIAppConfigService.requestMIConfig(this);
    }

    protected boolean needsPINPrompt() {
        return super.needsPINPrompt();
    }

    /**
     * Returns false and shows the licensing message only in lite builds whose "Exchange Mail"
     * provider is missing or reports isOutlookSync. Full builds always return true.
     */
    public static boolean checkLicensingForOutlook(Activity act) {
        if (LicenseHelpers.IsLite()) {
            BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
            if ((bsp == null) || (bsp.isOutlookSync()) ) {
                UIHelpers.showMessage(MainApp.getResString(R.string.licensing), MainApp.getResString(R.string.outlook_licensing_message), act);
                return false;
            }
        }
        return true;
    }

    /**
     * Can be called from any thread. It does nothing until a home screen has initialized, and it
     * swallows exceptions so callers never see a failure.
     */
    public static void liveUpdatePushStatus() {
        if (activeMainWnd != null) {
            try {
                activeMainWnd.updatePushStatusThread();
            } catch (Exception e) { }
        }
    }

    /**
     * Posting through uiThreadCallback keeps the fragment's view update on the UI thread even when
     * a background thread calls liveUpdatePushStatus.
     */
    private void updatePushStatusThread() {
        uiThreadCallback.post(new Runnable() {

            public void run() {
                if (mTodayFragment != null)
                    mTodayFragment.updatePushStatus(SYMTodayHomeActivity.this);
            }
        });
    }

    /**
     * Reloads the account row before changing it, so the save writes the current stored values
     * with only the push flag changed.
     */
    public void updatePush(boolean pushON) {
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
        try {
            String err = "";
            mAccountParams.reload(db);
            mAccountParams.enablePush(pushON);

            // we need to save
            mAccountParams.save(db, err);
        }
        catch (Exception ex) {

        }
        finally {
            // Being in finally, the listener is started or stopped to match pushON even if reload
            // or save threw, so the listener can differ from what was stored.
            if (pushON)
                ActiveSyncListenerSvc.startPush(this, false);
            else
                ActiveSyncListenerSvc.stopPush(this);
        }

        if (mTodayFragment != null)
            mTodayFragment.updatePushStatus(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The home-sequence receiver is registered in onResume but released only here, so it keeps
        // delivering while the screen is stopped but not yet destroyed.
        unregisterHomeScreenSequenceChangedReceiver();
        super.onDestroy();

        BaseServiceProvider.cleanupDatabases();
        // Cleared after the databases are closed. Compaction is then scheduled each time this
        // screen is destroyed.
        LastOpenTime = 0;

        DatabaseCompactionService.scheduleNext(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The account counts as configured when its server class is the USB provider class or it
        // has a non-empty server name. Only then are the action items turned on.
        if (mAccountParams != null &&
                (mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB") ||
                        (mAccountParams.ServerName != null && mAccountParams.ServerName.length() != 0))
                ) {
            menu.findItem(R.id.mnuRefresh).setEnabled(true);
            menu.findItem(R.id.mnuCleanupQueue).setEnabled(true);
            // The call log item is removed entirely, not just disabled, on devices without phone
            // support.
            if ( menu.findItem(R.id.mnuCallLog)!=null &&  !StoopidHelpers.hasPhone()) {          // NOT a phone (i.e. wifi)
               menu.removeItem(R.id.mnuCallLog);
            }
            MenuItem itm = menu.findItem(R.id.mnuEnableDisablePush);
            boolean bPushPossible = false;
            // Push is possible only in full builds with a security config whose PolicyStatus is 1
            // or 2. For example, PolicyStatus 0 disables the item and titles it no_push. The same
            // rule is repeated in onOptionsItemSelected, and the two must stay in sync.
            bPushPossible = ((!LicenseHelpers.IsLite()) && (mSecurityConfig != null) && ((mSecurityConfig.PolicyStatus == 1) || (mSecurityConfig.PolicyStatus == 2)));
            boolean bPushEnabled = ((mAccountParams != null) && (mAccountParams.isPushEnabled()));
            if (!bPushPossible) {
                itm.setEnabled(false);
                itm.setTitle(R.string.no_push);
            }
            else {
                itm.setEnabled(true);
                // Title and icon show what a tap will do: with push on, the item reads
                // disable_push and shows the pushoff icon.
                itm.setTitle(bPushEnabled ? R.string.disable_push : R.string.enable_push);
                itm.setIcon(bPushEnabled ? R.drawable.ic_menu_pushoff : R.drawable.ic_menu_push);
            }
            itm = menu.findItem(R.id.mnuChangePIN);
            // Changing the PIN needs a full build, a loaded security config, and PIN enabled on
            // the account.
            itm.setEnabled(!LicenseHelpers.IsLite() && (mSecurityConfig != null) && mAccountParams.enablePIN());
            itm = menu.findItem(R.id.mnuOutbound);
            itm.setEnabled(!LicenseHelpers.IsLite());
            // When updatesEnabled is false, the updates item is removed in both branches.
            if (menu.findItem(R.id.mnuUpdates) != null && !StoopidHelpers.updatesEnabled(mAccountParams)) {          // updates disabled
                menu.removeItem(R.id.mnuUpdates);
            }
        }
        else {
            // With no configured account, each action item is disabled. The call log item may
            // already have been removed, so it alone is null-checked.
            menu.findItem(R.id.mnuRefresh).setEnabled(false);
            menu.findItem(R.id.mnuCleanupQueue).setEnabled(false);
            menu.findItem(R.id.mnuChangePIN).setEnabled(false);
            menu.findItem(R.id.mnuOutbound).setEnabled(false);
            MenuItem callLog = menu.findItem(R.id.mnuCallLog); 		// may be null
            if (callLog != null) {
                callLog.setEnabled(false);
            }
            menu.findItem(R.id.mnuEnableDisablePush).setEnabled(false);
            if (menu.findItem(R.id.mnuUpdates) != null && !StoopidHelpers.updatesEnabled(mAccountParams)) {		// updates disabled
                menu.removeItem(R.id.mnuUpdates);
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.homeview, menu);

        if (mAccountParams != null && (!mAccountParams.ServerClass.equals("com.fennolix.outlook.usb.OutLookServiceProviderUSB") &&
                (mAccountParams.ServerName != null && mAccountParams.ServerName.length() == 0))) {
        }

        // When the account reports feature 400 as suppressed, the Profiles item stays visible but
        // disabled.
        if ((mAccountParams != null) && mAccountParams.isFeatureSuppressed(400)) {
            menu.findItem(R.id.mnuProfiles).setEnabled(false);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true after every branch, so items that match no branch are consumed
        // here too instead of being handed to the base class.
        if (item.getItemId() == android.R.id.home) {
            if (mTodayFragment != null) {
                mTodayFragment.onHomeButtonClicked();
            }
        } else if (item.getItemId() == R.id.mnuSearch) {
            if(mTodayFragment != null) {
                mTodayFragment.doSearch();
            }
        } else if (item.getItemId() == R.id.mnuRefresh) {

            if(mTodayFragment != null) {
                mTodayFragment.doRefresh();
            }

        } else if (item.getItemId() == R.id.mnuSettings) {
            Intent dt = new Intent();
            // Settings, about, diagnostics, updates and profile screens are opened by custom
            // action strings alone, so whichever activity declares that action receives the
            // intent.
            dt.setAction("windroid.NEW_PREFERENCES");

            startActivity(dt);
        } else if (item.getItemId() == R.id.mnuAbout) {
            Intent data = new Intent();
            data.setAction("windroid.ABOUT");

            startActivity(data);
        } else if (item.getItemId() == R.id.mnuDiagnostics) {
            Intent data = new Intent();
            data.setAction("windroid.DIAGNOSTICS");
            startActivity(data);
        } else if (item.getItemId() == R.id.mnuEnableDisablePush) {
            // The possibility check is recomputed at tap time rather than taken from the menu
            // state. If push is not possible, the tap does nothing.
            boolean bPushPossible = ((!LicenseHelpers.IsLite()) && (mSecurityConfig != null) && ((mSecurityConfig.PolicyStatus == 1) || (mSecurityConfig.PolicyStatus == 2)));
            boolean bPushEnabled = ((mAccountParams != null) && (mAccountParams.isPushEnabled()));
            if (bPushPossible) {
                // Passes the inverse of the stored flag, so each tap flips push between on and
                // off.
                updatePush(!bPushEnabled);
            }
        } else if (item.getItemId() == R.id.mnuCleanupQueue) {
            // prompt
            if(mTodayFragment != null) {
                mTodayFragment.cleanupAfterConfirm();
            }
        } else if (item.getItemId() == R.id.mnuChangePIN) {
            changePIN(this, this);
        } else if (item.getItemId() == R.id.mnuOutbound) {
            if(mTodayFragment != null) {
                // Outbound (8) and call log (39) open fragment dialogs by numeric id, and these
                // ids must match the ones the fragment handles.
                mTodayFragment.showDialog(8);
            }
        } else if (item.getItemId() == R.id.mnuProfiles) {
            manageProfiles();
        } else if (item.getItemId() == R.id.mnuUpdates) {
            checkUpdate(this);
        }
        else if (item.getItemId() == R.id.mnuCallLog) {
            if(mTodayFragment != null) {
                mTodayFragment.showDialog(39);
            }
        }
        return true;
    }

    public static void checkUpdate(Activity act) {
        Intent data = new Intent();
        data.setAction("windroid.GET_UPDATES");
        act.startActivity(data);
    }

    private void manageProfiles() {
        Intent data = new Intent();
        data.setAction("windroid.MANAGE_PROFILES");
        startActivity(data);
    }

    public void onDataAvailable() {
        super.onDataAvailable();
        if (mTodayFragment != null) {
            mTodayFragment.onDataAvailable();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Only the key-down of the search key starts a search. Its key-up, like every other key
        // event, goes to the base class.
        if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mTodayFragment != null) {
                mTodayFragment.doSearch();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public RefreshableView.VIEW_TYPE getViewType() {
        return RefreshableView.VIEW_TYPE.MainScreen;
    }

    @Override
    public void doRefreshView() {
        if(mTodayFragment != null) {
            mTodayFragment.prepareHomeList();
        }
    }

    public void onActivityResult(int reqCode, int resCode, Intent data)
    {
        // RES_CONFIGURED starts a refresh whatever the request code was. Both flags are true only
        // when push is off.
        if (resCode == EZConfig.RES_CONFIGURED) {
            // mAccountParams must be non-null here, because its push flag is read directly.
            StartupReceiver.startRefreshing(this, null, true, (!mAccountParams.isPushEnabled()), (!mAccountParams.isPushEnabled()));
        }
        else {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment's view is refreshed each time the screen becomes visible, not only when it
        // is first created.
        if (mTodayFragment != null) {
            mTodayFragment.updateView();
        }
    }

    public void onProfileChanged(){
        if(mTodayFragment != null) {
            mTodayFragment.onProfileChanged();
        }
    }

    public boolean onContextItemSelectedEvent(MenuItem item, Event obj) {
        return mTodayFragment != null && mTodayFragment.onContextItemSelectedEvent(item, obj);
    }

    public boolean onContextItemSelectedEmail(MenuItem item, MailMessage msg) {
        return mTodayFragment != null && mTodayFragment.onContextItemSelectedEmail(item, msg);
    }

    public boolean onContextItemSelectedTask(MenuItem item, Task obj) {
        return mTodayFragment != null && mTodayFragment.onContextItemSelectedTask(item, obj);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the navigation drawer if it is open. Only when the drawer is already
        // closed does it leave the screen.
        if (closeMainNavDrawerIfOpen()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // Registering first unregisters, so repeated resumes never stack duplicate receivers. Both
        // receivers are registered before super.onResume runs.
        registerHomeScreenSequenceChangedReceiver();
        registerCloseNavDrawerReceiver();
        super.onResume();

        // The MAPS step runs when PIN is disabled, or when PIN is enabled and already accepted
        // this session. Otherwise it waits for a later resume after the PIN is entered.
        if (mAccountParams.enablePIN()) {
            if (BaseActivity.mPINOKForSession) {
                System.out.println("PIN is OK on home screen");
                CallLogger.Log(true, "PIN is OK on home screen");
                enableMAPSIfNeeded();
            }
        }
        else {
            System.out.println("PIN is not enabled on home screen");
            CallLogger.Log(true, "PIN is not enabled on home screen");
            enableMAPSIfNeeded();
        }

    }

    @Override
    public void onStop() {
        // The nav-drawer receiver is paired onResume/onStop, unlike the home-sequence receiver,
        // which lasts until onDestroy.
        unregisterCloseNavDrawerReceiver();
        super.onStop();
    }


    @Override
    public void onFolderSelected(Folder selFolder) {

    }

    @Override
    public void gotFocus(boolean focused) {
        // The view pager is disabled while focus is held and re-enabled when focus is lost.
        if (mTodayFragment != null) {
            mTodayFragment.enableViewPager(!focused);
        }
    }

    /**
     * Created lazily on the first registration and then reused for every later register and
     * unregister.
     */
    SYMHomeScreenSequenceChangedBroadcastReceiver mSYMHomeScreenSequenceChangedBroadcastReceiver = null;

    protected void registerHomeScreenSequenceChangedReceiver()
    {
        unregisterHomeScreenSequenceChangedReceiver();
        try
        {
            if (mSYMHomeScreenSequenceChangedBroadcastReceiver == null) mSYMHomeScreenSequenceChangedBroadcastReceiver = new SYMHomeScreenSequenceChangedBroadcastReceiver();

            registerReceiver(mSYMHomeScreenSequenceChangedBroadcastReceiver, new IntentFilter(INTENT_FILTER_HOMESCREEN_SEQUENCE_CHANGED));
        }
        catch (Exception ex) { }
    }

    protected void unregisterHomeScreenSequenceChangedReceiver()
    {
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which happens on the first resume. The catch absorbs that case.
            if (mSYMHomeScreenSequenceChangedBroadcastReceiver != null) unregisterReceiver(mSYMHomeScreenSequenceChangedBroadcastReceiver);
        }
        catch (Exception ex) { }
    }

    /**
     * An inner class so it can reach the activity's fragment. It checks the action even though its
     * filter admits only that one.
     */
    public class SYMHomeScreenSequenceChangedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(INTENT_FILTER_HOMESCREEN_SEQUENCE_CHANGED))
            {
                if (SYMTodayHomeActivity.this.mTodayFragment != null)
                {
                    SYMTodayHomeActivity.this.mTodayFragment.homeScreenSequenceUpdated();
                }
            }
        }
    }

    /**
     * Needs an "Exchange Mail" account with an email address. If the prompt has never been shown
     * and has not shown this session, the enable screen opens. Otherwise, when MAPS is enabled, it
     * registers using the application context, and any exception is logged and ignored.
     */
    private void enableMAPSIfNeeded() {
        AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp
                .Instance, "Exchange Mail");
        if(ap != null && ap.EmailAddress != null) {

            if (!ap.getMAPSPromptShown() && !mHasMAPSScreenShown) {
                Intent data = new Intent(this, SYMEnableMAPSViewActivity.class);
                startActivity(data);
            } else if (ap.getMAPSEnable()) {
                try {
                    CallLogger.Log(true, "Registering MAPS and calling API");
                    MAPSHelper.RegisterMAPS(getApplicationContext(), "YOUR_MAPS_APP_KEY");
                } catch (Exception ex) {
                    CallLogger.Log("MAPS threw an exception");
                }
            }

        }
    }

}
