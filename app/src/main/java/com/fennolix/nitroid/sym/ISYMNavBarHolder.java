package com.fennolix.nitroid.sym;

import com.fennolix.data.appobjects.Folder;

/**
 * 
 * This interface exposes methods for parent objects that are
 * required to interact actively with the NavigationBar user control
 * by getting events from and setting properties from.
 *
 *
 */
public interface ISYMNavBarHolder {

	/**
	 * Called by the navigation bar when the user picks a folder; the folder is passed as the bar
	 * holds it.
	 */
	public void onFolderSelected(Folder folder);
	void gotFocus(boolean fromButton);
}
