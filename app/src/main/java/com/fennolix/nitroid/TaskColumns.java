/*
 * Constants for task content: MIME types for a task directory and for a single task, the base
 * content URI, a per-task URI format whose %d takes the task id, and a default sort by Subject
 * ascending.
 */
package com.fennolix.nitroid;

import android.net.Uri;
import android.provider.BaseColumns;

public class TaskColumns implements BaseColumns
{
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.windroid.task";
	public static final String CONTACT_URI_FORMAT = "content://com.fennolix.droid20.dataproviders.WindroidDataProvider/tasks/task/%d";	
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.windroid.task";
	
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "Subject ASC";
	public static final Uri CONTENT_URI = Uri.parse("content://com.fennolix.droid20.dataproviders.WindroidDataProvider/tasks/");
	
}
