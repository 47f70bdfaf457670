/*
 * Serves one emails URI through a content provider. A projection map shapes message rows into
 * LiveFolders columns: subject as name, sender as description, an icon chosen by the seen flag,
 * and a per-message view intent. The database helper is opened in onCreate and reopened by
 * reinitHelpers when the database path changes or after resetNextOperation. The public query
 * returns null, and insert, update, delete and getType return empty values. The mapped query is in
 * queryOld, which reopens the helper if needed, matches the URI and registers the cursor for the
 * change notifications that emailChanged sends.
 */
package com.fennolix.nitroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.LiveFolders;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;

import java.util.HashMap;

public class FolderViewProvider extends ContentProvider {
    /**
     * Match code that mMatcher returns for the emails path.
     */
    private static final int EMAIL = 1;

    private DBHelpers mDBHelper = null;
    private String mOpenedDBPath = null;
    
    /**
     * The authority and path must agree with the UriMatcher entry registered below.
     */
    public static final Uri EMAIL_CONTENT_URI =  Uri.parse("content://com.fennolix.droid20.dataproviders.FolderViewProvider/emails");
    
    private static final UriMatcher mMatcher;
    static {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI("com.fennolix.droid20.dataproviders.FolderViewProvider", "emails", EMAIL);
    }
    
    /**
     * Static flag shared by every instance. reinitHelpers clears it before reopening, so one
     * request causes one reopen.
     */
    protected static boolean bResetOnNextOperation = false;
    public static void resetNextOperation() {
    	bResetOnNextOperation = true;
    }
    
    /**
     * Notifies observers of EMAIL_CONTENT_URI, including cursors registered by queryOld. Any
     * exception is swallowed so that callers are unaffected.
     */
    public static void emailChanged() {
    	try {
    		MainApp.Instance.getContentResolver().notifyChange(EMAIL_CONTENT_URI, null);
    	} catch (Exception e) {}
    }
    /**
     * The static initializer relies on MainApp.Instance being set when this class is first loaded.
     */
    private static final HashMap<String, String> LIVE_FOLDER_PROJECTION_MAP_EMAIL;
    static {
    	// The names of the cursor columns that the live folder requires...
    	// subject [string, shown as the title in the live folder],
    	// from [string, shown as the description in the live folder],
    	// icon chosen by the seen state of the message
      	final Intent.ShortcutIconResource sirread = Intent.ShortcutIconResource.fromContext(MainApp.Instance, R.drawable.read_email);
      	final Intent.ShortcutIconResource sirunread = Intent.ShortcutIconResource.fromContext(MainApp.Instance, R.drawable.unread_email);
        // a map from LiveFolders.* column names to the data that populates those columns.
        LIVE_FOLDER_PROJECTION_MAP_EMAIL = new HashMap<String, String>();
      	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders._ID, "_id AS " + LiveFolders._ID);
      	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders.NAME, "Subject AS " + LiveFolders.NAME);
    	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders.DESCRIPTION, "StrFrom AS " + LiveFolders.DESCRIPTION);
    	// The SQL CASE picks the read icon when IsSeen is 1 and the unread icon for any other
    	// value, including NULL.
    	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders.ICON_RESOURCE, 
    			"CASE IsSeen WHEN 1 THEN '" + sirread.resourceName + "' ELSE '" + sirunread.resourceName + "' END AS " + LiveFolders.ICON_RESOURCE);
    	// Only the read icon's package is used; both icons come from the same context.
    	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders.ICON_PACKAGE, "'" + sirread.packageName + "' AS " + LiveFolders.ICON_PACKAGE);
    	LIVE_FOLDER_PROJECTION_MAP_EMAIL.put(LiveFolders.INTENT, 
    			"'viewmessage://" + EMAIL_CONTENT_URI.getAuthority() + EMAIL_CONTENT_URI.getPath() + "/' || _id AS " + LiveFolders.INTENT);
    }
    
    private static final String[] EMAIL_LIST_PROJECTION = new String[] {
        LiveFolders._ID,            // a unique number ID.
        LiveFolders.NAME,           // the live folder's name, shown to the user as the title
        LiveFolders.DESCRIPTION,    // the live folder's name, shown to the user as the description
        LiveFolders.ICON_PACKAGE,    // the icon package name, null means the application package
        LiveFolders.ICON_RESOURCE, // the icon resource name, null means the default application icon
    };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
    	// Returning false reports to the system that the provider failed to start.
    	return openDB();
    }
    
    /**
     * Passes the package version code as the database version argument. mOpenedDBPath is set only
     * after the helper is created, so reinitHelpers can detect a later path change.
     */
    private boolean openDB() {
    	boolean error = false;
    	try {
    		PackageInfo pi = getContext().getPackageManager().getPackageInfo(
    				getContext().getPackageName(), 0);
    		mDBHelper = new DBHelpers(getContext().getApplicationContext()
    				, DBHelpers.getDBPath(), null, pi.versionCode, false);
    		mOpenedDBPath = DBHelpers.getDBPath();
    	} catch (Exception ex) {
    		error = true;
    		CallLogger.Log(true, "FATAL Exception opening database, getting dbhelper:" + ex.getMessage());
    	}
    	return !error;
    }
    
    public void reinitHelpers() {
        // Reopens when nothing is open, when getDBPath now differs from the path that was opened,
        // or when a reset was requested. Example: after resetNextOperation, the next call closes
        // and reopens the helper even at the same path.
        if (mOpenedDBPath == null || !DBHelpers.getDBPath().equals(mOpenedDBPath) || bResetOnNextOperation) {
        	bResetOnNextOperation = false;
    		try {
    	    	if (mDBHelper != null)
    	    	{
    	    		mDBHelper.close();
    	    		mDBHelper = null;
    	    		// Cleared before reopening, so if openDB fails, mOpenedDBPath stays null and
    	    		// the next call tries again.
    	    		mOpenedDBPath = null;
    	    	}
    	    	openDB();
    	    } catch (Exception ex) {
    			CallLogger.Log(true, "FATAL Exception opening database, getting dbhelper:" + ex.getMessage());
    	    }
    	}
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Returns no cursor; the mapped live-folder query is kept in queryOld.
		return null;
    }
    
    public Cursor queryOld(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	reinitHelpers();

    	// Requires mDBHelper from a successful openDB.
    	SQLiteDatabase db = mDBHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        MailMessage msg = new MailMessage();

        switch (mMatcher.match(uri)) {
            case EMAIL:
                qb.setTables(msg.getTableName());
                // The projection map turns LiveFolders column names into the SQL expressions
                // above, so callers pass LiveFolders names in projection.
                qb.setProjectionMap(LIVE_FOLDER_PROJECTION_MAP_EMAIL);
                // The where clause 1=0 matches no rows, so the cursor carries only the column
                // layout. The sort order and LIMIT 100 are folded into the order argument.
                Cursor curs = qb.query(db,
                        projection, // Which columns to return
                        "1=0", // Which rows to return (none)
                        selectionArgs, // Selection arguments
                        // Newest received messages first
                        null, 
                        null, 
                        "ReceivedOn DESC LIMIT 100");
                // Ties the cursor to this URI so that emailChanged notifications reach its
                // observers.
                curs.setNotificationUri(getContext().getContentResolver(), uri);
                return curs;

            default:
                // Any URI other than the emails path is rejected.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
