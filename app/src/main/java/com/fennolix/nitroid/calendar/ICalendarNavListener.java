package com.fennolix.nitroid.calendar;

import java.util.Date;

/**
 * Navigation listener called by Calendar views to instruct the parent
 * to navigate to a specific date.
 */
public interface ICalendarNavListener {
	
	/**
	 * Instruct the listener to navigate to the specified date.
	 * @param date
	 * @param timezoneId
	 */
	void navigatedTo(Date date, Object timezoneId);
}
