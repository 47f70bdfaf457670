package com.fennolix.nitroid.helpers;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Exchange/ActiveSync time zone (the Windows TIME_ZONE_INFORMATION structure, 172 bytes,
 * little endian, sent as Base64):
 * <pre>
 *   LONG       Bias              minutes; UTC = local time + Bias
 *   WCHAR[32]  StandardName
 *   SYSTEMTIME StandardDate      when standard time starts
 *   LONG       StandardBias      added to Bias during standard time
 *   WCHAR[32]  DaylightName
 *   SYSTEMTIME DaylightDate      when daylight time starts
 *   LONG       DaylightBias      added to Bias during daylight time
 * </pre>
 * A SYSTEMTIME is eight WORDs: year, month, day of week, day, hour, minute, second, millisecond.
 * With year 0 it is a yearly rule: month, day of week (0 = Sunday), day = which occurrence of
 * that weekday in the month (5 = the last one), at hour:minute local time. A zone without
 * daylight time has month 0 in both dates.
 * StandardDate and DaylightDate hold the SYSTEMTIME packed in a long: year in bits 48-63, then a
 * byte each for month, day of week, day, hour, minute and second.
 */
public class TimeZoneInfo
{
	public static final int SIZE = 172;

	public long Bias;
	public String StandardName = "";
	public long StandardDate;
	public long StandardBias;
	public String DaylightName = "";
	public long DaylightDate;
	public long DaylightBias;

	// The device's current time zone.
	public TimeZoneInfo()
	{
		this(TimeZone.getDefault());
	}

	TimeZoneInfo(TimeZone tz)
	{
		// getRawOffset is milliseconds east of UTC and Bias is minutes the other way: UTC+1 gives
		// 3600000 ms and Bias -60.
		Bias = -tz.getRawOffset() / 60000;
		StandardBias = 0;
		StandardName = tz.getDisplayName(false, TimeZone.LONG, Locale.US);
		DaylightName = tz.getDisplayName(true, TimeZone.LONG, Locale.US);
		if (!tz.useDaylightTime())
			return;
		// Negative too: a one-hour saving gives -60, so UTC+1 in summer is Bias + DaylightBias =
		// -120.
		DaylightBias = -tz.getDSTSavings() / 60000;
		// The yearly rule is read off this year's two transitions.
		int year = Calendar.getInstance(tz).get(Calendar.YEAR);
		long dstStart = findTransition(tz, year, true);
		long stdStart = findTransition(tz, year, false);
		// Without both transitions the dates stay 0, which the format reads as no daylight time.
		if (dstStart == 0 || stdStart == 0)
			return;
		// each transition is given in the local time in force just before it
		DaylightDate = ruleFor(tz, dstStart, tz.getRawOffset());
		StandardDate = ruleFor(tz, stdStart, tz.getRawOffset() + tz.getDSTSavings());
	}

