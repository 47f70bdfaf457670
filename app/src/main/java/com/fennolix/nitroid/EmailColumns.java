/*
 * Column names, content URIs and MIME types for the email rows of a content provider, as constants
 * implementing BaseColumns.
 */
package com.fennolix.nitroid;

import android.net.Uri;
import android.provider.BaseColumns;

public class EmailColumns implements BaseColumns {

	/**
	 * String.format fills %d with a numeric message id; 42 gives a URI ending in
	 * /emails/message/42.
	 */
	public static final String MAIL_MESSAGE_URI_FORMAT =  "content://com.fennolix.droid20.dataproviders.WindroidDataProvider/emails/message/%d";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.windroid.email";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.windroid.email";

    public static final Uri CONTENT_URI =  Uri.parse("content://com.fennolix.droid20.dataproviders.WindroidDataProvider/emails/");

    public static final String EMAIL_UID = "emailuid";

    public static final String RECEIVED_TIME = "received";

    public static final String SENDER_NAME = "sendername";

    public static final String SENDER_EMAIL = "senderemail";

    public static final String SUBJECT = "subject";
    
    public static final String SEEN = "seen";
    
    public static final String REPLIED = "replied";
    
    public static final String BODY = "body";
    
    public static final String EMAIL_FOLDER_ID = "folderid";

    public static final String BODY_ABSTRACT = "bodyabstract";
}
