package com.fennolix.libraries.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StatFs;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.dataobjects.ND_CategoryData;
import com.fennolix.data.dataobjects.ND_CategoryInfoData;
import com.fennolix.data.dataobjects.ND_ContactData;
import com.fennolix.data.dataobjects.ND_EmailKeys;
import com.fennolix.data.dataobjects.ND_EventAttendeeData;
import com.fennolix.data.dataobjects.ND_EventData;
import com.fennolix.data.dataobjects.ND_EventExceptionData;
import com.fennolix.data.dataobjects.ND_EventExceptionsData;
import com.fennolix.data.dataobjects.ND_FolderData;
import com.fennolix.data.dataobjects.ND_FormDefinition;
import com.fennolix.data.dataobjects.ND_HomePage;
import com.fennolix.data.dataobjects.ND_MDMMaster;
import com.fennolix.data.dataobjects.ND_MailMessageData;
import com.fennolix.data.dataobjects.ND_NoteData;
import com.fennolix.data.dataobjects.ND_NotificationMailsData;
import com.fennolix.data.dataobjects.ND_PeakData;
import com.fennolix.data.dataobjects.ND_QuickResponses;
import com.fennolix.data.dataobjects.ND_RMTemplate;
import com.fennolix.data.dataobjects.ND_RuleActionData;
import com.fennolix.data.dataobjects.ND_RuleConditionData;
import com.fennolix.data.dataobjects.ND_RuleData;
import com.fennolix.data.dataobjects.ND_SMIMECerts;
import com.fennolix.data.dataobjects.ND_SecurityConfigData;
import com.fennolix.data.dataobjects.ND_SecurityOverride;
import com.fennolix.data.dataobjects.ND_TaskData;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the main database (windroid.db at DBProfile's path) and creates it with every table on
 * a fresh install; file level helpers for the database (move, delete, wipe, free space).
 */
public class DBHelpers extends SQLiteOpenHelper
{
	// set when this run opened a database written by an older version of the app
	public static boolean DbWasUpgraded = false;

	protected boolean mbTrackUpgrade = false;

	/**
	 * bTrackUpgrade: whether opening an older database marks DbWasUpgraded (the app's own
	 * connections do; the content providers' do not).
	 */
	public DBHelpers(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean bTrackUpgrade)
	{
		// SQLiteOpenHelper rejects versions below 1.
		super(context, name, factory, Math.max(version, 1));
		mbTrackUpgrade = bTrackUpgrade;
		// The parent directory is created so a profile's database can be opened on a path that
		// does not exist yet.
		File fl = new File(name);
		if (fl.getParentFile() != null)
			fl.getParentFile().mkdirs();
	}

	protected static String[] getCreationScripts()
	{
		return new String[] {
				ND_FolderData.getCreationScript(),
				ND_MailMessageData.getCreationScript(),
				ND_ContactData.getCreationScript(),
				ND_EventData.getCreationScript(),
				ND_EventAttendeeData.getCreationScript(),
				ND_EventExceptionData.getCreationScript(),
				ND_EventExceptionsData.getCreationScript(),
				ND_TaskData.getCreationScript(),
				ND_NoteData.getCreationScript(),
				ND_CategoryData.getCreationScript(),
				ND_CategoryInfoData.getCreationScript(),
				ND_EmailKeys.getCreationScript(),
				ND_FormDefinition.getCreationScript(),
				ND_HomePage.getCreationScript(),
				ND_MDMMaster.getCreationScript(),
				ND_NotificationMailsData.getCreationScript(),
				ND_PeakData.getCreationScript(),
				ND_QuickResponses.getCreationScript(),
				ND_RMTemplate.getCreationScript(),
				ND_RuleData.getCreationScript(),
				ND_RuleActionData.getCreationScript(),
				ND_RuleConditionData.getCreationScript(),
				ND_SMIMECerts.getCreationScript(),
				ND_SecurityConfigData.getCreationScript(),
				ND_SecurityOverride.getCreationScript(),
				AccountParameters.getCreationScript(),
				RuntimeSettings.getCreationScript() };
	}

	/**
	 * runQuery logs and swallows failures, so one bad script does not stop the remaining tables
	 * from being created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (String script : getCreationScripts())
			runQuery(db, script);
	}

	/**
	 * Tables added since the older version are created; existing tables keep their data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (mbTrackUpgrade)
			DbWasUpgraded = true;
		// Only missing tables are created. An existing table keeps its columns even if its
		// creation script has changed.
		for (String script : getCreationScripts())
		{
			String tbl = getTableName(script);
			// A script whose name getTableName cannot read is skipped.
			if (tbl != null && !tableExists(db, tbl))
				runQuery(db, script);
		}
	}

	/**
	 * An empty override keeps SQLiteOpenHelper from throwing when a newer database is opened by
	 * this version; the data is kept as is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	private static String getTableName(String script)
	{
		// Group 2 is the table name, with or without IF NOT EXISTS. Quoted names do not match and
		// give null.
		Matcher m = Pattern.compile("CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?([A-Za-z0-9_]+)", Pattern.CASE_INSENSITIVE).matcher(script);
		return m.find() ? m.group(2) : null;
	}

	private static boolean tableExists(SQLiteDatabase db, String table)
	{
		Cursor crs = null;
		try
		{
			crs = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
			return crs.moveToFirst();
		}
		catch (Exception e)
		{
			// Any error counts as "absent", so onUpgrade then tries the script.
			return false;
		}
		finally
		{
			if (crs != null)
				crs.close();
		}
	}

	public static boolean runQuery(SQLiteDatabase db, String qry)
	{
		try
		{
			db.execSQL(qry);
			return true;
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception running query '" + qry + "' :" + e.getMessage());
			return false;
		}
	}

	public static String getDBPath()
	{
		return DBProfile.getDBPath();
	}

	public static String getDBPathBLOB()
	{
		return DBProfile.getDBPathBLOB();
	}

	public static String getDBPathBLOBCompact()
	{
		return getDBPathBLOB().replace("blobs.db", "blobs_compact.db");
	}

	public static boolean checkDBExists()
	{
		return new File(getDBPath()).exists();
	}

	/**
	 * Services open databases by full path (a profile's database may be on the SD card), which
	 * Context.openOrCreateDatabase does not accept.
	 */
	public static SQLiteDatabase openDBCreateIfAbsent(Context ctx, String name, int mode, SQLiteDatabase.CursorFactory factory)
	{
		// A name starting with the separator is a full path; any other name goes under the app's
		// databases directory.
		File fl = name.startsWith(File.separator) ? new File(name) : ctx.getDatabasePath(name);
		if (fl.getParentFile() != null)
			fl.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(fl, factory);
	}

	public static long getAvailableSpaceKB()
	{
		try
		{
			StatFs st = new StatFs(new File(getDBPath()).getParent());
			return st.getAvailableBytes() / 1024;
		}
		catch (Exception e)
		{
			// When the free space cannot be read, the maximum is returned, so callers do not treat
			// it as full.
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Describes why the database could not be opened: where it is, its size, the free space and
	 * the last error.
	 */
	public static void checkDatabaseStatus(StringBuilder sb)
	{
		File fl = new File(getDBPath());
		sb.append("Database: ").append(fl.getAbsolutePath()).append("\n");
		sb.append("Exists: ").append(fl.exists()).append("\n");
		if (fl.exists())
		{
			sb.append("Size (KB): ").append(fl.length() / 1024).append("\n");
			sb.append("Readable: ").append(fl.canRead()).append(", writable: ").append(fl.canWrite()).append("\n");
		}
		sb.append("Free space (KB): ").append(getAvailableSpaceKB()).append("\n");
		if (BaseServiceProvider.getLastDBException() != null)
			sb.append("Error: ").append(BaseServiceProvider.getLastDBException()).append("\n");
	}

	public static boolean moveFile(File src, File dest)
	{
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		// renameTo fails across file systems, such as between device storage and the SD card, so
		// the file is copied and the source deleted.
		if (src.renameTo(dest))
			return true;
		try
		{
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dest);
			byte[] buff = new byte[16384];
			int n;
			while ((n = fis.read(buff)) > 0)
				fos.write(buff, 0, n);
			fos.close();
			fis.close();
			// Succeeds only when the source could be removed after copying.
			return src.delete();
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception moving " + src + " to " + dest, e);
			return false;
		}
	}

	/**
	 * Moves a profile's database files between the device and the SD card and records the new
	 * place in the profile list.
	 */
	public static boolean moveDB(boolean bToSD, DBProfile prof, Context ctx)
	{
		// Open connections are closed before their files move.
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		String from = prof.getInstanceDBPath(bToSD ? DBProfile.DB_PATH_MODE.local : DBProfile.DB_PATH_MODE.sdcard);
		String to = prof.getInstanceDBPath(bToSD ? DBProfile.DB_PATH_MODE.sdcard : DBProfile.DB_PATH_MODE.local);
		File src = new File(from);
		// A missing source means there is nothing to move. A failed move returns before the
		// profile's location is changed.
		if (src.exists() && !moveFile(src, new File(to)))
			return false;
		File blob = new File(DBProfile.getDBPathBLOB(from));
		if (blob.exists())
			moveFile(blob, new File(DBProfile.getDBPathBLOB(to)));
		StringBuilder sbErr = new StringBuilder();
		return DBProfile.setProfileDBLocation(bToSD, prof.mProfileID, sbErr);
	}

	/**
	 * Deletes a profile's database files (wherever they are) and its attachments.
	 */
	public static void nukeDB(DBProfile prof, Context ctx)
	{
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		DBProfile.DB_PATH_MODE[] modes = new DBProfile.DB_PATH_MODE[] { DBProfile.DB_PATH_MODE.local, DBProfile.DB_PATH_MODE.sdcard };
		// Both places are cleared, because the profile's files may be in either.
		for (DBProfile.DB_PATH_MODE mode : modes)
		{
			String pth = prof.getInstanceDBPath(mode);
			new File(pth).delete();
			// SQLite's rollback journal sits beside the database under the same name plus
			// "-journal".
			new File(pth + "-journal").delete();
			new File(DBProfile.getDBPathBLOB(pth)).delete();
		}
		com.fennolix.nitroid.helpers.StoopidHelpers.deleteDirectory(new File(prof.getMyAttachmentsPath()));
	}

	/**
	 * Deletes the current profile's database (and, bWithBlobs, the blob database) so the next
	 * open starts fresh.
	 */
	public static boolean deleteDatabase(Context ctx, boolean bWithBlobs)
	{
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
		boolean bok = new File(getDBPath()).delete();
		new File(getDBPath() + "-journal").delete();
		if (bWithBlobs)
			new File(getDBPathBLOB()).delete();
		// Reports only whether the main database file was deleted.
		return bok;
	}

	/**
	 * Removes every row of the main database; the tables stay.
	 */
	public static void wipeData(SQLiteDatabase db)
	{
		if (db == null)
			return;
		synchronized (DBBase.mLock)
		{
			// Uses the same table list as onCreate, so any table added there is also emptied here.
			for (String script : getCreationScripts())
			{
				String tbl = getTableName(script);
				if (tbl != null)
					runQuery(db, "DELETE FROM " + tbl);
			}
		}
	}

	/**
	 * Drops what the app holds in memory about the database after it was wiped.
	 */
	public static void clearDatabase(Context ctx)
	{
		BaseServiceProvider.clearAccountSettings();
		SecurityConfig.mLastGood = null;
		Rule.clearAllRules();
		BaseServiceProvider.cleanupDatabases();
	}

	/**
	 * The database is there but holds no account while a settings backup exists: the data was
	 * wiped and can be set up again from the backup.
	 */
	public static boolean areSettingsLost()
	{
		if (!checkDBExists() || !new File(AccountParameters.getBackupPath()).exists())
			return false;
		return BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail") == null;
	}

	/**
	 * Restores the account, runtime settings, peak times and rules from the settings backup;
	 * the backup holds no password, so the user gives it.
	 */
	public static boolean doRestoreSettingsIfWiped(String sPassword)
	{
		AccountParameters ap = new AccountParameters();
		ap.init();
		StringBuilder sbError = new StringBuilder();
		ArrayList<String> folders = new ArrayList<String>();
		RuntimeSettings rts = new RuntimeSettings();
		ArrayList<PeakSettings> peaks = new ArrayList<PeakSettings>();
		ArrayList<Rule> rules = new ArrayList<Rule>();
		// The restore fills the account, settings and rules; the account is saved before the
		// settings and rules are written.
		if (!ap.restoreSettings(sbError, folders, rts, peaks, rules, null))
		{
			CallLogger.Log("Unable to restore settings :" + sbError.toString());
			return false;
		}
		ap.StrPassword = sPassword;
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		if (!ap.save(db, null))
			return false;
		RuntimeSettings.saveSettings(db, rts);
		if (rules.size() > 0)
			Rule.saveAllRules(db, rules);
		return true;
	}
}
