package com.fennolix.data.appobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;

/**
 * The screens' state and the user's view choices (current folders, filters, sort orders,
 * calendar layout, S/MIME options). One instance is shared while the app runs; it is kept in
 * the table RuntimeSettings as one (Name, Value) row per field.
 */
public class RuntimeSettings
{
	public static final String TABLE_NAME = "RuntimeSettings";

	public static String getCreationScript()
	{
		// Name is UNIQUE, so save's CONFLICT_REPLACE keeps one row per field and overwrites it.
		return "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT UNIQUE, Value TEXT)";
	}

	/**
	 * The shared instance. It is read and replaced under the class lock, except in
	 * hasSMIMETimeout.
	 */
	protected static RuntimeSettings mCurrent = null;

	public String CurrentContactFolder;
	public String CurrentEventFolder;
	public String CurrentTaskFolder;
	public String CurrentNotesFolder;
	public String CurrentSearchFolder;
	public int CurrentSearchHistoryCode = 0;

	public int EmailFilterMode = 0;
	public int ContactsFilterMode = 0;
	public String ContactsFilterCategories;
	public int ContactsSortMode = 0;
	public int EventFilterMode = 0;
	public String EventFilterCategories;
	public int TaskFilterMode = 0;
	public String TaskFilterCategories;
	public int TaskSortMode = 0;
	public String NotesFilterCategories;
	public int NotesSortMode = 0;

	public boolean LightTheme = false;
	public int CalendarZoomPercent = 100;
	// an index into the event editor's reminder times (SYMCalendarAddEditFragment.ReminderMins): 15 minutes
	public int CalendarDefReminder = 4;
	public int CalendarDefPrivacy = 0;
	public int CalendarDefStatus = 2;
	public boolean LockAgendaView = false;
	public boolean AllDaysOnTop = true;
	public boolean CustomWeekDays = false;
	// zero based days of the week (0 = Sunday)
	public int FirstDay = 1;
	public int LastDay = 5;
	public Date WorkStartTime;
	public Date WorkEndTime;

	public String SMIMEPin;
	public Date LastSMIMEPINPromptTime;
	public int SMIMETimeoutMins = 0;
	private boolean mFetchFullMIMEForSigned = false;
	private boolean mAlwaysSign = false;
	private boolean mRevocationCheck = false;
	private boolean mHardwareCerts = false;
	private boolean mForceSMIMEPin = false;

	public RuntimeSettings()
	{
		// Today at 8:00:00 local time; the milliseconds of now are kept.
		Date dt = new Date();
		dt.setHours(8);
		dt.setMinutes(0);
		dt.setSeconds(0);
		WorkStartTime = dt;
		// A separate Date, so setting the end hour does not move WorkStartTime.
		dt = new Date(dt.getTime());
		dt.setHours(17);
		WorkEndTime = dt;
	}

	public static RuntimeSettings loadRuntimeSettingsIfNotLoaded(Context ctx)
	{
		synchronized (RuntimeSettings.class)
		{
			// Loads once. Later calls return the same object until saveSettings replaces it or
			// clearSettings drops it. A failed load still caches the defaults.
			if (mCurrent == null)
			{
				RuntimeSettings rts = new RuntimeSettings();
				rts.load(BaseServiceProvider.getDatabase(ctx, false));
				mCurrent = rts;
			}
			return mCurrent;
		}
	}

	/**
	 * Saves rts and makes it the shared instance.
	 */
	public static boolean saveSettings(SQLiteDatabase db, RuntimeSettings rts)
	{
		if (rts == null)
			return false;
		synchronized (RuntimeSettings.class)
		{
			// The shared instance is replaced before the write and stays replaced even when the
			// write fails.
			mCurrent = rts;
		}
		return rts.save(db, null);
	}

	public static void clearSettings()
	{
		synchronized (RuntimeSettings.class)
		{
			mCurrent = null;
		}
	}

	/**
	 * Every non-static declared field is stored, private ones too. Renaming a field changes its
	 * row Name, so its stored value is no longer restored.
	 */
	private static ArrayList<Field> mFields = null;

	private static synchronized ArrayList<Field> getFields()
	{
		if (mFields == null)
		{
			ArrayList<Field> flds = new ArrayList<Field>();
			for (Field fld : RuntimeSettings.class.getDeclaredFields())
			{
				// Static fields (mCurrent, mFields, TABLE_NAME) are never stored.
				if (Modifier.isStatic(fld.getModifiers()))
					continue;
				fld.setAccessible(true);
				flds.add(fld);
			}
			mFields = flds;
		}
		return mFields;
	}

	private String getValue(Field fld) throws IllegalAccessException
	{
		// A Date is stored as epoch milliseconds and a boolean as "1" or "0". A null value gets no
		// Value.
		Object val = fld.get(this);
		if (val == null)
			return null;
		if (val instanceof Date)
			return "" + ((Date) val).getTime();
		if (val instanceof Boolean)
			return ((Boolean) val) ? "1" : "0";
		return val.toString();
	}

