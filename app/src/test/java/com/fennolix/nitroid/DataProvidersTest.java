package com.fennolix.nitroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;

import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;

import java.util.Date;

/**
 * The app's content providers over the account's stored mail, events and tasks, queried through a
 * ContentResolver at the authorities the manifest gives them: the app's own provider
 * (WindroidDataProvider) and the one other apps' widgets read (ExternalContentProvider), which
 * answers only the apps it lets in. Also the BLOB compaction service the app schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProvidersTest
{
	/**
	 * Base of the external provider's URIs; each test appends a path such as alltasks, emails/...
	 * or allevents/<from>/<to>.
	 */
	static final String EXT = "content://com.fennolix.dataproviders.TouchDownExt/";

	Context ctx;
	ContentResolver cr;
	/**
	 * Read once per test instance, so the dates stored in setup and the event window queried later
	 * measure from the same instant.
	 */
	long now = System.currentTimeMillis();

	@Before
	public void accountWithData()
	{
		// Called before any database is opened in this setup.
		DBProfile.setDBPath();
		ctx = RuntimeEnvironment.getApplication();
		cr = ctx.getContentResolver();
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "user";
		ap.EmailAddress = "user@example.com";
		ap.save(db, "");

		MailMessage m = new MailMessage();
		m.MessageID = "m1";
		m.FolderID = "inbox";
		m.Subject = "Quarterly report";
		m.StrFrom = "erin@example.com";
		m.Body = "Numbers attached";
		// One hour back (3600 × 1000 ms); the event below runs from one to two hours ahead, inside
		// the ±1 day window the external query asks for.
		m.ReceivedOn = new Date(now - 3600 * 1000L);
		m.save(db, null);

		Event e = new Event();
		e.EventID = "e1";
		e.Subject = "Design review";
		e.Location = "Room 4";
		e.StartDateTime = new Date(now + 3600 * 1000L);
		e.EndDateTime = new Date(now + 2 * 3600 * 1000L);
		e.save(db, null);

		Task t = new Task();
		t.TaskID = "t1";
		t.Subject = "File taxes";
		t.save(db, null);
		BaseServiceProvider.cleanupDatabases();
	}

	@After
	public void forget()
	{
		// The database and account settings are cleared, so the next test's setup starts from an
		// empty account.
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
	}

	/**
	 * Fails unless the cursor exists and holds exactly one row, and closes it even when an
	 * assertion fails.
	 */
	private static String firstString(Cursor c, String column)
	{
		assertNotNull(c);
		try
		{
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getString(c.getColumnIndexOrThrow(column));
		}
		finally
		{
			c.close();
		}
	}

	@Test
	public void windroidDataProviderAnswersForMailEventsAndTasks()
	{
		assertEquals("Quarterly report", firstString(cr.query(EmailColumns.CONTENT_URI, new String[] { "_id", "Subject" }, "FolderID=?", new String[] { "inbox" }, "ReceivedOn DESC"), "Subject"));
		assertEquals("Room 4", firstString(cr.query(EventColumns.CONTENT_URI, new String[] { "_id", "Subject", "Location" }, null, null, null), "Location"));
		assertEquals("File taxes", firstString(cr.query(TaskColumns.CONTENT_URI, new String[] { "_id", "Subject" }, "(Direction=? OR Operation=?)", new String[] { "1", "1" }, null), "Subject"));

		// a column given as "column groupBy" groups the rows
		Cursor c = cr.query(EmailColumns.CONTENT_URI, new String[] { "count(*) IsSeen" }, null, null, null);
		// The result column is named "count(*)"; the account holds one message, so the one group
		// counts 1.
		assertEquals("1", firstString(c, "count(*)"));

		// FolderViewProvider (the old live folder) is registered, and gives no rows by design
		assertNull(cr.query(FolderViewProvider.EMAIL_CONTENT_URI, null, null, null, null));
	}

	@Test
	public void windroidDataProviderGivesAllColumnsForANullProjection()
	{
		assertEquals("Quarterly report", firstString(cr.query(EmailColumns.CONTENT_URI, null, "FolderID=?", new String[] { "inbox" }, null), "Subject"));
	}

	@Test
	public void externalProviderAnswersAllowedWidgetAppsOnly()
	{
		// A calling uid other than the app's own, so the provider cannot take the call as coming
		// from the app itself.
		int uid = Process.myUid() + 7;
		ShadowBinder.setCallingUid(uid);
		shadowOf(ctx.getPackageManager()).setPackagesForUid(uid, "com.other.app");
		// The caller's only package is not one the provider lets in, so the query gives no cursor
		// at all.
		assertNull(cr.query(Uri.parse(EXT + "alltasks"), null, null, null, null));

		// The same uid is now mapped to a package the provider lets in.
		shadowOf(ctx.getPackageManager()).setPackagesForUid(uid, "org.koxx.pure_calendar");
		assertEquals("File taxes", firstString(cr.query(Uri.parse(EXT + "alltasks"), null, null, null, null), "name"));
		assertEquals("Quarterly report", firstString(cr.query(Uri.parse(EXT + "emails/7/10"), null, null, null, null), "subject"));
		// 86,400,000 ms is one day; the window runs from a day before now to a day after, which
		// holds the event starting at now + 1 h.
		Cursor c = cr.query(Uri.parse(EXT + "allevents/" + (now - 86400000L) + "/" + (now + 86400000L)), null, null, null, null);
		assertEquals("Design review", firstString(c, "title"));
	}

	@Test
	public void compactionServiceDropsUnusedBlobsAndSchedulesTheNextRun() throws Exception
	{
		// Deleting the blobs of type 1 leaves the blob just written unused, so exactly one is
		// counted.
		BlobDBHelper.writeBlob("m1", 1, "Numbers attached", "Quarterly report", "a");
		BlobDBHelper.deleteBlobsForType(1);
		assertEquals(1, BlobDBHelper.getUnusedBLOBCount());
		BaseActivity.LastOpenTime = 0;	// no screen used lately: the cleanup may run

		Intent i = new Intent(ctx, DatabaseCompactionService.class);
		i.putExtra("windroid.extra.CLEANUP_BLOBS", true);
		// Flags 0, start id 1.
		Robolectric.buildService(DatabaseCompactionService.class, i).create().startCommand(0, 1);
		// The cleanup can finish after startCommand returns, so this polls for up to 100 × 20 ms =
		// 2 s before the final check.
		for (int n = 0; n < 100 && BlobDBHelper.getUnusedBLOBCount() != 0; n++)
			Thread.sleep(20);
		assertEquals(0, BlobDBHelper.getUnusedBLOBCount());

		ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = am.getNextScheduledAlarm();
		assertNotNull(next);
		// 119 × 60 × 1000 = 7,140,000 ms after the instant taken before setup ran.
		assertTrue(next.triggerAtTime > now + 119 * 60 * 1000L);
		// The alarm must start this same service again.
		assertEquals(DatabaseCompactionService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
	}
}
