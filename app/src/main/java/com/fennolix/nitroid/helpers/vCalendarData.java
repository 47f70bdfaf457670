/*
 * Parses iCalendar text with ical4j and maps its VEVENT data onto the app's Event type. The
 * constructor builds the calendar once into calBuilt, and getEvent walks it, creating a new Event
 * on each call. Each VEVENT found writes into the same Event, so later components overwrite scalar
 * fields while attendee lists keep growing. Reminder minutes from an event's first alarm are
 * turned into an absolute reminder time at the end, and recurrence rules are turned into Rec*
 * fields through getRecType and makeWeekMask.
 */
package com.fennolix.nitroid.helpers;

import com.fennolix.data.appobjects.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;

public class vCalendarData extends BaseContentFile {
	/**
	 * Stays null when parsing fails, and getEvent then returns null.
	 */
	Calendar calBuilt;

	public vCalendarData(String content) {
		calBuilt = null;
		CalendarBuilder cb = new CalendarBuilder();

		// Only parameterless DTSTART values are rewritten, anywhere in the text; e.g.
		// DTSTART:16010101T020000 becomes DTSTART:19910101T020000, while DTSTART;TZID=...:1601...
		// is left as it is.
		String s = content.replace("DTSTART:1601", "DTSTART:1991");
        StringReader sr = new StringReader(s);
        BufferedReader br = new BufferedReader(sr );

		try {
            CallLogger.Log("Parsing calendar");
            // An IOException leaves calBuilt null with nothing logged, while a parse error is
            // logged; in both cases the finally block still closes both readers.
            calBuilt = cb.build(br);
		} catch (IOException e) {
		} catch (ParserException e) {
            CallLogger.Log("ParserException :"+e.getMessage());
		}
        finally
        {
            try {
                br.close();
            } catch (IOException e) {

            }
            sr.close();
        }
	}

	public Event getEvent() {
		Event evt = new Event();
		if (calBuilt == null) {
			evt = null;
		} else {
			Iterator i = calBuilt.getComponents().iterator();
			while (i.hasNext()) {
				Component component = (Component) i.next();

				if (component.getName().equalsIgnoreCase("VEVENT")) {
					VEvent vevt = (VEvent) component;
					// Only the first alarm of the event is read.
					if (!vevt.getAlarms().isEmpty()) {
						VAlarm alm = (VAlarm) (vevt.getAlarms().get(0));
						if (alm.getTrigger() != null) {
							if (alm.getTrigger().getDuration() != null) {
								// Weeks, days, hours and minutes are folded into minutes, ignoring
								// seconds; e.g. P1DT2H gives 1*1440 + 2*60 = 1560.
								evt.ReminderMinutes = alm.getTrigger().getDuration().getWeeks() * 7 * 24 * 60
										+ alm.getTrigger().getDuration().getDays() * 24 * 60 + alm.getTrigger().getDuration().getHours()
										* 60 + alm.getTrigger().getDuration().getMinutes();
							}
							// When ReminderMinutes is non-negative at the end, this absolute time
							// is replaced by the time computed from the start.
							if (alm.getTrigger().getDateTime() != null) {
								evt.ReminderAt = alm.getTrigger().getDateTime();
							}
							evt.ReminderType = 1;
						}
					}

					Iterator j = component.getProperties().iterator();
					while (j.hasNext()) {
						Property property = (Property) j.next();

                        CallLogger.Log("Property ["+property.getName()+", "+property.getValue()+"]");

                        if (property.getName().equalsIgnoreCase("DTSTART")) {
							if (property.getParameter(Parameter.TZID) != null) {
								evt.StartDateTime = ((DtStart) property).getDate();
							} else {
								evt.StartDateTime = ExchangeDateFormats.parseDate(property.getValue());
							}
							// A DTSTART with a TZID parameter is resolved through that zone, so the start is UTC.
							evt.IsUTC=true;
						} else if (property.getName().equalsIgnoreCase("DTEND")) {
							if (property.getParameter(Parameter.TZID) != null) {
								evt.EndDateTime = ((DtEnd) property).getDate();
							} else {
								evt.EndDateTime = ExchangeDateFormats.parseDate(property.getValue());
							}
						} else if (property.getName().equalsIgnoreCase("ATTENDEE")) {
							try {
								net.fortuna.ical4j.model.property.Attendee att = (net.fortuna.ical4j.model.property.Attendee) property;
								Parameter opt = att.getParameters().getParameter("ROLE");
								if (opt != null && opt.getValue().equalsIgnoreCase("OPT-PARTICIPANT")) {
									if (evt.Optionals != null) {
										evt.Optionals = evt.Optionals + ";" + getEmailAddress(att);
									} else {
										evt.Optionals = getEmailAddress(att);
									}
								} else {
									if (evt.Attendees != null) {
										evt.Attendees = evt.Attendees + ";" + getEmailAddress(att);
									} else {
										evt.Attendees = getEmailAddress(att);
									}
								}
							} catch (Exception e) {
								// skip this attendee on error
							}
						} else if (property.getName().equalsIgnoreCase("LOCATION")) {
							evt.Location = property.getValue();
						} else if (property.getName().equalsIgnoreCase("DESCRIPTION")) {
							evt.Body = property.getValue();
						} else if (property.getName().equalsIgnoreCase("SUMMARY")) {
							evt.Subject = property.getValue();
						} else if (property.getName().equalsIgnoreCase("X-MICROSOFT-CDO-ALLDAYEVENT")) {
							// Only "true", ignoring case, marks all-day; any other value clears
							// the flag.
							evt.IsAllDay = (property.getValue().equalsIgnoreCase("true"));
						} else if (property.getName().equalsIgnoreCase("X-MICROSOFT-CDO-BUSYSTATUS")) {
							evt.FBStatus = Event.getFBCode(property.getValue());
						} else if (property.getName().equalsIgnoreCase("UID")) {
							evt.EventChangeKey = property.getValue();
							evt.UID = property.getValue();
						} else if (property.getName().equalsIgnoreCase("RRULE")) {
							// An interval of -1 means the rule has no INTERVAL and is stored as 1,
							// and only the first BYMONTHDAY and BYMONTH values are kept. E.g.
							// FREQ=MONTHLY;BYDAY=2TU gives RecType 3, RecDayOfWeek 4 and
							// RecWeekOfMonth 2 from the BYDAY offset. A rule that fails to parse
							// leaves every Rec* field and IsRecurrence unchanged.
							try {
								Recur rec = new Recur(property.getValue());
								evt.RecOccurrences = rec.getCount();
								evt.RecInterval = rec.getInterval() == -1 ? 1 : rec.getInterval();
								evt.RecType = getRecType(rec);
								if (rec.getMonthDayList() != null && rec.getMonthDayList().size() > 0)
									evt.RecDayOfMonth = (Integer) rec.getMonthDayList().get(0);
								if (rec.getMonthList() != null && rec.getMonthList().size() > 0) {
									evt.RecMonthOfYear = (Integer) rec.getMonthList().get(0);
								}
								if (rec.getDayList() != null && rec.getDayList().size() > 0) {
									evt.RecDayOfWeek = makeWeekMask(rec.getDayList());
								}
								if (rec.getDayList() != null && rec.getDayList().size() > 0
										&& ((WeekDay) rec.getDayList().get(0)).getOffset() != 0) {
									evt.RecWeekOfMonth = ((WeekDay) rec.getDayList().get(0)).getOffset();
								} else if (rec.getSetPosList() != null && rec.getSetPosList().size() > 0) {
									evt.RecWeekOfMonth = (Integer) rec.getSetPosList().get(0);
								}
								// A negative position counts from the month's end; 5 stands for the last.
								if (evt.RecWeekOfMonth < 0)
									evt.RecWeekOfMonth = 5;
								evt.IsRecurrence = true;
							} catch (ParseException e) {
							}
						}
					}
				}
			}

			// The long casts keep the product from overflowing int above about 35791 minutes; e.g.
			// 15 minutes puts ReminderAt 900000 ms before StartDateTime. ReminderType is 1 only
			// when a VEVENT alarm had a trigger.
			if (evt.ReminderMinutes >= 0 && evt.ReminderType == 1) {
				evt.ReminderAt = new Date(evt.StartDateTime.getTime() - ((long) evt.ReminderMinutes) * (long) 60 * (long) 1000);
				evt.ReminderType = 1;
				evt.ReminderStatus = Event.REMINDER_PENDING;
			}
		}
		return evt;
	}

