package com.fennolix.nitroid.helpers;

import android.os.Handler;

/**
 * A screen that RefreshManager can refresh: it says which kind of data it shows, and gives the
 * handler and runnable that redraw it on its own thread.
 */
public interface RefreshableView
{
	/**
	 * Each screen reports one of these kinds. RefreshManager keeps at most one pending request per
	 * kind.
	 */
	public enum VIEW_TYPE
	{
		MainScreen, EmailList, ContactsList, Calendar, Tasks, Notes
	}

	public Handler getHandler();
	public Runnable getRefresher();
	public VIEW_TYPE getViewType();
	public void doRefreshView();
}
