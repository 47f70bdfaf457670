package com.fennolix.nitroid.calendar;

import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.BaseActivity;

/**
 * Base of the classic calendar screens. The reminders dialog hands an event back to its screen to
 * be snoozed.
 */
public abstract class CalendarViewBase extends BaseActivity
{
	/**
	 * Called by the reminders dialog with the event to snooze.
	 */
	public abstract void snoozeDialog(Event evt);
}
