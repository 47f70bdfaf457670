/*
 * Parses a WebDAV multistatus reply of calendar properties and stores one event for each
 * successful propstat through the service provider. saveCalendarItems walks the whole document
 * with a pull parser and hands each response element to processCalendarResponseNode. That method
 * reads forward to the element's end and, for each propstat, lets processPropStats fill the shared
 * Event from a parsed PropstatInfo. The parser position is shared, so each helper must leave it
 * inside the current response for the outer loop to resume correctly.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetCalendarResponse {
  
  /**
   * Returns the number of response elements reached, counted whether or not their propstat saved
   * an event. Any exception stops the walk silently, and the count so far is returned.
   */
  public int saveCalendarItems(StatusBarUpdater uiupdater, String body, BaseServiceProvider bsp, boolean bNeedsClearing, Date day, int nDays) {
    int nCals = 0;

    try {
      XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
      parserFact.setNamespaceAware(true);
      XmlPullParser xpp = parserFact.newPullParser();

      xpp.setInput(new StringReader(body));

      int currEvent = xpp.getEventType();
      String sEvent = xpp.getName();
      while(currEvent != XmlPullParser.END_DOCUMENT) {
        if( currEvent == xpp.START_TAG ) {
          sEvent = xpp.getName();
        }
        if( ((currEvent == xpp.START_TAG) && sEvent.equals("response")) ) {
          UIHelpers.UpdateUI(uiupdater, null, "Processing event " + (nCals + 1));

          // Clearing runs at most once per call, only when day is set, and only right before the
          // first event is written. A reply with no response elements therefore leaves the
          // existing events untouched.
          if (bNeedsClearing && day != null) {
            bsp.clearEventsForDay(bsp.mAccountParams.AccountID, day, nDays);
            bNeedsClearing = false;
          }

          processCalendarResponseNode(xpp, bsp);
          nCals++;
        }      	
        currEvent = xpp.next();
      }
    }
    catch(Exception e) {
    }
    return nCals;
  }
  
  /**
   * Reads from the response start tag to its matching end tag. The href text must come before the
   * propstat to become the event ID; otherwise the saved event gets a null ID.
   */
  private void processCalendarResponseNode(XmlPullParser xpp, BaseServiceProvider bsp) throws XmlPullParserException, IOException {
    String href = null;
    Event evt = new Event();
    int currEvent = xpp.getEventType();
    String sEvent = xpp.getName();
    while( !((currEvent == XmlPullParser.END_TAG) && xpp.getName().equals("response")) ) {
      if( currEvent == xpp.START_TAG ) {
        sEvent = xpp.getName();
      }
      if( (currEvent == xpp.START_TAG) && sEvent.equals("href") ) {
        href = xpp.nextText();
      }
      if( (currEvent == xpp.START_TAG) && sEvent.equals("propstat") ) {
        // Only a propstat with status 200 saves an event. The href of this response then replaces
        // the EventID that processPropStats read from the properties.
        if (processPropStats(xpp, bsp, evt)) {
          evt.EventID = href;
          bsp.SaveEvent(bsp.mAccountParams.AccountID, evt, true, false, null);
        }      
      }
      
      currEvent = xpp.next();
    }
  }
  
  /**
   * Returns true only when the propstat parsed and its status is 200. A parse failure or any other
   * status returns false, and the event is not saved.
   */
  private boolean processPropStats(XmlPullParser xpp, BaseServiceProvider bsp, Event evt) throws XmlPullParserException, IOException {
    try {
      PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
      if (psi != null && psi.StatusCode == 200) {
            evt.AccountID=bsp.mAccountParams.AccountID; 
            evt.Direction=1; 
            evt.Status=1;
            evt.FBStatus=Event.getFBCode(psi.getStringProperty("busystatus"));
            evt.Privacy=psi.getIntProperty("sensitivity", 0);
            evt.AttendeeStatus=psi.getIntProperty("attendeestatus", 5);
            evt.MeetingStatus=psi.getStringProperty("meetingstatus");
            evt.EventChangeKey=psi.getStringProperty("repl-uid"); 
            evt.UID=psi.getStringProperty("uid");
            evt.IsOrganizer=(psi.getIntProperty("isorganizer", 0) != 0); 
            evt.IsAllDay = (psi.getIntProperty("alldayevent", 0) == 1); 
            evt.Body=psi.getStringProperty("textdescription");
            // The duration is in seconds and defaults to 3600, so a missing value gives 60 minutes
            // and 1800 gives 30.
            evt.DurationMins=psi.getIntProperty("duration", 3600) / 60; 
            evt.EndDateTime=psi.getDateProperty("dtend", null); 
            evt.IsUTC=true;
            evt.EventID=psi.getURLProperty("href");
            evt.IsRecurrence=(psi.getIntProperty("instancetype", 0) != 0); 
            evt.Location=psi.getStringProperty("location");
            evt.Organizers=psi.getStringProperty("organizer");
            evt.StartDateTime=psi.getDateProperty("dtstart", StoopidHelpers.getTodayDateOnly());
            evt.Subject=psi.getStringProperty("subject");
            
            evt.ReminderAt=psi.getDateProperty("remindernexttime", null);
            // A next reminder time earlier than the start of tomorrow is kept as it is. A later or
            // missing time is rebuilt from the reminder offset instead.
            if (evt.ReminderAt != null && evt.ReminderAt.getTime() < StoopidHelpers.getTomorrowDateOnly().getTime()) {
              evt.ReminderType=1;
              evt.ReminderStatus=Event.REMINDER_PENDING;
            }
            else {
              int nsecsPrior = psi.getIntProperty("reminderoffset", -1);
              // For example, a start of 10:00 and an offset of 900 seconds give a reminder at
              // 9:45. An offset of -1 (the default when absent) or a null start means no reminder.
              if (nsecsPrior >= 0 && evt.StartDateTime != null) {
                // Reminder is the given number of seconds before the start
                evt.ReminderAt = new Date(evt.StartDateTime.getTime() - (nsecsPrior*1000));
                evt.ReminderType=1;
                evt.ReminderStatus=Event.REMINDER_PENDING;
              }
              else {
                evt.ReminderType=2;
                evt.ReminderStatus=Event.REMINDER_NONE;
              }
            }
            return true;
      }
    }
    catch (Exception ex) {
    }
    return false;
  }

}
