package com.fennolix.nitroid.calendar;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.EventAgendaList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * Loads the events of a calendar page or agenda off the UI thread and hands them to the page, or
 * sets the agenda's adapter, when done. Like DayPageAdapter.refreshPage, only the events of the
 * current event folder are shown when one is chosen.
 */
public class AsyncCalendarLoader extends AsyncTask<CalendarLoaderParam, Void, CalendarLoaderParam>
{
	private ArrayList<Event> mEvents = null;
	private ArrayList<Object> mAgenda = null;
	private ArrayList<Integer> mDateIndexes = null;

	@Override
	protected CalendarLoaderParam doInBackground(CalendarLoaderParam... params)
	{
		// Only the first parameter is used.
		CalendarLoaderParam clp = params[0];
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
			// The shape of the parameter picks the job. With no list view, events go to a page.
			// With given items, those items form the agenda. Otherwise the range forms the agenda,
			// plus tasks when the Exchange Mail account shows them.
			if (clp.mListView == null)
			{
				mEvents = loadEvents(db, rts, clp.mStartDate, clp.mnDays);
			}
			else if (clp.mItems != null)
			{
				// A null start means no date is clamped, so search hits keep their own dates.
				buildAgenda(clp.mItems, null);
			}
			else
			{
				ArrayList<Object> items = new ArrayList<Object>(loadEvents(db, rts, clp.mStartDate, clp.mnDays));
				AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
				if (ap != null && ap.showTasksOnAgenda())
					items.addAll(loadTasks(db, ap, clp.mStartDate, clp.mnDays));
				buildAgenda(items, clp.mStartDate);
			}
		}
		catch (Exception e)
		{
			// If loading fails before a result is assigned, the result stays null and
			// onPostExecute leaves the view unchanged.
			CallLogger.Log("Exception loading calendar", e);
		}
		finally
		{
			// Runs whether or not loading failed.
			BaseServiceProvider.cleanupDatabases();
		}
		return clp;
	}

	// the range's occurrences of recurring series are stored first, as for the home's events
	private static ArrayList<Event> loadEvents(SQLiteDatabase db, RuntimeSettings rts, Date start, int nDays)
	{
		// Occurrences are stored up to the end of the range before the range is queried.
		Event.expandRecurrences(db, CalendarView.getOffsetedDate(start, nDays));
		ArrayList<Event> all = Event.getEvents(db, start, nDays);
		// With no current event folder, every event is kept.
		if (rts == null || StoopidHelpers.isNullOrEmpty(rts.CurrentEventFolder))
			return all;
		ArrayList<Event> evts = new ArrayList<Event>();
		for (Event evt : all)
		{
			if (rts.CurrentEventFolder.equals(evt.FolderID))
				evts.add(evt);
		}
		return evts;
	}

	// Tasks due in the range; with overdue tasks on, those due before it show on its first day.
	private static ArrayList<Task> loadTasks(SQLiteDatabase db, AccountParameters ap, Date start, int nDays)
	{
		ArrayList<Task> tasks = new ArrayList<Task>();
		// The end is exclusive. With start Monday 00:00 and nDays 7, a task due the next Monday
		// 00:00 is left out.
		long end = CalendarView.getOffsetedDate(start, nDays).getTime();
		for (Task tsk : Task.getActiveTasks(db, false, true))
		{
			// Tasks without a due date never appear on the agenda.
			if (tsk.DueDate == null || tsk.DueDate.getTime() >= end)
				continue;
			if (tsk.DueDate.getTime() >= start.getTime() || ap.showOverDueTasksOnAgenda())
				tasks.add(tsk);
		}
		return tasks;
	}

	private static Date getItemDate(Object obj, Date start)
	{
		Date dt = (obj instanceof Task) ? ((Task) obj).DueDate : ((Event) obj).StartDateTime;
		// An item dated before the start is placed on the start, so overdue tasks and events that
		// began earlier sort and group under the first day.
		if (start != null && dt.before(start))
			return start;
		return dt;
	}

	/**
	 * Orders the items by day and puts a separator (a String) before each day's items; the
	 * separators' positions go to mDateIndexes.
	 */
	private void buildAgenda(ArrayList<Object> items, final Date start)
	{
		ArrayList<Object> sorted = new ArrayList<Object>(items);
		java.util.Collections.sort(sorted, new java.util.Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return getItemDate(a, start).compareTo(getItemDate(b, start));
			}
		});
		mAgenda = new ArrayList<Object>();
		mDateIndexes = new ArrayList<Integer>();
		long lastDay = -1;
		for (Object obj : sorted)
		{
			Date dt = getItemDate(obj, start);
			// Items are grouped by calendar day. For items on Mon, Mon, Tue the agenda is [Mon
			// title, a, b, Tue title, c] and mDateIndexes is [0, 3].
			long day = StoopidHelpers.getMorningTime(dt.getTime());
			if (day != lastDay)
			{
				lastDay = day;
				mDateIndexes.add(mAgenda.size());
				mAgenda.add(getDayTitle(dt));
			}
			mAgenda.add(obj);
		}
	}

	private static String getDayTitle(Date dt)
	{
		String title = DateFormat.format("EEEE, MMM dd", dt).toString();
		if (StoopidHelpers.getMorningTime(dt.getTime()) == StoopidHelpers.getTodayDateOnly().getTime())
			title = MainApp.Instance.getString(R.string.today) + " - " + title;
		return title;
	}

	@Override
	protected void onPostExecute(CalendarLoaderParam clp)
	{
		// A page that is neither DayView nor MonthView is only invalidated.
		if (clp.mListView == null)
		{
			if (mEvents == null)
				return;
			if (clp.mView instanceof DayView)
				((DayView) clp.mView).updateData(mEvents);
			else if (clp.mView instanceof MonthView)
				((MonthView) clp.mView).updateData(mEvents);
			clp.mView.invalidate();
		}
		else if (mAgenda != null)
		{
			EventAgendaList adapter = new EventAgendaList(clp.mListView.getContext(), R.layout.sym_day_event_row, 0, mAgenda, clp.bCompact, clp.mListView);
			adapter.setParentFragment(clp.mFragment);
			adapter.setDateIndexList(mDateIndexes);
			adapter.setTopHeaderDefaultDate(clp.mHeaderDay + " " + clp.mHeaderDate);
			clp.mListView.setAdapter(adapter);
		}
	}
}
