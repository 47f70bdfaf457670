/*
 * Holds one call-log or SMS entry (name, formatted number, date, type) and turns the time since
 * that entry into a localized "ago" phrase built from app string resources.
 */
package com.fennolix.nitroid.helpers;

import android.telephony.PhoneNumberUtils;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;

import java.util.Calendar;
import java.util.Date;

public class CallLogItem
{
	public String Number = null;
	public String DisplayName = null;
	public Date CallDate = null;
	public static final int TYPE_SMS = 4;
	public int CallType = 0;

	/**
	 * Number keeps the output of PhoneNumberUtils.formatNumber, not the raw input, so later
	 * readers see the formatted form.
	 */
	public CallLogItem(String nm, String Num, Date dt, int tp)
	{
		DisplayName = nm;
		Number = PhoneNumberUtils.formatNumber(Num);
		CallDate = dt;
		CallType = tp;
	}

	public String getDateFormatted()
	{
		Calendar now = Calendar.getInstance();
		long diff, days, hours, mins;
		String stime = "";
		long hourmillis = 3600000;
		long minutemillis = 1000 * 60;
		// CallDate must be non-null here, and each of days, hours and mins is a truncated count of
		// the same elapsed span. For example, 90 minutes gives mins 90, hours 1 and days 0, which
		// picks the singular hour resource.
		diff = now.getTimeInMillis() - CallDate.getTime();
		days = diff / (24 * hourmillis);
		hours = diff / hourmillis;
		mins = diff / minutemillis;

		// Every result starts with a space put before the resource's format string, and the count
		// is always passed as the single format argument.
		if (hours < 24)
		{
			if (hours < 1)
			{
				if (mins != 1)
					stime += String.format(
							" " + MainApp.Instance.getString(R.string._d_mins_ago_), mins);
				else
					stime += String.format(
							" " + MainApp.Instance.getString(R.string._d_min_ago_), mins);
			}
			else
			{
				if (hours != 1)
					stime += String.format(
							" " + MainApp.Instance.getString(R.string._d_hours_ago_), hours);
				else
					stime += String.format(
							" " + MainApp.Instance.getString(R.string._d_hour_ago_), hours);
			}
		}
		else
		{
			if (days != 1)
			{
				stime += String.format(" " + MainApp.Instance.getString(R.string._d_days_ago_),
						days);
			}
			else
			{
				stime += String.format(" " + MainApp.Instance.getString(R.string._d_day_ago_),
						days);
			}
		}
		return stime;
	}
}
