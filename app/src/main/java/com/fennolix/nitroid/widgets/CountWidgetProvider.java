package com.fennolix.nitroid.widgets;

import android.content.Context;

/**
 * Updates the widgets that show the unread mail count (the HoneyComb mail list's header).
 */
public class CountWidgetProvider
{
	/**
	 * Only the HoneyComb mail list carries the count, so only it is updated.
	 */
	public static void forceUpdate(Context ctx)
	{
		MailWidgetProvider.updateWidgets(ctx, HCEmailWidgetProvider.class);
	}
}
