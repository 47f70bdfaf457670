package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Day boundaries the calendar views and the all-day logic use, and the GMT shift the Exchange
 * date formats rely on; run in a zone with daylight saving time.
 */
@RunWith(RobolectricTestRunner.class)
public class DateHelpersTest
{
    TimeZone mSaved;

    @Before
    public void setZone()
    {
        // Saved here and restored in @After so the zone change never reaches other tests.
        mSaved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(mSaved);
    }

    /**
     * m is 1-based while Calendar months are 0-based; clear() zeroes seconds and milliseconds.
     */
    static long local(int y, int m, int d, int h, int min)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(y, m - 1, d, h, min);
        return cal.getTimeInMillis();
    }

    @Test
    public void morningIsLocalMidnightAlsoOnDaylightSavingDays()
    {
        assertEquals(local(2026, 3, 8, 0, 0), StoopidHelpers.getMorningTime(local(2026, 3, 8, 15, 30)));
        // the day DST starts is 23 hours long
        assertEquals(local(2026, 3, 9, 0, 0), StoopidHelpers.getNextDayMorningTime(local(2026, 3, 8, 0, 0)));
        assertEquals(23 * 3600000L, local(2026, 3, 9, 0, 0) - local(2026, 3, 8, 0, 0));
        // Only exactly midnight counts as morning; one minute later does not.
        assertTrue(StoopidHelpers.isMorning(new Date(local(2026, 11, 1, 0, 0))));
        assertFalse(StoopidHelpers.isMorning(new Date(local(2026, 11, 1, 0, 1))));
        assertFalse(StoopidHelpers.isDifferentDate(new Date(local(2026, 5, 1, 0, 0)), new Date(local(2026, 5, 1, 23, 59))));
        assertTrue(StoopidHelpers.isDifferentDate(new Date(local(2026, 5, 1, 23, 59)), new Date(local(2026, 5, 2, 0, 0))));
        assertEquals(StoopidHelpers.getMorningTime(System.currentTimeMillis()), StoopidHelpers.getTodayDateOnly().getTime());
        assertEquals(StoopidHelpers.getNextDayMorningTime(System.currentTimeMillis()), StoopidHelpers.getTomorrowDateOnly().getTime());
        // a date column read as 0 means no date
        assertTrue(StoopidHelpers.isNullOrEmpty(new Date(0)));
        assertFalse(StoopidHelpers.isNullOrEmpty(new Date(local(2026, 5, 1, 0, 0))));
    }

    @Test
    public void rangesAreHalfOpen()
    {
        // The start instant is inside the range, the end instant is not.
        Calendar st = Calendar.getInstance();
        st.setTimeInMillis(local(2026, 6, 1, 0, 0));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(local(2026, 6, 8, 0, 0));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(local(2026, 6, 1, 0, 0));
        assertTrue(StoopidHelpers.isInRange(st, end, c));
        c.setTimeInMillis(local(2026, 6, 8, 0, 0));
        assertFalse(StoopidHelpers.isInRange(st, end, c));
    }

    @Test
    public void gmtShiftMakesTheLocalReadingTheUtcReading()
    {
        // 12:00 local in summer is 16:00 UTC; the shifted time reads 16:00 locally
        long noon = local(2026, 7, 1, 12, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(StoopidHelpers.toGMT(noon));
        assertEquals(16, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(StoopidHelpers.toGMT(noon), StoopidHelpers.toGMT(new Date(noon)).getTime());
        assertEquals("2026-07-01T16:00:00Z", StoopidHelpers.getISO8601Time(new Date(noon)));
        // First date minus second, in minutes: noon minus (noon − 30 min) gives 30.
        assertEquals(30, StoopidHelpers.getDateDiffMinutes(new Date(noon), new Date(noon - 30 * 60000L)));
    }
}
