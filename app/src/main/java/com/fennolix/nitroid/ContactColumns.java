package com.fennolix.nitroid;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns representing Contacts.
 */
public class ContactColumns implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.fennolix.droid20.dataproviders.WindroidDataProvider/contacts/");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of contacts.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.windroid.contact";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single Contact.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.windroid.contact";

    /**
     * Format with String.format, putting the contact id into %d.
     */
    public static final String CONTACT_URI_FORMAT = "content://com.fennolix.droid20.dataproviders.WindroidDataProvider/contacts/contact/%d";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "FullName ASC";
 
}
