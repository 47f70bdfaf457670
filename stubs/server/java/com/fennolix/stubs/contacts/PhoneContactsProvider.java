// Stand-in for the phone's contacts provider (authority com.android.contacts): the raw_contacts,
// data and groups tables the app writes its copied contacts into, kept in an in-memory SQLite
// database. Register it in a test with Robolectric.setupContentProvider(PhoneContactsProvider.class,
// ContactsContract.AUTHORITY). As on a phone, a delete by a sync adapter (caller_is_syncadapter)
// removes rows, while any other delete only marks raw contacts and groups deleted.
package com.fennolix.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneContactsProvider extends ContentProvider
{
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate()
    {
        mDb = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER, data_version INTEGER");
        for (int i = 1; i <= 15; i++)
            data.append(", data").append(i);
        for (int i = 1; i <= 4; i++)
            data.append(", data_sync").append(i);
        mDb.execSQL(data.append(")").toString());
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, dirty INTEGER,"
                + " version INTEGER, deleted INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " title TEXT, notes TEXT, sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, system_id TEXT,"
                + " group_visible INTEGER, should_sync INTEGER, dirty INTEGER, deleted INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri)
    {
        String t = uri.getPathSegments().get(0);
        if (!t.equals("raw_contacts") && !t.equals("data") && !t.equals("groups"))
            throw new IllegalArgumentException("Unknown URI " + uri);
        return t;
    }

    private static String where(Uri uri, String selection)
    {
        List<String> segs = uri.getPathSegments();
        if (segs.size() < 2)
            return selection;
        String byId = "_id=" + Long.parseLong(segs.get(1));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private void addMissingColumns(String table, ContentValues values)
    {
        Set<String> cols = new HashSet<String>();
        Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            cols.add(c.getString(1));
        c.close();
        for (String key : values.keySet())
            if (!cols.contains(key))
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String table = table(uri);
        // data rows are read with the columns of their raw contact, as the phone's data view shows them
        if (table.equals("data"))
            table = "(SELECT data.*, raw_contacts.contact_id AS contact_id, raw_contacts.account_name AS account_name,"
                    + " raw_contacts.account_type AS account_type, raw_contacts.deleted AS deleted"
                    + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id)";
        return mDb.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values)
    {
        String table = table(uri);
        addMissingColumns(table, values);
        long id = mDb.insertOrThrow(table, null, values);
        if (table.equals("raw_contacts"))
            mDb.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=" + id);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String table = table(uri);
        addMissingColumns(table, values);
        // Dirty and version never change here; the Android provider updates both on changes not
        // made by a sync adapter.
        return mDb.update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String table = table(uri);
        String sel = where(uri, selection);
        if (table.equals("data") || "true".equals(uri.getQueryParameter("caller_is_syncadapter"))
                || "1".equals(uri.getQueryParameter("caller_is_syncadapter")))
        {
            if (table.equals("raw_contacts"))
                mDb.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + (sel == null ? "" : " WHERE " + sel) + ")", selectionArgs == null ? new String[0] : selectionArgs);
            return mDb.delete(table, sel, selectionArgs);
        }
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        return mDb.update(table, deleted, sel, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        // Always null here; the Android provider returns the MIME type of each table.
        return null;
    }
}
