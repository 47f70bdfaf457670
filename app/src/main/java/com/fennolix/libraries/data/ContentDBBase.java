/*
 * Routes row loading, saving and deletion through the app's ContentResolver to a provider URI
 * built from the table name, while raw SQL, scalar queries and row counts run directly on the
 * passed SQLiteDatabase. Every public operation holds mLock for its whole body, so calls on one
 * instance are serialized. Loading builds each row with newInstance, loadFromRow and afterLoad,
 * and saving wraps the write in beforeSave and afterSave. Exceptions from the provider or database
 * calls are caught, logged where shown, and reported as null, false or -1 instead of being thrown.
 */
package com.fennolix.libraries.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContentDBBase extends DBBase {

	/**
	 * The URI is the provider authority plus the table name and a trailing slash, so a table named
	 * "items" gives ".../TouchDownContentProvider/items/"; every provider call in this class
	 * targets it.
	 */
	private Uri getUri() {
		return Uri.parse("content://com.fennolix.droid20.dataproviders.TouchDownContentProvider/"
				+ getTableName() + "/");
	}

	/**
	 * Only columns, selection, selectionArgs and orderBy reach the provider query, and the other
	 * parameters are not used. Returns null when the provider gives no cursor or an exception
	 * occurs, and an empty list when the cursor has no rows.
	 */
	@Override
	public ArrayList<DBBase> loadWhere(SQLiteDatabase db, 
			boolean distinct, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit, String err) {

		Cursor crs = null;
		synchronized (mLock) {
			ContentResolver cr = MainApp.Instance.getContentResolver();
			ArrayList<DBBase> retlist = new ArrayList<DBBase>();
			try {
				crs = cr.query(getUri(), columns, selection, selectionArgs,
						orderBy);
				if (crs != null) {
					if (crs.moveToFirst()) {
						do {
							DBBase Alert = newInstance();
							// Rows whose loadFromRow returns false are skipped, so the list can be
							// shorter than the cursor. afterLoad runs only on rows that were
							// accepted.
							if (Alert.loadFromRow(crs)) {
								Alert.afterLoad();
								retlist.add(Alert);
							}
						} while (crs.moveToNext() && crs.isAfterLast() == false);
					}
				} else
					retlist = null;
			} catch (Exception ex) {
				retlist = null;
				Log.e("WND-DBG", "Exception performing query on table '"
						+ getTableName() + "' :" + ex.getMessage());
			} finally {
				// Closing in finally releases the cursor even when row loading throws. A close
				// failure is only logged and does not change the returned list.
				try {
					if (crs != null)
						crs.close();
				} catch (Exception ex) {
					Log.e("WND-DBG", "Exception performing query on table '"
							+ getTableName() + "' :" + ex.getMessage());
				}
			}
			return retlist;
		}
	}

	/**
	 * If beforeSave returns false, the method returns false before the provider is touched. On
	 * every other path afterSave runs in finally, and a false result from it overrides the outcome
	 * with false.
	 */
	@Override
	public boolean save(SQLiteDatabase db, String err) {
		synchronized (mLock) {
			boolean bSuccess = false;
			if (!beforeSave())
				return bSuccess;
			try {
				ContentResolver cr = MainApp.Instance.getContentResolver();
				try {
					ContentValues cv = saveRowContentMap();
					try {
						Hashtable<String, String> hpk = getPrimaryKeyValues();
						Enumeration<String> keys = hpk.keys();
						// When the key table is empty, neither update nor insert is attempted, and
						// bSuccess stays false.
						if (hpk != null && keys.hasMoreElements()) {
							// Builds the WHERE clause by joining col='value' terms with AND and
							// doubling single quotes in values, so {id -> O'Neil} becomes
							// id='O''Neil'. Terms follow Hashtable enumeration order.
							String sq = "";
							while (keys.hasMoreElements()) {
								if (sq.length() > 0)
									sq += " AND ";
								String colname = keys.nextElement();	
								sq += colname + "='"
										+ hpk.get(colname).replace("'", "''") + "'";
							}

							int res = cr.update(getUri(), cv, sq, null);
							// When zero rows are updated, an exception is thrown so that control
							// reaches the catch below, which inserts the row instead.
							if (res < 1) {
								Exception ex = new Exception();
								throw ex;
							}
							bSuccess = true;
						}
					} catch (Exception ex) {
						// no existing row was updated: attempt insert
						try {
							Hashtable<String, String> testpk = getPrimaryKeyValues();
							if (testpk != null && testpk.size() > 0) {
								Enumeration<String> ekeys = testpk.keys();
								ekeys.nextElement();
							}
							// The insert succeeds when the provider returns a non-null Uri. An
							// insert exception is logged and leaves bSuccess false.
							bSuccess = cr.insert(getUri(), cv) != null;
						} catch (Exception exInsert) {
							CallLogger.Log(
									"Exception inserting into table '"
											+ getTableName() + "' :"
											+ exInsert.getMessage(), exInsert);
						}
					}
				} catch (Exception ex) {
					String errStr = "Exception saving to table '"
							+ getTableName() + "' :" + ex.getMessage();
					CallLogger.Log(errStr, ex);
					Log.e("WND-DBG", errStr);
				}
			} catch (Exception ex) {
				return false;
			} finally {
				if (!afterSave())
					return false;
			}
			return bSuccess;
		}
	}

	/**
	 * A null or empty where clause returns false without deleting anything, so this method cannot
	 * clear the whole table. The deleted-row count is ignored, and true only means no exception
	 * was raised.
	 */
	@Override
	public boolean deleteWhere(SQLiteDatabase db, String where, String err) {
		synchronized (mLock) {
			try {
				ContentResolver cr = MainApp.Instance.getContentResolver();
				if (where == null || where.length() == 0)
					return false;
				cr.delete(getUri(), where, null);
			} catch (Exception e) {
				String errStr = "Error deleting :" + e.getMessage();
				CallLogger.Log(errStr, e);
				Log.e("WND-DBG", errStr);
				return false;
			}
			return true;
		}
	}

	/**
	 * Runs raw SQL on db inside a transaction instead of going through the provider. Returns true
	 * only if execSQL returned normally and ending the transaction did not throw.
	 */
	@Override
	public boolean doQuery(SQLiteDatabase db, String query, String err) {
		synchronized (mLock) {
    	    boolean retval = false;
    	    try {
    	    try {
    	    if (query != null && query != "")
    	    {
        	    	db.beginTransaction();
        	    	db.execSQL(query);
        	    	retval = true;
    	    } else
    	    	retval = false;
    	    } catch (Exception e)
    	    {
    	    	String errStr = "Exception performing query:" + e.getMessage();
    	    	CallLogger.Log(errStr, e);
    	    	Log.e("WND-DBG", errStr);
    	    } finally
    	    {
    	    	try
    	    	{
    	    		db.setTransactionSuccessful();
    	    	} catch (Exception ex)
    	    	{
    	    		
    	    	}
    	    	db.endTransaction();
    	    }
    	    } catch (Exception e)
    	    {
    	    	// a failure while ending the transaction counts as a failed query
    	    	retval = false;
    	    }
    	    return retval;
		}
    }

    /**
     * Selects the single expression countField from this table, using query as the WHERE clause,
     * and returns the first column of the first row as an int. For example, "count(*)" with "1=1"
     * gives the table's row count. Returns -1 for a null query, when there is no first row, or
     * when an exception is raised.
     */
    @Override
    public int doScalarQuery(SQLiteDatabase db, String countField,String query, String[] args, String err) {
    	synchronized (mLock) {
    	    Cursor crs = null;
    	    int retval = -1;
    	    try {
    	    try {
    	    if (query != null && query != "")
    	    {
    	    	db.beginTransaction();
    	    	crs = db.query(getTableName(), new String[] {countField}, query, args, null, null, null);
    	    	if (crs != null)
    	    	{
    		    	if (crs.moveToFirst())
    		    	{
    		    		retval = crs .getInt(0);
    		    	}
    	    	}
    	    } else
    	    	retval = -1;
    	    } catch (Exception e)
    	    {
    	    	String errStr = "Exception performing query:" + e.getMessage();
    	    	CallLogger.Log(errStr, e);
    	    	Log.e("WND-DBG", errStr);
    	    } finally
    	    {
    	    	// The cursor is closed before the transaction ends.
    	    	if (crs != null)
    	    		crs.close();
    	    	try
    	    	{
    	    		db.setTransactionSuccessful();
    	    	} catch (Exception ex)
    	    	{
    	    		
    	    	}
    	    	db.endTransaction();
    	    }
    	    } catch (Exception e)
    	    {
    	    	// a failure while cleaning up counts as a failed query
    	    	retval = -1;
    	    }
    	    return retval;
    	}
    }
    
    /**
     * Counts every row by passing the always-true condition "1=1" to doScalarQuery inside this
     * method's own transaction, so doScalarQuery's transaction is nested within it. Returns -1 if
     * counting fails or if ending the outer transaction throws.
     */
    @Override
    public int getRowCount(SQLiteDatabase db)
    {
    	synchronized (mLock) {
    		String err = "";
        	String qry = "1=1";
        	int cnt = -1;
        	try
        	{
        		db.beginTransaction();
        		 cnt = doScalarQuery( db,"count(*)", qry, null, err);
        	} catch (Exception ex)
        	{
        		Log.e("WND-DBG","Exception getting count:" + ex.getMessage());
        	} finally
        	{
        		try
        	    {
        	    	db.setTransactionSuccessful();
        	    } catch (Exception ex)
        	    {
        	    	
        	    }
        		try
            	{
    	        	db.endTransaction();
            	} catch (Exception ex)
            	{
            		cnt = -1;
            	}
        	}
        	return cnt;
    	}
    }

    /**
     * Works like the unfiltered overload but uses the caller's qry as the WHERE clause. A null qry
     * gives -1 from doScalarQuery.
     */
    @Override
    public int getRowCount(SQLiteDatabase db, String qry)
    {
    	synchronized (mLock) {
    		String err = "";
        	int cnt = -1;
        	try
        	{
        		db.beginTransaction();
        		 cnt = doScalarQuery(db, "count(*)", qry, null, err);
        	} catch (Exception ex)
        	{
        		Log.e("WND-DBG","Exception getting count:" + ex.getMessage());
        	} finally
        	{
        		try
        	    {
        	    	db.setTransactionSuccessful();
        	    } catch (Exception ex)
        	    {
        	    	
        	    }
        		try
            	{
    	        	db.endTransaction();
            	} catch (Exception ex)
            	{
            		cnt = -1;
            	}
        	}
        	return cnt;
    	}
    }


}
