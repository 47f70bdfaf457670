/*
 * Serves the pages of a calendar ViewPager, turning each page position into a day, week or month
 * block counted from mStartDate, with position 500 being the block that holds mStartDate.
 * getStartDate does the date arithmetic shared by instantiateItem, updateHeaders and refreshPage,
 * and getPositionForDate walks the other way, from a date to a position. Each page's scroller
 * joins a CalScroller sync group when the page is built and leaves it in destroyItem. The
 * constructor empties that group first. Event data reaches a page later, through an
 * AsyncCalendarLoader or refreshPage. Calendar actions from the views are passed on to the
 * listener given at construction.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCalDayViewAllDayView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DayPageAdapter extends PagerAdapter implements ICalendarActionListener {

	/**
	 * Pager size and the position mapped to mStartDate, leaving 500 pages on either side; both are
	 * public, static and not final.
	 */
	public static int MAX_PAGER_ITEMS = 1000;
	public static int PAGER_START_OFFSET = 500;
	Date mStartDate = new Date();
	CalendarView.VIEW_MODE mMode = CalendarView.VIEW_MODE.Day;
	int mnDays = 1;

	int mnCurrDay = 1;
	/**
	 * Left inset of the weekday header, which is HEADER_WD scaled by the zoom percent; for
	 * example, a zoom of 150 gives 56 * 1.5 = 84 px.
	 */
	private int zoomedHdrWidth = HEADER_WD;

	RuntimeSettings mRuntime = null;
	ICalendarActionListener mCalendarActionListener = null;
	ArrayList<ScrollView> mActiveScrollers = new ArrayList<ScrollView>();
	private Context mContext = null;

	/**
	 * Static, so every adapter instance shares the last width reported by onSizeChanged; while it
	 * stays -1, updateHeaders leaves column widths and labels alone.
	 */
	protected static int mViewWidth = -1;
	boolean bIsTablet = false;

	public DayPageAdapter(Context ctx, ICalendarActionListener listener,
			Date StartDate, int nDays, CalendarView.VIEW_MODE mode, int CurrDay,
			int initialScroll) {

		mContext = ctx;
		mStartDate = StartDate;
		mMode = mode;
		mnDays = nDays;
		mnCurrDay = CurrDay;
		mCalendarActionListener = listener;
		// Done before any page exists, so the scrollers created afterwards can pick up this
		// starting scroll.
		CalScroller.setInitialScroll(initialScroll);
		mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(ctx);
		double factor = mRuntime.CalendarZoomPercent / 100.0;
		// A zoom below 50 percent, including an unset 0, falls back to 100 percent, so the inset
		// stays at 56 px.
		if (factor < 0.5)
			factor = 1.0;

		zoomedHdrWidth = (int) (HEADER_WD * factor);
		// Scrollers from an earlier adapter are dropped so they are not kept in sync with this
		// adapter's pages.
		CalScroller.clearScrollers();

	}

	public static final int HEADER_WD = 56;

	/**
	 * Returns the first date the page at pos draws. It writes into iCurrDay how many days that
	 * date was moved back from the page's block start, and puts the title into swHeader. In Day
	 * mode, pos 503 gives the morning of mStartDate plus 3 days and iCurrDay 0. In Week mode, pos
	 * 498 gives mStartDate minus 14 days, then rewound to the first weekday.
	 */
	public Date getStartDate(int pos, IntWrapper iCurrDay,
			StringWrapper swHeader) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(StoopidHelpers.getMorningTime(mStartDate.getTime()));
		int nDaysPerBlock = 1;
		switch (mMode) {
		case Day:
			cal.add(Calendar.DATE, (pos - PAGER_START_OFFSET) * nDaysPerBlock);
			break;
		case Week:
			nDaysPerBlock = 7;
			cal.add(Calendar.DATE, (pos - PAGER_START_OFFSET) * nDaysPerBlock);
			break;
		case Month:
			cal.add(Calendar.MONTH, pos - PAGER_START_OFFSET);
			break;
		}

		// Day mode never rewinds, so its offset stays 0.
		iCurrDay.Value = 0;
		int nLastItemOffs = 0;
		int nFirstDOW = Calendar.SUNDAY;
		switch (mMode) {
		case Day:

			swHeader.Value = (DateFormat.format("EEEE, dd MMM, yyyy",
					CalendarView.getOffsetedDate(cal.getTime(), iCurrDay.Value)).toString());
			break;
		case Week:
			nLastItemOffs = mRuntime.getNumWeekDays() - 1;
			// dt1 and dt2 are taken before the rewind below, so the title covers the block start
			// through getNumWeekDays()-1 days after it.
			Date dt1 = CalendarView.getOffsetedDate(cal.getTime(), iCurrDay.Value);
			Date dt2 = CalendarView.getOffsetedDate(cal.getTime(), iCurrDay.Value
					+ nLastItemOffs);
			// FirstDay + 1 is compared with Calendar.DAY_OF_WEEK, where SUNDAY is 1, so FirstDay 0
			// selects Sunday.
			if (mRuntime.CustomWeekDays)
				nFirstDOW = mRuntime.FirstDay + 1;
			while (cal.get(Calendar.DAY_OF_WEEK) != nFirstDOW) {
				cal.add(Calendar.DATE, -1);
				iCurrDay.Value = iCurrDay.Value + 1;
			}

			swHeader.Value = (DateFormat.format("MMM yyyy", dt2).toString());
			// If the span crosses a month, the earlier month is prefixed, giving for example "Jan
			// - Feb" and then the year of dt2.
			if (dt1.getMonth() != dt2.getMonth())
				swHeader.Value = (DateFormat.format("MMM", dt1).toString()
						+ " - " + swHeader.Value);
			break;
		case Month:

			// Rewinds first to the 1st of the month and then to the first weekday, so the month
			// grid starts at the top-left cell. iCurrDay counts both rewinds; for a 10th that
			// follows a month starting on Wednesday, with a Sunday start, that is 9 + 3 = 12.
			while (cal.get(Calendar.DATE) > 1) {
				cal.add(Calendar.DATE, -1);
				iCurrDay.Value = iCurrDay.Value + 1;
			}
			
			if (mRuntime.CustomWeekDays)
				nFirstDOW = mRuntime.FirstDay + 1;

			while (cal.get(Calendar.DAY_OF_WEEK) != nFirstDOW) {
				cal.add(Calendar.DATE, -1);
				iCurrDay.Value = iCurrDay.Value + 1;
			}
			swHeader.Value = (DateFormat.format("MMM yyyy",
					CalendarView.getOffsetedDate(cal.getTime(), iCurrDay.Value)).toString());
			break;
		}

		return cal.getTime();

	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// Takes the scroller out of the sync group before the page is detached, so it is not
		// scrolled after removal.
		if (object != null) {
			CalScroller svw = (CalScroller) ((View) object)
					.findViewById(R.id.viewScroll);
			if (svw != null)
				CalScroller.removeScroller(svw);
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// The page count is fixed, so paging stops 500 blocks from mStartDate in either direction.
		return MAX_PAGER_ITEMS;
	}

	@Override
	public Object instantiateItem(View collection, int pos) {

		View view = null;
		// pages too close to either end of the pager are left empty
		if ((pos >= 4 && pos <= 996)) {
			
			// Positions outside 4..996 return null and add nothing to the pager.
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Stays null here; events come later from the AsyncCalendarLoader, which receives the
			// view, the start date, mnDays and the title.
			ArrayList<Event> dayEvents = null;

			CalScroller sv;
			IntWrapper currDay = new IntWrapper(0);
			StringWrapper Header = new StringWrapper(null);
			Date StartDate = getStartDate(pos, currDay, Header);
			switch (mMode) {

			case Day:
				view = inflater.inflate(R.layout.sym_flip_day_week_view,
						null);
				sv = (CalScroller) view.findViewById(R.id.viewScroll);
				LinearLayout llall = (LinearLayout) view
						.findViewById(R.id.lvViewAllDayHolder);
				// Day mode takes its all-day strip from a separate layout and gives it to the
				// DayView through a setter, while Week mode passes an AllDayBlock to the
				// constructor.
				SYMCalDayViewAllDayView allDayView = (SYMCalDayViewAllDayView) StoopidHelpers
						.inflateWithCatch(mContext,
								R.layout.sym_cal_dayview_allday, null);

				View dateView = view.findViewById(R.id.dayTVLayout);
				allDayView.setDateView(dateView);
				allDayView.setStartDate(StartDate);
				allDayView.setDayEvents(dayEvents);
				llall.removeAllViews();
				llall.addView(allDayView);

				if (sv != null) {
					sv.setOnSizeChangeListener(this);
					sv.setOffsetPosition(pos);
					DayView dv = new DayView(collection.getContext(),
							(SliderViewBase) null, (GestureDetector) null,
							dayEvents, StartDate, mnDays, currDay.Value,
							null);
					dv.setAllDayViewForDayView(allDayView);
					// The tag is the string form of pos; refreshPage parses it back with
					// Integer.parseInt to recompute this page's dates.
					dv.setTag("" + pos);
					dv.setCalendarActionListener(this);
					sv.addView(dv);
					CalScroller.addSyncScroller(sv);
					AsyncCalendarLoader acl = new AsyncCalendarLoader();
					CalendarLoaderParam clp = new CalendarLoaderParam(dv,
							StartDate, mnDays, Header.Value);
					acl.execute(clp);
				}
				break;
			case Week:
				view = inflater.inflate(R.layout.sym_flip_day_week_view,
						null);
				CalScroller svw = (CalScroller) view
						.findViewById(R.id.viewScroll);
				LinearLayout llallw = (LinearLayout) view
						.findViewById(R.id.lvViewAllDayHolder);
				AllDayBlock adbw = new AllDayBlock(collection.getContext(),
						(SliderViewBase) null, (GestureDetector) null,
						dayEvents, StartDate, mnDays, currDay.Value);
				llallw.removeAllViews();
				llallw.addView(adbw);
				if (svw != null) {
					svw.setOnSizeChangeListener(this);
					svw.setOffsetPosition(pos);
					DayView dv = new DayView(collection.getContext(),
							(SliderViewBase) null, (GestureDetector) null,
							dayEvents, StartDate, mnDays, currDay.Value,
							adbw);
					dv.setTag("" + pos);
					dv.setCalendarActionListener(this);
					svw.addView(dv);
					CalScroller.addSyncScroller(svw);
					AsyncCalendarLoader acl = new AsyncCalendarLoader();
					CalendarLoaderParam clp = new CalendarLoaderParam(dv,
							StartDate, mnDays, Header.Value);
					acl.execute(clp);
				}
				break;
			case Month:
				view = inflater.inflate(R.layout.flip_day, null);
				CalScroller svm = (CalScroller) view
						.findViewById(R.id.viewScroll);
				if (svm != null) {
					svm.setOnSizeChangeListener(this);
					svm.setOffsetPosition(pos);
					MonthView mv = new MonthView(collection.getContext(),
							(SliderViewBase) null, (GestureDetector) null,
							dayEvents, StartDate, mnDays, mnCurrDay, svm);
					if (bIsTablet)
						mv.setTabletMode(true);
					mv.setTag("" + pos);
					mv.setCalendarActionListener(this);
					svm.addView(mv);
					CalScroller.addSyncScroller(svm);
					AsyncCalendarLoader acl = new AsyncCalendarLoader();
					CalendarLoaderParam clp = new CalendarLoaderParam(mv,
							StartDate, mnDays, Header.Value);
					acl.execute(clp);
				}
				break;
			}
			if (view != null) {
				updateHeaders(Header.Value, null, view, pos);
				ViewPager collection1 = (ViewPager) collection;
				collection1.addView(view, 0);
				// The page root is tagged with pos as an Integer, while the inner calendar view
				// has the String tag.
				view.setTag(pos);
			}
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Recomputes the page's start date from pos and fills the weekday header. Week and Month pages
	 * show up to seven columns starting on the configured first weekday, while Day pages hide the
	 * header.
	 */
	private void updateHeaders(String header, ArrayList<Event> dayEvents,
			View viewPane, int pos) {
		IntWrapper currDay = new IntWrapper(0);
		StringWrapper swHeader = new StringWrapper(null);
		Date stDate = getStartDate(pos, currDay, swHeader);
		View headerSepartor = viewPane.findViewById(R.id.headerSeparator);

		TableLayout tl = (TableLayout) viewPane.findViewById(R.id.weekdayHdr);
		tl.setPadding(zoomedHdrWidth, 0, 0, 0);
		if (mMode == CalendarView.VIEW_MODE.Week || mMode == CalendarView.VIEW_MODE.Month) {
			headerSepartor.setVisibility(View.VISIBLE);
			tl.setVisibility(View.VISIBLE);
			// Holds the seven column cells; columns at or past getNumWeekDays() are hidden in the
			// loop below.
			LinearLayout vws[] = new LinearLayout[7];
			vws[0] = (LinearLayout) viewPane.findViewById(R.id.col1);
			vws[1] = (LinearLayout) viewPane.findViewById(R.id.col2);
			vws[2] = (LinearLayout) viewPane.findViewById(R.id.col3);
			vws[3] = (LinearLayout) viewPane.findViewById(R.id.col4);
			vws[4] = (LinearLayout) viewPane.findViewById(R.id.col5);
			vws[5] = (LinearLayout) viewPane.findViewById(R.id.col6);
			vws[6] = (LinearLayout) viewPane.findViewById(R.id.col7);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(stDate.getTime());
			if ((mMode == CalendarView.VIEW_MODE.Week && mRuntime.CustomWeekDays)
					|| (mMode == CalendarView.VIEW_MODE.Month && mRuntime.CustomWeekDays)) {

				while (cal.get(Calendar.DAY_OF_WEEK) != (mRuntime.FirstDay + 1))
					cal.add(Calendar.DATE, -1);
			} else {
				while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
					cal.add(Calendar.DATE, -1);
			}
			cal.add(Calendar.DATE, -1); // the column loop advances one day before each column

			int displayWidth = mViewWidth;
			int wd;
			// Labels and widths wait until a real width is known. For example, mViewWidth 1080 in
			// Week mode with a 56 px inset gives (1080 - 56) / 7 = 146 px per column, rounded
			// down; Month mode has no inset and gives 154 px.
			if (mViewWidth > 0) {

				SYMRobotoTextView weekNumberTV = (SYMRobotoTextView) viewPane.findViewById(R.id.weekNumberTV);
				
				if(weekNumberTV != null)
				{
					if(mMode == CalendarView.VIEW_MODE.Week) {
						// cal is read here after the step back of one day, so the number belongs
						// to the day before the first column.
						int weekNum = cal.get(Calendar.WEEK_OF_YEAR);
						weekNumberTV.setText(""+weekNum);
					} else {
						weekNumberTV.setVisibility(View.GONE);
					}
				}
				int leftOffset = mMode != CalendarView.VIEW_MODE.Month ? zoomedHdrWidth : 0;
				TableLayout tv = (TableLayout) viewPane
						.findViewById(R.id.weekdayHdr);
				tv.setPadding(leftOffset, 0, 0, 0);
				int nDays = mRuntime.getNumWeekDays();
				wd = (displayWidth - leftOffset) / nDays;

				Calendar now = Calendar.getInstance();
				for (int i = 0; i < 7; i++) {
					cal.add(Calendar.DATE, 1);
					String dateString = null;
					String fmtstring;
					// Only Week pages show a day number above the weekday name; Month pages set
					// dateString to null and hide that text.
					if (mMode == CalendarView.VIEW_MODE.Week) {
						dateString = "d";
						fmtstring = "E";
					} else {

						fmtstring = "E";
					}

					if (i >= nDays)
						vws[i].setVisibility(View.GONE);
					else {
						vws[i].setVisibility(View.VISIBLE);
						Date dt = new Date(cal.getTimeInMillis());
						SYMRobotoTextView weekDay = (SYMRobotoTextView)vws[i].findViewWithTag("weekDayTV");
						if (dateString!= null ) {
							weekDay.setText(DateFormat.format(dateString, dt)
									.toString());
							
							// Today is found by matching day, month and year, and is drawn in
							// white on a blue circle.
							if ( cal.get(Calendar.DATE) == now
									.get(Calendar.DATE)
									&& cal.get(Calendar.MONTH) == now
											.get(Calendar.MONTH)
									&& cal.get(Calendar.YEAR) == now
											.get(Calendar.YEAR))
							{
								weekDay.setTextColor(Color.WHITE);
								weekDay.setBackground(mContext.getResources().getDrawable(R.drawable.sym_bg_blue_circle));
							}
							else
							{
								// Uses the theme's floating-date color, or sym_darl_grey when the
								// theme does not define it.
								weekDay.setTextColor(UIHelpers.getThemedColor(
										mContext,
										R.attr.SymCalFloatingDateTextColor,
										mContext.getResources().getColor(R.color.sym_darl_grey)));
								vws[i].setBackground(null);							
							}
							
						}
						else
							weekDay.setVisibility(View.GONE);
						
						SYMRobotoTextView week = (SYMRobotoTextView)vws[i].findViewWithTag("weekTV");
						String txtDay = DateFormat.format(fmtstring,dt).toString();
						week.setText(txtDay);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wd, LinearLayout.LayoutParams.WRAP_CONTENT);
						week.setLayoutParams(params);
					}
				}
			}
		}

		else {
			// Day mode has no weekday columns, so the header table and its separator are hidden.
			tl.setVisibility(View.GONE);
			headerSepartor.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSizeChanged(View Scroller, int w, int h, int pox) {

		// Called by a CalScroller, since the adapter registers itself as their size listener. The
		// width goes into the shared static, and the headers of that scroller's parent page are
		// redrawn using the position it reports.
		mViewWidth = w;
		updateHeaders(null, null, (View) Scroller.getParent(), pox);
	}

	@Override
	public void drillDown(Date date) {
		// Each action callback forwards to the outer listener only when one was given, and does
		// nothing otherwise.
		if (mCalendarActionListener != null)
			mCalendarActionListener.drillDown(date);
	}

	@Override
	public void daySelected(Date day) {
		if (mCalendarActionListener != null)
			mCalendarActionListener.daySelected(day);
	}

	@Override
	public void updateSelectedEvent(Event mCurrentEvent) {
		if (mCalendarActionListener != null)
			mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
	}

	/**
	 * Reloads events synchronously from the app database for the page named by tag. When
	 * CurrentEventFolder is set, only events whose FolderID matches it are kept. The view is then
	 * updated by exact class match, so subclasses of MonthView or DayView are not updated. Any
	 * failure, including a tag that is not a number, is swallowed, and the database cleanup in
	 * finally runs every time.
	 */
	public void refreshPage(String tag, View vw) {
		try {
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			ArrayList<Event> dayEvents = new ArrayList<Event>();
			IntWrapper currDay = new IntWrapper(0);
			StringWrapper Header = new StringWrapper(null);
			int pos = Integer.parseInt(tag);
			Date StartDate = getStartDate(pos, currDay, Header);
			try {
				// In Agenda mode no query runs, and the view is given an empty list.
				if (mMode != CalendarView.VIEW_MODE.Agenda) {
					ArrayList<Event> dayAll = Event.getEvents(db, StartDate, mnDays);

					if ( mRuntime != null && !StoopidHelpers.isNullOrEmpty(mRuntime.CurrentEventFolder) ) {
						for(Event evt: dayAll)
						{
							if(evt.FolderID.equals(mRuntime.CurrentEventFolder))
								dayEvents.add(evt);
						}
						
					} else
						dayEvents = dayAll;
				}

			} catch (Throwable e) {
				throw e;
			}
			
			if (vw.getClass().equals(MonthView.class)) {
				MonthView mv = (MonthView) vw;
				mv.updateData(dayEvents);
				mv.invalidate();
			} else if (vw.getClass().equals(DayView.class)) {
				DayView mv = (DayView) vw;
				mv.updateData(dayEvents);
				mv.invalidate();
				updateHeaders(Header.Value, null, mv, pos);
			}

		} catch (Exception e) {
		} finally {
			BaseServiceProvider.cleanupDatabases();
		}

	}

	@Override
	public void longPressEvent(View v, Event evt) {
		if (mCalendarActionListener != null)
			mCalendarActionListener.longPressEvent(v, evt);
	}

	@Override
	public void longPressTime(View v, Date selectedTime) {
		if (mCalendarActionListener != null)
			mCalendarActionListener.longPressTime(v, selectedTime);
	}

	/**
	 * Inverts getStartDate. It starts from the block holding mStartDate, rewound to the first
	 * weekday for Week and Month, and steps one block at a time toward dt until the range contains
	 * it. In Day mode, a date 3 days ahead gives 503 and one 2 days back gives 498. After 500
	 * steps the search stops, so dates farther away give 1000 or 0.
	 */
	public int getPositionForDate(Date dt) {
		Calendar calst = Calendar.getInstance();
		calst.setTimeInMillis(StoopidHelpers.getMorningTime(mStartDate
				.getTime()));
		int nFirstDOW = Calendar.SUNDAY;

		if (mRuntime.CustomWeekDays)
			nFirstDOW = mRuntime.FirstDay + 1;

		if (mMode == CalendarView.VIEW_MODE.Week || mMode == CalendarView.VIEW_MODE.Month) {

			while (calst.get(Calendar.DAY_OF_WEEK) != nFirstDOW)
				calst.add(Calendar.DATE, -1);
		}
		// calend is one block after calst, so each pair of calendars brackets one page.
		Calendar calend = (Calendar) calst.clone();
		offsetDate(calend, true);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(StoopidHelpers.getMorningTime(dt.getTime()));

		// step page by page from the start page until the date falls inside the page's range
		boolean frwd = cal.getTimeInMillis() > calst.getTimeInMillis();
		int offs = 0;
		for (; offs < MAX_PAGER_ITEMS / 2
				&& !StoopidHelpers.isInRange(calst, calend, cal); offs++) {
			offsetDate(calst, frwd);
			offsetDate(calend, frwd);
		}

		return frwd ? PAGER_START_OFFSET + offs : -offs + PAGER_START_OFFSET;
	}

	/**
	 * Moves a calendar one page forward or back by 1 day, 7 days or 1 month; modes without a case
	 * leave it unchanged.
	 */
	private void offsetDate(Calendar calst, boolean frwd) {
		switch (mMode) {

		case Day:

			calst.add(Calendar.DATE, frwd ? 1 : -1);
			break;
		case Week:

			calst.add(Calendar.DATE, frwd ? 7 : -7);
			break;
		case Month:

			calst.add(Calendar.MONTH, frwd ? 1 : -1);
			break;
		}

	}

	private void updateDateHeader(View view, Date startDate) {

		if (startDate != null) {
			SYMRobotoTextView tv = (SYMRobotoTextView)view.findViewById(R.id.dateTV);
			tv.setText(
					DateFormat.format("d", startDate).toString());

			SYMRobotoTextView tv1 = (SYMRobotoTextView)view.findViewById(R.id.weekdayTV);
			tv1.setText(DateFormat.format("E", startDate)
					.toString());
		}
	}

	public void setTabletMode(boolean isTable) {
		// Read only when a Month page is built, so the flag affects pages instantiated after this
		// call.
		bIsTablet = isTable;

	}

}
