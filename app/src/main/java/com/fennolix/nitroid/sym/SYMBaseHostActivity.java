package com.fennolix.nitroid.sym;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.keystore.KeyStoreServiceConnection;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgEditProfile;
import com.fennolix.nitroid.DlgGetString;
import com.fennolix.nitroid.DlgShowAlert;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.widgets.CalendarWidgetProvider;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.nitroid.widgets.TaskWidgetProvider;
import com.fennolix.nitroid.widgets.UpcomingWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * Base host for drawer screens. It listens to its own drawer and serves as the profile holder for
 * the drawer's profile list.
 */
public class SYMBaseHostActivity extends BaseActivity implements DrawerLayout.DrawerListener,
		ISYMNavBarProfileHolder {
	
	/**
	 * These action strings are shared by sendBroadcast and the receivers below, which match them
	 * exactly.
	 */
	public static final String INTENT_FILTER_PROFILE_REFRESHED = "INTENT_FILTER_PROFILE_REFRESHED";
	public static final String INTENT_FILTER_PROFILE_SWITCHED  = "INTENT_FILTER_PROFILE_SWITCHED";
	public static final String INTENT_FILTER_FINISH_ACTIVITY   = "INTENT_FILTER_FINISH_ACTIVITY";
	public static final String INTENT_FILTER_CLOSE_NAV_DRAWER  = "INTENT_FILTER_CLOSE_NAV_DRAWER";
	
	/**
	 * Codes passed as currentView to addDrawerLayout to mark the screen being shown.
	 */
	protected static final int VIEW_NONE = 0;
	protected static final int VIEW_EMAIL = 1;
	protected static final int VIEW_CALENDAR = 2;
	protected static final int VIEW_CONTACTS = 3;
	protected static final int VIEW_TASKS = 4;
	protected static final int VIEW_NOTES = 5;
	protected static final int VIEW_SETTINGS = 6;
	protected static final int VIEW_HOME = 7;
	
	/**
	 * Read from resources in onCreate. isDualPane is only ever set when isTablet is true and
	 * otherwise stays false.
	 */
	public boolean isTablet = false;
	
	public boolean isDualPane = false;

	private SYMNavBarLayout mDrawerLayout = null;
	private SYMProfileSwitchedOrRefreshedReceiver mProfileSwitchedOrRefreshedReceiver = null;
	private SYMFinishActivityReceiver mSYMFinishActivityReceiver = null;
	private SYMCloseNavDrawerReceiver mSYMCloseNavDrawerReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// drawer_decor must be in place before drawer_layout, sidePane and mainPane are looked up
		// below.
		setContentView(R.layout.drawer_decor);
		
		mDrawerLayout = (SYMNavBarLayout) findViewById(R.id.drawer_layout);
		
		// Get if currrent device we are working on, is a tablet
		isTablet = getResources().getBoolean(R.bool.is_tablet);
		
		// Must come after isTablet is read, since the pane weights branch on it.
		enableDuelPane();
	}
	
	// The screens' toolbars carry their title in headerTitleTV; the bar's own title stays off.
	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * Registers on every resume but unregisters only in onDestroy, so profile broadcasts still
	 * refresh the drawer while paused or stopped.
	 */
	@Override
	public void onResume() {
		// register profile refresh receivers
		registerProfileUpdatesReceiver();
		super.onResume();
	}
	
	/**
	 * Unregistering first keeps the one reused receiver instance from being registered twice
	 * across repeated resumes.
	 */
	private void registerProfileUpdatesReceiver() {
		// first un-register any other receiver registered by itself
		unregisterProfileUpdatesReceiver();
		
		// register the new receiver
		if (mProfileSwitchedOrRefreshedReceiver == null) {
			mProfileSwitchedOrRefreshedReceiver = new SYMProfileSwitchedOrRefreshedReceiver();
		}
		
		try {
			IntentFilter intentFilters = new IntentFilter();
			intentFilters.addAction(INTENT_FILTER_PROFILE_SWITCHED);
			intentFilters.addAction(INTENT_FILTER_PROFILE_REFRESHED);
			registerReceiver(mProfileSwitchedOrRefreshedReceiver, intentFilters);
		} catch (Exception e) {}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onDestroy() {
		// Unregister profile refresh receivers
		unregisterProfileUpdatesReceiver();
		super.onDestroy();
	}
	
	/**
	 * unregisterReceiver throws if the receiver is not registered. Swallowing that makes a call
	 * before any register, or a second call, harmless.
	 */
	private void unregisterProfileUpdatesReceiver() {
		try {
			if (mProfileSwitchedOrRefreshedReceiver != null) {
				unregisterReceiver(mProfileSwitchedOrRefreshedReceiver);
			}
		} catch (Exception e) { }
	}
	
	// Nested class to act as the receiver for refreshing profiles
	public class SYMProfileSwitchedOrRefreshedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no action is ignored rather than dereferenced.
			if (intent.getAction() != null && (intent.getAction().equals(INTENT_FILTER_PROFILE_SWITCHED) ||
											   intent.getAction().equals(INTENT_FILTER_PROFILE_REFRESHED))) {
				// Refresh the drawer layout
				refreshDrawerLayout();
			}
		}
	}
	
	// Nested class to act as the receiver for finishing activities elsewhere
	public class SYMFinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INTENT_FILTER_FINISH_ACTIVITY)) {
				finish();
			}
		}
	}

	// Nested class to act as the receiver for closing nav drawer elsewhere
	public class SYMCloseNavDrawerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INTENT_FILTER_CLOSE_NAV_DRAWER)) {
				closeMainNavDrawerIfOpen();
			}
		}
	}

	/**
	 * Same as the three-argument form with no profile holder.
	 */
	protected void addDrawerLayout(int currentView, ISYMNavBarHolder holder) {
		addDrawerLayout(currentView, holder, null);
	}
	
	protected void addDrawerLayout(int currentView, ISYMNavBarHolder holder,
								   ISYMNavBarProfileHolder profileHolder) {
		// found again: a host may have set a layout of its own after drawer_decor
		mDrawerLayout = (SYMNavBarLayout) findViewById(R.id.drawer_layout);
		if (mDrawerLayout != null) {
			mDrawerLayout.populateDrawerContent(currentView, holder, profileHolder);
			mDrawerLayout.setDrawerListener(this);
		}
	}
	
	/**
	 * Looks the drawer up only if it has not been found yet. The listener is dropped silently when
	 * the layout has no drawer_layout.
	 */
	protected void setCalViewListenerToDrawerLayout(SYMNavBarLayout.ISYMCalViewSelectedListener calViewSelectedListener) {
		if (mDrawerLayout == null) {
			mDrawerLayout = (SYMNavBarLayout) findViewById(R.id.drawer_layout);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.setCalViewSelectedListener(calViewSelectedListener);
		}
	}

	//------------------------------------------------------------------------------------------
	// Navigation Drawer Activity Listener
	//------------------------------------------------------------------------------------------
	
	// Called when the drawer's motion state changes
	@Override
	public void onDrawerStateChanged(int newState) {
	}
	
	// Called when a drawer's position changes
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Slide events arrive many times per drag, so the list update and highlight run repeatedly
		// while the drawer moves.
		if (mDrawerLayout != null) {
			mDrawerLayout.updateList();
			mDrawerLayout.highlightSelectedCalendarViewMode();
		}
	}
	
    // Called when a drawer has settled in a completely open state
	@Override
    public void onDrawerOpened(View drawerView) {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerOpened(true);
		}
    }

    // Called when a drawer has settled in a completely closed state
	@Override
    public void onDrawerClosed(View drawerView) {
    	// The calendar view picked in the drawer is applied only once the drawer has fully closed.
    	if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerOpened(false);
			mDrawerLayout.setChoosenCalView();
		}
    }
	
	/**
	 * Opt-in per host. onDestroy unregisters only the profile receiver, so a host that registers
	 * this one unregisters it itself.
	 */
	public void registerFinishActivityReceiver() {
		try {
			// unregister the existing receiver, if any
			unregisterFinishActivityReceiver();
			if (mSYMFinishActivityReceiver == null) {
				mSYMFinishActivityReceiver = new SYMFinishActivityReceiver();
			}
			registerReceiver(mSYMFinishActivityReceiver, new IntentFilter(INTENT_FILTER_FINISH_ACTIVITY));
		} catch (Exception e) {}
	}
	
	public void unregisterFinishActivityReceiver() {
		try {
			if (mSYMFinishActivityReceiver != null) {
				unregisterReceiver(mSYMFinishActivityReceiver);
			}
		} catch (Exception e) {}
	}

	public void registerCloseNavDrawerReceiver() {
		try {
			// unregister the existing receiver, if any
			unregisterCloseNavDrawerReceiver();
			if (mSYMCloseNavDrawerReceiver == null) {
				mSYMCloseNavDrawerReceiver = new SYMCloseNavDrawerReceiver();
			}
			registerReceiver(mSYMCloseNavDrawerReceiver, new IntentFilter(INTENT_FILTER_CLOSE_NAV_DRAWER));
		} catch (Exception e) {}
	}
	
	public void unregisterCloseNavDrawerReceiver() {
		try {
			if (mSYMCloseNavDrawerReceiver != null) {
				unregisterReceiver(mSYMCloseNavDrawerReceiver);
			}
		} catch (Exception e) {}
	}

	// Main Navigation Drawer related public methods
	public boolean isMainNavDrawerOpened() {
		return mDrawerLayout != null ? mDrawerLayout.isDrawerOpened() : false;
	}
	
	public void openMainNavDrawer() {
		if (mDrawerLayout != null && !isMainNavDrawerOpened()) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	
	/**
	 * Returns true whenever the drawer was reported open, even if closeDrawer threw.
	 */
	public boolean closeMainNavDrawerIfOpen() {
		boolean isClosed = false;
		if (mDrawerLayout != null && isMainNavDrawerOpened()) {
			try {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isClosed = true;
		}
		return isClosed;
	}
	
	public void lockMainNavDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(SYMNavBarLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	public void unlockMainNavDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(SYMNavBarLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * A single pane keeps the drawer locked closed. Dual pane leaves it unlocked.
	 */
	public void lockMainNavBarOnScreens() {
		if (!isDualPane) {
			lockMainNavDrawer();
		} else {
			unlockMainNavDrawer();
        }
	}
	
	public void updateFolderList() {
		// Update the drawer layout
		if (mDrawerLayout != null) {
			mDrawerLayout.updateList();
		}
	}
	
	public void refreshDrawerLayout() {
		if (mDrawerLayout != null) {
			mDrawerLayout.refreshDrawerLayout();
		}
	}
	
	/**
	 * Widths are split by weight with width 0. Dual pane: side 2, main 3, so side gets 2/5 = 40%
	 * and main 60%. Single-pane tablet: side 5, main 0, so side takes the full width. Non-tablet:
	 * side gets 0, main fills the parent.
	 */
	public void enableDuelPane() {
		View sidePane = findViewById(R.id.sidePane);
		View mainPane = findViewById(R.id.mainPane);
		if (isTablet) {

			// Get if this allows arranging list and detail panes side by side
			isDualPane = getResources().getBoolean(R.bool.is_dual_pane);
			if (mainPane != null && sidePane != null) {
				if (!isDualPane) {
					// Set the side panel to be of 5 weight in width
					// Set the main panel to be of 0 weight in width
					LinearLayout.LayoutParams sidePaneParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 5.0f);
					sidePane.setLayoutParams(sidePaneParams);
					LinearLayout.LayoutParams mainPaneParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
					mainPane.setLayoutParams(mainPaneParams);
				} else {
					// Set the side panel to be of 2 weight in width
					// Set the main panel to be of 3 weight in width
					LinearLayout.LayoutParams sidePaneParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
					sidePane.setLayoutParams(sidePaneParams);
					LinearLayout.LayoutParams mainPaneParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
					mainPane.setLayoutParams(mainPaneParams);
				}
			}
		} else {
			// Set the side panel to be of 0 weight in width
			// Set the main panel to be of full width
			LinearLayout.LayoutParams sidePaneParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
			sidePane.setLayoutParams(sidePaneParams);
			LinearLayout.LayoutParams mainPaneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mainPane.setLayoutParams(mainPaneParams);
		}
	}

	//------------------------------------------------------------------------------------------
	// ISYMNavBarProfileHolder methods
	//------------------------------------------------------------------------------------------
	
	@Override
	public void onProfileSelected(final DBProfile selProfile) {
		// Re-selecting the current profile does nothing. Only a different profile prompts for
		// confirmation.
		if (selProfile != null && !selProfile.mProfileID.equals(DBProfile.getCurrentProfileID())) {
			DlgShowAlert alert = new DlgShowAlert(this, null, getString(R.string.switch_profile), false);
			alert.setActionListener(new DlgShowAlert.IDlgShowAlertActionListener() {
				@Override
				public void onPositiveButtonClicked(Object data) {
					try {
						// switch the profile
						switchProfile(selProfile);
					} catch (Exception e) {
						System.out.println("********* Exception while switching profile " + e.getMessage());
						e.printStackTrace();
					}
				}
				@Override
				public void onNegativeButtonClicked(Object data) {}
			});
			alert.show();
		}
	}
	
	/**
	 * Refused while a sync cannot be interrupted or the startup thread runs. The old profile's
	 * keys, push, settings, databases, trusts, rules and PIN state are cleared before the new ID
	 * is set. The new profile's provider and config load only after that.
	 */
	private void switchProfile(DBProfile profile) {
		if (profile != null) {
			if (ActiveSyncListenerSvc.canInterrupt() && !StartupReceiver.isThreadRunning()) {
				PINManager.resetEncryptionKeys();
				
				ActiveSyncListenerSvc.stopPush(this);
				
				BaseServiceProvider.clearAccountSettings();
				
				BaseServiceProvider.cleanupDatabases();
				
				BaseServiceProvider.clearDatabaseSettings();
		        
		        MyTrustManagerFactory.resetTrusts();
				
				Rule.clearAllRules();

				SecurityConfig.resetLastPinEntry();
		        
		        ActiveSyncRequestBase.resetEncryptionStatus();
		        
		        // Everything after this line reads the new profile's data.
		        DBProfile.setCurrentProfileID(profile.mProfileID);

				// The same account name is used for the provider and the security config lookup,
				// so the two must stay matched.
				BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
				SecurityConfig securityConfig = SecurityConfig.getConfig(BaseServiceProvider.getAppDatabase(),
																		 "Exchange Mail");
				
				// if data could not be decrypted (possible only if it was encrypted), log onto the KeyStore and verify
		        if (securityConfig != null && !PINManager.isAbleToDecryptData()) {
					// we should have been able to decrypt data, but could not
					CallLogger.Log(true, "Profile Switched: Is unable to decrypt data!");
					
					// so log on to the KeyStore
					try {
						KeyStoreServiceConnection.retrieveKeys(this);
					} catch (Exception e) {}
				}
				
		        // Widgets and categories are rebuilt only after the new profile's provider is
		        // loaded.
		        CalendarWidgetProvider.forceUpdate(this);
		        TaskWidgetProvider.forceUpdate(this);
		        MailWidgetProvider.forceUpdate(this);
		        UpcomingWidgetProvider.forceUpdate(MainApp.Instance);
		        MultiWidgetProvider.forceUpdate(this);
		        
		        CategoryManager.loadCategories();
		        
		        // notify the services and activities of the profile switch
				sendBroadcast(new Intent(INTENT_FILTER_PROFILE_SWITCHED));
			} else { 
				showAlert(null, getString(R.string.cannot_switch_profile_when_a_sync_is_in_progress));
			}
		}
	}
	
	/**
	 * Dismiss runs after both save and cancel. The Cancelled flag, set by the cancel listener
	 * before dismiss fires, tells the two apart. The entered text is trimmed before use.
	 */
	@Override
	public void onAddProfileClicked() {
		// get the name from the user
		DlgGetString rem = new DlgGetString(this, getString(R.string.create_profile),
				getString(R.string.profile_name), getString(R.string.save));

		// set a flag to check if the operation was cancelled so we dont do
		// anything
		rem.Cancelled = false;
		rem.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				// the dialog has been cancelled
				((DlgGetString) dlg).Cancelled = true;
			}
		});
		// actions to do after the user has dismissed the dialog
		rem.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
				if (!((DlgGetString) dlg).Cancelled) {
					// the user hasn't cancelled the dialog
					createProfile(((DlgGetString) dlg).mEnteredText.trim());
				}
			}
		});
		rem.show();
	}
	
	/**
	 * addProfile returns null on failure and writes the reason into sbErr, which is shown as is.
	 */
	protected void createProfile(String enteredText) {
		StringBuilder sbErr = new StringBuilder();
		if (DBProfile.addProfile(enteredText, sbErr) == null) {
			showAlert(null, sbErr.toString());
		} else {
			refreshDrawerLayout();
		}
	}
	
	@Override
	public void onProfileSwitched() {
		// we have been notified of profile switch
	}
	
	@Override
	public void onCurrentProfileEditClicked(DBProfile profileToEdit) {
		editProfile(profileToEdit);
	}
	
	@Override
	public void onConfigureProfileClicked(DBProfile profileToEdit) {
		configureProfile();
	}
	
	private void showAlert(String title, String prompt) {
		DlgShowAlert alert = new DlgShowAlert(this, title, prompt, true);
		alert.show();
	}
	
	public void editProfile(DBProfile profileToEdit) {
		if (profileToEdit != null ) {
			DlgEditProfile.OnEditProfileActionListener actionListener = new DlgEditProfile.OnEditProfileActionListener() {
				@Override
				public void onPositiveAction(Object dialog) {
					if (mDrawerLayout != null) {
						mDrawerLayout.profileEdited();
					}
				}
				@Override
				public void onNutralAction(Object dialog) {
					if (mDrawerLayout != null) {
						mDrawerLayout.refreshDrawerLayout();
					}
				}
				@Override
				public void onNegativeAction(Object dialog) {
				}
				@Override
				public void onMoveAction(Object dialog) {
					// We have moved this account from one location to another
					if (mDrawerLayout != null) {
						mDrawerLayout.profileEdited();
					}
				}
			};
			DlgEditProfile editProfileDlg = new DlgEditProfile(this, getString(R.string.edit_profile),
																profileToEdit, actionListener);
			editProfileDlg.show();
		}
	}
	
	public void configureProfile() {
		// Ask the activities listening for it to finish
		sendBroadcast(new Intent(INTENT_FILTER_FINISH_ACTIVITY));
	}
	
}