	// The first instant of the year at which daylight time starts (bToDST) or ends.
	private static long findTransition(TimeZone tz, int year, boolean bToDST)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		long t = cal.getTimeInMillis();
		// 366 days from midnight UTC on 1 January cover a leap year too.
		long end = t + 366L * StoopidHelpers.DAY_MILLIS;
		long hour = 3600000L;
		boolean prev = tz.inDaylightTime(new java.util.Date(t));
		for (; t < end; t += hour)
		{
			boolean cur = tz.inDaylightTime(new java.util.Date(t + hour));
			// Only a change in the asked direction counts; the other transition is passed over.
			if (cur != prev && cur == bToDST)
			{
				// narrow down to the minute
				long lo = t, hi = t + hour;
				// lo stays on the old side and hi on the new until they are at most a minute
				// apart.
				while (hi - lo > 60000L)
				{
					long mid = lo + (hi - lo) / 2;
					if (tz.inDaylightTime(new java.util.Date(mid)) == bToDST)
						hi = mid;
					else
						lo = mid;
				}
				return hi;
			}
			prev = cur;
		}
		return 0;
	}

	private static long ruleFor(TimeZone tz, long utc, int offsetBefore)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(utc + offsetBefore);
		int month = cal.get(Calendar.MONTH) + 1;
		// Calendar numbers Sunday 1; the structure numbers it 0.
		int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int dom = cal.get(Calendar.DAY_OF_MONTH);
		// Which occurrence of the weekday: days 8 to 14 are the second.
		int week = (dom - 1) / 7 + 1;
		// When no further same weekday fits in the month, this one is the last: in March the 25th
		// gives 5, the 24th gives 4.
		if (dom + 7 > cal.getActualMaximum(Calendar.DAY_OF_MONTH))
			week = 5;
		return packSystemTime(0, month, dow, week, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	static long packSystemTime(int year, int month, int dow, int day, int hour, int minute, int second)
	{
		// Year keeps 16 bits and each other field one byte; there is no millisecond.
		return ((long) (year & 0xFFFF) << 48) | ((long) (month & 0xFF) << 40) | ((long) (dow & 0xFF) << 32)
				| ((long) (day & 0xFF) << 24) | ((hour & 0xFF) << 16) | ((minute & 0xFF) << 8) | (second & 0xFF);
	}

	// The eight WORDs of a packed SYSTEMTIME.
	static int[] unpackSystemTime(long st)
	{
		return new int[] { (int) ((st >> 48) & 0xFFFF), (int) ((st >> 40) & 0xFF), (int) ((st >> 32) & 0xFF),
				(int) ((st >> 24) & 0xFF), (int) ((st >> 16) & 0xFF), (int) ((st >> 8) & 0xFF), (int) (st & 0xFF), 0 };
	}

	// The 172-byte structure, Base64 encoded.
	public String getBase64String()
	{
		// Fields go in layout order: 4 + 64 + 16 + 4 + 64 + 16 + 4 = 172 bytes.
		byte[] b = new byte[SIZE];
		int off = 0;
		off = putLong(b, off, Bias);
		off = putName(b, off, StandardName);
		off = putSystemTime(b, off, StandardDate);
		off = putLong(b, off, StandardBias);
		off = putName(b, off, DaylightName);
		off = putSystemTime(b, off, DaylightDate);
		putLong(b, off, DaylightBias);
		return Base64.encode(b);
	}

	// Reads the structure back; null when the text is not one.
	public static TimeZoneInfo fromBase64String(String s)
	{
		byte[] b;
		try
		{
			b = Base64.decode(s);
		}
		catch (Exception ex)
		{
			return null;
		}
		// Bytes past the first 172 are ignored.
		if (b == null || b.length < SIZE)
			return null;
		// GMT has no daylight time, so this starts from plain defaults; every field is then read
		// from the bytes.
		TimeZoneInfo tzi = new TimeZoneInfo(TimeZone.getTimeZone("GMT"));
		int off = 0;
		tzi.Bias = getLong(b, off); off += 4;
		tzi.StandardName = getName(b, off); off += 64;
		tzi.StandardDate = getSystemTime(b, off); off += 16;
		tzi.StandardBias = getLong(b, off); off += 4;
		tzi.DaylightName = getName(b, off); off += 64;
		tzi.DaylightDate = getSystemTime(b, off); off += 16;
		tzi.DaylightBias = getLong(b, off);
		return tzi;
	}

	// The name a meeting's time zone is shown and sent under.
	public static String getZoneName(String tzID)
	{
		TimeZone tz = TimeZone.getTimeZone(tzID);
		return tz.getDisplayName(false, TimeZone.LONG, Locale.US);
	}

	private static int putLong(byte[] b, int off, long v)
	{
		// Only the low 32 bits are written.
		int i = (int) v;
		b[off] = (byte) i;
		b[off + 1] = (byte) (i >> 8);
		b[off + 2] = (byte) (i >> 16);
		b[off + 3] = (byte) (i >> 24);
		return off + 4;
	}

	private static long getLong(byte[] b, int off)
	{
		// The top byte is not masked, so its sign carries over: C4 FF FF FF reads back as -60.
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | (b[off + 3] << 24);
	}

	private static int putName(byte[] b, int off, String name)
	{
		// At most 31 characters; the array is new, so the rest, terminator included, stays zero.
		if (name != null)
		{
			// 32 WCHARs including the terminating zero
			for (int i = 0; i < name.length() && i < 31; i++)
			{
				char c = name.charAt(i);
				b[off + 2 * i] = (byte) c;
				b[off + 2 * i + 1] = (byte) (c >> 8);
			}
		}
		return off + 64;
	}

	private static String getName(byte[] b, int off)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++)
		{
			char c = (char) ((b[off + 2 * i] & 0xFF) | ((b[off + 2 * i + 1] & 0xFF) << 8));
			// Stops at the terminator, or after 32 characters when there is none.
			if (c == 0)
				break;
			sb.append(c);
		}
		return sb.toString();
	}

	private static int putSystemTime(byte[] b, int off, long st)
	{
		int[] w = unpackSystemTime(st);
		for (int i = 0; i < 8; i++)
		{
			b[off + 2 * i] = (byte) w[i];
			b[off + 2 * i + 1] = (byte) (w[i] >> 8);
		}
		return off + 16;
	}

	private static long getSystemTime(byte[] b, int off)
	{
		int[] w = new int[8];
		for (int i = 0; i < 8; i++)
			w[i] = (b[off + 2 * i] & 0xFF) | ((b[off + 2 * i + 1] & 0xFF) << 8);
		// Only the low byte of month through second survives packing, and the millisecond word is
		// dropped.
		return packSystemTime(w[0], w[1], w[2], w[3], w[4], w[5], w[6]);
	}
}
