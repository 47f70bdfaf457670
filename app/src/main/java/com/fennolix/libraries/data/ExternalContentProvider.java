/*
 * Serves a read-mostly content provider that hands calendar folders, events, categories, active
 * tasks and recent mail to other apps as hand-built MatrixCursor rows. Static setup maps each URI
 * pattern under one authority to a match code, and each code to a projection map and a table name.
 * Both query and update pass the same gates in order: the class-load security flag, a caller
 * package-prefix check, then an account policy that must allow export. Only after that does query
 * dispatch on the match code to a builder method. The work runs under DBBase.mLock, and each query
 * stamps a shared timestamp that waitForQuery polls.
 */
package com.fennolix.libraries.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;
import android.util.Log;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Category;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Instances hold no state of their own; configuration and gate results live in static fields
 * shared by every instance in the process.
 */
public class ExternalContentProvider extends ContentProvider
{
	/**
	 * Keyed by UriMatcher code; query returns null for any code with no entry here, which includes
	 * STREAM_QUERY.
	 */
	protected static Hashtable <Integer, HashMap<String, String>> mProjectionMaps = new Hashtable <Integer, HashMap<String, String>>();
	/**
	 * Table names per match code, used when query sets up its builder and as the target table in
	 * update.
	 */
	protected static Hashtable <Integer, String> mTableNames = new Hashtable <Integer, String>();

    /**
     * Match codes returned by mMatcher and used as keys in both maps.
     */
    static final int CALENDARS_ID = 1000;
    static final int CALENDAR_QUERY_ID = 1001;
    static final int CALENDAR_QUERY_ALL = 1100;
    static final int TASKS_QUERY_ALL = 2001;
    static final int CATEGORIES_ID = 2000;
    static final int EMAIL_QUERY = 3001;
    static final int STREAM_QUERY = 4001;

    /**
     * Wall-clock millis of the most recent query start or finish, read by waitForQuery.
     */
    private static long lastQueryTime = 0;
    /**
     * Set once by InitSecurity in the static block; while false, query returns null and update
     * returns 0 without looking at the caller.
     */
    private static boolean IsSecure = false;
    /**
     * Result of the most recent validateCallerApp call, from whichever caller made it.
     */
    private static boolean IsAuthenticated = false;

    /**
     * Last package that matched an allowed prefix, overwritten on each successful validation.
     */
    private static String ExternalPackageValidated = null;

