package com.fennolix.nitroid.calendar;

import android.view.View;

import com.fennolix.data.appobjects.Event;

import java.util.Date;

/**
 * Base interface implemented by listeners that can be passed into different
 * calendar views in order to receive listener callbacks.
 */
public interface ICalendarActionListener {

	/**
	 * Drill down into the specified day.
	 * 
	 * @param date
	 */
	void drillDown(Date date);
	
	/**
	 * Long press on the specified event on the specified gesture view
	 */
	void longPressEvent(View view, Event selectedEvent);
	/**
	 * Long press on the specified time on the specified gesture view
	 */
	void longPressTime(View view, Date date);
	
	/**
	 * Called when the dimensions of the gesture view change.
	 */
	void onSizeChanged(View gestureView, int width, int height, int oldw);

    /**
     * Called with the event that should become the selected one in the view.
     */
    void updateSelectedEvent(Event event);

    /**
     * Called with the date of a day the user picked, without drilling down into it.
     */
    void daySelected(Date date);
}
