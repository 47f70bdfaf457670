package com.fennolix.nitroid;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider constants for calendar events.
 */
public class EventColumns implements BaseColumns
{
	/**
	 * Base URI of the event rows; _id comes from BaseColumns.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.fennolix.droid20.dataproviders.WindroidDataProvider/events/");
}
