package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ActiveSync time-zone blob (TIME_ZONE_INFORMATION, 172 bytes little endian) a new meeting
 * carries: bias in minutes west of UTC and the yearly DST rules as SYSTEMTIMEs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneInfoTest
{
    /**
     * The default zone is process-wide, so it is saved here and put back after each test to keep
     * one test's zone out of the next.
     */
    TimeZone mSaved;

    @Before
    public void save()
    {
        mSaved = TimeZone.getDefault();
    }

    @After
    public void restore()
    {
        TimeZone.setDefault(mSaved);
    }

    /**
     * Reads an unsigned little-endian 16-bit value; the masks stop bytes of 0x80 or more from
     * sign-extending. Bytes 0x2C 0x01 give 300.
     */
    static int word(byte[] b, int off)
    {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    /**
     * The high word shifted by 16 lands in the sign bit, so a negative bias reads back as a
     * negative int: 0xFFFF and 0xFFC4 give -60.
     */
    static int dword(byte[] b, int off)
    {
        return word(b, off) | (word(b, off + 2) << 16);
    }

    @Test
    public void easternTimeBlobHoldsBiasAndDaylightRules()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        byte[] b = Base64.decode(new TimeZoneInfo().getBase64String());
        assertEquals(172, b.length);
        assertEquals(300, dword(b, 0));                        // Bias
        assertEquals("Eastern Standard Time".charAt(0), (char) word(b, 4));
        // StandardDate: first Sunday of November, 02:00 (daylight time)
        int sd = 4 + 64;
        // Offset 68 is past the 4-byte Bias and the 64-byte name. The SYSTEMTIME words run year,
        // month, weekday, week of month, hour, and year 0 marks a rule that repeats yearly.
        assertEquals(0, word(b, sd));
        assertEquals(11, word(b, sd + 2));
        assertEquals(0, word(b, sd + 4));
        assertEquals(1, word(b, sd + 6));
        assertEquals(2, word(b, sd + 8));
        assertEquals(0, dword(b, sd + 16));                    // StandardBias
        // DaylightDate: second Sunday of March, 02:00 (standard time)
        int dd = sd + 16 + 4 + 64;
        // This offset is 152: past StandardDate (16), StandardBias (4) and the 64-byte daylight
        // name. DaylightBias then ends at byte 172.
        assertEquals(3, word(b, dd + 2));
        assertEquals(0, word(b, dd + 4));
        assertEquals(2, word(b, dd + 6));
        assertEquals(2, word(b, dd + 8));
        assertEquals(-60, dword(b, dd + 16));                  // DaylightBias
    }

    @Test
    public void blobReadsBackAndLastWeekIsFive()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        TimeZoneInfo tzi = new TimeZoneInfo();
        TimeZoneInfo back = TimeZoneInfo.fromBase64String(tzi.getBase64String());
        assertEquals(-60, back.Bias);
        assertEquals(-60, back.DaylightBias);
        assertEquals(0, back.StandardBias);
        assertEquals(tzi.StandardDate, back.StandardDate);
        assertEquals(tzi.DaylightDate, back.DaylightDate);
        assertEquals(tzi.StandardName, back.StandardName);
        // last Sunday of March at 02:00 and of October at 03:00
        int[] dst = TimeZoneInfo.unpackSystemTime(back.DaylightDate);
        assertEquals(3, dst[1]);
        // Week 5 is the last such weekday in the month.
        assertEquals(5, dst[3]);
        assertEquals(2, dst[4]);
        int[] std = TimeZoneInfo.unpackSystemTime(back.StandardDate);
        assertEquals(10, std[1]);
        assertEquals(5, std[3]);
        assertEquals(3, std[4]);
        // A 40-byte blob is shorter than the 172 bytes needed, so it reads back as null.
        assertNull(TimeZoneInfo.fromBase64String(Base64.encode(new byte[40])));
    }

    @Test
    public void zoneWithoutDaylightTimeHasNoRules()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TimeZoneInfo tzi = TimeZoneInfo.fromBase64String(new TimeZoneInfo().getBase64String());
        // UTC+5:30 is 330 minutes east, so the bias is negative.
        assertEquals(-330, tzi.Bias);
        assertEquals(0, tzi.DaylightBias);
        // Month 0 in both dates means the zone has no transitions.
        assertEquals(0, TimeZoneInfo.unpackSystemTime(tzi.DaylightDate)[1]);
        assertEquals(0, TimeZoneInfo.unpackSystemTime(tzi.StandardDate)[1]);
    }
}
