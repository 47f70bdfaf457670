/*
 * Serves queries over the app's mail, contact, event, task and note tables as a content provider.
 * query matches the URI against a static UriMatcher, picks a table and an identity projection map,
 * runs the query through SQLiteQueryBuilder and returns the cursor. The database helper is opened
 * in onCreate and reopened before a query when the database path has changed or the static reset
 * flag is set. Two pieces of static state shape the next query from outside: setLimit stores a row
 * limit that one query uses and then clears, and a projection entry written as 'column
 * groupColumn' becomes a GROUP BY.
 */
package com.fennolix.nitroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.helpers.CallLogger;

import java.util.HashMap;

public class WindroidDataProvider extends ContentProvider 
{	
	 /**
	  * Opened by openDB and replaced by reinitHelpers; it stays null if openDB failed, and query
	  * then fails and returns null.
	  */
	 private DBHelpers mDBHelper = null;
	 /**
	  * Static and shared by every instance, so a limit set by any caller applies to whichever
	  * query runs next; query clears it after building its cursor.
	  */
	 private static String mLimitClause = null;
	 /**
	  * Limits the query.
	  * @param nLimit - how many results  to return
	  */
	 public static void setLimit(int nLimit)
	 {
	    // Zero or a negative value removes the limit; otherwise the number becomes the LIMIT text,
	    // e.g. setLimit(50) gives "50".
	    if (nLimit <= 0)
	       mLimitClause = null;
	    else
	       mLimitClause = "" + nLimit;
	 }
	 
	 /**
	  * The DBHelpers path this instance opened; reinitHelpers compares it with the current path to
	  * find out whether the database file has moved.
	  */
	 private String mOpenedDBPath = null;
	 
	/**
	 * Static, so one call to resetNextOperation makes the next query of this provider close and
	 * reopen its helper; reinitHelpers clears it again.
	 */
	protected static boolean bResetOnNextOperation = false;	
	 
	public static void resetNextOperation()
	{
		bResetOnNextOperation = true;
		// Raises the matching flag on FolderViewProvider too, so both providers reopen their
		// databases on their next operation.
		FolderViewProvider.resetNextOperation();
	}
	
	public WindroidDataProvider()
	{
		super();		
	}
	
	 
	 /**
	  * Each table has a pair of match codes: the plain one for the whole table and the _ID one for
	  * a single row selected by the numeric path segment.
	  */
	 private static final int EMAIL = 1;
	 private static final int EMAIL_ID = 2;
	 private static final int CONTACT = 10;
	 private static final int CONTACT_ID = 11;
	 private static final int EVENT = 20;
	 private static final int EVENT_ID = 21;
     private static final int TASK = 30;
     private static final int TASK_ID = 31;
     private static final int NOTE = 40;
     private static final int NOTE_ID = 41;
	 
	 
	 /**
	  * Built once in the static block; every lookup in getType, projectionMapFor and query goes
	  * through it.
	  */
	 private static final UriMatcher mMatcher;

	 /**
	  * SQLiteQueryBuilder rejects any requested column that is missing from the map it is given,
	  * so each map lists every column a caller may ask for.
	  */
	 private static HashMap<String, String> sEmailsProjectionMap;
	 private static HashMap<String, String> sContactsProjectionMap;
	 private static HashMap<String, String> sEventsProjectionMap;
	 private static HashMap<String, String> sTasksProjectionMap;
	 private static HashMap<String, String> sNotesProjectionMap;