	private void setValue(Field fld, String val) throws IllegalAccessException
	{
		// A String is set even to null. A null leaves a primitive at its current value. An int
		// that does not parse throws, and restoreSetting then keeps the old value. A boolean is
		// true for "1" or "true" in any case. Fields of other types are saved but never restored.
		Class<?> t = fld.getType();
		if (t == String.class)
			fld.set(this, val);
		else if (val == null)
		{
			if (!t.isPrimitive())
				fld.set(this, null);
		}
		else if (t == int.class)
			fld.setInt(this, Integer.parseInt(val));
		else if (t == boolean.class)
			fld.setBoolean(this, val.equals("1") || val.equalsIgnoreCase("true"));
		else if (t == Date.class)
			fld.set(this, new Date(Long.parseLong(val)));
	}

	public boolean save(SQLiteDatabase db, String err)
	{
		if (db == null)
			return false;
		synchronized (DBBase.mLock)
		{
			boolean bok = true;
			try
			{
				// One transaction: when any field fails, setTransactionSuccessful is skipped and
				// endTransaction rolls back every row.
				db.beginTransaction();
				for (Field fld : getFields())
				{
					String val = getValue(fld);
					// Only the PIN is encrypted at rest. While no key is available encrypt gives
					// null, and the PIN is then stored as NULL.
					if (val != null && fld.getName().equals("SMIMEPin"))
						val = SecurityConfig.encrypt(val);
					ContentValues cv = new ContentValues();
					cv.put("Name", fld.getName());
					if (val == null)
						cv.putNull("Value");
					else
						cv.put("Value", val);
					db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception saving runtime settings :" + e.getMessage(), e);
				bok = false;
			}
			finally
			{
				try
				{
					// An error here is ignored so the lock is released and the result still
					// returned.
					db.endTransaction();
				}
				catch (Exception e)
				{
				}
			}
			return bok;
		}
	}

	public boolean load(SQLiteDatabase db)
	{
		if (db == null)
			return false;
		synchronized (DBBase.mLock)
		{
			Cursor crs = null;
			try
			{
				// Rows whose Name matches no field are ignored, and fields with no row keep their
				// defaults.
				crs = db.query(TABLE_NAME, new String[] { "Name", "Value" }, null, null, null, null, null);
				while (crs != null && crs.moveToNext())
				{
					String val = crs.isNull(1) ? null : crs.getString(1);
					// decrypt returns unencrypted text unchanged, so a PIN stored plain still
					// loads.
					if (val != null && "SMIMEPin".equals(crs.getString(0)))
						val = SecurityConfig.decrypt(val);
					restoreSetting(crs.getString(0), val);
				}
				// True even when the table has no rows.
				return true;
			}
			catch (Exception e)
			{
				CallLogger.Log("Exception loading runtime settings :" + e.getMessage(), e);
				return false;
			}
			finally
			{
				if (crs != null)
					crs.close();
			}
		}
	}

	public void restoreSetting(String name, String val)
	{
		for (Field fld : getFields())
		{
			if (fld.getName().equals(name))
			{
				try
				{
					setValue(fld, val);
				}
				catch (Exception e)
				{
				}
				return;
			}
		}
	}

	// the settings backup leaves out the S/MIME PIN
	public void serializeToXML(StringBuilder sb)
	{
		for (Field fld : getFields())
		{
			if (fld.getName().equals("SMIMEPin"))
				continue;
			try
			{
				String val = getValue(fld);
				// Null fields are left out of the backup.
				if (val != null)
					sb.append("<Setting name=\"").append(AccountParameters.escape(fld.getName())).append("\" value=\"").append(AccountParameters.escape(val)).append("\"/>");
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * "hh:mm" to a time of today; def when the text is not a time.
	 */
	public static Date parseTime(String val, Date def)
	{
		try
		{
			// "9" gives 9:00 and "9:30" 9:30. Date's setters roll over out-of-range values, so
			// "25:00" becomes 1:00 tomorrow. Null or non-numeric text falls to def.
			String[] ss = val.trim().split(":");
			Date dt = new Date();
			dt.setHours(Integer.parseInt(ss[0]));
			dt.setMinutes(ss.length > 1 ? Integer.parseInt(ss[1]) : 0);
			dt.setSeconds(0);
			return dt;
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public int getNumWeekDays()
	{
		// FirstDay 1 and LastDay 5 give 5 days. A range that runs backwards falls back to the full
		// week.
		if (!CustomWeekDays || LastDay < FirstDay)
			return 7;
		return LastDay - FirstDay + 1;
	}

	public static boolean hasSMIMETimeout()
	{
		// A forced policy timeout applies even before any settings are loaded.
		RuntimeSettings rts = mCurrent;
		return PolicyManager.polGetForcedSMIMETimeout() > 0 || (rts != null && rts.SMIMETimeoutMins > 0);
	}

	public boolean fetchFullMIMEForSigned() { return mFetchFullMIMEForSigned; }
	public void setFetchFullMIMEForSigned(boolean b) { mFetchFullMIMEForSigned = b; }
	public boolean isAlwaysSign() { return mAlwaysSign; }
	public void setAlwaysSign(boolean b) { mAlwaysSign = b; }
	public boolean isRevocationCheckEnabled() { return mRevocationCheck; }
	public void setRevocationCheck(boolean b) { mRevocationCheck = b; }
	public boolean useHardwareCerts() { return mHardwareCerts; }
	public boolean forceSMIMEPin() { return mForceSMIMEPin; }
}
