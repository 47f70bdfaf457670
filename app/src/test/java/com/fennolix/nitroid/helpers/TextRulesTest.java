package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The string rules settings, connections and the mail view rest on: server host names, e-mail
 * domains, the stored notification setting, iCalendar line rewriting and linkified bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest
{
    @Test
    public void hostAndDomainParts()
    {
        // Scheme and path are dropped; the port stays.
        assertEquals("mail.corp.example:8443", StoopidHelpers.getHostNameOnly("https://mail.corp.example:8443/EWS/Exchange.asmx"));
        assertEquals("mail.corp.example", StoopidHelpers.getHostNameOnly("mail.corp.example"));
        assertEquals("corp.example", StoopidHelpers.getDomainForEmail("jane@corp.example"));
        // Null when there is no '@'.
        assertNull(StoopidHelpers.getDomainForEmail("jane"));
        // The domain is compared ignoring case.
        assertTrue(StoopidHelpers.isPersonalAccount("someone@Outlook.com"));
        assertFalse(StoopidHelpers.isPersonalAccount("someone@corp.example"));
        // Spaces, brackets and dashes go; the leading '+' stays.
        assertEquals("+15551234567", StoopidHelpers.normalizePhoneNumber("+1 (555) 123-4567"));
    }

    @Test
    public void notificationSettingSplitsSoundAndVibration()
    {
        // Sound and vibration are stored as one string split at '|'.
        String url = "/system/media/audio/notifications/ping.ogg|200,100,300";
        assertEquals("/system/media/audio/notifications/ping.ogg", StoopidHelpers.getSpeechOrURL(url));
        assertEquals("200,100,300", StoopidHelpers.getVibPattern(url));
        // No '|' means no vibration pattern.
        assertNull(StoopidHelpers.getVibPattern("New mail"));
        // An empty part before '|' gives null.
        assertNull(StoopidHelpers.getSpeechOrURL("|200"));
        // A leading 0 is added: the delay before the pattern starts, as Android's vibration
        // pattern expects.
        assertArrayEquals(new long[] { 0, 200, 100, 300 }, StoopidHelpers.getVibrationArray("200,100,300"));
        assertNull(StoopidHelpers.getVibrationArray(""));
    }

    @Test
    public void attendeeLinesLoseTheirParameters()
    {
        // The quoted name holds ':' and ';', so parameters end at the colon after the closing
        // quote; the tag is matched ignoring case, and "attendee" in the summary is left alone
        // since it doesn't start the line.
        String ical = "BEGIN:VEVENT\nATTENDEE;CN=\"Doe, John: Sales\";ROLE=REQ-PARTICIPANT:mailto:john@corp.example\n"
                + "Organizer;CN=Jane:mailto:jane@corp.example\nSUMMARY:attendee list\nEND:VEVENT";
        String s = StoopidHelpers.replaceTag(ical, "attendee", "\n", false, null, null);
        s = StoopidHelpers.replaceTag(s, "organizer", "\n", false, null, null);
        assertEquals("BEGIN:VEVENT\nATTENDEE:mailto:john@corp.example\nOrganizer:mailto:jane@corp.example\n"
                + "SUMMARY:attendee list\nEND:VEVENT", s);
    }

    @Test
    public void anEventStartWithAZoneIsReadInThatZone()
    {
        String ical = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\nBEGIN:VEVENT\r\nUID:1\r\n"
                + "DTSTART;TZID=Europe/Berlin:20240105T090000\r\nSUMMARY:review\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        // 09:00 in Berlin is 08:00 UTC
        assertEquals(1704441600000L, new vCalendarData(ical).getEvent().StartDateTime.getTime());
    }

    @Test
    public void bodiesGetLinksOutsideMarkupOnly()
    {
        String body = "See www.corp.example/a, mail jane@corp.example or call +1 555 123 4567.";
        String html = StoopidHelpers.linkifyString(body);
        // Trailing ',' and '.' stay outside the link.
        assertTrue(html.contains("<a href=\"http://www.corp.example/a\">www.corp.example/a</a>,"));
        assertTrue(html.contains("<a href=\"mailto:jane@corp.example\">jane@corp.example</a>"));
        // The dialled number is normalized in the link.
        assertTrue(html.contains("<a href=\"tel:+15551234567\">"));
        String linked = "<a href=\"http://x.example\">http://x.example</a>";
        // Text already inside a link is not linked again.
        assertEquals(linked, StoopidHelpers.linkifyString(linked));
        // Outlook's "text<http://target>" markers are dropped before linkifying
        assertEquals("Site  and img ", StoopidHelpers.removeTelAndHTTPTagsReplaceCID("Site <http://corp.example/> and img [cid:image001.png@01D0]"));
        // links on numbers too short to dial are taken out again
        assertEquals("room 12-34", StoopidHelpers.fixupPhoneHighlights("room <a href=\"tel:1234\">12-34</a>", false));
    }
}
