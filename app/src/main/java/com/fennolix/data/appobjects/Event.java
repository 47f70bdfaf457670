package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.data.dataobjects.ND_EventData;
import com.fennolix.data.dataobjects.ND_EventExceptionData;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.IntWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar event. A recurring series is one master row (IsRecurrence, no RecurrenceParent)
 * whose occurrences are expanded into rows of their own (IsRecurrence, RecurrenceParent = the
 * master's EventID). Local changes wait with Direction 2 until the next sync (Operation: 1 create,
 * 2 update, 3 delete, 4 move).
 *
 * Recurrence (RecType): 0 daily, 1 weekly on the days of RecDayOfWeek (bit 1 Sunday .. bit 64
 * Saturday), 2 monthly on RecDayOfMonth, 3 monthly on the RecWeekOfMonth-th (5 = last) day of
 * RecDayOfWeek, 5 yearly on RecDayOfMonth of RecMonthOfYear, 6 yearly on the RecWeekOfMonth-th
 * day of RecDayOfWeek in RecMonthOfYear; every RecInterval periods, until RecUntil or for
 * RecOccurrences occurrences.
 *
 * Reminders (ReminderStatus): 1 pending, 2 none, 10 shown, 11 snoozed, 12 dismissed.
 */
public class Event extends ND_EventData implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final int EVT_DIRECTION_IN = 1;
	public static final int EVT_DIRECTION_OUT = 2;
	public static final int EVT_OPERATION_CREATE = 1;
	public static final int EVT_OPERATION_UPDATE = 2;
	public static final int EVT_OPERATION_DELETE = 3;
	public static final int EVT_OPERATION_MOVE = 4;

	public static final int REMINDER_PENDING = 1;
	public static final int REMINDER_NONE = 2;
	public static final int REMINDER_SHOWN = 10;
	public static final int REMINDER_SNOOZED = 11;
	public static final int REMINDER_DISMISSED = 12;

	protected static final long DAY_MS = 24L * 3600 * 1000;
	// occurrences expanded for a series without an end, at most
	protected static final int MAX_EXPANSION = 1000;

	public String TempFolderId = null;
	protected boolean mbAllDayOfMultiDayEvent = false;

	public Event()
	{
		Direction = EVT_DIRECTION_IN;
		Status = 1;
	}

	@Override
	public DBBase newInstance()
	{
		return new Event();
	}

	@Override
	public Event clone()
	{
		try
		{
			Event evt = (Event) super.clone();
			if (StartDateTime != null) evt.StartDateTime = new Date(StartDateTime.getTime());
			if (EndDateTime != null) evt.EndDateTime = new Date(EndDateTime.getTime());
			if (ReminderAt != null) evt.ReminderAt = new Date(ReminderAt.getTime());
			if (RecUntil != null) evt.RecUntil = new Date(RecUntil.getTime());
			return evt;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public HashMap<String, String> getColumnNamesExt()
	{
		return this.getProjectionMap();
	}

	@Override
	public boolean beforeSave()
	{
		super.beforeSave();
		PrimaryCategory = CategoryManager.getPrimaryCategory(CatIDs);
		if (StartDateTime != null && EndDateTime != null)
			DurationMins = (int) ((EndDateTime.getTime() - StartDateTime.getTime()) / 60000);
		if (PolicyManager.polDeviceEncryptionRequired())
		{
			Subject = SecurityConfig.encrypt(Subject);
			Location = SecurityConfig.encrypt(Location);
			Body = SecurityConfig.encrypt(Body);
		}
		// only masters and single events are searched, not every occurrence
		if (RecurrenceParent == null && EventID != null)
			BlobDBHelper.writeBlob(EventID, 2, Body, (Subject == null ? "" : Subject) + " " + (Location == null ? "" : Location), StartDateTime == null ? "" : "" + StartDateTime.getTime());
		return true;
	}

	@Override
	public boolean afterSave()
	{
		return afterLoad();
	}

	@Override
	public boolean afterLoad()
	{
		Subject = SecurityConfig.decrypt(Subject);
		Location = SecurityConfig.decrypt(Location);
		Body = SecurityConfig.decrypt(Body);
		return true;
	}

	@Override
	public boolean save(SQLiteDatabase db, String error)
	{
		boolean bSaved = super.save(db, error);
		if (bSaved && EventID != null && RecurrenceParent == null)
		{
			Category cat = new Category();
			cat.deleteWhere(db, "ObjectID=?", new String[] { EventID }, error);
			if (!StoopidHelpers.isNullOrEmpty(CatIDs))
			{
				for (String s : CatIDs.split(","))
				{
					if (StoopidHelpers.isNullOrEmpty(s))
						continue;
					try
					{
						Category cat1 = new Category();
						cat1.CatID = Integer.parseInt(s);
						cat1.ObjectID = EventID;
						cat1.ObjectType = "2";
						cat1.save(db, error);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return bSaved;
	}

	public void addCategory(String name)
	{
		if (StoopidHelpers.isNullOrEmpty(name))
			return;
		Integer ci = CategoryManager.addCategory(name);
		if (ci != null)
		{
			if (CatIDs == null)
				CatIDs = "";
			CatIDs = CatIDs + "," + ci.toString() + ",";
		}
	}

	public Integer getCategoryColor()
	{
		return CategoryManager.getCategoryColor(CatIDs);
	}

	// ---------------- loading ----------------

	protected static Event loadOne(SQLiteDatabase db, String where, String[] args)
	{
		Event evt = new Event();
		ArrayList<DBBase> al = evt.loadWhere(db, false, evt.getColumnNames(), where, args, null, null, null, "1", null);
		return (al != null && al.size() > 0) ? (Event) al.get(0) : null;
	}

	protected static ArrayList<Event> loadList(SQLiteDatabase db, String where, String[] args, String orderBy, String limit)
	{
		Event evt = new Event();
		ArrayList<DBBase> al = evt.loadWhere(db, false, evt.getColumnNames(), where, args, null, null, orderBy, limit, null);
		ArrayList<Event> evts = new ArrayList<Event>();
		for (int i = 0; al != null && i < al.size(); i++)
			evts.add((Event) al.get(i));
		return evts;
	}

	public static Event getEventForID(SQLiteDatabase db, long id)
	{
		return loadOne(db, "_id=?", new String[] { "" + id });
	}

	public static Event getEventForID(SQLiteDatabase db, String eventID)
	{
		if (eventID == null)
			return null;
		return loadOne(db, "EventID=?", new String[] { eventID });
	}

	// by the server's id or the iCalendar UID
	public static Event getEventForGUID(SQLiteDatabase db, String guid)
	{
		if (guid == null)
			return null;
		return loadOne(db, "(EventID=? OR UID=?) AND RecurrenceParent IS NULL", new String[] { guid, guid });
	}

	// the occurrence of a series that starts at the given time
	public static Event getChildEventForParentID(SQLiteDatabase db, String parentID, long start)
	{
		return loadOne(db, "RecurrenceParent=? AND StartDateTime=?", new String[] { parentID, "" + start });
	}

	// the rows a calendar shows: single events and occurrences, not series masters or deletions
	protected static final String SHOWN = "NOT (IsRecurrence=1 AND RecurrenceParent IS NULL) AND Operation<>" + EVT_OPERATION_DELETE;

	public static ArrayList<Event> getEvents(SQLiteDatabase db, long start, long end)
	{
		return loadList(db, SHOWN + " AND StartDateTime<? AND EndDateTime>?", new String[] { "" + end, "" + start }, "IsAllDay DESC, StartDateTime ASC", null);
	}

	public static ArrayList<Event> getEvents(SQLiteDatabase db, Date start, int days)
	{
		return getEvents(db, start.getTime(), start.getTime() + days * DAY_MS);
	}

	public static int GetNumAppointmentsForDayNonRecur(SQLiteDatabase db, Date start, long days)
	{
		return new Event().getRowCount(db, "IsRecurrence=0 AND StartDateTime<" + (start.getTime() + days * DAY_MS) + " AND EndDateTime>" + start.getTime());
	}

	/**
	 * The events of the home screen and widgets: from now to the end of the given number of
	 * days.
	 */
	public static ArrayList<Event> getHomeAppts(SQLiteDatabase db, AccountParameters ap, int days)
	{
		long now = System.currentTimeMillis();
		long end = StoopidHelpers.getMorningTime(now) + days * DAY_MS;
		expandRecurrences(db, new Date(end));
		return getEvents(db, now, end);
	}

	public static ArrayList<Event> getHomeAppts(SQLiteDatabase db, AccountParameters ap, HomePage pagedef)
	{
		int days = pagedef.MaxDays > 0 ? pagedef.MaxDays : 1;
		ArrayList<Event> evts = getHomeAppts(db, ap, days);
		ArrayList<Event> res = new ArrayList<Event>();
		for (Event evt : evts)
		{
			if (!StoopidHelpers.isNullOrEmpty(pagedef.FolderList) && !pagedef.FolderList.equals(evt.FolderID))
				continue;
			if (!StoopidHelpers.isNullOrEmpty(pagedef.Categories) && (evt.CatIDs == null || !evt.CatIDs.contains(pagedef.Categories)))
				continue;
			res.add(evt);
			if (pagedef.MaxCount > 0 && res.size() >= pagedef.MaxCount)
				break;
		}
		return res;
	}

	public static void cleanQueue(SQLiteDatabase db)
	{
		new Event().doQuery(db, "DELETE FROM ND_Event WHERE Direction=" + EVT_DIRECTION_OUT + " AND Operation IN (" + EVT_OPERATION_DELETE + "," + EVT_OPERATION_MOVE + ")", null);
		new Event().doQuery(db, "UPDATE ND_Event SET Direction=" + EVT_DIRECTION_IN + ", Status=1 WHERE Direction=" + EVT_DIRECTION_OUT, null);
	}

	public static void queueMoveOperation(SQLiteDatabase db, long iitem, String FolderID)
	{
		Event org = getEventForID(db, iitem);
		if (org == null || FolderID == null || FolderID.equals(org.FolderID))
			return;
		Event evt = org.clone();
		evt._id = -1;
		evt.OriginalEventID = org.EventID;
		evt.OriginalEventChangeKey = org.EventChangeKey;
		evt.Direction = EVT_DIRECTION_OUT;
		evt.Status = 2;
		evt.Operation = EVT_OPERATION_MOVE;
		evt.FolderID = FolderID;
		evt.EventID = "" + System.currentTimeMillis();
		evt.save(db, null);
		org.TempFolderId = org.FolderID;
		org.FolderID = FolderID;
		org.save(db, null);
	}

	// ---------------- recurrence ----------------

	public boolean[] getRecDaySelections(int mask)
	{
		boolean[] sel = new boolean[7];
		for (int i = 0; i < 7; i++)
			sel[i] = (mask & (1 << i)) != 0;
		return sel;
	}

	public static String getWeekDayList(int mask)
	{
		String[] names = new java.text.DateFormatSymbols().getShortWeekdays();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++)
		{
			if ((mask & (1 << i)) != 0)
			{
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(names[i + 1]);
			}
		}
		return sb.toString();
	}

	private static boolean dayMatches(int mask, Calendar c)
	{
		return (mask & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0;
	}

	// the nth (5 = last) day in the month of c that is one of the days of mask
	private static Calendar nthDayOfMonth(Calendar c, int nth, int mask)
	{
		Calendar d = (Calendar) c.clone();
		ArrayList<Integer> days = new ArrayList<Integer>();
		int max = d.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int dom = 1; dom <= max; dom++)
		{
			d.set(Calendar.DAY_OF_MONTH, dom);
			if (dayMatches(mask, d))
				days.add(dom);
		}
		if (days.size() == 0)
			return null;
		int ndx = (nth >= 5 || nth > days.size()) ? days.size() - 1 : Math.max(nth, 1) - 1;
		d.set(Calendar.DAY_OF_MONTH, days.get(ndx));
		return d;
	}

	private static int monthsBetween(Calendar a, Calendar b)
	{
		return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
	}

	/**
	 * The first occurrence of the series after current, counting periods from start (which
	 * fixes the interval's phase); count is raised by one.
	 */
	public Calendar getNextOcurrence(Calendar start, Calendar current, IntWrapper count)
	{
		int interval = Math.max(RecInterval, 1);
		Calendar next = (Calendar) current.clone();
		switch (RecType)
		{
			case 0:
				next.add(Calendar.DAY_OF_MONTH, interval);
				break;
			case 1:
			{
				int mask = RecDayOfWeek != 0 ? RecDayOfWeek : (1 << (start.get(Calendar.DAY_OF_WEEK) - 1));
				Calendar weekStart = (Calendar) start.clone();
				weekStart.add(Calendar.DAY_OF_MONTH, -(start.get(Calendar.DAY_OF_WEEK) - 1));
				long ws = StoopidHelpers.getMorningTime(weekStart.getTimeInMillis());
				for (int i = 0; i < 7 * interval * 2 + 7; i++)
				{
					next.add(Calendar.DAY_OF_MONTH, 1);
					long days = Math.round((double) (StoopidHelpers.getMorningTime(next.getTimeInMillis()) - ws) / DAY_MS);
					long weeks = days / 7;
					if (dayMatches(mask, next) && weeks % interval == 0)
						break;
				}
				break;
			}
			case 2:
			case 5:
			{
				int step = RecType == 2 ? interval : 12 * interval;
				int dom = RecDayOfMonth > 0 ? RecDayOfMonth : start.get(Calendar.DAY_OF_MONTH);
				for (int i = 1; i <= 48 * step; i++)
				{
					Calendar c = (Calendar) current.clone();
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.MONTH, i - 1);
					if (RecType == 5 && RecMonthOfYear > 0 && c.get(Calendar.MONTH) != RecMonthOfYear - 1)
						continue;
					if (monthsBetween(start, c) % step != 0)
						continue;
					c.set(Calendar.DAY_OF_MONTH, Math.min(dom, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
					if (c.after(current))
					{
						next = c;
						break;
					}
				}
				break;
			}
			case 3:
			case 6:
			{
				int step = RecType == 3 ? interval : 12 * interval;
				for (int i = 1; i <= 48 * step; i++)
				{
					Calendar c = (Calendar) current.clone();
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.MONTH, i - 1);
					if (RecType == 6 && RecMonthOfYear > 0 && c.get(Calendar.MONTH) != RecMonthOfYear - 1)
						continue;
					if (monthsBetween(start, c) % step != 0)
						continue;
					Calendar d = nthDayOfMonth(c, RecWeekOfMonth, RecDayOfWeek);
					if (d != null && d.after(current))
					{
						next = d;
						break;
					}
				}
				break;
			}
			default:
				next.add(Calendar.DAY_OF_MONTH, interval);
		}
		count.Value++;
		return next;
	}

	// a date column stored as NULL loads as the epoch
	private static boolean isSet(Date dt)
	{
		return dt != null && dt.getTime() > 0;
	}

	public static ArrayList<Event> getUnexpandedEvents(SQLiteDatabase db, Date until)
	{
		return loadList(db, "IsRecurrence=1 AND RecurrenceParent IS NULL AND IsFullyExpanded=0 AND (LastExpansionTime IS NULL OR LastExpansionTime<?)", new String[] { "" + until.getTime() }, null, null);
	}

	public static void expandRecurrences(SQLiteDatabase db, Date until)
	{
		ArrayList<Event> evts = getUnexpandedEvents(db, until);
		if (evts.size() > 0)
			expandEventsToDate(db, evts, until);
	}

	// an occurrence deleted here (a deleted exception of the series) is not brought back
	static boolean isDeletedOccurrence(SQLiteDatabase db, String parentID, long start)
	{
		ND_EventExceptionData ex = new ND_EventExceptionData();
		ArrayList<DBBase> l = ex.loadWhere(db, false, ex.getColumnNames(), "ParentEventID=? AND IsDeleted=1 AND ExceptionStartTime=?",
				new String[] { parentID, "" + start }, null, null, null, null, null);
		return l != null && !l.isEmpty();
	}

	/**
	 * Stores the occurrences of each series that start before until (and have not been stored
	 * yet), and records how far each series is expanded. One expansion runs at a time: the
	 * calendar's pages and its recurrence refresh expand from their own threads.
	 */
	public static synchronized void expandEventsToDate(SQLiteDatabase db, ArrayList<Event> masters, Date until)
	{
		for (Event master : masters)
		{
			if (master.StartDateTime == null || master.EndDateTime == null)
				continue;
			long duration = master.EndDateTime.getTime() - master.StartDateTime.getTime();
			Calendar start = Calendar.getInstance();
			start.setTime(master.StartDateTime);
			Calendar cur = (Calendar) start.clone();
			IntWrapper count = new IntWrapper(1);
			long from = isSet(master.LastExpansionTime) ? master.LastExpansionTime.getTime() : Long.MIN_VALUE;
			boolean bEnded = false;
			// the first occurrence is the series start, unless the start does not fit the rule
			if (master.RecType == 1 && master.RecDayOfWeek != 0 && !dayMatches(master.RecDayOfWeek, cur))
			{
				Calendar back = (Calendar) cur.clone();
				back.add(Calendar.DAY_OF_MONTH, -1);
				cur = master.getNextOcurrence(start, back, new IntWrapper(0));
			}
			int seq = 0;
			while (true)
			{
				if (master.RecOccurrences > 0 && count.Value > master.RecOccurrences)
				{
					bEnded = true;
					break;
				}
				if (isSet(master.RecUntil) && cur.getTimeInMillis() > master.RecUntil.getTime())
				{
					bEnded = true;
					break;
				}
				if (cur.getTimeInMillis() >= until.getTime())
					break;
				if (seq >= MAX_EXPANSION)
				{
					bEnded = true;
					break;
				}
				if (cur.getTimeInMillis() >= from && getChildEventForParentID(db, master.EventID, cur.getTimeInMillis()) == null
						&& !isDeletedOccurrence(db, master.EventID, cur.getTimeInMillis()))
				{
					Event occ = master.clone();
					occ._id = 0;
					occ.RecurrenceParent = master.EventID;
					occ.EventID = master.EventID + "_" + cur.getTimeInMillis();
					occ.StartDateTime = cur.getTime();
					occ.EndDateTime = new Date(cur.getTimeInMillis() + duration);
					occ.ExpansionSequenceNumber = seq;
					occ.IsFullyExpanded = 1;
					occ.Direction = EVT_DIRECTION_IN;
					occ.Operation = 0;
					if (master.ReminderStatus == REMINDER_PENDING && master.ReminderMinutes >= 0)
						occ.ReminderAt = new Date(cur.getTimeInMillis() - master.ReminderMinutes * 60000L);
					occ.save(db, null);
				}
				seq++;
				cur = master.getNextOcurrence(start, cur, count);
			}
			master.LastExpansionTime = until;
			master.IsFullyExpanded = bEnded ? 1 : 0;
			master.save(db, null);
		}
	}

	// ---------------- times ----------------

	public boolean isCancelled()
	{
		return MeetingStatus != null && (MeetingStatus.equalsIgnoreCase("CANCELLED") || MeetingStatus.equals("5") || MeetingStatus.equals("7"));
	}

	public boolean IsPast()
	{
		return IsPast(StartDateTime);
	}

	// the time is before now
	public static boolean IsPast(Date dt)
	{
		return dt != null && dt.before(new Date());
	}

	public boolean IsEndPast()
	{
		return EndDateTime != null && EndDateTime.before(new Date());
	}

	public boolean isAllDayOfMultiDayEvent()
	{
		return mbAllDayOfMultiDayEvent;
	}

	public void setAllDayOfMultiDayEvent(boolean b)
	{
		mbAllDayOfMultiDayEvent = b;
	}

	/**
	 * An all-day event runs from midnight to midnight of the local day.
	 */
	public void fixupAllDayTimes()
	{
		if (!IsAllDay || StartDateTime == null)
			return;
		long start = StoopidHelpers.getMorningTime(StartDateTime.getTime());
		long end = EndDateTime != null ? StoopidHelpers.getMorningTime(EndDateTime.getTime() - 1) + DAY_MS : start + DAY_MS;
		if (end <= start)
			end = start + DAY_MS;
		StartDateTime = new Date(start);
		EndDateTime = new Date(end);
	}

	/**
	 * Whether the event runs across the whole of the given day of the view (so it is drawn with
	 * the all-day events): it starts before that day and ends after it.
	 */
	public boolean isShownAsSpanningEvent(Date viewStart, int day)
	{
		if (StartDateTime == null || EndDateTime == null || viewStart == null)
			return false;
		long dayStart = StoopidHelpers.getMorningTime(viewStart.getTime()) + day * DAY_MS;
		return StartDateTime.getTime() <= dayStart && EndDateTime.getTime() >= dayStart + DAY_MS;
	}

	public boolean overlapsEvent(Event other)
	{
		if (other == null || StartDateTime == null || EndDateTime == null || other.StartDateTime == null || other.EndDateTime == null)
			return false;
		return StartDateTime.before(other.EndDateTime) && other.StartDateTime.before(EndDateTime);
	}

	private static String fmt(String pattern, Date dt)
	{
		return DateFormat.format(pattern, dt).toString();
	}

	public static String getWidgetTimingString(boolean bAllDay, Date start, Date end)
	{
		if (start == null)
			return "";
		if (bAllDay)
			return fmt(Constants.getDFMT_DATE_NOYEAR(), start);
		if (end == null || StoopidHelpers.getMorningTime(start.getTime()) != StoopidHelpers.getMorningTime(end.getTime()))
			return fmt(Constants.getDFMT_DATETIME_NOYEAR(), start) + " - " + (end == null ? "" : fmt(Constants.getDFMT_DATETIME_NOYEAR(), end));
		return fmt(Constants.getDFMT_TIME(), start) + " - " + fmt(Constants.getDFMT_TIME(), end);
	}

	public String getWidgetTimingString()
	{
		return getWidgetTimingString(IsAllDay, StartDateTime, EndDateTime);
	}

	public String getTimingStringShort()
	{
		if (StartDateTime == null)
			return "";
		if (IsAllDay)
			return fmt(Constants.getDFMT_DATE_NOYEAR(), StartDateTime);
		return fmt(Constants.getDFMT_TIME(), StartDateTime);
	}

	/**
	 * When the event starts, as told in a reminder.
	 */
	public String getTimeToStr()
	{
		if (StartDateTime == null)
			return "";
		long mins = (StartDateTime.getTime() - System.currentTimeMillis()) / 60000;
		if (mins > 0 && mins < 60)
			return fmt(Constants.getDFMT_TIME(), StartDateTime) + " (" + mins + " min)";
		if (StoopidHelpers.getMorningTime(StartDateTime.getTime()) == StoopidHelpers.getMorningTime(System.currentTimeMillis()))
			return fmt(Constants.getDFMT_TIME(), StartDateTime);
		return fmt(Constants.getDFMT_DATETIME_NOYEAR(), StartDateTime);
	}

	public String getReminderDescription()
	{
		if (ReminderStatus == REMINDER_NONE || ReminderMinutes < 0)
			return "None";
		if (ReminderMinutes >= 1440 && ReminderMinutes % 1440 == 0)
			return (ReminderMinutes / 1440) + " day(s)";
		if (ReminderMinutes >= 60 && ReminderMinutes % 60 == 0)
			return (ReminderMinutes / 60) + " hour(s)";
		return ReminderMinutes + " minutes";
	}

	public String getShortName(int len)
	{
		String s = Subject == null ? "" : Subject;
		return s.length() <= len ? s : s.substring(0, len) + "...";
	}

	// RFC 2445 duration
	public String getDuration2445()
	{
		if (StartDateTime == null || EndDateTime == null)
			return "PT0M";
		long mins = (EndDateTime.getTime() - StartDateTime.getTime()) / 60000;
		if (IsAllDay && mins % 1440 == 0)
			return "P" + (mins / 1440) + "D";
		return "PT" + mins + "M";
	}

	// ---------------- reminders ----------------

	public static ArrayList<Event> getRipeAppointments(SQLiteDatabase db)
	{
		return loadList(db, "ReminderStatus IN (" + REMINDER_PENDING + "," + REMINDER_SNOOZED + ") AND ReminderAt<=? AND " + SHOWN, new String[] { "" + (System.currentTimeMillis() + 1000) }, "ReminderAt ASC", null);
	}

	public static ArrayList<Event> getAutoSnoozedAppointments(SQLiteDatabase db)
	{
		return loadList(db, "ReminderStatus=" + REMINDER_SNOOZED + " AND ReminderAt>? AND " + SHOWN, new String[] { "" + (System.currentTimeMillis() + 1000) }, "ReminderAt ASC", null);
	}

	// reminders of events that are over are not shown any more
	public static void suppressRottenAppointments(SQLiteDatabase db)
	{
		new Event().doQuery(db, "UPDATE ND_Event SET ReminderStatus=" + REMINDER_DISMISSED + " WHERE ReminderStatus=" + REMINDER_PENDING + " AND EndDateTime<" + System.currentTimeMillis(), null);
	}

	public static Event getNextRemindableAppointment(SQLiteDatabase db)
	{
		ArrayList<Event> evts = loadList(db, "ReminderStatus IN (" + REMINDER_PENDING + "," + REMINDER_SNOOZED + ") AND ReminderAt>? AND " + SHOWN, new String[] { "" + System.currentTimeMillis() }, "ReminderAt ASC", "1");
		return evts.size() > 0 ? evts.get(0) : null;
	}

	// the reminders shown and not dismissed yet
	public static ArrayList<Event> getReminders(SQLiteDatabase db)
	{
		return loadList(db, "ReminderStatus IN (" + REMINDER_SHOWN + "," + REMINDER_SNOOZED + ")", null, "StartDateTime ASC", null);
	}

	public static void cancelActiveReminders(SQLiteDatabase db)
	{
		new Event().doQuery(db, "UPDATE ND_Event SET ReminderStatus=" + REMINDER_DISMISSED + " WHERE ReminderStatus IN (" + REMINDER_SHOWN + "," + REMINDER_SNOOZED + ")", null);
	}

	// keeps the list ordered by start, without the same event twice
	public static void InsertEvent(ArrayList<Event> evts, Event evt)
	{
		for (int i = 0; i < evts.size(); i++)
		{
			Event e = evts.get(i);
			if (e._id == evt._id)
				return;
			if (evt.StartDateTime != null && e.StartDateTime != null && evt.StartDateTime.before(e.StartDateTime))
			{
				evts.add(i, evt);
				return;
			}
		}
		evts.add(evt);
	}

	/**
	 * Reminds again after mins minutes; a negative value reminds that many minutes before the
	 * start, which leaves no reminder time when that moment has passed.
	 */
	public void snooze(int mins)
	{
		long now = System.currentTimeMillis();
		if (mins < 0)
		{
			long at = StartDateTime != null ? StartDateTime.getTime() + mins * 60000L : 0;
			ReminderAt = at > now ? new Date(at) : null;
		}
		else
			ReminderAt = new Date(now + mins * 60000L);
		if (ReminderAt != null)
			ReminderStatus = REMINDER_SNOOZED;
	}

	public void snooze(Context ctx, int mins)
	{
		snooze(mins);
		if (ReminderAt == null)
			return;
		SQLiteDatabase db = com.fennolix.servicemanager.BaseServiceProvider.getAppDatabase();
		save(db, null);
		AppointmentReminderSvc.enqueueNextReminders(db, ctx);
	}

	// ---------------- iCalendar ----------------

	public static int getFBCode(String busyStatus)
	{
		if (busyStatus == null)
			return 2;
		String s = busyStatus.trim().toUpperCase(Locale.US);
		if (s.equals("FREE")) return 0;
		if (s.equals("TENTATIVE")) return 1;
		if (s.equals("OOF") || s.equals("OUTOFOFFICE")) return 3;
		return 2;
	}

	private static String getFBString(int code)
	{
		switch (code)
		{
			case 0: return "FREE";
			case 1: return "TENTATIVE";
			case 3: return "OOF";
			default: return "BUSY";
		}
	}

	private static final byte[] GLOBALID_HEADER = new byte[] { 0x04, 0x00, 0x00, 0x00, (byte) 0x82, 0x00, (byte) 0xE0, 0x00, 0x74, (byte) 0xC5, (byte) 0xB7, 0x10, 0x1A, (byte) 0x82, (byte) 0xE0, 0x08 };
	private static final String VCAL_UID = "vCal-Uid";

	/**
	 * The Outlook global object id (hex) that carries the given UID.
	 */
	public static String getVCalGlobalID(String uid)
	{
		if (uid == null)
			return null;
		byte[] data;
		try
		{
			data = (VCAL_UID + "\u0001\u0000\u0000\u0000" + uid + "\u0000").getBytes("ISO-8859-1");
		}
		catch (Exception e)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : GLOBALID_HEADER)
			sb.append(String.format("%02X", b & 0xff));
		for (int i = 0; i < 4 + 8 + 8; i++)
			sb.append("00");
		int n = data.length;
		sb.append(String.format("%02X%02X%02X%02X", n & 0xff, (n >> 8) & 0xff, (n >> 16) & 0xff, (n >> 24) & 0xff));
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	/**
	 * The UID carried in an Outlook global object id; other ids come back as they are.
	 */
	public static String convertGuidToUID(String guid)
	{
		if (guid == null || guid.length() < 80 || !guid.matches("[0-9A-Fa-f]+"))
			return guid;
		try
		{
			byte[] b = new byte[guid.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(guid.substring(2 * i, 2 * i + 2), 16);
			int n = (b[36] & 0xff) | ((b[37] & 0xff) << 8) | ((b[38] & 0xff) << 16) | ((b[39] & 0xff) << 24);
			String data = new String(b, 40, Math.min(n, b.length - 40), "ISO-8859-1");
			if (data.startsWith(VCAL_UID))
			{
				String uid = data.substring(VCAL_UID.length() + 4);
				int z = uid.indexOf('\u0000');
				return z >= 0 ? uid.substring(0, z) : uid;
			}
		}
		catch (Exception e)
		{
		}
		return guid;
	}

	private static String icalTime(Date dt, boolean bDateOnly)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(bDateOnly ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
		if (!bDateOnly)
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(dt);
	}

	private static String icalText(String s)
	{
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
	}

	/**
	 * The event as an iCalendar object (METHOD method) sent by email.
	 */
	public String getiCal(String email, String organizer, String method)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCALENDAR\r\nPRODID:-//Fennolix//Nitroid//EN\r\nVERSION:2.0\r\n");
		sb.append("METHOD:").append(method).append("\r\n");
		sb.append("BEGIN:VEVENT\r\n");
		sb.append("UID:").append(icalText(UID != null ? UID : EventID)).append("\r\n");
		sb.append("DTSTAMP:").append(icalTime(new Date(), false)).append("\r\n");
		if (StartDateTime != null)
			sb.append(IsAllDay ? "DTSTART;VALUE=DATE:" : "DTSTART:").append(icalTime(StartDateTime, IsAllDay)).append("\r\n");
		if (EndDateTime != null)
			sb.append(IsAllDay ? "DTEND;VALUE=DATE:" : "DTEND:").append(icalTime(EndDateTime, IsAllDay)).append("\r\n");
		sb.append("SUMMARY:").append(icalText(Subject)).append("\r\n");
		if (!StoopidHelpers.isNullOrEmpty(Location))
			sb.append("LOCATION:").append(icalText(Location)).append("\r\n");
		if (!StoopidHelpers.isNullOrEmpty(Body))
			sb.append("DESCRIPTION:").append(icalText(Body)).append("\r\n");
		String org = !StoopidHelpers.isNullOrEmpty(organizer) ? organizer : email;
		if (!StoopidHelpers.isNullOrEmpty(org))
			sb.append("ORGANIZER:MAILTO:").append(org).append("\r\n");
		sb.append("X-MICROSOFT-CDO-BUSYSTATUS:").append(getFBString(FBStatus)).append("\r\n");
		sb.append("X-MICROSOFT-CDO-ALLDAYEVENT:").append(IsAllDay ? "TRUE" : "FALSE").append("\r\n");
		sb.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
		return sb.toString();
	}

	/**
	 * A reply to the organiser proposing another time (iCalendar COUNTER).
	 */
	public String generateProposal(Date start, Date end)
	{
		Event prop = this.clone();
		prop.StartDateTime = start;
		prop.EndDateTime = end;
		AccountParameters ap = com.fennolix.servicemanager.BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		return prop.getiCal(ap != null ? ap.EmailAddress : null, Organizers, "COUNTER");
	}

	/**
	 * The text quoted when replying to or forwarding the event.
	 */
	public String getEventBody()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Subject == null ? "" : Subject).append("\n");
		sb.append(getWidgetTimingString()).append("\n");
		if (!StoopidHelpers.isNullOrEmpty(Location))
			sb.append(Location).append("\n");
		if (!StoopidHelpers.isNullOrEmpty(Body))
			sb.append("\n").append(Body);
		return sb.toString();
	}
}
