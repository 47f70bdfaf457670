package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The availability grid's data: Outlook Web Access free/busy answers, one digit per slot.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeBusyDataTest
{
    /**
     * The summary row without an e-mail address is not returned; only the recipient row is.
     */
    static final String OWA_FB = "<a:response xmlns:a=\"WM\"><a:recipients>"
            + "<a:item><a:displayname>All Attendees</a:displayname><a:type>1</a:type><a:fbdata>0222</a:fbdata></a:item>"
            + "<a:item><a:displayname>Jane Roe</a:displayname><a:email type=\"SMTP\">jane@corp.example</a:email>"
            + "<a:type>1</a:type><a:fbdata>0123</a:fbdata></a:item>"
            + "</a:recipients></a:response>";

    @Test
    public void readsOneRowPerRecipientAndMapsSlots()
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.JUNE, 1, 8, 0);
        Date start = cal.getTime();
        ArrayList<FreeBusyData> fb = FreeBusyData.parseXMLFB(OWA_FB, start, FreeBusyData.calculateEndDate(start, 1), 30);
        assertEquals(1, fb.size());
        FreeBusyData jane = fb.get(0);
        assertEquals("jane@corp.example", jane.mSMTP);
        assertEquals("Jane Roe", jane.getLabel());

        // Digits 0 to 3 map to white, gray, blue and magenta; a slot past the last digit is white.
        int[] expected = { Color.WHITE, Color.GRAY, Color.BLUE, Color.MAGENTA, Color.WHITE };
        for (int i = 0; i < expected.length; i++)
        {
            Calendar slot = (Calendar) cal.clone();
            // 10 minutes into each 30-minute slot keeps the lookup off slot boundaries.
            slot.add(Calendar.MINUTE, 30 * i + 10);
            assertEquals("slot " + i, expected[i], jane.getBlockColor(slot));
        }
        // An empty answer gives null, not an empty list.
        assertNull(FreeBusyData.parseXMLFB("", start, start, 30));
    }
}
