/*
 * Builds a PROPPATCH body that writes an Event as an appointment item. getRequestBody shifts start
 * and end by the device time-zone offset and formats them through ExchangeDateFormats. It then
 * adds busy status, sensitivity, reminder, location, attendees, subject and body, and leaves out
 * each optional element whose source field is empty. getFBString maps the free/busy code to text,
 * getAttendees formats the attendee string, and the header table sets only Content-Type.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.Event;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class CreateEventRequest extends WebDavRequest
{
    protected static final String OPERATION = "PROPPATCH";
    protected Event mEvent = null;
    
    public CreateEventRequest(Event evt)
    {
    	mEvent = evt;
    }
    
    public String getRequestBody()
    {
		String sRequestHdr = "xmlns:g=\"DAV:\" "+
        "xmlns:e=\"http://schemas.microsoft.com/exchange/\" "+
        "xmlns:mapi=\"http://schemas.microsoft.com/mapi/\" "+
        "xmlns:mapit=\"http://schemas.microsoft.com/mapi/proptag/\" "+ 
        "xmlns:x=\"xml:\" xmlns:cal=\"urn:schemas:calendar:\" "+ 
        "xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" "+
        "xmlns:header=\"urn:schemas:mailheader:\" xmlns:mail=\"urn:schemas:httpmail:\">";
    	
        // A single offset, taken at the start time, is used for both the start and the end.
        TimeZone tz = Calendar.getInstance().getTimeZone(); 
        long nOffset = tz.getOffset(mEvent.StartDateTime.getTime());
		Calendar c = Calendar.getInstance();
		c.setTime(mEvent.StartDateTime);
		// Subtracting the offset moves the instant back by the zone's offset from UTC, e.g. at
		// UTC+2 (7,200,000 ms) a start is moved two hours earlier before it is formatted.
		c.add(Calendar.MILLISECOND, (int) -nOffset);
		Date start = c.getTime();
		Calendar c2 = Calendar.getInstance();
		c2.setTime(mEvent.EndDateTime);
		c2.add(Calendar.MILLISECOND, (int) -nOffset);
		Date end = c2.getTime();

        String strCalInfo = "<cal:dtstart dt:dt=\"dateTime.tz\">"+ExchangeDateFormats.convertToExchangeDate(start)+"</cal:dtstart>";
        strCalInfo += "<cal:dtend dt:dt=\"dateTime.tz\">"+ExchangeDateFormats.convertToExchangeDate(end)+"</cal:dtend>";
        strCalInfo += "<cal:instancetype dt:dt=\"int\">0</cal:instancetype>";
        strCalInfo += "<cal:busystatus>"+getFBString(mEvent)+"</cal:busystatus>";
        strCalInfo += "<e:sensitivity>"+mEvent.Privacy+"</e:sensitivity>";
        strCalInfo += "<cal:meetingstatus>CONFIRMED</cal:meetingstatus>";
        strCalInfo += "<cal:alldayevent dt:dt=\"boolean\">"+(mEvent.IsAllDay?"1":"0")+"</cal:alldayevent>";
        strCalInfo += "<cal:responserequested dt:dt=\"boolean\">1</cal:responserequested>";
        
        Date now = new Date();
        String strReminder = "";
        // A reminder is written only if it is still pending, falls before the start and lies in
        // the future. The offset is in seconds, e.g. a reminder 15 minutes before the start gives
        // 900000 ms / 1000 = 900.
        if (mEvent.ReminderStatus == Event.REMINDER_PENDING && mEvent.ReminderAt != null &&
        		mEvent.ReminderAt.getTime() < mEvent.StartDateTime.getTime() &&
        		mEvent.ReminderAt.getTime() > now.getTime())
       	{
        	strReminder = "<cal:reminderoffset dt:dt=\"int\">"+(mEvent.StartDateTime.getTime()-mEvent.ReminderAt.getTime())/1000+"</cal:reminderoffset>";
       	}
        
        String strLoc = "";
        // Location, subject and body text are XML-escaped through StoopidHelpers.EncodeXML before
        // they are placed inside their elements.
        if (mEvent.Location!=null && mEvent.Location.length() > 0)
        	strLoc = "<cal:location>"+StoopidHelpers.EncodeXML(mEvent.Location)+"</cal:location>";

        String strTo = getAttendees();
        // A null or empty attendee string drops the header:to element entirely.
        if (strTo!=null && strTo.length() > 0)
        	strTo = "<header:to>"+strTo+"</header:to>";
        else
        	strTo = "";
        
        String sSubject = "";
        if (mEvent.Subject != null)
        	sSubject = "<mail:subject>"+StoopidHelpers.EncodeXML(mEvent.Subject)+"</mail:subject>";

        String sDesc = "";
        if (mEvent.Body != null)
        	sDesc = "<mail:textdescription>"+StoopidHelpers.EncodeXML(mEvent.Body)+"</mail:textdescription>";

        
        String strApptRequest = "<?xml version=\"1.0\"?>"+
        "<g:propertyupdate "+
        sRequestHdr +
        "<g:set><g:prop>"+
        "<g:contentclass>urn:content-classes:appointment</g:contentclass>"+
        "<e:outlookmessageclass>IPM.Appointment</e:outlookmessageclass>"+
        strCalInfo +
        strReminder +
        strLoc +
        strTo +
        sSubject +
        sDesc +
        "<mapi:finvited dt:dt=\"boolean\">1</mapi:finvited>"+
        "</g:prop></g:set>"+
    	"</g:propertyupdate>";

        return strApptRequest;
    }
    
    /**
     * Codes 0, 1 and 3 map to Free, Tentative and OOF; any other value, including 2, becomes Busy.
     */
    private String getFBString(Event event) {
    	String s;
		switch(mEvent.FBStatus){
		case 0 : s = "Free";break;
		case 1 : s = "Tentative"; break;
		case 3 : s = "OOF";break;
		default: s = "Busy"; break;
		}
    	return s;
	}

	/**
	 * Returns null when there are no attendees. Otherwise it joins each "\"Name\"&lt;email&gt;"
	 * entry with no separator between them.
	 */
	private String getAttendees()    {
		String sList = null;
        if (mEvent.Attendees != null && mEvent.Attendees.length() != 0)
        {
        	// Entries come from Addressee.ParseAddresses, and an empty parsed list also returns
        	// null. An entry with no name gets only its &lt;email&gt; part, and an entry with
        	// neither name nor email adds nothing.
        	ArrayList<Addressee> adds = Addressee.ParseAddresses(mEvent.Attendees);
        	if (adds != null && adds.size() >= 1)
        	{
        		sList = "";
        		for(int i=0; i<adds.size();i++)
        		{
        			Addressee ad = adds.get(i);
        			String s = "";
        			if (ad.Name != null && ad.Name.length()>0)
        				s += "\"" + ad.Name + "\"";
        			if (ad.Email != null && ad.Email.length()>0)
        				s += "&lt;" + ad.Email + "&gt;";
        			
        			sList = sList + s;
        		}
        	}
        }
        return sList;
    }
    
    public Hashtable <String, String> getRequestHeaders() {
        Hashtable <String, String> hdrs = new Hashtable <String, String>();
        // Content-Type comes from the base class getContentType.
        hdrs.put("Content-Type", getContentType());
        return hdrs;
    }

	@Override
	public String getRequestOperation() {
		return OPERATION;
	}
}
