package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.ASResponseSync;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.dataobjects.ND_EventExceptionData;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.sym.calendar.SYMCalendarDetailFragment;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Date;
import java.util.UUID;

/**
 * Base of the classic calendar screens that page through days, weeks and months. The day, week
 * and month views tell their screen about selection, scrolling and resizing; the statics open,
 * delete and answer events for every calendar screen.
 */
public abstract class SliderViewBase extends CalendarViewBase
{
	// Answers of DlgMeetingResponse
	public static final int RESPONSE_ACCEPT = 9;
	/**
	 * deleteOrRespondEvent maps these to the request's answers: accept 9 to 1, tentative 11 to 2
	 * and decline 10 to 3. Any other value returns before anything is sent.
	 */
	public static final int RESPONSE_DECLINE = 10;
	public static final int RESPONSE_TENTATIVE = 11;

	public abstract void updateSelectedEvent(Event evt);

	public abstract void ensureRectVisible(int y, int height);

	/** Starts a new event, at the given time or at the selected one when null. */
	public abstract void addEvent(Date start);

	public abstract void resized(int w, int h);

	/** Shows the day dt in day view. */
	public abstract void showDay(Date dt);

	public static void startEventView(Context ctx, long itemId)
	{
		Intent i = new Intent("windroid.SHOW_EVENT");
		i.putExtra("windroid.extra.ITEM_ID", itemId);
		ctx.startActivity(i);
	}

	/** Deletes the event (a whole series for an occurrence) here and on the server. */
	public static void deleteEvent(Event evt)
	{
		SYMCalendarDetailFragment.deleteEvent(evt);
	}

	/**
	 * Removes one occurrence of a recurring event from the calendar, here and on the server; an
	 * event that is no occurrence is deleted whole.
	 */
	public static void deleteEventOcurrence(Event evt)
	{
		// Without a RecurrenceParent the event is not an occurrence, so the whole event goes
		// through deleteEvent.
		if (evt.RecurrenceParent == null)
		{
			deleteEvent(evt);
			return;
		}
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		String error = "";
		evt.deleteWhere(db, "_id=" + evt._id, error);
		// the series keeps the occurrence as a deleted exception; its change goes up with the next sync
		ND_EventExceptionData ex = new ND_EventExceptionData();
		ex._id = -1;
		ex.ParentEventID = evt.RecurrenceParent;
		ex.AccountID = evt.AccountID;
		ex.IsDeleted = true;
		// The occurrence row is already gone from the database, but evt still holds its start and
		// end in memory, and they key the exception.
		ex.ExceptionStartTime = evt.StartDateTime;
		ex.ExceptionEndTime = evt.EndDateTime;
		ex.save(db, error);
		Event master = Event.getEventForID(db, evt.RecurrenceParent);
		// The master is marked only while its Direction isn't 2 yet. A second occurrence deleted
		// before the sync then leaves OriginalEventID as the first one set it.
		if (master != null && master.Direction != 2)
		{
			master.OriginalEventID = master.EventID;
			master.Direction = 2;
			master.Status = 2;
			master.Operation = 2;
			master.save(db, error);
		}
		// The refresh starts after every row is written, so it sees both the exception and the
		// marked master.
		StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
	}

	/**
	 * Removes the occurrence of the series evt that starts at recurrenceID (a cancelled
	 * instance); when there is none, the series is deleted.
	 */
	public static void deleteEventInstance(Event evt, Date recurrenceID)
	{
		if (evt == null)
			return;
		// Without a start time no single occurrence can be picked, so the series goes.
		if (recurrenceID == null)
		{
			deleteEvent(evt);
			return;
		}
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		// Only a row whose StartDateTime equals recurrenceID.getTime() exactly is removed. Only
		// local rows are touched here; nothing is queued for the server.
		new Event().deleteWhere(db, "RecurrenceParent=? AND StartDateTime=?",
				new String[] { evt.EventID, "" + recurrenceID.getTime() }, "");
	}

	/**
	 * Answers a meeting request (DlgMeetingResponse's answer; 0 sends nothing) with an optional
	 * message to the organizer. A declined meeting is removed from the calendar, here and on the
	 * server; an accepted or tentative one keeps the answer.
	 */
	public static void deleteOrRespondEvent(Event evt, int response, String responseString)
	{
		int answer;
		switch (response)
		{
		case RESPONSE_ACCEPT:
			answer = 1;
			break;
		case RESPONSE_TENTATIVE:
			answer = 2;
			break;
		case RESPONSE_DECLINE:
			answer = 3;
			break;
		default:
			return;
		}
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance, false);
		try
		{
			// The answer to the organizer is queued first. When no message comes back, only the
			// calendar is changed.
			MailMessage msg = ASResponseSync.enqueueRequest(evt, false, answer, responseString, db);
			if (msg != null)
				msg.save(db, null);
			String error = "";
			if (answer == 3)
			{
				// Queued as deleteEvent does, without a second answer to the organizer.
				Event del = new Event();
				del.Operation = Event.EVT_OPERATION_DELETE;
				del._id = -1;
				// For an occurrence, the delete names the series, so declining one occurrence
				// removes the whole series.
				del.OriginalEventID = (evt.RecurrenceParent != null) ? evt.RecurrenceParent : evt.EventID;
				del.FolderID = evt.FolderID;
				del.OriginalEventChangeKey = evt.EventChangeKey;
				// A UUID without its dashes, 32 hex characters.
				del.EventID = UUID.randomUUID().toString().replace("-", "");
				del.Direction = 2;
				del.Status = 2;
				del.Subject = evt.Subject;
				del.StartDateTime = evt.StartDateTime;
				del.EndDateTime = evt.EndDateTime;
				del.save(db, error);
				String seriesID = del.OriginalEventID;
				// Removes the answered row, the series master and every occurrence of the series
				// from the local calendar.
				new Event().deleteWhere(db, "_id=? OR EventID=? OR RecurrenceParent=?",
						new String[] { "" + evt._id, seriesID, seriesID }, error);
			}
			else
			{
				// AttendeeStatus as ActiveSync counts: 2 tentative, 3 accepted
				evt.AttendeeStatus = (answer == 1) ? 3 : 2;
				evt.save(db, error);
			}
		}
		catch (Exception e)
		{
			// A failure is only logged; the refresh below still starts.
			CallLogger.Log("Exception responding to meeting", e);
		}
		StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
	}
}
