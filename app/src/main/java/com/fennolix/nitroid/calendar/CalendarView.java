package com.fennolix.nitroid.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * The calendar's view modes and the helpers the calendar screens share.
 */
public class CalendarView
{
	public static enum VIEW_MODE
	{
		None,
		Agenda,
		Day,
		Week,
		Month
	}

	/**
	 * The date nDays calendar days after dt (before it when negative), at the same wall-clock time.
	 */
	public static Date getOffsetedDate(Date dt, int nDays)
	{
		// Adding days keeps the wall-clock time, so across a daylight-saving change the result is
		// an hour off nDays times 24 hours.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, nDays);
		return cal.getTime();
	}

	public static void startEventView(Context ctx, long itemId)
	{
		SliderViewBase.startEventView(ctx, itemId);
	}

	public static void startTaskView(Activity act, long itemId)
	{
		SYMTasksViewActivity.startTaskView(act, itemId);
	}
}
