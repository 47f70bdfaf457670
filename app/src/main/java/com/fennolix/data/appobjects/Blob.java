package com.fennolix.data.appobjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_BLOBData;
import com.fennolix.libraries.data.DBBase;

import java.util.ArrayList;

/**
 * A large text (mail body, note, contact notes) kept in the blob database, with its searchable
 * text in the full-text table ND_BLOBData_FTS (same rowid as the blob row).
 */
public class Blob extends ND_BLOBData
{
	private static final long serialVersionUID = 1L;

	// every access to the blob database holds this lock
	public static final Object mBlobLock = new Object();

	public String SearchFields;

	@Override
	public DBBase newInstance()
	{
		return new Blob();
	}

	public static String tableName()
	{
		return "ND_BLOBData";
	}

	public static String tableNameFTS()
	{
		return tableName() + "_FTS";
	}

	/**
	 * Saves the blob row and its full-text row.
	 */
	@Override
	public boolean save(SQLiteDatabase db, String err)
	{
		synchronized (mBlobLock)
		{
			// Set before super.save so the stored row carries the current length.
			Length = StringBlob == null ? 0 : StringBlob.length();
			if (!super.save(db, err))
				return false;
			Cursor crs = null;
			try
			{
				// When no _id is set, the newest row with this ObjectID is taken as the row just
				// written, so the full-text row gets the same rowid.
				if (_id <= 0)
				{
					crs = db.rawQuery("SELECT _id FROM " + tableName() + " WHERE ObjectID=? ORDER BY _id DESC LIMIT 1", new String[] { ObjectID });
					if (crs.moveToFirst())
						_id = crs.getInt(0);
				}
				// Keyed by rowid, so saving again replaces the old searchable text instead of
				// adding a second row.
				db.execSQL("INSERT OR REPLACE INTO " + tableNameFTS() + " (rowid, StringBlob, SearchFields) VALUES (?,?,?)", new Object[] { _id, StringBlob, SearchFields });
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				if (crs != null)
					crs.close();
			}
		}
	}

	/**
	 * Reads the searchable text of this blob from the full-text table.
	 */
	public boolean loadBlob(SQLiteDatabase db)
	{
		Cursor crs = null;
		try
		{
			crs = db.rawQuery("SELECT StringBlob, SearchFields FROM " + tableNameFTS() + " WHERE rowid=?", new String[] { "" + _id });
			if (!crs.moveToFirst())
				return false;
			// A text already in memory is kept; only a missing one is filled from the full-text
			// table.
			if (StringBlob == null)
				StringBlob = crs.getString(0);
			SearchFields = crs.getString(1);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (crs != null)
				crs.close();
		}
	}

	// without the text itself
	public static Blob getLiteBlobForID(SQLiteDatabase db, String objectID)
	{
		Blob bb = new Blob();
		ArrayList<DBBase> al = bb.loadWhere(db, false, new String[] { "_id", "ObjectID", "ObjectType", "Length", "SortColumn" }, "ObjectID=?", new String[] { objectID }, null, null, null, null, null);
		if (al == null || al.size() == 0)
			return null;
		return (Blob) al.get(0);
	}

	public static Blob getBlobForID(SQLiteDatabase db, String objectID)
	{
		Blob bb = new Blob();
		ArrayList<DBBase> al = bb.loadWhere(db, false, bb.getColumnNames(), "ObjectID=?", new String[] { objectID }, null, null, null, null, null);
		if (al == null || al.size() == 0)
			return null;
		bb = (Blob) al.get(0);
		bb.loadBlob(db);
		return bb;
	}

	public static void deleteBlob(SQLiteDatabase db, String objectID)
	{
		synchronized (mBlobLock)
		{
			try
			{
				// The full-text rows go first because the subquery finds their rowids through the
				// blob rows; deleting the blob rows first would leave them behind.
				db.execSQL("DELETE FROM " + tableNameFTS() + " WHERE rowid IN (SELECT _id FROM " + tableName() + " WHERE ObjectID=?)", new Object[] { objectID });
				db.execSQL("DELETE FROM " + tableName() + " WHERE ObjectID=?", new Object[] { objectID });
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void deleteBlobs(SQLiteDatabase db, ArrayList<String> objectIDs)
	{
		for (int i = 0; objectIDs != null && i < objectIDs.size(); i++)
			deleteBlob(db, objectIDs.get(i));
	}
}
