/*
 * Stores telemetry JSON in one SQLite table keyed by millisecond timestamp, with flags for whether
 * a record changed and whether it was uploaded. One shared helper instance serves all callers.
 * Each method opens the database on demand and closes any cursor it uses. Inserting first prunes
 * old and uploaded rows, so a row flagged uploaded survives only until the next insert. Reads
 * return TreeMaps keyed by timestamp, so callers always iterate records oldest first whatever the
 * SQL ordering.
 */
package com.lanretro.mobile.rootdetective;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanretro.mobile.Utility;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class TelemetryDbHelper extends SQLiteOpenHelper {

    private static TelemetryDbHelper instance = null;

    private TelemetryDbHelper(Context context) {
        super(context, "symcdata.db", null, 1);
    }

    /**
     * Lazily creates the shared helper under the class lock. Only the context passed on the first
     * call is used to build it; contexts passed later are ignored.
     */
    public synchronized static TelemetryDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TelemetryDbHelper(context);
        }
        return instance;
    }

    public int deleteByTimestamps(Long[] timestamps) {
        int deleted = 0;
        // The early return also keeps the char array below from getting a negative length.
        if (timestamps == null || timestamps.length == 0) {
            return 0;
        }
        String[] deletedTimes = new String[timestamps.length];

        for (int i = 0; i < timestamps.length; i++) {
            deletedTimes[i] = timestamps[i].toString();
        }
        // Builds n-1 copies of "?," by replacing the NUL characters of an n-1 char array, and the
        // condition then appends the last "?". For 3 timestamps the array has 2 chars, giving
        // "?,?," and IN (?,?,?); for 1 timestamp the array is empty and the clause is IN (?).
        StringBuilder sb =
                new StringBuilder(new String(
                        new char[deletedTimes.length - 1]).replace("\0",
                        "?,"));
        // The timestamps are bound as strings, so the stored integer is cast to text for the
        // comparison to match.
        String condition = "CAST(timestamp AS TEXT)" + " IN (" + sb.toString() + "?)";
        SQLiteDatabase database = this.getWritableDatabase();
        deleted = database.delete("telemetrydata", 
                condition,
                deletedTimes);
        return deleted;
    }

    public Map<Long, JSONObject> getLastRecord() {
        Map<Long, JSONObject> timestampedData = new TreeMap<Long, JSONObject>();
        SQLiteDatabase database = this.getReadableDatabase();
        String orderBy = "timestamp DESC";
        // Newest first with a limit of "1" yields at most one row, so the map holds zero or one
        // entry. A row whose JSON cannot be parsed leaves the map empty.
        Cursor cursor = database.query("telemetrydata", 
                new String[] {"timestamp", "telemetry"}, 
                null, null, null, null, orderBy, "1");
        if (cursor.moveToNext()) {
            try {
                timestampedData.put(cursor.getLong(0), new JSONObject(cursor.getString(1)));
                Utility.logDebug("getLastTelemetry : " + timestampedData);
                Utility.logDebug("getLastTelemetry : " + cursor.getCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return timestampedData;
    }

    /**
     * The where argument is raw SQL with no bound arguments; null selects every row.
     */
    public Map<Long, JSONObject> queryRecords(String where) {
        Map<Long, JSONObject> timestampedData = new TreeMap<Long, JSONObject>();
        SQLiteDatabase database = this.getReadableDatabase();
        String orderBy = "ischanged DESC, timestamp DESC";
        Cursor cursor = database.query("telemetrydata", 
                new String[] {"timestamp", "telemetry"}, 
                where, null, null, null, orderBy);
        // The TreeMap reorders results by ascending timestamp, so the SQL ordering does not reach
        // callers. Rows with unparsable JSON are skipped and the rest are still returned.
        while (cursor.moveToNext()) {
            try {
                timestampedData.put(cursor.getLong(0), new JSONObject(cursor.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return timestampedData;
    }

    public void insertRecord(long timeStamp, String telemetry, boolean isChanged) {
        // Pruning runs before the insert. Because timestamp is the primary key, inserting an
        // existing timestamp fails, SQLiteDatabase.insert returns -1, and that result is ignored
        // here.
        cleanOld();
        ContentValues values = new ContentValues();
        values.put("timestamp", timeStamp);
        values.put("telemetry", telemetry);
        values.put("ischanged", isChanged ? 1 : 0);
        values.put("isuploaded", 0);
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("telemetrydata", null, values);
    }

    public int countRecords(String where) {
        SQLiteDatabase database = this.getReadableDatabase();
        String orderBy = "ischanged DESC, timestamp DESC";
        Cursor c = database.query("telemetrydata", 
                new String[] {"timestamp", "telemetry"}, 
                where, null, null, null, orderBy);
        // Counts by walking a full query rather than COUNT(*). The selected columns and the
        // ordering do not change the number.
        int count = c.getCount();
        c.close();
        return count;
    }

    public void cleanOld() {
        // 1209600000 ms is 14 days (14 × 86,400,000). Rows whose timestamp is strictly before now
        // minus that are deleted.
        long expired = System.currentTimeMillis() - 1209600000L;
        String where = "timestamp < ? ";
        String[] args = new String[] {String.valueOf(expired),};
        SQLiteDatabase database = this.getWritableDatabase();
        Utility.logDebug("cleanExpired : " + database.delete("telemetrydata", where, args));

        // Also drops every row flagged uploaded, including the newest record that
        // TelemetryManager.deleteRecords keeps by flagging it instead of deleting it.
        Utility.logDebug("cleanUploaded : " + database.delete("telemetrydata", "isuploaded = 1", null));
    }

    /**
     * Sets isuploaded to 1 on rows matching the raw where clause; a null clause would update every
     * row.
     */
    public void markUploaded(String where) {
        ContentValues values = new ContentValues();
        values.put("isuploaded", 1);
        Utility.logDebug("update last as loaded : " + where);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("telemetrydata", values, where, null);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i("DataCollectDBHelper", "Creating the database : symcdata.db");
        // Because timestamp is the INTEGER primary key, it is also the rowid and must be unique
        // per record.
        String sql =
                "CREATE TABLE IF NOT EXISTS telemetrydata (" + 
        "timestamp INTEGER primary key, " + 
        "telemetry TEXT, " + 
        "ischanged INTEGER, " + 
        "isuploaded INTEGER" + 
        ")";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int j) {
    }
}
