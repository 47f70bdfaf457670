package com.fennolix.data.appobjects;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A recurring series expands into occurrences on the right dates.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRecurrenceTest
{
	/**
	 * Static settings, profiles, keys and the last good security config are cleared so no earlier
	 * test's state shows up here.
	 */
	@Before
	public void fresh()
	{
		// statics outlive a test in the test runner; start each test from a new install
		com.fennolix.servicemanager.BaseServiceProvider.clearDatabaseSettings();
		com.fennolix.servicemanager.BaseServiceProvider.clearAccountSettings();
		com.fennolix.libraries.data.DBProfile.resetProfiles();
		com.fennolix.crypto.PINManager.resetEncryptionKeys();
		com.fennolix.data.appobjects.SecurityConfig.mLastGood = null;
	}

	@After
	public void close()
	{
		BaseServiceProvider.cleanupDatabases();
	}

	static Date at(int y, int m, int d, int h)
	{
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and equal
		// arguments give equal Dates.
		c.clear();
		// Calendar months run from 0, so at(2026, 3, 2, 9) sets month 2, which is March.
		c.set(y, m - 1, d, h, 0, 0);
		return c.getTime();
	}

	static Event series(String id, int recType, Date start)
	{
		Event evt = new Event();
		evt.EventID = id;
		evt.Subject = "Stand-up " + id;
		evt.IsRecurrence = true;
		evt.RecType = recType;
		evt.RecInterval = 1;
		evt.StartDateTime = start;
		// Each series lasts 30 minutes (30 * 60000 = 1,800,000 ms); the loop at the end expects
		// every occurrence to keep that length.
		evt.EndDateTime = new Date(start.getTime() + 30 * 60000L);
		evt.ReminderStatus = 2;
		return evt;
	}

	static ArrayList<Integer> days(ArrayList<Event> evts, String parent)
	{
		ArrayList<Integer> res = new ArrayList<Integer>();
		Calendar c = Calendar.getInstance();
		for (Event e : evts)
		{
			// Only rows whose RecurrenceParent is the given series ID count; the list keeps the
			// order getEvents returned.
			if (!parent.equals(e.RecurrenceParent))
				continue;
			c.setTime(e.StartDateTime);
			// Keys are month index times 100 plus day; Calendar.MONTH is zero-based, so 2 March
			// gives 2*100+2 = 202 and 30 January gives 0*100+30 = 30.
			res.add(c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH));
		}
		return res;
	}

	@Test
	public void seriesExpandToTheRightDates()
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

		// every other week on Monday and Wednesday, from Monday 2 March 2026, 4 times
		Event weekly = series("W", 1, at(2026, 3, 2, 9));
		weekly.RecDayOfWeek = 2 | 8;
		weekly.RecInterval = 2;
		weekly.RecOccurrences = 4;
		weekly.save(db, null);

		// the last Friday of each month until June
		Event monthly = series("M", 3, at(2026, 1, 30, 14));
		monthly.RecDayOfWeek = 32;
		monthly.RecWeekOfMonth = 5;
		monthly.RecUntil = at(2026, 6, 30, 0);
		monthly.save(db, null);

		Event.expandRecurrences(db, at(2026, 12, 31, 0));
		ArrayList<Event> evts = Event.getEvents(db, at(2026, 1, 1, 0).getTime(), at(2027, 1, 1, 0).getTime());

		// Four occurrences, every second week: Monday 2, Wednesday 4, Monday 16 and Wednesday 18
		// March.
		assertEquals("[202, 204, 216, 218]", days(evts, "W").toString());
		// The last Fridays from January to June 2026; RecUntil ends the series before July.
		assertEquals("[30, 127, 227, 324, 429, 526]", days(evts, "M").toString());
		for (Event e : evts)
			assertEquals(30 * 60000L, e.EndDateTime.getTime() - e.StartDateTime.getTime());
	}
}
