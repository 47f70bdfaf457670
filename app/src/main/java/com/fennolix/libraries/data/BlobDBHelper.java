/*
 * Keeps a separate SQLite database of string blobs keyed by object ID, with an FTS3 full-text
 * table beside it, and gives each thread its own cached connection while work is serialised on
 * Blob.mBlobLock. Callers write or delete blobs by ID, search them by term and object type, and
 * then filter the hits against each object's own table in the main database. Orphaned rows, whose
 * ObjectID is NULL, are purged in batches, and the file can be compacted by copying live rows into
 * a fresh file and swapping the files on disk. Connections come from getDatabase and are closed by
 * cleanupDatabases for one thread or by clearDatabaseSettings for all threads.
 */
package com.fennolix.libraries.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolix.data.appobjects.Blob;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ObjectRef;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

 public class BlobDBHelper extends SQLiteOpenHelper {
	 public static final int MAX_RESULTS=100;
	 public static final int MAX_CONTACTS=20;
	 /**
	  * Shared search flag: doSlowSearch's loop checks it on each row, so clearing it through
	  * cancelSearch from another thread stops a slow scan after the current row.
	  */
	 public static boolean SearchRunning;
	 
	 static {
		 SearchRunning=false;
	 }
	 
     public BlobDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);
	 }

     /**
      * Schema changes between versions are ignored, so opening the file under a newer app version
      * code leaves the existing tables as they are.
      */
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	 // do nothing
     }

     @Override
     public void onCreate(SQLiteDatabase db) {
    	 
    	// The tables must exist before indexes can be built on them.
    	createTables(db);
    	reCreateIndexes(db);
     }
     
	 /**
	  * Rebuilds the indexes on ObjectID and SortColumn, the columns filtered on and sorted by
	  * elsewhere in this class. Any failure is swallowed, which leaves the database without
	  * indexes rather than raising an error.
	  */
	 private static void reCreateIndexes(SQLiteDatabase db) {
		try
		 {
			 Blob blb=new Blob();
			 // Dropping first with IF EXISTS lets this run on a database that already has the
			 // indexes, as happens when clearData rebuilds the tables.
			 String qry="drop index IF EXISTS NDX_BLOB_ID";
			 DBHelpers.runQuery(db,qry);
			 qry="create index NDX_BLOB_ID ON " + blb.getTableName() + "(ObjectID)";
    	     DBHelpers.runQuery(db, qry);
    	     
    	     qry="drop index IF EXISTS NDX_SORT_KEY";
			 DBHelpers.runQuery(db,qry);
			 qry="create index NDX_SORT_KEY ON " + blb.getTableName() + "(SortColumn)";
			 DBHelpers.runQuery(db, qry);
		 }
		 catch (Exception e)
		 {
			 
		 }
	 }
	 
	 
	 /**
	  * The rest of the class relies on each FTS row having the same rowid as its blob row:
	  * doFastSearch joins the two tables on rowid, and cleanupUnusedBLOBS deletes that rowid from
	  * both.
	  */
	 private static void createTables(SQLiteDatabase db) {
		
		 String screate=Blob.getCreationScript();
    	 Blob blb=new Blob();
    	 DBHelpers.runQuery(db, screate);
    	 screate = "CREATE VIRTUAL TABLE " + blb.getTableName() + "_FTS USING FTS3(StringBlob TEXT, SearchFields TEXT)";
    	 DBHelpers.runQuery(db, screate);
	}

	/**
	 * Each thread keeps its own helper and open connection. threadDBMap records a "name:id" label
	 * of the opening thread for every connection handed out, so clearDatabaseSettings can reach
	 * connections that belong to other threads.
	 */
	protected static ThreadLocal<BlobDBHelper> dbHelper = new  ThreadLocal<BlobDBHelper>();
	 protected static ThreadLocal<SQLiteDatabase> threadDB = new ThreadLocal<SQLiteDatabase>();
	 protected static Hashtable<SQLiteDatabase,String> threadDBMap = new Hashtable<SQLiteDatabase,String>();
	 
	/**
	 * Returns the calling thread's cached connection while it is still open. Otherwise it drops
	 * the stale entry, closes the existing helper or creates a new one for the BLOB path using the
	 * app version code, opens a writable database and caches it for this thread. If anything
	 * throws it returns null, so callers must cope with a null result.
	 */
	static public SQLiteDatabase getDatabase()
	 {
		 synchronized (Blob.mBlobLock)
		 {
			 SQLiteDatabase db = null;
			 
			 try {
				if ((threadDB!=null) && (threadDB.get()!=null))
			 	{
					db=threadDB.get();
					if ( db.isOpen() )
					{
						return db;
					}
					else
					{
						threadDB.remove();
						threadDBMap.remove(db);
					}
				 }
				 
				 // A closed helper is reused, and getWritableDatabase then opens a new connection
				 // on the same file.
				 if (dbHelper.get()!=null)
			 	 {
					 dbHelper.get().close();
				 }
				 else
				 {
					 BlobDBHelper bh = new BlobDBHelper(MainApp.Instance, DBHelpers.getDBPathBLOB(), null, MainApp.getVersionCode());
					 dbHelper.set(bh);
				 }
					 
				 db = dbHelper.get().getWritableDatabase();
				 
				 threadDB.set(db);
				 threadDBMap.put(db, Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			} catch (Exception e) {
				db = null;
			}
			 
			 return db;
		 }
	 }

	/**
	 * Deletes any leftover compaction file and returns a helper for that path. The file is created
	 * only when the caller opens the database, and onCreate then builds empty tables and indexes.
	 * The helper is not cached per thread, so the caller must close it. Returns null on failure.
	 */
	static public BlobDBHelper getCompactDatabaseHelper()
	 {
		 synchronized (Blob.mBlobLock)
		 {
			 BlobDBHelper db = null;
			 
			 try {
				 File fl = new File(DBHelpers.getDBPathBLOBCompact());
				 if (fl.exists())
					 fl.delete();
				 
				 db= new BlobDBHelper(MainApp.Instance, DBHelpers.getDBPathBLOBCompact(), null, MainApp.getVersionCode());
				
			} catch (Exception e) {
				db = null;
			}
			 
			 return db;
		 }
	 }
	 
	
	 
	/**
	 * Closes only the calling thread's connection and helper, then clears both thread-locals so
	 * that the thread's next getDatabase starts afresh. The connection is closed only if it is
	 * found in threadDBMap.
	 */
	public static void cleanupDatabases() 
	{
		synchronized (Blob.mBlobLock)
		{
			if (threadDB.get()!=null)
			{
				String threadName=null;
				try
				{
					threadName=threadDBMap.get(threadDB.get());
					threadDBMap.remove(threadDB.get());
				}
				catch (Exception e)
				{
					
				}
				if (threadName!=null)
				{
					CallLogger.Log("Closing BLOB database for thread :" + threadName);
					try
					{
						threadDB.get().close();
					}
					catch (Exception e)
					{
						CallLogger.Log("Exception closing BLOB database for thread :" + e.getMessage());
					}
				}
				// Removed even when close failed, so this thread's next getDatabase opens a new
				// connection.
				threadDB.remove();
			}
			
			if (dbHelper.get()!=null)
			{
				BlobDBHelper dbh=dbHelper.get();
				dbh.close();
				dbHelper.remove();
			}
		}
	}

	/**
	 * Closes every connection handed out on any thread, then replaces all three holders. This
	 * drops every thread's cached helper and connection at once, so each thread's next getDatabase
	 * opens a new one. compactDatabase relies on this before it swaps files.
	 */
	public static void clearDatabaseSettings() {
		synchronized (Blob.mBlobLock)
		{
			try
			{
				Enumeration<SQLiteDatabase> thrds = threadDBMap.keys();
				while (thrds.hasMoreElements())
				{
					SQLiteDatabase db = thrds.nextElement();
					if (db!=null)
						try
						{
							if (db.isOpen())
								db.close();
						}
						catch (Exception e)
						{
						}
				}
			}
			catch (Exception e)
			{
				
			}
			
			try {
				threadDB = new ThreadLocal<SQLiteDatabase>();
				threadDBMap = new Hashtable<SQLiteDatabase,String>();
				dbHelper = new ThreadLocal<BlobDBHelper>();
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Updates the existing row for ObjectID, or creates a new Blob with _id -1, and saves it.
	 * ObjectType is set only on new rows, so an existing row keeps its type. When both the blob
	 * and the search fields are null or empty, the row is deleted and the method returns true; for
	 * example, writeBlob("A1", 1, "", null, "k") removes A1's row. Any exception gives false.
	 */
	public static boolean writeBlob(String ObjectID, int ObjectType, String sBlob, String sSearchFields, String SortKey) {
		boolean b=false;
		
		synchronized (Blob.mBlobLock)
		{
			SQLiteDatabase db=getDatabase();
			try
			{
				if (
					 ((sBlob==null) || (sBlob.length()==0)) &&
					 ((sSearchFields==null) || (sSearchFields.length()==0))
				   )
				{
					// nothing to store, delete the local BLOB
					Blob.deleteBlob(db, ObjectID);
					return true;
					
				}
					
				Blob bb = Blob.getLiteBlobForID(db,ObjectID);
				if (bb!=null)
				{
					bb.StringBlob=sBlob;
					bb.SearchFields=sSearchFields;
					bb.SortColumn=SortKey;
					
				}
				else
				{
					bb=new Blob();
					bb._id=-1;
					bb.StringBlob=sBlob;
					bb.SearchFields=sSearchFields;
					bb.SortColumn=SortKey;
					bb.ObjectID=ObjectID;
					bb.ObjectType=ObjectType;
				}
				
				b=bb.save(db, null);
			}
			catch (Exception e)
			{
				b=false;
			}

		}
		return b;
	}
	
	/**
	 * Gives null both when no row exists and when the lookup throws, so callers cannot tell the
	 * two cases apart.
	 */
	public static String getBlobString(String ObjectID) {
		synchronized (Blob.mBlobLock)
		{
			SQLiteDatabase db=getDatabase();
			try
			{
				Blob bb = Blob.getBlobForID(db, ObjectID);
				if (bb==null)
					return null;
				return bb.StringBlob;
			}
			catch (Exception e)
			{
				return null;
			}
		}
	}
	

	/**
	 * Deletes orphaned rows in batches of up to 100, removing each rowid from the FTS table and
	 * then from the blob table. It runs only when isOKForBackground allows it or when forced. The
	 * lock is taken per batch query and per row, with a yield between rows, so other threads can
	 * reach the database in between. The class-level synchronized keeps it from overlapping
	 * compactDatabase and getUnusedBLOBCount.
	 */
	public static synchronized void cleanupUnusedBLOBS(boolean bForceCleanup)
	{
		CallLogger.Log("Starting BLOB database cleanup :");
		
		try
		{
			if (BaseActivity.isOKForBackground() || (bForceCleanup))
			{
				Date dt = new Date();

				Blob bb = new Blob();
				
				// Repeats until the query for orphans returns nothing; each pass deletes the rows
				// it loaded, so the next query returns the next batch.
				while (true) // make sure no screen activity here if not forced
				{

					ArrayList<DBBase> bbs = null;
					
					synchronized (Blob.mBlobLock)
					{
						SQLiteDatabase db=getDatabase();
						bbs = bb.loadWhere(db, false, null, "ObjectID IS NULL", null, null, null, null, "100", null);
					
						if ((bbs==null) || (bbs.size()==0))
							break;
					}
					
					CallLogger.Log("Deleting :" + bbs.size() + " blobs.");
					
					for (DBBase b : bbs)
					{
						Blob bdel = ((Blob)b);
						Thread.yield();
						
						synchronized (Blob.mBlobLock)
						{
							SQLiteDatabase db=getDatabase();
							
							try
							{
								 db.beginTransaction();
							     String qry="DELETE FROM " + Blob.tableNameFTS() + " WHERE rowid =" + bdel._id;
							     DBHelpers.runQuery(db, qry);
							    
							     qry="DELETE FROM " + Blob.tableName() + " WHERE rowid =" + bdel._id;
							     DBHelpers.runQuery(db, qry);
							     
							     // Checked after both deletes. The return passes through finally,
							     // which marks the transaction successful, so the current row's
							     // deletion is still committed.
							     if (!BaseActivity.isOKForBackground() && !bForceCleanup)
							     {
							    	CallLogger.Log("ABORTING cleanup BLOBS, screen activity detected");
							    	return;
							     }
							}
							catch (Exception e)
							{
								
							}
							finally
						    {
						        try
								{
									// Marked successful even after an exception, so whatever
									// statements ran are committed, not rolled back.
									db.setTransactionSuccessful();
								}
								catch (Exception e)
								{
								}
								db.endTransaction();
						    }
						}

					}
				}
				Date now = new Date();
				CallLogger.Log("Time to cleanup BLOBS (ms):" + (now.getTime()-dt.getTime()));
			}
			else
			{
				CallLogger.Log("ABORTING cleanup BLOBS, screen activity detected");
				return;
			}
		}
		catch (Exception e)
		{
		}
		
		
	}

	/**
	 * Counts orphaned rows. A result of -1 means the query failed, which is distinct from 0 for
	 * none.
	 */
	public static synchronized int getUnusedBLOBCount() {
		int count = 0;
		try
		{
			// count the blobs that no longer belong to an object

			Blob bb = new Blob();
			synchronized (Blob.mBlobLock)
			{
				SQLiteDatabase db=getDatabase();
				count = bb.doScalarQuery(db, "count(*)","ObjectID IS NULL", null, null);
			}
		}
		catch (Exception e)
		{
			count=-1;
		}
		return count;
	}

	/**
	 * Deletes the blobs for all given IDs in one call. Errors are logged, not thrown.
	 */
	public static void deleteBlobs(ArrayList<String> strIDs) {
		
		SQLiteDatabase db=getDatabase();
		try
		{
			Blob.deleteBlobs(db,strIDs);
		}
		catch (Exception e)
		{
			CallLogger.Log("Error deleting blobs", e);
		}
	}
	
	public static void deleteBlob(String messageID) {
		synchronized (Blob.mBlobLock)
		{
			SQLiteDatabase db=getDatabase();
			try
			{
				Blob.deleteBlob(db,messageID);
			}
			catch (Exception e)
			{
				CallLogger.Log("Error deleting blobs", e);
			}
		}
	}
	
	/**
	 * Searches with the ExcludeInvalidIDs filter turned on.
	 */
	public static ArrayList<ObjectRef> searchFor(String mSearchTerm, int objtype, int maxResults) {
		return searchFor(mSearchTerm,objtype,maxResults,true);
	}
	
	/**
	 * A term shorter than 3 characters after trimming gives an empty list. The lowercased term
	 * goes to the FTS prefix search, or to an in-memory decrypting scan when the device encryption
	 * policy applies. Both run in a transaction that is marked successful even on error. For
	 * object types 1 to 5, hits whose ID is missing from the matching table in the main database
	 * are then removed; other types skip that filter.
	 */
	public static ArrayList<ObjectRef> searchFor(String mSearchTerm, int objtype, int maxResults, boolean bExclude) {
		ArrayList<ObjectRef> res=new ArrayList<ObjectRef>();
		
		String s = mSearchTerm.trim();
		if (s.length()<3)
			return res;
		
		s=s.toLowerCase();
		
		Date dt = new Date();
		
		synchronized (Blob.mBlobLock)
		{
			SQLiteDatabase db=getDatabase();
			try 
			{
				// Set before the search so doSlowSearch's loop runs, and cleared in finally.
				SearchRunning=true;
			    db.beginTransaction();
			    
			    if (!PolicyManager.polDeviceEncryptionRequired())
				    doFastSearch(s,objtype,maxResults,res,db);
			    else
			    	// need to decrypt everything in memory to find stuff
			    	 doSlowSearch(s,objtype,maxResults,res,db);
			} 
			catch (Exception e)
			{
				CallLogger.Log("Error performing search", e);
			} 
			finally
		    {
				SearchRunning=false;
				try
				{
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
				}
				db.endTransaction();
		    }
		}
		
		DBBase objSample=null;
		String IDfldName=null;
		// Maps the object type to its table and ID column: 1 mail, 2 event, 3 contact, 4 task, 5
		// note.
		switch (objtype)
		{
			case 1:
				objSample=new MailMessage();
				IDfldName="MessageID";
				break;
			case 2:
				objSample=new Event();
				IDfldName="EventID";
				break;
			case 3:
				objSample=new Contact();
				IDfldName="ContactID";
				break;
			case 4:
				objSample=new Task();
				IDfldName="TaskID";
				break;
			case 5:
				objSample=new Note();
				IDfldName="NoteID";
				break;
		}
	
		if ((bExclude) && (objSample!=null) && res.size()>0)
			ExcludeInvalidIDs(res, objSample.getTableName(), IDfldName);

		Date now = new Date();
		
		CallLogger.Log("Time to SEARCH (ms):" + (now.getTime()-dt.getTime()));
		
		return res;
	}

	/**
	 * Joins blob rows to FTS rows by rowid and matches the term as a prefix; for example, "inv" is
	 * bound as "inv*" and matches "invoice". It filters by type and adds up to maxResults IDs in
	 * SortColumn order. The term is bound as a parameter, while type and limit are concatenated
	 * integers. Exceptions are swallowed, keeping whatever results were already added.
	 */
	private static void doFastSearch(String mSearchTerm, int objtype, int maxResults, ArrayList<ObjectRef> res, SQLiteDatabase db) {
		Cursor crs=null;
	    try
	    {
	    	String qry="SELECT ObjectID, ObjectType, SortColumn "
	    	         + "FROM " + Blob.tableName()+" dt, " + Blob.tableNameFTS() + " vt "
	    	         + "WHERE dt.rowid=vt.rowid AND (" + Blob.tableNameFTS() + " MATCH ?) AND dt.ObjectType=" + objtype + " ORDER BY dt.SortColumn ASC LIMIT " + maxResults; 
	    	
	    	crs = db.rawQuery(qry,new String[] {mSearchTerm + "*"});
	    	
	    	if ((crs!=null) && (crs.moveToFirst()))
	    	{
				while (true)
				{
					ObjectRef oref = new ObjectRef();
					oref.ObjectID=crs.getString(0);
					oref.ObjectType=crs.getInt(1);
					
					CallLogger.Log("Search Result sortcol:" + crs.getString(2) + " oid:" + oref.ObjectID);
		
					res.add(oref);
					if (!crs.moveToNext())
						break;
				}
	    	}
	    }
	    catch (Exception e)
	    {
	    	
	    }
	    finally
	    {
	    	if (crs!=null)
	    	{
	    		crs.deactivate();
	    		crs.close();
	    	}
	    }
	}
	
	/**
	 * Reads every row of the type in SortColumn order, loads each full blob, decrypts its string
	 * and search fields, and adds the ID when either lowercased text contains the term anywhere,
	 * not only at word starts. It stops at maxResults hits, at the last row, or when SearchRunning
	 * is cleared.
	 */
	private static void doSlowSearch(String mSearchTerm, int objtype, int maxResults, ArrayList<ObjectRef> res, SQLiteDatabase db) {
		Cursor crs=null;
	    try
	    {
	    	String qry="SELECT ObjectID, ObjectType, SortColumn "
	    	         + "FROM " + Blob.tableName()+" dt WHERE dt.ObjectType=" + objtype + " ORDER BY dt.SortColumn ASC ";
	    	
	    	crs = db.rawQuery(qry,null);
	    	
	    	if ((crs!=null) && (crs.moveToFirst()))
	    	{
				while (SearchRunning)
				{
					String BlobString=null;
					String BlobSearchFields=null;
					ObjectRef oref = new ObjectRef();
					oref.ObjectID=crs.getString(0);
					oref.ObjectType=crs.getInt(1);
					
					Blob blb = Blob.getBlobForID(db, oref.ObjectID);
					if (blb!=null)
					{
						BlobString=SecurityConfig.decrypt(blb.StringBlob);
						BlobSearchFields=SecurityConfig.decrypt(blb.SearchFields);
					}
					
					if (
							(
									(BlobSearchFields!=null) && BlobSearchFields.toLowerCase().contains(mSearchTerm)
							)
							||
							(
									(BlobString!=null) && BlobString.toLowerCase().contains(mSearchTerm)
							)

					)
							res.add(oref);
					
					if ((res.size()>=maxResults) || (!crs.moveToNext()))
						break;
				}
	    	}
	    }
	    catch (Exception e)
		{
			CallLogger.Log("Exception searching ",e);
		}
	    finally
	    {
	    	if (crs!=null)
	    	{
	    		crs.deactivate();
	    		crs.close();
	    	}
	    }
	}
	
	/**
	 * Only doSlowSearch checks the flag; the FTS query in doFastSearch runs to completion.
	 */
	public static void cancelSearch() {
		SearchRunning=false;
	}

	/**
	 * Builds a single IN query with one placeholder per result, for example "where MessageID in
	 * (?,?,?)" for three hits, and runs it on the main database under DBBase.mLock. Each ID the
	 * query returns is struck from the lookup table, and the refs still left there, meaning
	 * objects no longer present, are removed from res.
	 */
	public static void ExcludeInvalidIDs(ArrayList<ObjectRef> res, String TableName, String IDField) {
		try
		{
			synchronized (DBBase.mLock)
			{
				SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, true);
				
				String qry="select " + IDField + " from " + TableName + " where " + IDField + " in (";
				Hashtable<String,ObjectRef> refs = new Hashtable<String,ObjectRef>();
				ArrayList<String> args = new ArrayList<String>();
				
				for (int i=0;i<res.size();i++)
				{
					ObjectRef obj=res.get(i);
					qry+="?,";
					args.add(obj.ObjectID);
					refs.put(obj.ObjectID,obj);
				}
				// searchFor calls this only when there is at least one result, so the placeholder
				// list is not empty.
				if (qry.endsWith(","))
					qry=qry.substring(0,qry.length()-1);	
				qry+=")";
				
				Cursor crs = db.rawQuery(qry, args.toArray(new String[0]));
				
				if ((crs!=null) && (crs.moveToFirst()))
				{
					while(true)
					{
						String ObjectID=crs.getString(0);
						refs.remove(ObjectID);
						
						if (!crs.moveToNext())
							break;
					}
				}
				
				crs.close();
				
				Enumeration<String> keys = refs.keys();
				
				while (keys.hasMoreElements())
				{
					String key=keys.nextElement();
					
					ObjectRef todel = refs.get(key);
					res.remove(todel);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
	}

	/**
	 * Does not delete rows. It detaches every blob of the type by setting ObjectID to NULL and
	 * ObjectType to 0, turning them into the orphans that cleanupUnusedBLOBS later removes and
	 * getUnusedBLOBCount counts.
	 */
	public static void deleteBlobsForType(int type) {
		synchronized (Blob.mBlobLock)
		{
			SQLiteDatabase db=getDatabase();
			try 
			{
			    db.beginTransaction();
			    
			    String qry="UPDATE " + Blob.tableName() + " set ObjectID=NULL, ObjectType=0 WHERE ObjectType=" + type;
			    db.execSQL(qry);
			    
			} 
			catch (Exception e)
			{
				CallLogger.Log("Error performing search", e);
			} 
			finally
		    {
				try
				{
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
				}
				db.endTransaction();
		    }
		}
		
	}

	/**
	 * Drops both tables and rebuilds them empty with their indexes. The rebuild runs in finally
	 * after the transaction ends, so it happens even if a drop failed.
	 */
	public static void clearData() {
		synchronized (Blob.mBlobLock)
		{
			try
			{
				SQLiteDatabase db=getDatabase();
			
					try 
					{
					    db.beginTransaction();
					    
					    String qry="DROP TABLE " + Blob.tableNameFTS();
					    db.execSQL(qry);
	
					    qry="DROP TABLE " + Blob.tableName();
					    db.execSQL(qry);
					    
					} 
					catch (Exception e)
					{
						CallLogger.Log("Error performing search", e);
					} 
					finally
				    {
						try
						{
							db.setTransactionSuccessful();
						}
						catch (Exception e)
						{
						}
						db.endTransaction();
						createTables(db);
						reCreateIndexes(db);
				    }
			}
			catch (Exception e)
			{
				
			}
		}
	}

	
	/**
	 * Purges orphans, then copies each remaining row, with its blob loaded and _id reset to 0,
	 * into a fresh compaction file. It closes and forgets every connection, renames the live file
	 * to ".pre", gives the compacted file the live name and deletes ".pre". If that second rename
	 * fails, ".pre" is renamed back. Errors abort the method silently.
	 */
	public static synchronized void compactDatabase() {
		synchronized (Blob.mBlobLock)
		{
			try
			{
				// create new database via duplication, then swap the files
				cleanupUnusedBLOBS(true);
				SQLiteDatabase db=getDatabase();
				
				File fl = new File(db.getPath());
				CallLogger.Log(true,"Starting Compaction, Size was : " + fl.length());
				
				BlobDBHelper compdbh = getCompactDatabaseHelper();
				SQLiteDatabase cdb=compdbh.getWritableDatabase();
			
				Blob tblob=new Blob();
				String qry = "select _id, ObjectID, ObjectType, Length, StringBlob, BinaryBlob, SortColumn from " + tblob.getTableName();
				
				Cursor crs = db.rawQuery(qry, null);
				
				if ((crs!=null) && (crs.moveToFirst()))
				 { 
				   while (true)
				   {
						if (tblob.loadFromRow(crs))
						{
							tblob.loadBlob(db);
							// The same Blob object is reused for every row, so its id is reset
							// before each save.
							tblob._id=0;
							tblob.save(cdb, null);
							CallLogger.Log("Saving record:" + tblob.ObjectID);
						}
						else
						{
							CallLogger.Log("Failed to load record:" + tblob.ObjectID);
						}
						
						if (!crs.moveToNext())
							break;
				   }
				 }
				
				File fl1 = new File(cdb.getPath());
				
				crs.close();
				
				cdb.close();
				
				compdbh.close();
				
				// Every connection, including those of other threads, must be closed before the
				// files are renamed on disk.
				cleanupDatabases();
				clearDatabaseSettings();

				CallLogger.Log(true,"Compacted Database Size is : " + fl1.length());

				// move the original database aside and rename the compacted file
				
				File flBlob = new File(DBHelpers.getDBPathBLOB());
				File flBlobCompacFile = new File(DBHelpers.getDBPathBLOBCompact());
				File orgBlob = new File(DBHelpers.getDBPathBLOB() + ".pre");
				CallLogger.Log(true,"Deleting temp blob file");
				try
				{
					orgBlob.delete();
				}
				catch (Exception e)
				{
					// do nothing
				}
				
				CallLogger.Log(true,"renaming blob to temp");
				// If renaming the live file fails, nothing is swapped, and the compacted file
				// stays at its path until the next getCompactDatabaseHelper deletes it.
				if (flBlob.renameTo(orgBlob))
				{
					CallLogger.Log(true,"renaming compacted blob to main blob");
					if (flBlobCompacFile.renameTo(flBlob))
					{
						CallLogger.Log(true,"deleting temp blob, success");
						try
						{
							orgBlob.delete();
						}
						catch (Exception e)
						{
							// do nothing
						}
					}
					else
					{
						CallLogger.Log(true,"reverting temp blob");
						orgBlob.renameTo(flBlob);
					}
				}
				

				File fl2 = new File(DBHelpers.getDBPathBLOB());
				CallLogger.Log(true,"Compacted Database Size is : " + fl2.length());
				CallLogger.Log(true,"Completed Compact steps on the BLOBS database");
				
			}
			catch (Exception e)
			{
				
			}
		}
		
	}

	/**
	 * Counts all rows, orphans included. A result of -1 means the query failed.
	 */
	public static int getTotalBLOBCount() {
		int count = 0;
		try
		{
			// count all blobs in the database

			Blob bb = new Blob();
			synchronized (Blob.mBlobLock)
			{
				SQLiteDatabase db=getDatabase();
				count = bb.doScalarQuery(db, "count(*)","1=1", null, null);
			}
		}
		catch (Exception e)
		{
			count=-1;
		}
		return count;

	}


}
