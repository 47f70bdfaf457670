package com.fennolix.nitroid.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.fennolix.droid20.nitroid.R;

/**
 * Updates the widgets that show appointments (the multi widget, the upcoming widget and the
 * HoneyComb agenda), and shows or hides the lock panel in place of a widget's rows.
 */
public class CalendarWidgetProvider
{
	/**
	 * Redraws every placed multi, upcoming and agenda widget. A null ctx falls back to
	 * MainApp.Instance.
	 */
	public static void forceUpdate(Context ctx)
	{
		MailWidgetProvider.updateWidgets(ctx, MultiWidgetProvider.class, UpcomingWidgetProvider.class, HCAgendaWidgetProvider.class);
	}

	// Widget disabled or locked: hides the data and shows the lock panel, as
	// HCEmailWidgetProvider.showLockView does.
	public static void showLock(RemoteViews views)
	{
		views.setViewVisibility(R.id.layHolder, View.GONE);
		views.setViewVisibility(R.id.layLockHolder, View.VISIBLE);
	}

	/**
	 * Reverses showLock: the rows show again and the lock panel is hidden.
	 */
	public static void hideLock(RemoteViews views)
	{
		views.setViewVisibility(R.id.layHolder, View.VISIBLE);
		views.setViewVisibility(R.id.layLockHolder, View.GONE);
	}
}
