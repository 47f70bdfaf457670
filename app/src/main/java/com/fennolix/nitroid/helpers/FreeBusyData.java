package com.fennolix.nitroid.helpers;

import android.graphics.Color;
import android.util.Xml;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The availability of one attendee: a merged free/busy string with one digit per slot of
 * mInterval minutes from mStart: 0 free, 1 tentative, 2 busy, 3 out of office, 4 no data.
 */
public class FreeBusyData
{
	/**
	 * Digits as they appear in mFBString. The legend helpers below use a different numbering.
	 */
	public static final char FB_FREE = '0';
	public static final char FB_TENTATIVE = '1';
	public static final char FB_BUSY = '2';
	public static final char FB_OOF = '3';
	public static final char FB_NODATA = '4';

	public String mSMTP;
	public String mName;
	public Date mStart;
	public Date mEnd;
	public int mInterval;
	public String mFBString;
	public String mCertificate;

	public FreeBusyData(String smtp, Date start, Date end, int interval)
	{
		this(smtp, start, end, interval, null, null);
	}

	public FreeBusyData(String smtp, Date start, Date end, int interval, String fbString, String certificate)
	{
		mSMTP = smtp;
		mStart = start;
		mEnd = end;
		mInterval = interval;
		mFBString = fbString;
		mCertificate = certificate;
	}

	public String getLabel()
	{
		// The display name if there is one, else the address, else an empty string. Never null.
		return StoopidHelpers.isNullOrEmpty(mName) ? (mSMTP == null ? "" : mSMTP) : mName;
	}

	// The status of the slot that holds the given time.
	public char getCode(Calendar cal)
	{
		// Missing data or a non-positive interval can't be mapped to a slot.
		if (mStart == null || mFBString == null || mInterval <= 0)
			return FB_NODATA;
		long diff = cal.getTimeInMillis() - mStart.getTime();
		if (diff < 0)
			return FB_NODATA;
		// With mInterval 30, a time 95 minutes after mStart gives 5700000 / 1800000 = 3, the
		// fourth digit. The long multiply keeps large intervals from overflowing.
		long slot = diff / (mInterval * 60000L);
		// Times at or past the end of the string have no data.
		if (slot >= mFBString.length())
			return FB_NODATA;
		return mFBString.charAt((int) slot);
	}

	// Busy blue, out of office magenta, tentative gray, anything else white.
	public int getBlockColor(Calendar cal)
	{
		// Free and no-data slots are both white.
		switch (getCode(cal))
		{
		case FB_BUSY: return Color.BLUE;
		case FB_OOF: return Color.MAGENTA;
		case FB_TENTATIVE: return Color.GRAY;
		default: return Color.WHITE;
		}
	}

	// The legend: 0 busy, 1 tentative, 2 out of office.
	public static int getColorForCode(int code)
	{
		// These are legend positions, not FB_ digits: 0 here is busy, while FB_FREE is '0'.
		switch (code)
		{
		case 0: return Color.BLUE;
		case 1: return Color.GRAY;
		case 2: return Color.MAGENTA;
		default: return Color.WHITE;
		}
	}

	public static String getNameForCode(int code)
	{
		switch (code)
		{
		case 0: return MainApp.getResString(R.string.busy);
		case 1: return MainApp.getResString(R.string.tentative);
		case 2: return MainApp.getResString(R.string.out_of_office);
		// Any code other than 0 to 2 gets the free label.
		default: return MainApp.getResString(R.string.free);
		}
	}

	public static Date calculateEndDate(Date start, int nDays)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		// Adding calendar days keeps the time of day across a daylight-saving change.
		cal.add(Calendar.DATE, nDays);
		return cal.getTime();
	}

	/**
	 * Reads the free/busy answer of Outlook Web Access (Cmd=freebusy): one item per recipient with
	 * its display name, e-mail and fbdata. The merged "all attendees" item, which has no e-mail,
	 * is skipped. Null when the text can't be read.
	 */
	public static ArrayList<FreeBusyData> parseXMLFB(String xml, Date start, Date end, int interval)
	{
		if (StoopidHelpers.isNullOrEmpty(xml))
			return null;
		ArrayList<FreeBusyData> res = new ArrayList<FreeBusyData>();
		try
		{
			XmlPullParser xpp = Xml.newPullParser();
			// With namespaces on, getName gives the local name, so prefixed tags still match.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xpp.setInput(new StringReader(xml));
			String name = null, email = null, fb = null;
			int ev = xpp.getEventType();
			while (ev != XmlPullParser.END_DOCUMENT)
			{
				if (ev == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if (tag.equals("item"))
					{
						// A new item starts empty, so a field it lacks isn't carried over from the
						// item before.
						name = null;
						email = null;
						fb = null;
					}
					else if (tag.equals("displayname"))
						name = xpp.nextText();
					else if (tag.equals("email"))
						email = xpp.nextText();
					else if (tag.equals("fbdata"))
						fb = xpp.nextText();
				}
				else if (ev == XmlPullParser.END_TAG && xpp.getName().equals("item"))
				{
					if (!StoopidHelpers.isNullOrEmpty(email))
					{
						// Without fbdata the string is empty, which getCode reads as no data for
						// every slot.
						FreeBusyData fbd = new FreeBusyData(email.trim(), start, end, interval, fb == null ? "" : fb.trim(), null);
						fbd.mName = name;
						res.add(fbd);
					}
				}
				ev = xpp.next();
			}
		}
		catch (Exception ex)
		{
			// A parse error throws away the items read so far.
			return null;
		}
		return res;
	}
}
