/*
 * Fragment base for list screens that hands folder navigation to the main nav drawer of its host,
 * so every method that reaches the drawer casts getActivity() to SYMBaseHostActivity and throws
 * ClassCastException under any other host. onStart wires the folder button, which either dismisses
 * an open action sheet or opens the drawer. A right fling picks folder browsing or a subclass
 * delete hook from the account's swipe settings. Several protected methods are empty hooks for
 * subclasses. The sync bar offers to turn on sync for a folder that has it off.
 */
package com.fennolix.nitroid.sym;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.servicemanager.BaseServiceProvider;

public class SYMListHolder extends SYMBaseFragment {
	
	@Override
    public void onStart() {
    	super.onStart();
    	
    	// getView() is read here, so the buttons can only be wired once the fragment's view
    	// exists, which it does by onStart.
    	setupNavButtons();
    }
	
	protected void setupNavButtons() {
		ImageView fldrbtn = (ImageView) getView().findViewById(R.id.BtnFolderList);
		if (fldrbtn != null) {
			fldrbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An open action sheet takes the tap, so a second tap is needed to open the
					// drawer.
					if (isActionSheetVisible()) {
						hideActionSheet();
					} else {
						showBar();
					}
				}
			});
		}
	}
	
	protected void showBar() {
    	((SYMBaseHostActivity) getActivity()).openMainNavDrawer();
    }
	
	protected void hideBar() {
    	((SYMBaseHostActivity) getActivity()).closeMainNavDrawerIfOpen();
    }
	
	
	protected void HandleFlingRight(long itemid) {
        // Swipe-for-folders wins when both settings are on; with neither on, the fling does
        // nothing.
        if (((BaseActivity) getActivity()).mAccountParams.SwipeForFolders())
            ShowFolderPopup();
        else if (((BaseActivity) getActivity()).mAccountParams.SwipeToDelete()) {
            customFlingRight(itemid);
        }
    }
	
	/**
	 * Empty here, so swipe-to-delete has no effect unless a subclass overrides it.
	 */
	protected void customFlingRight(long itemid) {

    }
	
	protected void CloseFolderView() {
        hideBar();
    }
	
	protected void ShowFolderPopup() {
        // lets clear all other selections
        clearSelections();

        // show the folders box
        showBar();
    }
	
	protected void clearSelections() {

    }
	
	protected void enableList(boolean isEnable) {

    }
	
	protected void refreshFolderList() {

		((SYMBaseHostActivity) getActivity()).updateFolderList();

    }
	
	protected void setChosenFolder(Folder mSelectedFolder) {
    }
	
	protected void updateSyncBarLogic(final Folder cntFolder, final StatusBarUpdater mSBUpdater) {
        // get the view for the sync
        final LinearLayout llSyncBar = (LinearLayout) getView().findViewById(R.id.llSyncBar);
        // The bar is shown only for a non-null folder with IsEnabled false; a null or already
        // enabled folder hides it and returns before any click listener is set.
        if (llSyncBar != null) {
            // if folder is not null and not enabled for sync
            if (cntFolder != null && cntFolder.IsEnabled == false) {
                llSyncBar.setVisibility(View.VISIBLE);
            } else {
                llSyncBar.setVisibility(View.GONE);
                return;
            }
            final Folder syncFolder = cntFolder;
            // get the top textview
            TextView tvSyncLink = (TextView) getView().findViewById(R.id.txtSyncLine1);
            if (tvSyncLink != null) {
                tvSyncLink.setOnClickListener(new View.OnClickListener() {
					// The flag is set before save so the stored folder is enabled, then the
					// spinner is shown before refreshing starts, push is restarted only when
					// isPushActive reports true, and the drawer's folder list is updated last.
					@Override
					public void onClick(View v) {
						// set the enabled status
						syncFolder.IsEnabled = true;
						// hide the bar
						llSyncBar.setVisibility(View.GONE);
						// persist
						syncFolder.save(BaseServiceProvider.getAppDatabase(), null);
						// set refresh
						SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)
								getView().findViewById(R.id.swipe_container);
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(true);
						}
						// start refreshing
						StartupReceiver.startRefreshing(MainApp.Instance, mSBUpdater, true, false, false);
						if (ActiveSyncListenerSvc.isPushActive()) {
							// start push
							ActiveSyncListenerSvc.startPush(MainApp.Instance, true);
						}
						// refresh the folders
						refreshFolderList();
					}
				});
            }
        }

    }
	
}