	private String getEmailAddress(Attendee att) {
		String rawSchemeSpecificPart = "";
		if (att.getCalAddress() != null && att.getCalAddress().getScheme().equals("mailto")) {
			rawSchemeSpecificPart = att.getCalAddress().getRawSchemeSpecificPart();
		} else {
			Parameter parm = att.getParameter("CN");
			if (parm != null)
				rawSchemeSpecificPart = parm.getValue();
		}
		return rawSchemeSpecificPart;
	}

	// bit mask of weekdays, Sunday = 1 up to Saturday = 0x40
	private int makeWeekMask(WeekDayList dayList) {
		// BYDAY offsets are ignored and repeated days set the same bit; e.g. MO,WE,FR gives
		// 2|8|0x20 = 0x2A.
		int wk = 0;
		for (int i = 0; i < dayList.size(); i++) {
			String swk = ((WeekDay) dayList.get(i)).getDay();
			if (swk.equalsIgnoreCase("SU"))
				wk |= 1;
			if (swk.equalsIgnoreCase("MO"))
				wk |= 2;
			if (swk.equalsIgnoreCase("TU"))
				wk |= 4;
			if (swk.equalsIgnoreCase("WE"))
				wk |= 8;
			if (swk.equalsIgnoreCase("TH"))
				wk |= 0x10;
			if (swk.equalsIgnoreCase("FR"))
				wk |= 0x20;
			if (swk.equalsIgnoreCase("SA"))
				wk |= 0x40;
		}
		return wk;
	}

	private int getRecType(Recur rec) {
		// WEEKLY gives 1 and DAILY gives 0; MONTHLY gives 3 with a BYDAY list and 2 without, and
		// YEARLY gives 5 with one and 6 without. Any other frequency also gives 0.
		int i = 0;
		String freq = rec.getFrequency();
		if (freq.equalsIgnoreCase("WEEKLY"))
			i = 1;
		else if (freq.equalsIgnoreCase("DAILY"))
			i = 0;
		else if (freq.equalsIgnoreCase("MONTHLY")) {
			if (rec.getDayList() != null && rec.getDayList().size() > 0)
				i = 3;
			else
				i = 2;
		} else if (freq.equalsIgnoreCase("YEARLY")) {
			if (rec.getDayList() != null && rec.getDayList().size() > 0) {
				i = 5;
			}
			else
				i = 6;
		}
		return i;
	}
}
