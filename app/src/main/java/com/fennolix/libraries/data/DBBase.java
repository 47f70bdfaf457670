/*
 * A base for records kept in Android SQLite tables, where subclasses supply the table name, the
 * row mapping, the column values and the key values through hooks that return defaults here.
 * loadWhere runs a query and builds one object per row with newInstance and loadFromRow. save
 * tries an update by _ID and inserts when that fails. deleteWhere, doQuery, doScalarQuery and
 * getRowCount run other statements. Every database method holds the one static lock and wraps its
 * work in beginTransaction/endTransaction, reporting failure as null, false or -1 rather than
 * throwing.
 */
package com.fennolix.libraries.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.fennolix.nitroid.helpers.CallLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DBBase
{
	/**
	 * Callers use synchronized on this object's monitor rather than calling lock(), so it acts as
	 * a shared monitor. Being static, it serializes database calls across every subclass and
	 * instance.
	 */
	public static final ReentrantLock mLock = new ReentrantLock(true);
	public ReentrantLock getLock() { return mLock; }

	// Creates an empty object of the concrete type; used by 'loadWhere' to build each loaded row.
	public DBBase newInstance()
	{
		return null;
	}

	@Override
	public String toString() 
	{
		return "";
	}

	protected String tableName = null;
	protected String[] columnNames = null;
	public String[] getColumnNames ()
	{
		return columnNames;
	}
	/*
	 * Returns the script that creates the table for individual db items.
	 */
	public static String getCreationScript()
	{
		return null;
	}

	/**
	 * Returning false makes loadWhere skip the row, so the base default loads nothing.
	 */
	public boolean loadFromRow(Cursor dr)
	{
		return false;
	}
	/**
	 * loadWhere calls this after each successful loadFromRow and ignores its result.
	 */
	public boolean afterLoad()
	{
		return true;
	}
	/**
	 * save calls this in its finally block whatever the outcome, and a false result makes save
	 * return false even when the row was written.
	 */
	public boolean afterSave()
	{
		return true;
	}

	/**
	 * Returns null when the database is null or the query throws, and an empty list when no rows
	 * match.
	 */
	public ArrayList<DBBase> loadWhere (SQLiteDatabase db, boolean distinct, String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit, String err)
	{
		synchronized (this.getLock())
		{
			if (db == null)
			{
				CallLogger.Log("Error in load : database is null ");
				return null;
			}

			ArrayList<DBBase> c = new ArrayList<DBBase>();
			Cursor crs = null;
			try
			{
				db.beginTransaction();
				// Null columns selects all columns, and the table comes from getTableName, which a
				// subclass must set.
				crs = db.query(distinct, getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);

				// Returning here still runs the finally block, which ends the transaction.
				if (crs == null)
					return null;
				if (crs.moveToFirst())
				{
					// Each row is read into a fresh object; the loop stops once moveToNext finds
					// no further row.
					do
					{
						// The base newInstance returns null, so without an override the next call
						// throws and the catch makes loadWhere return null.
						DBBase ce = this.newInstance();
						if (ce.loadFromRow(crs) == true)
						{
							ce.afterLoad();
							c.add(ce);
						}
					} while (crs.moveToNext() && !crs.isAfterLast());
				}
			} catch (Exception eex)
			{
				Log.e("WND-DBG", "Exception performing query on table '" + getTableName() + "' :" + eex.getMessage());

				return null;
			} finally
			{
				try
				{
					if (crs != null)
						crs.close();
					try
					{
						db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					db.endTransaction();
				} catch (Exception ee)
				{
					Log.e("WND-DBG", "Exception performing query on table '" + getTableName() + "' :" + ee.getMessage());
				}

			}

			return c;
		}
	}

	public String getTableName()
	{
		return tableName;
	}

	public boolean beforeSave()
	{
		return true;
	}

	/**
	 * The same values feed both the update and the insert in save.
	 */
	public ContentValues saveRowContentMap()
	{
		return null;
	}
	/**
	 * save reads only the BaseColumns._ID entry of this table, as the key of the row to update.
	 */
	public Hashtable<String,String> getPrimaryKeyValues ()
	{
		return null;
	}

	public boolean save( SQLiteDatabase db, String err2 )
	{
		synchronized (this.getLock())
		{
			// A false beforeSave aborts before any transaction is opened, and afterSave is not
			// run.
			if (this.beforeSave() == false)
				return false;
			if (db == null)
				return false;
			boolean bok = false;
			try
			{
				try
				{
					db.beginTransaction();
					ContentValues values = this.saveRowContentMap();
					try
					{
						Hashtable<String,String> hpk = this.getPrimaryKeyValues();
						Enumeration<String> ek = hpk.keys();
						if (hpk != null && ek.hasMoreElements())
						{
							// db.update returns the number of rows changed, so 0 means no row has
							// that _ID; the throw then routes control to the insert below.
							long rowID = db.update(getTableName(), values, BaseColumns._ID + "=?", new String[] { hpk.get(BaseColumns._ID) });
							if (rowID < 1)
							{
								throw new Exception();
							}
							else
								bok = true;
						}
					} catch (Exception eex)
					{
						// no existing row was updated, so insert a new one
						try
						{
							// insertOrThrow returns the new row id, or throws on a constraint
							// failure, which leaves bok false.
							long rowID = db.insertOrThrow(getTableName(), BaseColumns._ID, values);
							if (rowID >= 1)
							{
								bok = true;
								// the object now names its row, so a later save updates it
								try { getClass().getField(BaseColumns._ID).setInt(this, (int) rowID); } catch (Exception e) { }
							}
						} catch (Exception ueex)
						{
							String err = "Exception inserting into table '" + getTableName() + "' :" + ueex.getMessage();
						}
					}
				} catch (Exception eex)
				{
					String err = "Exception saving to table '" + getTableName() + "' :" + eex.getMessage();
					CallLogger.Log(err, eex);
					Log.e("WND-DBG", err);
					bok = false;
				} finally
				{

					try
					{
						db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					db.endTransaction();
				}
			} catch (Exception e)
			{
			} finally
			{
				// Runs even after an exception, and a false result overrides a successful write.
				if (this.afterSave() == false)
					return false;
			}

			return bok;
		}
	}

	public boolean deleteWhere (SQLiteDatabase db, String where, String err)
	{
		return deleteWhere(db, where, null, err);
	}
	/*
	 * This function deletes records from the table where... which is specified in
	 * arguments
	 */
	public boolean deleteWhere(SQLiteDatabase db, String where, String[] whereArg, String err)
	{
		synchronized (this.getLock())
		{
			boolean bok = false;
			try
			{
				try
				{
					// A null or empty condition deletes nothing and leaves the result false.
					if (where != null && !"".equals(where))
					{
						db.beginTransaction();
						db.delete(getTableName(), where, whereArg);
						// Set as soon as delete returns, so it is true even when no rows matched.
						bok = true;
					}
				} catch (Exception ex)
				{
					String err0 = "Error deleting :" + ex.getMessage();
					CallLogger.Log(err0, ex);
					Log.e("WND-DBG", err0);
				} finally
				{
					try
					{
						db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					db.endTransaction();
				}
			} catch (Exception e)
			{
				bok = false;
			}

			return bok;
		}
	}

	/*
	 * This is the method to "do" the query which does not return any
	 * values(rows)
	 */
	public boolean doQuery(SQLiteDatabase db, String query, String err)
	{
		synchronized (this.getLock())
		{
			boolean bok = false;
			try
			{
				try
				{
					if (query != null && query != "")
					{
						db.beginTransaction();
						db.execSQL(query);
						bok = true;
					}
				} catch (Exception ex)
				{
					String err0 = "Exception performing query:" + ex.getMessage();
					CallLogger.Log(err0, ex);
					Log.e("WND-DBG", err0);
				} finally
				{
					try
					{
						db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					db.endTransaction();
				}
			} catch (Exception e)
			{
				bok = false;
			}

			return bok;
		}
	}

	/*
	 * This is the method to "do" the query which return scalar values(rows)
	 */
	public int doScalarQuery(SQLiteDatabase db, String fieldName, String query, String[] args, String err)
	{
		synchronized (this.getLock())
		{
			int val = -1;
			Cursor crs = null;
			try
			{
				if (query != null && query != "")
				{
					db.beginTransaction();
					// query is the WHERE clause and args fills its placeholders. fieldName is the
					// single column expression read, for example "count(*)", and only the first
					// row's first column is returned as an int, leaving -1 when no row comes back.
					crs = db.query(getTableName(), new String[] { fieldName }, query, args, null, null, null);
					if (crs != null)
					{
						if (crs.moveToFirst())
						{
							val = crs.getInt(0);
						}
					}
				}
			} catch (Exception ex)
			{
				String err0 = "Exception performing query:" + ex.getMessage();
				CallLogger.Log(err0, ex);
				Log.e("WND-DBG", err0);
				val = -1;
			} finally
			{
				try
				{
					if (crs != null)
						crs.close();
					try
					{
						db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					db.endTransaction();
				} catch (Exception e)
				{
					val = -1;
				}
			}

			return val;
		}
	}

	public int getRowCount (SQLiteDatabase _db)
	{
		synchronized (this.getLock())
		{
			// "1=1" matches every row, so the scalar query becomes SELECT count(*) FROM the table
			// WHERE 1=1.
			String qry = "1=1";
			int count = -1;
			try
			{
				try
				{
					String err = "";
					_db.beginTransaction();
					// doScalarQuery synchronizes on the same monitor, which Java lets this thread
					// re-enter, and opens a transaction nested inside this one.
					count = doScalarQuery(_db, "count(*)", qry, null, err);
				} catch (Exception eex)
				{
					Log.e("WND-DBG", "Exception getting count:" + eex.getMessage());
				} finally
				{
					try
					{
						_db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					_db.endTransaction();
				}
			} catch (Exception e)
			{
				count = -1;
			}

			return count;
		}
	}

	/**
	 * qry is a WHERE clause without the keyword, passed as doScalarQuery's selection with no
	 * arguments.
	 */
	public int getRowCount (SQLiteDatabase _db, String qry)
	{
		synchronized (this.getLock())
		{
			int count = -1;
			try
			{
				try
				{
					String err = "";
					_db.beginTransaction();
					count = doScalarQuery(_db, "count(*)", qry, null, err);
				} catch (Exception eex)
				{
					Log.e("WND-DBG", "Exception getting count:" + eex.getMessage());
				} finally
				{
					try
					{
						_db.setTransactionSuccessful();
					} catch (Exception e)
					{
					}
					_db.endTransaction();
				}
			} catch (Exception e)
			{
				count = -1;
			}

			return count;
		}
	}


	protected HashMap<String, String> getProjectionMap()
	{
		return null;
	}

    protected Integer getItemCode()
    {
        return null;
    }
}
