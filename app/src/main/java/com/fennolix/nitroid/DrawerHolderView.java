/*
 * Makes the folder bar of `ListHolderWithPopup` a `DrawerLayout` drawer: `showBar` opens the
 * drawer holding the `popupFolder` view, and `hideBar` closes all drawers.
 * `initializeDrawerControls` must run first, because both overrides use `mDrawer`. When the drawer
 * first starts sliding, folders are loaded if `mFolders` is still null, and `activateBar` is
 * called on every slide event.
 */
package com.fennolix.nitroid;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;

public class DrawerHolderView extends ListHolderWithPopup {

	int currentListWidth = 0;
	DrawerLayout mDrawer = null;
	DrawerLayout.DrawerListener mDrawerListener = null;

	protected void initializeDrawerControls(int DrawerID){

		mDrawer = (DrawerLayout) findViewById(DrawerID);
		// A bad ID is logged and leaves `mDrawer` null, so a later `showBar` or `hideBar` would
		// fail.
		if (mDrawer==null){
			CallLogger.Log(true,"The drawer layout provided is not valid");
			return;
		}
		mDrawerListener = new DrawerLayout.DrawerListener(){

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Folders load lazily, only while `mFolders` is null.
				if ( mFolders == null ) {
					updateFolders();
					showFolders();
					clearSelections();
				}
				activateBar();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

		};

		mDrawer.setDrawerListener(mDrawerListener);
		// The drawer starts closed.
		mDrawer.closeDrawers();
		mDrawer.requestLayout();

	}

	@Override
	protected void showBar() {
		View vwFolder = findViewById(R.id.popupFolder);
		mDrawer.openDrawer(vwFolder);
	}

	@Override
	protected void hideBar() {
		mDrawer.closeDrawers();
	}

}
