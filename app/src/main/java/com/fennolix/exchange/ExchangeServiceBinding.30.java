package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the enums and nested message types for this binding on top of WebServiceProxyBase.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    public enum MeetingRequestTypeType {
          None, FullUpdate, InformationalUpdate, NewMeetingRequest, Outdated, SilentUpdate,  PrincipalWantsCopy;
    }

    public enum ResponseTypeType {
        Unknown, Organizer, Tentative, Accept, Decline, NoResponseReceived;
    }

    public enum CalendarItemTypeType {
          Single, Occurrence, Exception, RecurringMaster;
    }

    public enum LegacyFreeBusyType {
        Free, Tentative, Busy,OOF,NoData;
    }

/**
 * Nested without static, so an instance can only be created through an enclosing
 * ExchangeServiceBinding object. The public fields are filled by deserialize from the matching
 * child elements of the XML.
 */
public class MeetingRequestMessageType extends MeetingMessageType implements  IWSSerializable {

     public RecurrenceType Recurrence;
     public Date OriginalStart;
     public MeetingRequestTypeType MeetingRequestType;
     public ResponseTypeType MyResponseType;
     public boolean IsCancelled;
     public boolean IsRecurring;
     public boolean MeetingRequestWasSent;
     public boolean IsOnlineMeeting;
     public String NetShowUrl;
     public CalendarItemTypeType CalendarItemType;
     public SingleRecipientType Organizer;
     public AttendeeType[] RequiredAttendees;
     public AttendeeType[] OptionalAttendees;
     public AttendeeType[] Resources;
     public int ConflictingMeetingCount;
     public int AdjacentMeetingCount;
     public NonEmptyArrayOfAllItemsType ConflictingMeetings;
     public NonEmptyArrayOfAllItemsType AdjacentMeetings;
     public String Duration;
     public String TimeZone;
     public OccurrenceInfoType[] ModifiedOccurrences;
     public DeletedOccurrenceInfoType[] DeletedOccurrences;
     public TimeZoneType MeetingTimeZone;
     public Date AppointmentReplyTime;
     public int AppointmentSequenceNumber;
     public int AppointmentState;
     public LegacyFreeBusyType LegacyFreeBusyStatus;
     public String Location;
     public String When;
     public boolean IsMeeting;
     public boolean IsAllDayEvent;
     public Date Start;
     public Date End;
     public OccurrenceInfoType FirstOccurrence;
     public OccurrenceInfoType LastOccurrence;
     public int ConferenceType;
     public boolean AllowNewTimeProposal;
     public String MeetingWorkspaceUrl;
     public LegacyFreeBusyType IntendedFreeBusyStatus;

@Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) {

        try {

            // Move from the parent's start tag to its first child start tag. If the parent's end
            // tag comes first, the element is empty and there is nothing more to read. This scan
            // runs only when the parser is on the parent tag itself, and any parser error here
            // makes the method return false.
            if(bAttributesOnly == false && xpp.getName().equals(ParentNodeName)) {
                String TagName = xpp.getName();
                int nEventType = 0;
                do
                {
                    nEventType = xpp.next();
                    TagName = xpp.getName();
                    // if we found the EndTag of parent node then no need to continue
                    if( nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
                        return true;
                }
                while( nEventType != XmlPullParser.START_TAG);
            }
        } catch (Exception e) {
            return false;
        }

            // The base class is called only when exactly one of the two flags is set. With both
            // flags false, only the fields handled in this method are read. With bElementsOnly,
            // the loop below starts from wherever the base class left the parser.
            if (bAttributesOnly) {
                if (!super.deserialize(xpp,ParentNodeName,bAttributesOnly,false)) return false;
            }
            else if (bElementsOnly) {
                if (!super.deserialize(xpp,ParentNodeName,false,bElementsOnly)) return false;
            }

            if (!bAttributesOnly) {

                // The lists collect entries across the whole loop, so wrapped and bare elements of
                // the same kind end up in one array.
                ArrayList RequiredAttendeesarray = new ArrayList();

                ArrayList OptionalAttendeesarray = new ArrayList();

                ArrayList Resourcesarray = new ArrayList();

                ArrayList ModifiedOccurrencesarray = new ArrayList();

                ArrayList DeletedOccurrencesarray = new ArrayList();

              try {
                // an empty or already closed parent element has no children to read
                if(!((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) ||
                        (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))) {
                // Holds the tag name at the start of each pass. The bottom check uses it to tell
                // whether this pass moved the parser. A wrapper branch overwrites it with the
                // wrapper's name.
                String sCurrTag = "";
                int nDepth;
                do {

                    sCurrTag = xpp.getName();
                    // Depth at the start of the pass, used with sCurrTag to tell whether the
                    // parser is still on the same element.
                    nDepth = xpp.getDepth();
                    if(xpp.getName().equals("MeetingRequestType")) {
                        try
                        {
                            // nextText() reads the element's text and leaves the parser on that
                            // element's end tag. If it or the conversion fails, the exception is
                            // swallowed, the field keeps its previous value, and the loop carries
                            // on with the next element.
                            String valstr = xpp.nextText();

                            // The field name passed to getField must match the public field
                            // exactly. After a rename, getField throws NoSuchFieldException, which
                            // is swallowed, and the field silently keeps its old value. The same
                            // holds for every getField lookup in this method.
                            MeetingRequestType = (MeetingRequestTypeType)WebServiceProxyBase.convertObject( valstr,getClass().getField("MeetingRequestType").getType());

                        } catch (Exception e) {
                        }

                    }
                    else if(xpp.getName().equals("IntendedFreeBusyStatus"))
                    {
                        try
                        {
                            String valstr = xpp.nextText();

                            IntendedFreeBusyStatus = (LegacyFreeBusyType)WebServiceProxyBase.convertObject( valstr,getClass().getField("IntendedFreeBusyStatus").getType());

                        } catch (Exception e) {
                        }

                    }
                    else if(xpp.getName().equals("Start")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            // A failed date conversion, including a ClassCastException from the
                            // cast, is swallowed, and Start keeps its previous value. The End,
                            // OriginalStart and AppointmentReplyTime branches behave the same way.
                            Start = (Date)WebServiceProxyBase.convertObject( valstr,getClass().getField("Start").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("End")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            End= (Date)WebServiceProxyBase.convertObject( valstr,getClass().getField("End").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("OriginalStart")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            OriginalStart = (Date)WebServiceProxyBase.convertObject( valstr,getClass().getField("OriginalStart").getType());

                        } catch (Exception e) {

                        }


                    }

                    else if(xpp.getName().equals("IsAllDayEvent")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // "1", "yes", an empty string and null all give false, and it never
                            // throws.
                            IsAllDayEvent = Boolean.parseBoolean( valstr );

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("LegacyFreeBusyStatus")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            LegacyFreeBusyStatus = (LegacyFreeBusyType)WebServiceProxyBase.convertObject( valstr,getClass().getField("LegacyFreeBusyStatus").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("Location")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            Location = (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("Location").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("When")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            When = (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("When").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("IsMeeting")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            IsMeeting = Boolean.parseBoolean( valstr );

                        } catch (Exception e) {

                        }

                    }

                    else if(xpp.getName().equals("IsCancelled")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            IsCancelled = Boolean.parseBoolean( valstr );

                        } catch (Exception e) {

                        }


                    }
                    else if(xpp.getName().equals("IsRecurring")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            IsRecurring = Boolean.parseBoolean( valstr );

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("MeetingRequestWasSent")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            MeetingRequestWasSent  =  Boolean.parseBoolean( valstr );

                        } catch (Exception e) {

                        }


                    }
                    else if(xpp.getName().equals("CalendarItemType")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            CalendarItemType = (CalendarItemTypeType)WebServiceProxyBase.convertObject( valstr,getClass().getField("CalendarItemType").getType());

                        } catch (Exception e) {

                        }


                    }

                    else if(xpp.getName().equals("MyResponseType")) {

                        try
                        {
                            String valstr = xpp.nextText();
                            MyResponseType = (ResponseTypeType)WebServiceProxyBase.convertObject( valstr,getClass().getField("MyResponseType").getType());

                        } catch (Exception e) {

                        }

                    }
                    else if(xpp.getName().equals("Organizer")) {

                        // The child object gets the parser on its own start tag, with that tag
                        // name passed as its parent name. Parsing then continues from wherever the
                        // child leaves the parser.
                        SingleRecipientType Organizervalue =  new SingleRecipientType();

                        Organizervalue.ParentTag = "Organizer";

                        Organizervalue.deserialize(xpp,xpp.getName());

                        Organizer = Organizervalue;

                    }
                    else
                    {

                        if(xpp.getName().equals("RequiredAttendees"))
                        {
                            sCurrTag = xpp.getName();
                            // Step inside the wrapper. The loop runs until it reaches the
                            // wrapper's own name or any end tag. The Attendee check includes
                            // START_TAG so that end tags and other events are passed over and not
                            // deserialized.
                            xpp.next();
                            // Read elements  and insert into array
                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                            {
                                if(xpp.getName().equals("Attendee") && xpp.getEventType() == XmlPullParser.START_TAG)
                                {
                                    // read attendee
                                    AttendeeType RequiredAttendeesvalue =  new AttendeeType();

                                    RequiredAttendeesvalue.ParentTag = "Attendee";

                                    RequiredAttendeesvalue.deserialize(xpp,xpp.getName());

                                   RequiredAttendeesarray.add(RequiredAttendeesvalue);

                                }
                                xpp.next();
                            }
                            // Move past the wrapper's end tag. The parser then stands on the next
                            // sibling, and the checks that follow run on that sibling in this same
                            // pass.
                            xpp.next();

                        }

                        // An Attendee directly under the parent, with no wrapper, is also added to
                        // RequiredAttendees. Because this test comes first, a bare Attendee
                        // reaches the optional or resource branches only when their wrapper branch
                        // has just run and left the parser on one.
                        if(xpp.getName().equals("Attendee"))
                        {


                            // read element and insert into array

                            // read attendee
                            AttendeeType RequiredAttendeesvalue =  new AttendeeType();

                            RequiredAttendeesvalue.ParentTag = "Attendee";

                            RequiredAttendeesvalue.deserialize(xpp,xpp.getName());

                            RequiredAttendeesarray.add(RequiredAttendeesvalue);

                        }
                        else
                        {

                            if(xpp.getName().equals("OptionalAttendees"))
                            {
                                sCurrTag = xpp.getName();
                                xpp.next();
                                // Read elements  and insert into array
                                while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                {
                                    if(xpp.getName().equals("Attendee") && xpp.getEventType() == XmlPullParser.START_TAG)
                                    {
                                        // read attendee
                                        AttendeeType OptionalAttendeesvalue =  new AttendeeType();

                                        OptionalAttendeesvalue.ParentTag = "Attendee";

                                        OptionalAttendeesvalue.deserialize(xpp,xpp.getName());

                                        OptionalAttendeesarray.add(OptionalAttendeesvalue);

                                    }
                                    xpp.next();
                                }
                                xpp.next();

                            }

                            // Reached for a bare Attendee only right after the OptionalAttendees
                            // wrapper was read, because any other bare Attendee is taken by the
                            // RequiredAttendees check above.
                            if(xpp.getName().equals("Attendee"))
                            {


                                // read element and insert into array

                                // read attendee
                                AttendeeType OptionalAttendeesvalue =  new AttendeeType();

                                OptionalAttendeesvalue.ParentTag = "Attendee";

                                OptionalAttendeesvalue.deserialize(xpp,xpp.getName());

                                OptionalAttendeesarray.add(OptionalAttendeesvalue);

                            }
                            else
                            {

                                if(xpp.getName().equals("Resources"))
                                {
                                    sCurrTag = xpp.getName();
                                    xpp.next();
                                    // Read elements  and insert into array
                                    while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                    {
                                        if(xpp.getName().equals("Attendee") && xpp.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            // read attendee
                                            AttendeeType Resourcesvalue =  new AttendeeType();

                                            Resourcesvalue.ParentTag = "Attendee";

                                            Resourcesvalue.deserialize(xpp,xpp.getName());

                                            Resourcesarray.add(Resourcesvalue);

                                        }
                                        xpp.next();
                                    }
                                    xpp.next();

                                }

                                // Reached for a bare Attendee only right after the Resources
                                // wrapper was read, for the same reason.
                                if(xpp.getName().equals("Attendee"))
                                {


                                    // read element and insert into array

                                    // read attendee
                                    AttendeeType Resourcesvalue =  new AttendeeType();

                                    Resourcesvalue.ParentTag = "Attendee";

                                    Resourcesvalue.deserialize(xpp,xpp.getName());

                                    Resourcesarray.add(Resourcesvalue);

                                }
                                else if(xpp.getName().equals("ConflictingMeetingCount")) {
                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        // Integer.parseInt throws on text that is not a number or
                                        // is out of range, for example "2147483648". The exception
                                        // is swallowed and the field keeps its previous value,
                                        // which is 0 on a new object.
                                        ConflictingMeetingCount = Integer.parseInt( valstr );


                                    } catch (Exception e) {

                                    }

                                }
                                else if(xpp.getName().equals("AdjacentMeetingCount")) {

                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        AdjacentMeetingCount = Integer.parseInt( valstr );

                                    } catch (Exception e) {

                                    }

                                }
                                else if(xpp.getName().equals("ConflictingMeetings")) {

                                    // This count and the ConflictingMeetings element are read
                                    // separately. Nothing here checks that the count matches the
                                    // number of items.
                                    NonEmptyArrayOfAllItemsType ConflictingMeetingsvalue =  new NonEmptyArrayOfAllItemsType();

                                    ConflictingMeetingsvalue.ParentTag = "ConflictingMeetings";

                                    ConflictingMeetingsvalue.deserialize(xpp,xpp.getName());

                                    ConflictingMeetings = ConflictingMeetingsvalue;

                                }
                                else if(xpp.getName().equals("AdjacentMeetings")) {

                                    NonEmptyArrayOfAllItemsType AdjacentMeetingsvalue =  new NonEmptyArrayOfAllItemsType();

                                    AdjacentMeetingsvalue.ParentTag = "AdjacentMeetings";

                                    AdjacentMeetingsvalue.deserialize(xpp,xpp.getName());

                                    AdjacentMeetings = AdjacentMeetingsvalue;
                                }
                                else if(xpp.getName().equals("Duration")) {

                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        Duration = (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("Duration").getType());

                                    } catch (Exception e) {

                                    }
                                }
                                else if(xpp.getName().equals("TimeZone")) {

                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        TimeZone = (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("TimeZone").getType());

                                    } catch (Exception e) {

                                    }

                                }
                                else if(xpp.getName().equals("AppointmentReplyTime")) {

                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        AppointmentReplyTime =  (Date)WebServiceProxyBase.convertObject(valstr,getClass().getField("AppointmentReplyTime").getType());

                                    } catch (Exception e) {

                                    }


                                }
                                else if(xpp.getName().equals("AppointmentSequenceNumber")) {
                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        AppointmentSequenceNumber = Integer.parseInt( valstr );

                                    } catch (Exception e) {

                                    }


                                }
                                else if(xpp.getName().equals("AppointmentState")) {
                                    try
                                    {
                                        String valstr = xpp.nextText();
                                        AppointmentState = Integer.parseInt( valstr );

                                    } catch (Exception e) {

                                    }


                                }
                                else if(xpp.getName().equals("Recurrence")) {

                                    RecurrenceType Recurrencevalue =  new RecurrenceType();
                                    Recurrencevalue.ParentTag = "Recurrence";
                                    // The nested recurrence is read by its own type, and the
                                    // parser continues from the point where that read stops.
                                    Recurrencevalue.deserialize(xpp,xpp.getName());

                                    Recurrence = Recurrencevalue;

                                }
                                else if(xpp.getName().equals("FirstOccurrence")) {

                                    OccurrenceInfoType FirstOccurrencevalue =  new OccurrenceInfoType();
                                    FirstOccurrencevalue.ParentTag = "FirstOccurrence";
                                    FirstOccurrencevalue.deserialize(xpp,xpp.getName());
                                    FirstOccurrence = FirstOccurrencevalue;

                                }
                                else if(xpp.getName().equals("LastOccurrence")) {
                                    OccurrenceInfoType LastOccurrencevalue =  new OccurrenceInfoType();
                                    LastOccurrencevalue.ParentTag = "LastOccurrence";
                                    LastOccurrencevalue.deserialize(xpp,xpp.getName());
                                    LastOccurrence = LastOccurrencevalue;
                                }
                                else
                                {

                                    if(xpp.getName().equals("ModifiedOccurrences"))
                                    {
                                        sCurrTag = xpp.getName();
                                        // The Occurrence check includes START_TAG so that end tags
                                        // and other events inside the wrapper are skipped over and
                                        // not deserialized.
                                        xpp.next();
                                        // Read elements  and insert into array
                                        while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                        {
                                            if(xpp.getName().equals("Occurrence") && xpp.getEventType() == XmlPullParser.START_TAG)
                                            {
                                                // read occurrence
                                                OccurrenceInfoType ModifiedOccurrencesvalue =  new OccurrenceInfoType();

                                                ModifiedOccurrencesvalue.ParentTag = "Occurrence";

                                                ModifiedOccurrencesvalue.deserialize(xpp,xpp.getName());

                                                ModifiedOccurrencesarray.add(ModifiedOccurrencesvalue);

                                            }
                                            xpp.next();
                                        }
                                        xpp.next();

                                    }

                                    // A bare Occurrence is added to ModifiedOccurrences. As with
                                    // the attendee lists, it gets here only when the parser stands
                                    // on it after the check above.
                                    if(xpp.getName().equals("Occurrence"))
                                    {


                                        // read element and insert into array

                                        // read occurrence
                                        OccurrenceInfoType ModifiedOccurrencesvalue =  new OccurrenceInfoType();

                                        ModifiedOccurrencesvalue.ParentTag = "Occurrence";

                                        ModifiedOccurrencesvalue.deserialize(xpp,xpp.getName());

                                        ModifiedOccurrencesarray.add(ModifiedOccurrencesvalue);

                                    }
                                    else
                                    {

                                        if(xpp.getName().equals("DeletedOccurrences"))
                                        {
                                            sCurrTag = xpp.getName();
                                            // Only DeletedOccurrence start tags are deserialized.
                                            // Other events inside the wrapper are stepped over.
                                            xpp.next();
                                            // Read elements  and insert into array
                                            while(!xpp.getName().equals(sCurrTag) && xpp.getEventType() != XmlPullParser.END_TAG)
                                            {
                                                if(xpp.getName().equals("DeletedOccurrence") && xpp.getEventType() == XmlPullParser.START_TAG)
                                                {
                                                    // read deleted occurrence
                                                    DeletedOccurrenceInfoType DeletedOccurrencesvalue =  new DeletedOccurrenceInfoType();

                                                    DeletedOccurrencesvalue.ParentTag = "DeletedOccurrence";

                                                    DeletedOccurrencesvalue.deserialize(xpp,xpp.getName());

                                                    DeletedOccurrencesarray.add(DeletedOccurrencesvalue);

                                                }
                                                xpp.next();
                                            }
                                            xpp.next();

                                        }

                                        // A bare DeletedOccurrence is added to DeletedOccurrences
                                        // on the same terms as the bare Occurrence branch above.
                                        if(xpp.getName().equals("DeletedOccurrence"))
                                        {


                                            // read element and insert into array

                                            // read deleted occurrence
                                            DeletedOccurrenceInfoType DeletedOccurrencesvalue =  new DeletedOccurrenceInfoType();

                                            DeletedOccurrencesvalue.ParentTag = "DeletedOccurrence";

                                            DeletedOccurrencesvalue.deserialize(xpp,xpp.getName());

                                            DeletedOccurrencesarray.add(DeletedOccurrencesvalue);

                                        }
                                        else
                                        {

                                            if(xpp.getName().equals("MeetingTimeZone")) {

                                                TimeZoneType MeetingTimeZonevalue =  new TimeZoneType();

                                                MeetingTimeZonevalue.ParentTag = "MeetingTimeZone";

                                                MeetingTimeZonevalue.deserialize(xpp,xpp.getName());

                                                MeetingTimeZone = MeetingTimeZonevalue;

                                            }
                                            else if(xpp.getName().equals("ConferenceType"))
                                            {
                                                try
                                                {
                                                    String valstr = xpp.nextText();

                                                    ConferenceType = Integer.parseInt( valstr );

                                                } catch (Exception e) {

                                                }

                                            }
                                            else if(xpp.getName().equals("AllowNewTimeProposal")) {

                                                try
                                                {
                                                    String valstr = xpp.nextText();

                                                    AllowNewTimeProposal = Boolean.parseBoolean( valstr );


                                                } catch (Exception e) {

                                                }

                                            }
                                            else if(xpp.getName().equals("IsOnlineMeeting")) {

                                                try
                                                {
                                                    String valstr = xpp.nextText();

                                                    IsOnlineMeeting = Boolean.parseBoolean( valstr );

                                                } catch (Exception e) {

                                                }

                                            }
                                            else if(xpp.getName().equals("MeetingWorkspaceUrl")) {


                                                try
                                                {
                                                    String valstr = xpp.nextText();

                                                    MeetingWorkspaceUrl= (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("MeetingWorkspaceUrl").getType());

                                                } catch (Exception e) {

                                                }

                                            }

                                            else if(xpp.getName().equals("NetShowUrl")) {

                                                try
                                                {
                                                    String valstr = xpp.nextText();

                                                    NetShowUrl = (String)WebServiceProxyBase.convertObject( valstr,getClass().getField("NetShowUrl").getType());

                                                } catch (Exception e) {

                                                }

                                            }

                                            else
                                            {
                                                // Any child element not named above ends the loop,
                                                // so siblings after it are not read. The typed
                                                // arrays below are still built from whatever was
                                                // collected before it.
                                                break;
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }

                    // advance unless the parser already stands on the start of the next element
                    if(xpp.getEventType() != XmlPullParser.START_TAG || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
                    {
                        // The loop ends only here, when the next event is the parent's end tag, or
                        // at the break for an element not listed above.
                        if(xpp.next() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
                            break;
                    }

                }
                while(true);
                }

                // convert arraylist to typed array
                if(RequiredAttendeesarray.size() > 0)
                {
                    RequiredAttendees = new AttendeeType[RequiredAttendeesarray.size()];
                    for(int i =0;i<RequiredAttendeesarray.size();i++)
                        RequiredAttendees[i] = (AttendeeType)RequiredAttendeesarray.get(i);
                }
                else
                    RequiredAttendees = null;

                if(OptionalAttendeesarray.size() > 0)
                {
                    OptionalAttendees = new AttendeeType[OptionalAttendeesarray.size()];
                    for(int i =0;i<OptionalAttendeesarray.size();i++)
                        OptionalAttendees[i] = (AttendeeType)OptionalAttendeesarray.get(i);
                }
                else
                    OptionalAttendees = null;

                if(Resourcesarray.size() > 0)
                {
                    Resources = new AttendeeType[Resourcesarray.size()];
                    for(int i =0;i<Resourcesarray.size();i++)
                        Resources[i] = (AttendeeType)Resourcesarray.get(i);
                }
                else
                    Resources = null;

                // convert arraylist to typed array
                if(ModifiedOccurrencesarray.size() > 0)
                {
                    ModifiedOccurrences = new OccurrenceInfoType[ModifiedOccurrencesarray.size()];
                    for(int i =0;i<ModifiedOccurrencesarray.size();i++)
                        ModifiedOccurrences[i] = (OccurrenceInfoType)ModifiedOccurrencesarray.get(i);
                }
                else
                    ModifiedOccurrences = null;

                if(DeletedOccurrencesarray.size() > 0)
                {
                    DeletedOccurrences = new DeletedOccurrenceInfoType[DeletedOccurrencesarray.size()];
                    for(int i = 0;i<DeletedOccurrencesarray.size();i++)
                        DeletedOccurrences[i] = (DeletedOccurrenceInfoType)DeletedOccurrencesarray.get(i);
                }
                else
                    DeletedOccurrences = null;

              } catch (XmlPullParserException e) {
                  return false;
              } catch (IOException e) {
                  return false;
              }
            }

            // Also reached when attribute-only reading succeeds, in which case no child elements
            // are examined here.
            return true;
    }
}

}
