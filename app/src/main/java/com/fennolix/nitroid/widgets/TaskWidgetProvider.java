package com.fennolix.nitroid.widgets;

import android.content.Context;

/**
 * Updates the widgets that show tasks (the multi widget and the HoneyComb task list).
 */
public class TaskWidgetProvider
{
	public static void forceUpdate(Context ctx)
	{
		MailWidgetProvider.updateWidgets(ctx, MultiWidgetProvider.class, HCTaskWidgetProvider.class);
	}
}
