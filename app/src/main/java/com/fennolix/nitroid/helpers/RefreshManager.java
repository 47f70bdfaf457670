package com.fennolix.nitroid.helpers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fennolix.nitroid.MainApp;

import java.util.HashSet;
import java.util.List;

/**
 * Refreshes the screen in front after data changed. Code that changed data asks for a refresh of
 * the kinds of view that show it (RequestViewRefresh), then calls performRefresh: the screen that
 * registered itself on resume is redrawn on its own handler when its kind was asked for. A request
 * no screen served yet stays pending until a screen of that kind registers. The widgets are told
 * to update themselves separately.
 */
public class RefreshManager
{
	private static final String TASK_WIDGET_PROVIDER = "com.fennolix.nitroid.widgets.HCTaskWidgetProvider";

	/**
	 * Only the last registered screen is kept. Registering null stops refreshes, while requests
	 * keep collecting.
	 */
	private static RefreshableView mRefresher = null;
	/**
	 * This is a set, so repeated requests for one kind before a refresh collapse into a single
	 * redraw.
	 */
	private static final HashSet<RefreshableView.VIEW_TYPE> mRequested = new HashSet<RefreshableView.VIEW_TYPE>();

	public static synchronized void registerRefresher(RefreshableView rv)
	{
		mRefresher = rv;
		// On registering, a refresh requested while no screen of this kind was in front runs now.
		if (rv != null)
			performRefresh();
	}

	public static synchronized void RequestViewRefresh(RefreshableView.VIEW_TYPE vt)
	{
		if (vt != null)
			mRequested.add(vt);
	}

	public static synchronized void performRefresh()
	{
		RefreshableView rv = mRefresher;
		if (rv == null)
			return;

		RefreshableView.VIEW_TYPE vt = rv.getViewType();
		// A request is consumed only by a screen of its own kind; requests for other kinds stay
		// pending. When remove finds nothing, no redraw is posted.
		if (vt == null || !mRequested.remove(vt))
			return;

		Handler h = rv.getHandler();
		Runnable r = rv.getRefresher();
		// The runnable is posted rather than run, so the redraw happens on the screen's handler
		// thread, outside this lock.
		if (h != null && r != null)
			h.post(r);
	}

	/**
	 * Asks every widget of this app to update itself.
	 */
	public static void forceWidgetUpdates()
	{
		try
		{
			Context ctx = MainApp.Instance;
			AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
			if (awm == null)
				return;
			List<AppWidgetProviderInfo> providers = awm.getInstalledProviders();
			if (providers == null)
				return;
			for (AppWidgetProviderInfo pi : providers)
			{
				// getInstalledProviders lists the widgets of every app; only this package's
				// providers are updated.
				if (pi.provider != null && ctx.getPackageName().equals(pi.provider.getPackageName()))
					updateWidgets(ctx, awm, pi.provider);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Asks the task widget to update itself.
	 */
	public static void forceTaskWidgetUpdates()
	{
		try
		{
			Context ctx = MainApp.Instance;
			AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
			if (awm != null)
				updateWidgets(ctx, awm, new ComponentName(ctx.getPackageName(), TASK_WIDGET_PROVIDER));
		}
		catch (Exception ex)
		{
		}
	}

	private static void updateWidgets(Context ctx, AppWidgetManager awm, ComponentName provider)
	{
		// When no instance of the widget is placed, no broadcast is sent.
		int[] ids = awm.getAppWidgetIds(provider);
		if (ids == null || ids.length == 0)
			return;
		// The update broadcast goes straight to the provider component, carrying its ids.
		Intent intent = new Intent();
		intent.setComponent(provider);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		ctx.sendBroadcast(intent);
	}
}
