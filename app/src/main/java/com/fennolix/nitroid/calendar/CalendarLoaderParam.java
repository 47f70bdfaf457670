package com.fennolix.nitroid.calendar;

import android.view.View;
import android.widget.ListView;

import com.fennolix.nitroid.sym.calendar.SYMCalendarFlipViewFragment;
import com.fennolix.nitroid.sym.calendar.SYMCalendarViewActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * What AsyncCalendarLoader loads and where the result goes: the events of a date range into a day,
 * week or month page, or an agenda (of a date range, or of given search hits) into a list.
 */
public class CalendarLoaderParam
{
	/**
	 * The loader sends the result to a page when mListView is null, and to an agenda list
	 * otherwise.
	 */
	public View mView = null;
	public ListView mListView = null;
	public Date mStartDate = null;
	/**
	 * Number of days from mStartDate; defaults to 1.
	 */
	public int mnDays = 1;
	public String mHeader = null;
	public String mHeaderDay = null;
	public String mHeaderDate = null;
	public boolean bCompact = false;
	public SYMCalendarViewActivity mActivity = null;
	public SYMCalendarFlipViewFragment mFragment = null;
	public ArrayList<Object> mItems = null;

	/** A DayView or MonthView page. */
	public CalendarLoaderParam(View vw, Date start, int nDays, String header)
	{
		mView = vw;
		mStartDate = start;
		mnDays = nDays;
		mHeader = header;
	}

	/** The agenda of nDays days from start. */
	public CalendarLoaderParam(ListView lv, Date start, int nDays, String hdrDay, String hdrDate, boolean compact,
			SYMCalendarViewActivity act, SYMCalendarFlipViewFragment frag)
	{
		mListView = lv;
		mStartDate = start;
		mnDays = nDays;
		mHeaderDay = hdrDay;
		mHeaderDate = hdrDate;
		bCompact = compact;
		mActivity = act;
		mFragment = frag;
	}

	/** An agenda of the given items (search hits). */
	public CalendarLoaderParam(ListView lv, int nDays, String hdrDay, String hdrDate, boolean compact,
			SYMCalendarViewActivity act, SYMCalendarFlipViewFragment frag, ArrayList<Object> items)
	{
		// No start date: the loader builds the agenda from mItems instead of loading a range.
		this(lv, null, nDays, hdrDay, hdrDate, compact, act, frag);
		mItems = items;
	}
}
