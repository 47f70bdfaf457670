package com.fennolix.nitroid.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fennolix.nitroid.MainApp;

/**
 * Updates the widgets that show mail (the multi widget and the HoneyComb mail list) after mail
 * changed. The other *WidgetProvider classes do the same for the widgets of their kind.
 */
public class MailWidgetProvider
{
	public static void forceUpdate(Context ctx)
	{
		updateWidgets(ctx, MultiWidgetProvider.class, HCEmailWidgetProvider.class);
	}

	// The mail list widget reloads its rows when the filter setting for widgets changed.
	public static void updateHCMailWidgetForFilters(Context ctx)
	{
		updateWidgets(ctx, HCEmailWidgetProvider.class);
	}

	// Sends each provider the update broadcast for all of its placed instances, as
	// MultiWidgetProvider.forceUpdate does.
	static void updateWidgets(Context ctx, Class<?>... providers)
	{
		// A null context falls back to the application instance, so callers without a context can
		// still update widgets.
		if (ctx == null)
			ctx = MainApp.Instance;

		AppWidgetManager aw = AppWidgetManager.getInstance(ctx);
		for (Class<?> provider : providers)
		{
			// When no widget of this kind is placed, ids is empty and the broadcast is still sent.
			int[] ids = aw.getAppWidgetIds(new ComponentName(ctx, provider));

			// The intent names the provider class, so only that provider receives the update.
			Intent widgetUpdateIntent = new Intent(ctx, provider);
			widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			ctx.sendBroadcast(widgetUpdateIntent);
		}
	}
}