	 static {

	        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "emails", EMAIL);
	        // The '#' pattern matches only a segment made of digits, so "emails/12" gives EMAIL_ID
	        // and query reads "12" as path segment 1.
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "emails/#", EMAIL_ID);
	        	        
	        // Create and initialize projection map for all columns.  This is
	        // simply an identity mapping.
	        sEmailsProjectionMap = new HashMap<String, String>();
	        sEmailsProjectionMap.put("_id", "_id");
	        sEmailsProjectionMap.put("AccountID", "AccountID");
	        sEmailsProjectionMap.put("MessageID", "MessageID");
	        sEmailsProjectionMap.put("ReceivedOn", "ReceivedOn");
	        sEmailsProjectionMap.put("StrFrom", "StrFrom");
	        sEmailsProjectionMap.put("StrTo", "StrTo");
	        sEmailsProjectionMap.put("Subject", "Subject");
	        sEmailsProjectionMap.put("IsSeen", "IsSeen");
	        sEmailsProjectionMap.put("IsForwarded", "IsForwarded");
	        sEmailsProjectionMap.put("IsReplied", "IsReplied");
	        sEmailsProjectionMap.put("IsSentItem", "IsSentItem");

	        sEmailsProjectionMap.put("MessageType", "MessageType");
	        sEmailsProjectionMap.put("MeetingStatus", "MeetingStatus");
	        
	        sEmailsProjectionMap.put("AttachmentCount", "AttachmentCount");
	        sEmailsProjectionMap.put("Importance", "Importance");
	        sEmailsProjectionMap.put("TruncatedBodySize", "TruncatedBodySize");
	        sEmailsProjectionMap.put("FlagStatus", "FlagStatus");
	        sEmailsProjectionMap.put("ConversationID", "ConversationID");
	        sEmailsProjectionMap.put("MessageFlags", "MessageFlags");
	        sEmailsProjectionMap.put("EmailColor", "EmailColor");
	        sEmailsProjectionMap.put("Summary", "Summary");
            sEmailsProjectionMap.put("IRMFlags", "IRMFlags");
	        sEmailsProjectionMap.put("CatIDs", "CatIDs");
            
	        // The aggregate expressions are listed as their own keys so callers can request them
	        // as projection columns, e.g. {"SUM(IsSeen)", "count(*)"} to count unread mail.
	        String ssum = "SUM(IsSeen)";
	        sEmailsProjectionMap.put(ssum, ssum);
	        String scount = "count(*)";
	        sEmailsProjectionMap.put(scount, scount);	        
	        
	        // now contacts 

	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "contacts", CONTACT);
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "contacts/#", CONTACT_ID);
	        	        
	        sContactsProjectionMap = new HashMap<String, String>();
	        sContactsProjectionMap.put("_id", "_id");
	        sContactsProjectionMap.put("AccountID", "AccountID");
	        sContactsProjectionMap.put("ContactID", "ContactID");
	        sContactsProjectionMap.put("Email1", "Email1");
	        sContactsProjectionMap.put("Email2", "Email2");
	        sContactsProjectionMap.put("Email3", "Email3");
	        sContactsProjectionMap.put("FirstName", "FirstName");
	        sContactsProjectionMap.put("FullName", "FullName");
	        sContactsProjectionMap.put("HPhone", "HPhone");
	        sContactsProjectionMap.put("LastName", "LastName");
	        sContactsProjectionMap.put("MPhone", "MPhone");
	        sContactsProjectionMap.put("Organization", "Organization");
	        sContactsProjectionMap.put("WPhone", "WPhone");
	        sContactsProjectionMap.put("CatIDs", "CatIDs");
	        sContactsProjectionMap.put("Photo", "Photo");
	        
	        // now events
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "events", EVENT);
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "events/#", EVENT_ID);
	        	        
	        sEventsProjectionMap = new HashMap<String, String>();
	        sEventsProjectionMap.put("_id", "_id");
	        sEventsProjectionMap.put("AccountID", "AccountID");
	        sEventsProjectionMap.put("Attendees", "Attendees");
	        sEventsProjectionMap.put("BodyAbstract", "BodyAbstract");
	        sEventsProjectionMap.put("Direction", "Direction");
	        sEventsProjectionMap.put("DurationMins", "DurationMins");
	        sEventsProjectionMap.put("EndDateTime", "EndDateTime");
	        sEventsProjectionMap.put("EventID", "EventID");
	        sEventsProjectionMap.put("IsRecurrence", "IsRecurrence");
	        sEventsProjectionMap.put("Location", "Location");
	        sEventsProjectionMap.put("Optionals", "Optionals");
	        sEventsProjectionMap.put("Organizers", "Organizers");
	        sEventsProjectionMap.put("ReminderStatus", "ReminderStatus");
	        sEventsProjectionMap.put("ReminderAt", "ReminderAt");
	        sEventsProjectionMap.put("Resources", "Resources");
	        sEventsProjectionMap.put("StartDateTime", "StartDateTime");
	        sEventsProjectionMap.put("Subject", "Subject");
	        sEventsProjectionMap.put("Status", "Status");
	        sEventsProjectionMap.put("CatIDs", "CatIDs");
	        sEventsProjectionMap.put("FBStatus", "FBStatus");
	        sEventsProjectionMap.put("IsAllDay", "IsAllDay");
	        
	        // now tasks
	        
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "tasks", TASK);
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "tasks/#", TASK_ID);
	        	        
	        sTasksProjectionMap = new HashMap<String, String>();
	        sTasksProjectionMap.put("_id", "_id");
	        sTasksProjectionMap.put("TaskID", "TaskID");
	        sTasksProjectionMap.put("Subject", "Subject");
	        sTasksProjectionMap.put("Body", "Body");
	        sTasksProjectionMap.put("BodyAbstract", "BodyAbstract");
	        sTasksProjectionMap.put("Importance", "Importance");
	        sTasksProjectionMap.put("IsComplete", "IsComplete");
	        sTasksProjectionMap.put("DueDate", "DueDate");
	        sTasksProjectionMap.put("CompletedDate", "CompletedDate");
	        sTasksProjectionMap.put("CatIDs", "CatIDs");
	        sTasksProjectionMap.put("ReminderStatus", "ReminderStatus");
	        sTasksProjectionMap.put("ReminderAt", "ReminderAt");
	                
	        // Notes
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "notes", NOTE);
	        mMatcher.addURI("com.fennolix.droid20.dataproviders.WindroidDataProvider", "notes/#", NOTE_ID);
		        	        
		    sNotesProjectionMap = new HashMap<String, String>();		                
		    sNotesProjectionMap.put("_id", "_id");
		    sNotesProjectionMap.put("NoteID", "NoteID");
		    sNotesProjectionMap.put("Title", "Title");
		    sNotesProjectionMap.put("Body", "Body");
		    sNotesProjectionMap.put("LastUpdate", "LastUpdate");
		    sNotesProjectionMap.put("CatIDs", "CatIDs");
		    sNotesProjectionMap.put("NoteFlags", "NoteFlags");
	    
	 }
	  
	 @Override
	 public int delete(Uri uri, String selection, String[] selectionArgs) 
	 {
	 	return 0;
	 }

	 /**
	  * Gives the same map that query sets on the builder for this URI; query uses it to check the
	  * column named in a group-by entry, and an unmatched URI throws IllegalArgumentException.
	  */
	 private static HashMap<String, String> projectionMapFor(Uri uri)
	 {
		 switch (mMatcher.match(uri))
		 {
		 	case EMAIL: case EMAIL_ID: return sEmailsProjectionMap;
		 	case CONTACT: case CONTACT_ID: return sContactsProjectionMap;
		 	case EVENT: case EVENT_ID: return sEventsProjectionMap;
		 	case TASK: case TASK_ID: return sTasksProjectionMap;
		 	case NOTE: case NOTE_ID: return sNotesProjectionMap;
		 	default: throw new IllegalArgumentException("Unknown URI " + uri);
		 }
	 }
	

	 /**
	  * Returns a dir type for the table URIs and an item type for the URIs that end in an id; an
	  * unmatched URI throws instead of returning null.
	  */
	 @Override
	 public String getType(Uri uri) 
	 {
	     String mimeType;
	     switch (mMatcher.match(uri)) 
	     {
	     
	        case EMAIL:
	            mimeType = "vnd.android.cursor.dir/vnd.windroid.email";
	            break;
	            
	        case EMAIL_ID:
	            mimeType = "vnd.android.cursor.item/vnd.windroid.email";
	            break;

	        case CONTACT:
	            mimeType = "vnd.android.cursor.dir/vnd.windroid.contact";
	            break;

	        case CONTACT_ID:
	            mimeType = "vnd.android.cursor.item/vnd.windroid.contact";
	            break;
	 
	        case EVENT:
	            mimeType = "vnd.android.cursor.dir/vnd.windroid.events";
	            break;

	        case EVENT_ID:
	            mimeType = "vnd.android.cursor.item/vnd.windroid.event";
	            break;
	            
	        case TASK:
	            mimeType = "vnd.android.cursor.dir/vnd.windroid.task";
	            break;

	        case TASK_ID:
	            mimeType = "vnd.android.cursor.item/vnd.windroid.task";
	            break;
	            
	        case NOTE:
	            mimeType = "vnd.android.cursor.dir/vnd.windroid.task";
	            break;

	        case NOTE_ID:
	            mimeType = "vnd.android.cursor.item/vnd.windroid.note";
	            break;

        default:
             throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;
	 }

	 @Override
	 public Uri insert(Uri uri, ContentValues initialValues) 
	 {
	        return null;
	 }

	 /**
	  * The provider reports success only if the helper could be built.
	  */
	 @Override
	 public boolean onCreate() 
	 {
		 return openDB();
	 }

	 private boolean openDB()
	 {
		 boolean bRv = false;
		 try
		 {
		 	// The package's versionCode goes to DBHelpers as the database version argument.
		 	final PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			mDBHelper = new DBHelpers(getContext().getApplicationContext(), DBHelpers.getDBPath(),null,pi.versionCode,false);
			mOpenedDBPath = DBHelpers.getDBPath();
			bRv = true;
		 }
		 catch(Exception ex)
		 {
			 // The exception is logged, not rethrown, so the caller sees only a false result and
			 // mDBHelper stays null.
			 CallLogger.Log(true, "FATAL Exception opening database, getting dbhelper:" + ex.getMessage());
		 }
		 
		 return bRv;
	 }
		 
	 /**
	  * Called at the start of each query; it does nothing unless nothing is open yet, the path
	  * from DBHelpers.getDBPath() has changed, or the reset flag is set.
	  */
	 public void reinitHelpers()
	 {
		 if (mOpenedDBPath == null || !DBHelpers.getDBPath().equals(mOpenedDBPath) || bResetOnNextOperation)
		 {
			 // The flag is cleared before reopening, so a failed reopen is not retried on the next
			 // query unless the path still differs or mOpenedDBPath is still null.
			 bResetOnNextOperation = false;
			 try
			 {
				 if (mDBHelper != null)
				 {
					 // The old helper is closed before openDB builds a new one, so only one helper
					 // is held at a time.
					 mDBHelper.close();
					 mDBHelper = null;
					 mOpenedDBPath = null;
				 }
				 openDB();
			 }
			 catch(Exception ex)
			 {
				 CallLogger.Log(true, "FATAL Exception opening database, getting dbhelper:" + ex.getMessage());
			 }
		 }
	 }
	 
	 /**
	  * Any exception here, such as an unknown URI, an invalid column or a failed open, is caught
	  * below and turns into a null cursor rather than reaching the caller.
	  */
	 @Override
	 public Cursor query(Uri uri, String[] projection, String selection,
	            String[] selectionArgs, String sortOrder) 
	 {
		 try
		 {
			reinitHelpers();
		    SQLiteDatabase db = mDBHelper.getReadableDatabase();
		    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		    
			// These objects are created only to ask each table for its name in the switch below.
			MailMessage msg = new MailMessage();		    
			Contact cnt = new Contact();
		    Event evt = new Event();		    
		    Task tsk = new Task();		    
		    Note nt = new Note();		    
		        
		    switch (mMatcher.match(uri)) {
		        case EMAIL:
		            qb.setTables(msg.getTableName());
			        qb.setProjectionMap(sEmailsProjectionMap);
		            break;
		
		        case EMAIL_ID:
		            qb.setTables(msg.getTableName());
			        qb.setProjectionMap(sEmailsProjectionMap);
		            // Path segment 0 is the table name and segment 1 is the id, e.g. "emails/12"
		            // adds the condition _id=12 ahead of the caller's selection.
		            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		            break;
		
		        case CONTACT:
		            qb.setTables(cnt.getTableName());
			        qb.setProjectionMap(sContactsProjectionMap);
		            break;
		
		        case CONTACT_ID:
		            qb.setTables(cnt.getTableName());
			        qb.setProjectionMap(sContactsProjectionMap);
			        
		            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		            break;

		        case EVENT:
		            qb.setTables(evt.getTableName());
			        qb.setProjectionMap(sEventsProjectionMap);
		            break;
		
		        case EVENT_ID:
		            qb.setTables(evt.getTableName());
			        qb.setProjectionMap(sEventsProjectionMap);
			        
		            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		            break;
		            
		        case TASK:
		            qb.setTables(tsk.getTableName());
			        qb.setProjectionMap(sTasksProjectionMap);
		            break;
		
		        case TASK_ID:
		            qb.setTables(tsk.getTableName());
			        qb.setProjectionMap(sTasksProjectionMap);
			        
		            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		            break;
		            
		            
		        case NOTE:
		            qb.setTables(nt.getTableName());
			        qb.setProjectionMap(sNotesProjectionMap);
		            break;

		        case NOTE_ID:
		            qb.setTables(nt.getTableName());
			        qb.setProjectionMap(sNotesProjectionMap);
			        
		            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		            break;

		        default:
		            throw new IllegalArgumentException("Unknown URI " + uri);
		    }

		    // If no sort order is specified use the default
		    String orderBy;
		    // An empty sort string becomes null, so no ORDER BY is added and SQLite's own order is
		    // kept.
		    if (TextUtils.isEmpty(sortOrder)) 
		    {
		        orderBy = null;
		    } 
		    else 
		    {
		        orderBy = sortOrder;
		    }
		    
		    // see if we have group by
		    String GroupByClause = null;
		    // Fetched again after the switch so the group-by column can be checked against the
		    // same columns that the builder will allow.
		    HashMap<String, String> columnMap = projectionMapFor(uri);
		    int index = 0;
	    	// A null projection is treated as empty, so no group-by is looked for and the
	    	// builder's default column list is used.
	    	for (String column : projection != null ? projection : new String[0])
	    	{
				// an entry of the form 'column groupBy' carries the group-by column after the space
				String [] parts = column.split(" ");
				// Only entries with exactly one space count as group-by entries; an entry such as
				// "count(*) ConversationID" gives the projection "count(*)" grouped by
				// ConversationID.
				if (parts != null && parts.length == 2)
				{
					if (!columnMap.containsKey(parts[1]))
						throw new IllegalArgumentException("Invalid group by column " + parts[1]);
					GroupByClause = columnMap.get(parts[1]);
					// The caller's array is changed in place to drop the group-by part, and the
					// loop stops at the first such entry, so any later two-part entries are passed
					// on as they are.
					projection[index] = parts[0];
					break;	
				}
	    		// so we were not able to find it, keep going
	    		++index;
	    	}	    		    	
		    
		    // run the query
			Cursor c = qb.query(db, projection, selection, selectionArgs, GroupByClause, null, orderBy, mLimitClause);
			// reset the limit clause
			mLimitClause = null;
		    		    
	    	// Built with the ORDER BY, GROUP BY and LIMIT derived above; no HAVING clause is ever
	    	// passed, and the limit has been cleared for the next query.
	    	return c;
		 }
	     catch (Exception ex)
		 {
			// If the query throws, the line that clears the limit has not run, so a limit from
			// setLimit stays in force for a later query.
			Log.e("WND-DBG", ex.getMessage() + ": getting cursor");
		 }
	    
	    // Reached only when an exception was caught above; callers must be ready for a null
	    // cursor.
	    return null;
	  }

	 @Override
	 public int update(Uri uri, ContentValues values, String selection,
	            String[] selectionArgs) 
	 {
		 	return 0;
	 }
	 
}
