/*
 * Robolectric tests of the calendar screen and of its page views, run over an app database that
 * setup fills with one account and one event from 10:00 to 11:00 today, and that teardown clears.
 * The open helper starts the calendar activity from an intent in a given mode, and waitFor polls
 * while delivering main-looper work, because events load off the main thread. Drawing is checked
 * by subclassing Canvas to record the strings passed to drawText. Layout is checked by reading
 * fields of DayView, MonthView, MonthBlock and AllDayBlock. Some tests build those views directly
 * with fixed days, and one sets the default time zone and restores it in a finally block.
 */
package com.fennolix.nitroid.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.calendar.SYMCalendarViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The calendar's view modes over the account's stored events: the calendar screen, opened in
 * each mode for today, loads today's event (AsyncCalendarLoader) into the shown page (a DayView
 * for day and week, a MonthView for month, the list for the agenda) and the page draws it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest
{
	/**
	 * Application context, set in setup and used by the helpers and by tests that build views
	 * directly.
	 */
	Context ctx;

	@Before
	public void accountWithAnEventToday()
	{
		DBProfile.setDBPath();
		ctx = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		// The account row is stored before the event so the calendar screen finds an account to
		// show.
		AccountParameters ap = new AccountParameters();
		ap.init();
		ap.UserID = "user";
		ap.EmailAddress = "user@example.com";
		ap.ServerName = "127.0.0.1:1";
		ap.save(db, "");

		// Only hour, minute and second are set, so the event falls on today's date at 10:00, and
		// datePickerMarksTheHoursOfTodaysEvent reads hour 10 as busy and hour 14 as free.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Event e = new Event();
		e.EventID = "e1";
		e.Subject = "Design review";
		e.Location = "Room 4";
		e.StartDateTime = cal.getTime();
		// The one-hour end is taken from the same Calendar after the start has been read, so the
		// end is 11:00.
		cal.add(Calendar.HOUR_OF_DAY, 1);
		e.EndDateTime = cal.getTime();
		e.save(db, null);
	}

	@After
	public void forget()
	{
		// These are static calls, so the state they clear outlives a test unless it is cleared
		// here.
		BaseServiceProvider.cleanupDatabases();
		BaseServiceProvider.clearDatabaseSettings();
		BaseServiceProvider.clearAccountSettings();
	}

	private SYMCalendarViewActivity open(CalendarView.VIEW_MODE mode)
	{
		// The calendar mode travels in the intent as the enum's ordinal, so the int sent depends
		// on the order of VIEW_MODE's constants.
		Intent i = new Intent("windroid.VIEW_CALENDAR_DAY");
		i.putExtra("windroid.extra.SHOW_TODAY", true);
		i.putExtra("windroid.extra.CALENDAR_MODE", mode.ordinal());
		// Fails unless the package manager resolves this action to the calendar activity, so the
		// intent filter is checked along with the screen.
		assertEquals(SYMCalendarViewActivity.class.getName(), ctx.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		// setup() runs the activity through create, start and resume, and the idle then runs
		// whatever those steps posted to the main looper.
		SYMCalendarViewActivity act = Robolectric.buildActivity(SYMCalendarViewActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/**
	 * Depth-first search in child order that returns the first view of the class, the root itself
	 * included, or null when no view matches.
	 */
	private static <T extends View> T find(View v, Class<T> cls)
	{
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Polls at most 250 times with 20 ms sleeps, about five seconds, and idles the main looper
	 * each time so results posted from background loading arrive. The last assert fails the test
	 * if the condition still does not hold.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 250 && !done.call(); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** Lays the page out as a phone screen would. */
	private static void layout(View page)
	{
		// Exact specs force a 1080 by 2000 pixel size whatever the view asks for.
		page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 1080, 2000);
	}

	/**
	 * A null list means the page's events have not loaded yet, which waitFor treats as not done.
	 */
	private static boolean holdsEvent(DayView dv)
	{
		if (dv.mEvents == null)
			return false;
		for (Event e : dv.mEvents)
			if ("Design review".equals(e.Subject))
				return true;
		return false;
	}

	@Test
	public void dayWeekAndMonthPagesDrawTodaysEvent() throws Exception
	{
		// Each mode opens its own activity, which is finished at the end of its pass.
		CalendarView.VIEW_MODE[] modes = { CalendarView.VIEW_MODE.Day, CalendarView.VIEW_MODE.Week, CalendarView.VIEW_MODE.Month };
		for (CalendarView.VIEW_MODE mode : modes)
		{
			SYMCalendarViewActivity act = open(mode);
			ViewPager pager = (ViewPager) act.findViewById(R.id.day_pager);
			// Pager pages carry their position as a tag, so the current item finds the page on
			// screen.
			View page = pager.findViewWithTag(pager.getCurrentItem());
			assertNotNull(mode.name(), page);
			final DayView dv = find(page, DayView.class);
			// For Month the view found must be a MonthView, and for Day and Week it must be a
			// DayView that is not one.
			assertEquals(mode.name(), mode == CalendarView.VIEW_MODE.Month, dv instanceof MonthView);
			waitFor(() -> holdsEvent(dv));

			layout(page);
			final StringBuilder texts = new StringBuilder();
			// The recording canvas appends each drawn string and a '|' and still draws it, so the
			// assert message shows everything drawn.
			Canvas c = new Canvas(Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888))
			{
				@Override
				public void drawText(String text, float x, float y, Paint paint)
				{
					texts.append(text).append('|');
					super.drawText(text, x, y, paint);
				}
			};
			dv.draw(c);
			// a month page first takes its scroller's height, then draws on the next pass
			layout(page);
			dv.draw(c);
			String drawn = texts.toString();
			// The message carries the drawn strings, so a failure shows what the page drew
			// instead.
			assertTrue(mode.name() + ": " + drawn, drawn.contains("Design review"));
			act.finish();
		}
	}

	/** The pager's adapter given a mode it draws no pages for (the agenda's) leaves its pages empty. */
	@Test
	public void aDayPagerInAModeWithoutPagesLeavesThemEmpty()
	{
		DayPageAdapter adapter = new DayPageAdapter(ctx, null, new java.util.Date(), 30, CalendarView.VIEW_MODE.Agenda, 0, 0);
		ViewPager pager = new ViewPager(ctx);
		// The start offset is the pager's first position, and the adapter returns null there and
		// adds no child.
		assertEquals(null, adapter.instantiateItem(pager, DayPageAdapter.PAGER_START_OFFSET));
		assertEquals(0, pager.getChildCount());
	}

	/**
	 * A device in touch mode gives an app for SDK 22 its first field focus when it shows the
	 * screen; the calendar opens so, its search bar's fields take focus, and its title and day
	 * pages get their room.
	 */
	@Test
	public void calendarOpensWhenTheDeviceGivesItsFieldsFocus()
	{
		// Touch mode is set before the activity opens because it governs how focus is given when
		// the screen is first shown.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		SYMCalendarViewActivity act = open(CalendarView.VIEW_MODE.Day);
		act.findViewById(R.id.sym_toolbar_search).restoreDefaultFocus();
		ShadowLooper.idleMainLooper();
		assertTrue(act.findViewById(R.id.headerTitleTV).getWidth() > 0);
		// The pager must take more than half the window's decor height, so focus on the search
		// fields must not squeeze the day pages.
		assertTrue(act.findViewById(R.id.day_pager).getHeight() > act.getWindow().getDecorView().getHeight() / 2);
	}

	@Test
	public void agendaListsTodaysEvent() throws Exception
	{
		SYMCalendarViewActivity act = open(CalendarView.VIEW_MODE.Agenda);
		final ListView agenda = (ListView) act.findViewById(R.id.lstAppointments);
		// The agenda's adapter is set only when loading ends, so a null adapter means it is still
		// loading.
		waitFor(() -> agenda.getAdapter() != null);
		boolean found = false;
		for (int i = 0; i < agenda.getAdapter().getCount(); i++)
		{
			Object item = agenda.getAdapter().getItem(i);
			// Items that are not Events fail the instanceof test and are skipped. The |= keeps a
			// match once one is found.
			found |= item instanceof Event && "Design review".equals(((Event) item).Subject);
		}
		assertTrue(found);
	}

	@Test
	public void datePickerMarksTheHoursOfTodaysEvent()
	{
		SYMCalendarViewActivity act = open(CalendarView.VIEW_MODE.Day);
		act.findViewById(R.id.expandCollapseButton).performClick();
		// Idles with 200 ms of main-looper time so work the expand click posts with a delay also
		// runs.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		ViewPager months = (ViewPager) act.findViewById(R.id.month_pager);
		assertEquals(View.VISIBLE, months.getVisibility());
		layout(months);
		// The block tagged with the adapter's start offset is the month picker's first page.
		MonthBlock mb = (MonthBlock) months.findViewWithTag(MonthBlockAdapter.PAGER_START_OFFSET);
		assertNotNull(mb);
		// Counts whole days from the block's first morning to today. The added hour absorbs clock
		// changes: across a 23-hour day, ten days span 239 hours, plus 1 is 240, divided by 24 is
		// 10; a 25-hour day gives 241 plus 1 is 242, also 10.
		int today = (int) ((StoopidHelpers.getTodayDateOnly().getTime() - StoopidHelpers.getMorningTime(mb.mDisplayStartDate.getTime()) + 3600 * 1000L) / (24 * 3600 * 1000L));
		// Each day's entry is indexed by hour: the 10:00 to 11:00 event marks slot 10, and slot 14
		// stays unmarked.
		assertTrue(mb.mDayPops.get(today)[10]);
		assertFalse(mb.mDayPops.get(today)[14]);
	}

	/**
	 * Uses the id as the subject and moves the caller's Calendar forward by the given hours, so
	 * the Calendar afterwards holds the event's end.
	 */
	private static Event event(String id, Calendar cal, int hours)
	{
		Event e = new Event();
		e.EventID = id;
		e.Subject = id;
		e.StartDateTime = cal.getTime();
		cal.add(Calendar.HOUR_OF_DAY, hours);
		e.EndDateTime = cal.getTime();
		return e;
	}

	/** A week spanning the spring clock change puts a 10:00 event at 10:00 on both sides of it. */
	@Test
	public void aWeekAcrossTheClockChangeDrawsEventsAtTheirHour()
	{
		// The default zone is process-wide, so it is saved here and put back in the finally block
		// even when an assert fails.
		TimeZone was = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));	// clocks go forward on 14 March 2027
		try
		{
			Calendar cal = Calendar.getInstance();
			// clear() zeroes the time fields, so the week starts at midnight.
			cal.clear();
			cal.set(2027, Calendar.MARCH, 11);
			java.util.Date start = cal.getTime();
			ArrayList<Event> evts = new ArrayList<Event>();
			cal.set(2027, Calendar.MARCH, 12, 10, 0);
			evts.add(event("before", cal, 1));
			cal.set(2027, Calendar.MARCH, 15, 10, 0);
			evts.add(event("after", cal, 1));
			// Seven days from the start span the clock change, with one event before it and one
			// after.
			DayView dv = new DayView(ctx, null, null, evts, start, 7, 0, null);
			layout(dv);
			dv.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));
			// One bound per event after a draw.
			assertEquals(2, dv.mBoundList.size());
			// Both tops sit ten rows down within one pixel, so the hour lost at the change must
			// not shift the later event.
			assertEquals(10 * dv.zoomedRowHeight, dv.mBoundList.get(0).top, 1);
			assertEquals(10 * dv.zoomedRowHeight, dv.mBoundList.get(1).top, 1);
		}
		finally
		{
			TimeZone.setDefault(was);
		}
	}

	/** August 2026 starts on a Saturday, so its grid runs to a sixth week, which holds the 30th and 31st. */
	@Test
	public void aMonthOfSixWeeksDrawsItsLastDays()
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// With 42 days, six rows of seven, the grid starts from the Sunday that opens the month's
		// first week.
		cal.set(2026, Calendar.JULY, 26);
		ScrollView sv = new ScrollView(ctx);
		// The view gets the ScrollView it is placed in, whose height it reads while drawing.
		final MonthView mv = new MonthView(ctx, null, null, new ArrayList<Event>(), cal.getTime(), 42, 0, sv);
		sv.addView(mv);
		final StringBuilder days = new StringBuilder("|");
		Canvas c = new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Only strings drawn with the two day-number paints are recorded, and super is not
				// called, so nothing is drawn to the bitmap.
				if (paint == mv.txtpnt || paint == mv.whiteRectPaint)
					days.append(text).append('|');
			}
		};
		// the first pass takes the scroller's height, the next one draws
		layout(sv);
		mv.draw(c);
		layout(sv);
		mv.draw(c);
		// The recorded day numbers must end with the month's last three days, so the sixth row
		// must be drawn.
		assertTrue(days.toString(), days.toString().endsWith("|29|30|31|"));
	}

	/** Each refresh of the week's all-day strip places its events afresh, so the strip keeps its height. */
	@Test
	public void anAllDayStripRefreshedKeepsItsHeight()
	{
		Calendar cal = Calendar.getInstance();
		// The day's midnight is both the strip's start and the all-day event's start.
		cal.setTime(StoopidHelpers.getTodayDateOnly());
		java.util.Date start = cal.getTime();
		ArrayList<Event> evts = new ArrayList<Event>();
		evts.add(event("Holiday", cal, 24));
		evts.get(0).IsAllDay = true;
		AllDayBlock adb = new AllDayBlock(ctx, null, null, evts, start, 7, 0);
		// Unspecified specs let the strip report the height its content needs.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		adb.measure(unspecified, unspecified);
		int height = adb.getMeasuredHeight();
		// Two refreshes with the same list: the height must not grow with each placement of the
		// same event.
		adb.updateEvents(evts);
		adb.updateEvents(evts);
		adb.requestLayout();	// as DayView.updateData does
		adb.measure(unspecified, unspecified);
		assertEquals(height, adb.getMeasuredHeight());
	}
}