    /**
     * Called at the start of each gated query and again in its finally block, so the stamp
     * reflects both when work began and when it ended.
     */
    protected static void bumpQuery()
    {
        lastQueryTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Blocks the calling thread until nMaxInFlightTime ms have passed since the last query stamp,
     * polling every nSleep ms. Example: if the last stamp is 500 ms old, nMaxInFlightTime is 2000
     * and nSleep is 250, it sleeps about six times before returning. An interrupt ends the wait
     * early.
     */
    public static void waitForQuery(long nSleep, long nMaxInFlightTime)
    {
        while (Calendar.getInstance().getTimeInMillis() - lastQueryTime < nMaxInFlightTime)
        {
            try {
                CallLogger.Log("Sleeping for ECP (ms)" + nSleep);
                Thread.sleep(nSleep);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Must be declared above the static block: static initializers run in text order, so
     * updateProjectionMaps would otherwise call addURI on a null matcher.
     */
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static{
        // Both steps run once, when the class is first loaded and before any query.
        updateProjectionMaps();
        InitSecurity();
    }

    /**
     * Throwaway app objects supply the column maps and table names; the calendar list and both
     * event patterns share the Event maps. Holding DBBase.mLock keeps a concurrent query, which
     * reads the maps under the same lock, from seeing them half-filled.
     */
    public static void updateProjectionMaps()
    {
        synchronized(DBBase.mLock)
        {
            Event evt = new Event();

            mProjectionMaps.put(CALENDARS_ID, evt.getColumnNamesExt());
            mTableNames.put(CALENDARS_ID, evt.getTableName());

            mProjectionMaps.put(CALENDAR_QUERY_ID, evt.getColumnNamesExt());
            mTableNames.put(CALENDAR_QUERY_ID, evt.getTableName());

            mProjectionMaps.put(CALENDAR_QUERY_ALL, evt.getColumnNamesExt());
            mTableNames.put(CALENDAR_QUERY_ALL, evt.getTableName());

            Task tsk =  new Task();
            Category cat =  new Category();

            mProjectionMaps.put(CATEGORIES_ID, cat.getColumnNamesExt());
            mTableNames.put(CATEGORIES_ID, cat.getTableName());

            mProjectionMaps.put(TASKS_QUERY_ALL, tsk.getColumnNamesExt());
            mTableNames.put(TASKS_QUERY_ALL, tsk.getTableName());

            MailMessage msg = new MailMessage();

            mProjectionMaps.put(EMAIL_QUERY, msg.getColumnNamesExt());
            mTableNames.put(EMAIL_QUERY, msg.getTableName());

            // In these patterns # matches a numeric segment and * any segment, giving
            // events/<folder>/<start>/<end>, allevents/<start>/<end> and emails/<days>/<max>.
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "calendars", CALENDARS_ID);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "events/*/#/#", CALENDAR_QUERY_ID);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "allevents/#/#", CALENDAR_QUERY_ALL);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "categories", CATEGORIES_ID);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "alltasks", TASKS_QUERY_ALL);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "emails/#/#", EMAIL_QUERY);
            mMatcher.addURI("com.fennolix.dataproviders.TouchDownExt", "stream/#", STREAM_QUERY);
        }
    }

    /**
     * Column order must match the vals indices filled in getEmails; the task, category, event and
     * calendar-list arrays below pair with their builders the same way.
     */
    private static final String[] EMAIL_PROJECTION = new String[]
    {
        "message_id",
        "received_at",
        "subject",
        "body",
        "bodyFormat",
        "isread",
        "importance",
        "attachmentCount",
        "from",
        "to",
        "cc"
     };

    /**
     * Compared against the lower-cased package names of the calling uid; matching any one prefix
     * admits the caller.
     */
    private static final String[] ALLOWED_PACKAGE_PREFIXES = new String[]
    {
        "com.roflharrison.",
        "org.koxx.",
        "com.rdr.widgets.core",
        "com.rdr.quickadd",
        "com.fennolix.",
        "net.sbsh.",
        "com.appventive."
    };

    private static final String[] TASKS_PROJECTION = new String[]
    {
        "name",
        "importance_color",
        "preferred_due_date",
        "definite_due_date",
        "importance",
        "identifier",
        "tags_id",
        "task_uid",
        "color",
    };

    private static final String[] CATEGORIES_PROJECTION = new String[]
    {
        "id",
        "name"
    };

    private static final String[] CALENDAR_EVENTS_PROJECTION = new String[]
    {
        "event_id",
        "endDay",
        "originalEvent",
        "description",
        "visibility",
        "eventStatus",
        "eventLocation",
        "startDay",
        "rrule",
        "rdate",
        "allDay",
        "color",
        "dtend",
        "title",
        "calendar_id",
        "originalAllDay",
        "begin",
        "dtstart",
        "duration",
        "end",
        "exrule",
        "exdate",
        "originalInstanceTime",
        "event_uid",
        "fbstatus",
    };

    private static final String[] CALENDAR_LIST_PROJECTION = new String[]
    {
        "_id",
        "displayName",
        "url",
        "name",
        "access_level",
        "hidden",
        "color"
    };

    /**
     * The result depends only on SecurityConfig.hasRogueWidgetPackageInstalled at class load and
     * is not rechecked later.
     */
    private static void InitSecurity()
    {
        if (SecurityConfig.hasRogueWidgetPackageInstalled())
        {
            CallLogger.Log(true, "Disabling 3rd party widgets, security threat detected");
            IsSecure = false;
        }
        else
            IsSecure = true;
    }

    /**
     * Deletion is not offered; every call reports zero rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Only paths beginning /stream/ get a MIME type; a bare /stream with no trailing slash
        // returns null.
        if (uri.getPath().startsWith("/stream/"))
            return "image/jpeg";
        else
            return null;
    }

    /**
     * Inserts are not offered; the result is always null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
      return null;
    }

    /**
     * Nothing to set up here because the static block already built the matcher and maps.
     */
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder)
    {
        // Every return path, including the early null returns, runs the finally block.
        try
        {
            if (!IsSecure)
                return null;

            // Checked on each call because the calling uid belongs to the current binder
            // transaction.
            if (!validateCallerApp())
                return null;

            synchronized(DBBase.mLock)
            {
                // Account info is consumed only by getEmails but is fetched for every query.
                AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");

                // Called before the policy check below; its return value is discarded.
                SecurityConfig.getConfig(BaseServiceProvider.getDatabase(MainApp.Instance, true), "Exchange Mail");

                if (!PolicyManager.getEnableExportTo3rdPartyWidgets())
                {
                    return null;
                }

                bumpQuery();

                // Constructs a new query builder
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                // Unknown URIs give UriMatcher.NO_MATCH, which has no map entry, so the lookup
                // below returns null.
                Integer iId = mMatcher.match(uri);

                HashMap<String, String> projMap = mProjectionMaps.get(iId);

                if (projMap == null)
                {
                    CallLogger.Log("Error getting projection map for URI " + uri);

                    return null;
                }

                qb.setTables(mTableNames.get(iId));
                qb.setProjectionMap(projMap);

                // Both event codes go to getCalendarEvents, which tells them apart by the number
                // of path segments.
                switch (iId)
                {
                    case CALENDARS_ID:
                        return getCalendarListQuery(uri);

                    case CALENDAR_QUERY_ALL:
                        return getCalendarEvents(qb, uri);

                    case CALENDAR_QUERY_ID:
                        return getCalendarEvents(qb, uri);

                    case CATEGORIES_ID:
                        return getCategoryListQuery(uri);

                    case TASKS_QUERY_ALL:
                        return getTasks(qb, uri);

                    case EMAIL_QUERY:
                        return getEmails(qb, uri, ap);

                    default:
                        return null;
                }

            }
        }
        catch (Exception ex)
        {
            // Any failure in the gates or builders, such as a number-format error from the URI,
            // gives the caller null.
            Log.e("WND-DBG", ex.getMessage() + ": getting cursor");
            return null;
        }
        finally
        {
            // Runs after every query, even rejected ones, then restamps lastQueryTime so
            // waitForQuery measures from completion.
            BaseServiceProvider.cleanupDatabases();

            bumpQuery();
        }
    }

    /**
     * For emails/7/50 the path segments are [emails, 7, 50], so nDays is 7 and nMax is 50. Both go
     * to MailMessage.getRecentMail together with the account.
     */
    private Cursor getEmails(SQLiteQueryBuilder qb, Uri uri, AccountParameters ap)
    {
        try
        {
            SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

            MatrixCursor mc = new MatrixCursor(EMAIL_PROJECTION);

            List<String> path = uri.getPathSegments();

            if (path.size() < 2)
                return mc;

            int nDays = Integer.parseInt(path.get(1));
            int nMax = Integer.parseInt(path.get(2));

            ArrayList<DBBase> msgs = MailMessage.getRecentMail(db, ap, nDays, nMax);

            if (msgs == null || msgs.size() <= 0)
                return mc;

            // One array is reused for every row; all eleven slots are overwritten before each
            // addRow.
            Object vals[] = new Object[EMAIL_PROJECTION.length];

            for (DBBase dbb : msgs)
            {
                MailMessage msg = (MailMessage)dbb;

                vals[0] = msg.MessageID;
                // Received time leaves as epoch millis.
                vals[1] = msg.ReceivedOn.getTime();
                vals[2] = msg.Subject;
                vals[3] = msg.Body;
                vals[4] = msg.BodyFormat;
                vals[5] = msg.IsSeen;
                vals[6] = msg.Importance;
                vals[7] = msg.AttachmentCount;
                vals[8] = msg.StrFrom;
                vals[9] = msg.StrTo;
                vals[10] = msg.StrCC;

                mc.addRow(vals);
            }

            return mc;
        }
        catch (Exception ex)
        {
            // Unlike getCalendarEvents, a failure here returns null rather than a cursor.
            CallLogger.Log("Exception fetching mail for widget", ex);

            return null;
        }
    }

    // Accepts the caller only if one of its packages matches an allowed prefix
    private boolean validateCallerApp()
    {
        // Stays false if the uid has no packages or the lookup throws, so those cases reject the
        // caller.
        boolean authenticated = false;

        try
        {
            // Identifies the app on the other side of the current binder call.
            int uid = Binder.getCallingUid();

            // A shared uid can own several packages, so each one is tested.
            String[] packages = getContext().getPackageManager().getPackagesForUid(uid);

            if (packages != null)
            {
                for (String sPackage : packages)
                {
                    for (String allow : ALLOWED_PACKAGE_PREFIXES)
                    {
                        // The loops do not stop at the first match, so the last matching package
                        // ends up in ExternalPackageValidated.
                        if (sPackage.toLowerCase().startsWith(allow))
                        {
                            authenticated = true;
                            ExternalPackageValidated = sPackage;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        IsAuthenticated = authenticated;

        return authenticated;
    }

    /**
     * Rows come from Task.getActiveTasks; a null list gives an empty cursor because the loop
     * condition checks it.
     */
    private Cursor getTasks(SQLiteQueryBuilder qb, Uri uri)
    {
        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

        MatrixCursor mc = new MatrixCursor(TASKS_PROJECTION);

        List<String> path = uri.getPathSegments();

        ArrayList<Task> tsks = Task.getActiveTasks(db, false, true);

        Object vals[] = new Object[TASKS_PROJECTION.length];

        for (int i = 0; tsks != null && i < tsks.size(); i++)
        {
            Task tsk = tsks.get(i);

            vals[0] = tsk.Subject;
            // Importance 0 maps to Color.BLUE, 2 to Color.RED, and any other value, such as 1, to
            // rgb(128,0,128).
            switch(tsk.Importance)
            {
                case 0:
                    vals[1] = Color.BLUE;
                    break;
                case 2:
                    vals[1] = Color.RED;
                    break;
                default:
                    vals[1] = Color.rgb(128, 0, 128);
                    break;
            }

            // A missing or non-positive due date is sent as 0 in both due-date columns; otherwise
            // both carry the same millis.
            if (tsk.DueDate != null && tsk.DueDate.getTime() > 0)
            {
                vals[2] = tsk.DueDate.getTime();
                vals[3] = tsk.DueDate.getTime();
            }
            else
            {
                vals[2] = 0;
                vals[3] = 0;
            }

            vals[4] = tsk.Importance;
            vals[5] = tsk._id;
            vals[6] = tsk.CatIDs;
            vals[7] = tsk.TaskID;
            // When the task's categories yield no color, rgb(156,172,192) is used, the same
            // default the event rows use.
            Integer col = CategoryManager.getCategoryColor(tsk.CatIDs);
            vals[8] = (col == null) ? Color.rgb(156, 172, 192) : col;

            mc.addRow(vals);
        }

        return mc;
    }

    /**
     * Loads every CategoryInfo row ("1=1"), sorted by CatName ascending, and emits id and name.
     */
    private Cursor getCategoryListQuery(Uri uri)
    {
        MatrixCursor mc = new MatrixCursor(CATEGORIES_PROJECTION);

        List<String> path = uri.getPathSegments();

        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

        CategoryInfo cati = new CategoryInfo();

        ArrayList<DBBase> itms = cati.loadWhere(db, false,
            cati.getColumnNames(),
            "1=1", null, null, null, "CatName ASC", null, null);

        Object vals[] = new Object[2];

        for (int i = 0; itms != null && i < itms.size(); i++)
        {
            CategoryInfo  cat = (CategoryInfo)itms.get(i);

            vals[0] = cat._id;
            vals[1] = cat.CatName;

            mc.addRow(vals);
        }

        return mc;
    }

    /**
     * The segment count selects the form. allevents/<start>/<end> has three segments and reads
     * start at index 1; events/<folder>/<start>/<end> has four and reads the folder first. Fewer
     * than three segments give an empty cursor.
     */
    private Cursor getCalendarEvents(SQLiteQueryBuilder qb, Uri uri)
    {
        MatrixCursor mc = new MatrixCursor(CALENDAR_EVENTS_PROJECTION);

        List<String> path = uri.getPathSegments();

        if (path.size() < 3)
            return mc;

        try
        {
            SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

            String FolderID = null;

            int ip = 1;

            // An extra leading segment carries the folder id
            if (path.size() > 3)
            {
                try
                {
                    // Parsed as int and then widened. A non-numeric or out-of-int-range segment,
                    // such as XXX, throws here and is swallowed, leaving FolderID null so that
                    // events from all folders are returned.
                    long id = Integer.parseInt(path.get(ip++));

                    // Negative ids also leave FolderID null.
                    if (id >= 0)
                        FolderID = Folder.getFolderForID(db, id).FolderID;
                } catch (Exception ex) {}
            }

            String s1 = path.get(ip++);
            String s2 = path.get(ip++);

            // Start and end are epoch millis; if Long.parseLong fails, control jumps to the outer
            // catch and the still-empty cursor is returned.
            Date startDate = new Date(Long.parseLong(s1));
            Date endDate = new Date(Long.parseLong(s2));

            ArrayList<Event> evts = Event.getEvents(db, startDate.getTime(), endDate.getTime());

            Object vals[] = new Object[CALENDAR_EVENTS_PROJECTION.length];

            for (int i = 0; evts != null && i < evts.size(); i++)
            {
                Event ste = evts.get(i);

                // With a folder set, events from other folders are skipped; without one, every
                // event passes.
                if (!StoopidHelpers.isNullOrEmpty(FolderID) && !ste.FolderID.equals(FolderID))
                    continue;

                vals[0] = (long)ste._id;
                // getTimezoneOffset gives minutes behind UTC, so multiplying by -60 yields seconds
                // east of UTC, as getJulianDay expects; for UTC+2 that is -120 * -60 = 7200.
                vals[1] = Time.getJulianDay(ste.EndDateTime.getTime(), ste.EndDateTime.getTimezoneOffset() * -60);
                vals[2] = null;
                vals[3] = ste.Body;
                // Privacy 2 stays 2, 3 becomes 1, and anything else becomes 0.
                switch (ste.Privacy)
                {
                    case 2:
                        vals[4] = 2;
                        break;
                    case 3:
                        vals[4] = 1;
                        break;
                    default:
                        vals[4] = 0;
                        break;
                }
                // MeetingStatus "5", in any case, maps to 2; any other or null value maps to 1.
                vals[5] = (ste.MeetingStatus != null && ste.MeetingStatus.equalsIgnoreCase("5")) ? 2 : 1;
                vals[6] = ste.Location;
                vals[7] = Time.getJulianDay(ste.StartDateTime.getTime(), ste.StartDateTime.getTimezoneOffset() * -60);
                vals[8] = null;
                vals[9] = null;
                vals[10] = ste.IsAllDay ? 1 : 0;
                Integer col = ste.getCategoryColor();
                vals[11] = (col == null) ? Color.rgb(156, 172, 192) : col;
                // dtend and end both carry end millis, begin and dtstart both carry start millis,
                // and allDay and originalAllDay share one flag.
                vals[12] = ste.EndDateTime.getTime();
                vals[13] = ste.Subject;
                vals[14] = ste.FolderID;
                vals[15] = ste.IsAllDay ? 1 : 0;
                vals[16] = ste.StartDateTime.getTime();
                vals[17] = ste.StartDateTime.getTime();
                vals[18] = ste.getDuration2445();
                vals[19] = ste.EndDateTime.getTime();
                vals[20] = null;
                vals[21] = null;
                vals[22] = null;
                vals[23] = ste.EventID;
                vals[24] = ste.FBStatus;
                mc.addRow(vals);
            }
        }
        catch (Exception e)
        {
            // Rows already added before the failure are still returned.
            return mc;
        }

        return mc;
    }

    /**
     * Emits one row per enabled folder whose type string equals Calendar ignoring case. Each row's
     * url is the events path with the folder _id as its folder segment.
     */
    private Cursor getCalendarListQuery(Uri uri)
    {
        MatrixCursor mc = new MatrixCursor(CALENDAR_LIST_PROJECTION);

        List<String> path = uri.getPathSegments();

        SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

        ArrayList<Folder> flds = Folder.getEnabledFolders(db);

        Object vals[] = new Object[7];

        for (int i = 0; i < flds.size(); i++)
        {
            Folder fld = flds.get(i);

            if (fld.getASFolderTypeString() != null && fld.getASFolderTypeString().equalsIgnoreCase("Calendar"))
            {
                vals[0] = fld._id;
                vals[1] = fld.Name;
                vals[2] =  "content://com.fennolix.dataproviders.TouchDownExt/events/" + fld._id;
                vals[3] = fld.Name;
                // Access level 200, hidden 0 and Color.BLUE are fixed for every row.
                vals[4] = 200;
                vals[5] = 0;
                vals[6] = Color.BLUE;

                mc.addRow(vals);
            }
        }

        // Always expose at least one calendar entry
        if (mc.getCount() == 0)
        {
            // The placeholder has id 0 and the app name. Its url's folder segment is not numeric,
            // so getCalendarEvents applies no folder filter for it.
            vals[0] = 0;
            vals[1] = MainApp.Instance.getString(R.string.app_name);
            vals[2] =  "content://com.fennolix.dataproviders.TouchDownExt/events/XXX";
            vals[3] = MainApp.Instance.getString(R.string.app_name);
            vals[4] = 200;
            vals[5] = 0;
            vals[6] = Color.BLUE;

            mc.addRow(vals);
        }

        return mc;
    }

    /**
     * Applies the same gates as query, but takes DBBase.mLock first so that the checks and the
     * write all run under the lock. Values are copied into a new ContentValues, with a null set
     * becoming an empty one, and written with the caller's selection to the table mapped for the
     * URI's match code. The result is the row count from SQLiteDatabase.update, or 0 on rejection
     * or on any exception.
     */
    @Override
    public int update(Uri uri, ContentValues initialValues, String selection,
        String[] selectionArgs) {
        synchronized(DBBase.mLock)
        {
            try
            {
                if (!IsSecure)
                    return 0;

                if (!validateCallerApp())
                    return 0;

                SecurityConfig.getConfig(BaseServiceProvider.getDatabase(MainApp.Instance, true), "Exchange Mail");

                if (!PolicyManager.getEnableExportTo3rdPartyWidgets())
                    return 0;

                Integer iId = mMatcher.match(uri);
                SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

                ContentValues values = null;

                if (initialValues != null)
                    values = new ContentValues(initialValues);
                else
                    values = new ContentValues();

                return db.update(mTableNames.get(iId), values, selection, selectionArgs);
            }
            catch (Exception ex)
            {
                Log.e("WND-DBG", ex.getMessage() + ": inserting..");
            }

            return 0;
        }
    }

    /**
     * Notifies observers of the base authority URI and broadcasts an action for external
     * listeners; the task and email variants below do the same for their own paths and actions.
     */
    public static void notifyCalendarChange()
    {
        MainApp.Instance.getContentResolver().notifyChange(Uri.parse("content://com.fennolix.dataproviders.TouchDownExt"), null);
        MainApp.Instance.sendBroadcast(new Intent("com.fennolix.UPDATE_EXTERNAL_CALENDAR"));
    }

    public static void notifyTaskChange()
    {
        MainApp.Instance.getContentResolver().notifyChange(Uri.parse("content://com.fennolix.dataproviders.TouchDownExt/alltasks"), null);
        MainApp.Instance.sendBroadcast(new Intent("com.fennolix.UPDATE_EXTERNAL_TASKS"));
    }

    public static void notifyEmailChange()
    {
        MainApp.Instance.getContentResolver().notifyChange(Uri.parse("content://com.fennolix.dataproviders.TouchDownExt/emails"), null);
        MainApp.Instance.sendBroadcast(new Intent("com.fennolix.UPDATE_EXTERNAL_EMAILS"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // No files are served; every call returns null, including stream URIs that getType reports
        // as JPEG.
        return null;
    }

}
