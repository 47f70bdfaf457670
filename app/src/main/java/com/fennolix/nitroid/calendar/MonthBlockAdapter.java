package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Pages of the month picker: one MonthBlock per month, PAGER_START_OFFSET being the month of the
 * start date. Each block marks the days that have events and the current selection, and tells the
 * listener which day was tapped.
 */
public class MonthBlockAdapter extends PagerAdapter
{
	/**
	 * 1000 pages with the start month at page 500, which allows about 41 years either way.
	 */
	public static int MAX_PAGER_ITEMS = 1000;
	public static int PAGER_START_OFFSET = 500;

	// The block shows at most six weeks.
	private static final int BLOCK_DAYS = 42;

	private Context mContext;
	private ICalendarActionListener mListener;
	private Date mStartDate;
	private CalendarView.VIEW_MODE mMode;

	public MonthBlockAdapter(Context ctx, ICalendarActionListener listener, Date startDate, CalendarView.VIEW_MODE mode)
	{
		mContext = ctx;
		mListener = listener;
		mStartDate = startDate;
		mMode = mode;
	}

	/** The start date moved by as many months as pos lies from PAGER_START_OFFSET. */
	public Date getDateForPos(int pos)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(mStartDate);
		// Page 502 is two months after the start. Calendar clamps the day, so January 31 becomes
		// the end of March for page 502 and the end of February for page 501.
		cal.add(Calendar.MONTH, pos - PAGER_START_OFFSET);
		return cal.getTime();
	}

	@Override
	public int getCount()
	{
		return MAX_PAGER_ITEMS;
	}

	@Override
	public Object instantiateItem(View collection, int pos)
	{
		MonthBlock mb = new MonthBlock(mContext);
		int nDays = 1;
		// Week mode selects the configured number of week days; every other mode selects one day.
		if (mMode == CalendarView.VIEW_MODE.Week)
			nDays = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(mContext).getNumWeekDays();
		mb.setCurrentSelection(getDateForPos(pos), nDays, mMode);
		mb.setCalendarActionListener(mListener);
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			// Loads 42 days from the block's first shown day, enough for six week rows.
			ArrayList<Event> evts = Event.getEvents(db, mb.mDisplayStartDate, BLOCK_DAYS);
			mb.initEvents(evts, mb.mDisplayStartDate);
		}
		catch (Exception e)
		{
		}
		finally
		{
			BaseServiceProvider.cleanupDatabases();
		}
		// Tagged with its position so the page can be found by it.
		mb.setTag(pos);
		((ViewPager) collection).addView(mb, 0);
		return mb;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
