/*
 * Imports Outlook data that reaches the device as XML files. synchronizeAll logs in through
 * DropBoxHelpers and has pending files downloaded into a fixed inbound directory on the SD card.
 * It then calls getIncomingChanges until a pass finds no files. Each file is read with an
 * XmlPullParser: its Contacts, Calendar, Tasks and Notes sections go to loops that build Contact,
 * Event, Task and Note objects from tag attributes and store them through the inherited save
 * methods. Each file is deleted after parsing, whether or not parsing succeeded, and
 * saveDeleteChanges removes local rows by key.
 */
package com.fennolix.outlook.usb;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Category;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The class declares no fields of its own; account settings and the context come from the
 * inherited mAccountParams and mContext.
 */
public class OutLookServiceProviderUSB extends BaseServiceProvider
{
    public OutLookServiceProviderUSB()
    {
    }

    /**
     * Runs one pass in a fixed order: login, download, reload the account, then drain the inbound
     * directory. Any failing step appends its reason to sbError and returns -1. folderCollection,
     * AddedMail, AddedContacts, DeletedItems and bMoreChanges are never read or filled here. On
     * success it returns nChanges.Value, which getIncomingChanges never changes, so the result is
     * 0.
     */
    @Override
    public int synchronizeAll(com.fennolix.nitroid.StatusBarUpdater uiupdater, java.util.ArrayList<Folder> folderCollection, java.util.ArrayList<MailMessage> AddedMail,java.util.ArrayList<Contact> AddedContacts, java.util.ArrayList<String> DeletedItems, AccountParameters accountParams, com.fennolix.servicemanager.BoolWrapper bMoreChanges,com.fennolix.servicemanager.IntWrapper NumemailsSynced, StringBuilder sbError)
    {
        // Reset before the first early return, so a caller also sees 0 synced emails after a
        // failed login or download.
        NumemailsSynced.Value=0;
        UIHelpers.UpdateUI(uiupdater,null,"Starting synchronization... USB");
        CallLogger.Log("Starting synchronization - USB");

        UIHelpers.UpdateUI(uiupdater,null,"Logging in to server...");
        StringBuilder sberr=new StringBuilder();
        // Login reads the mAccountParams field, not the accountParams argument; the argument is
        // only reloaded later, from the database.
        if(!DropBoxHelpers.doLogin(mAccountParams,sberr))
        {
            sbError.append(sberr.toString());
            CallLogger.Log("Error logging in :" + sberr.toString());
            return -1;
        }

        CallLogger.Log("Starting synchronization - USB");
        UIHelpers.UpdateUI(uiupdater,null,"Downloading data...");
        // check for pending files to download
        if(!downloadChanges(sberr))
        {
            sbError.append(sberr.toString());
            CallLogger.Log("Error downloading :" + sberr.toString());
            return -1;
        }

        // The database is opened only after login and download both succeed, and accountParams is
        // reloaded from it so the caller's object matches what is stored.
        SQLiteDatabase db = getDatabase(mContext,true,true);
        accountParams.reload(db);
        try
        {
            // The folder list is used only for the log line; an exception here is swallowed and
            // the sync continues.
            ArrayList<Folder> folders= Folder.getEnabledFolders(db);

            CallLogger.Log("Got enabled folders, there are :" + folders.size());
        }
        catch(Exception ex)
        {
        }

        com.fennolix.servicemanager.IntWrapper nChanges=new com.fennolix.servicemanager.IntWrapper(0);

        try
        {
            // getIncomingChanges returns true after handling a non-empty directory and false when
            // the directory is empty or missing. It deletes every file it handles, so this loop
            // stops on the first pass that finds nothing. Example: with three files, the first
            // pass parses and deletes all three and returns true; the second finds none and
            // returns false.
            while(getIncomingChanges(nChanges))
                ;
        }
        catch(Exception ex)
        {
            // Errors inside a single file are caught in getIncomingChanges, so only exceptions
            // raised outside that per-file handling reach this catch.
            sbError.append("Fetch:" + ex.toString());
            CallLogger.Log(sbError.toString(), ex);
            return -1;
        }
        return nChanges.Value;
    }

    /**
     * Prepares an empty inbound directory and asks DropBoxHelpers.downloadPendingFiles to fill it.
     * Returns false, with a message in sberr, when the download fails or when the directory still
     * does not exist after the attempt to create it.
     */
    private synchronized boolean downloadChanges(StringBuilder sberr)
    {
        // getIncomingChanges reads the same literal path, so the two strings must be changed
        // together.
        String sPath="/sdcard/fennolix/droid20/touchdown/outlooksync/inbound";
        File fl=new File(sPath);
        // StoopidHelpers.deleteDirectory runs before the existence check, so the branch below
        // re-creates the path whenever that call has removed it.
        StoopidHelpers.deleteDirectory(fl);
        if(!fl.exists() || !fl.isDirectory())
        {
            CallLogger.Log("Path not found :" + sPath);
            try
            {
                CallLogger.Log("creating path :" + sPath);
                // File.mkdirs reports failure by returning false rather than throwing, so the
                // result is checked by the second existence test below.
                fl.mkdirs();
            }
            catch(Exception ex)
            {
            }
        }

        if(fl.exists() && fl.isDirectory())
        {
            // A separate builder keeps anything the helper writes apart from sberr until the
            // download is known to have failed.
            StringBuilder sberror=new StringBuilder();
            // download pending changes into the local directory
            if(!DropBoxHelpers.downloadPendingFiles(mAccountParams,sPath,sberror))
            {
                sberr.append(sberror.toString());
                CallLogger.Log("Error downloading files :" + sberr.toString());
                return false;
            }

            return true;
        }
        sberr.append("Failed to prepare storage location on SD card");
        return false;
    }

    /**
     * Handles one pass over the inbound directory. Every file found is parsed and then deleted.
     * Returns true when at least one file was present, even if all of them failed to parse.
     * Returns false when there are no files, or when the directory is missing, in which case it
     * creates the directory for the next run.
     */
    private synchronized boolean getIncomingChanges(com.fennolix.servicemanager.IntWrapper nChanges)
    {
        StatusBarUpdater.setStatus(null, "Looking for changes");
        String sPath = "/sdcard/fennolix/droid20/touchdown/outlooksync/inbound";
        File fl = new File(sPath);
        if (fl.exists() && fl.isDirectory())
        {
            File[] pendingFiles = fl.listFiles();
            // File.listFiles returns null on an I/O error; null and an empty array both end the
            // caller's loop.
            if (pendingFiles == null || pendingFiles.length == 0)
            {
                StatusBarUpdater.setStatus(null, "No data to sync");
                CallLogger.Log("No files found :" + sPath);
                return false;
            }

            // Each file gets its own parser and its own try block, so an error in one file does
            // not stop the files after it.
            for (int i = 0; i < pendingFiles.length; i++)
            {

                File chfile = pendingFiles[i];
                FileReader fr = null;
                try {
                    try {
                        XmlPullParserFactory xppf = null;
                        XmlPullParser xpp = null;
                        xppf = XmlPullParserFactory.newInstance();
                        xpp = xppf.newPullParser();

                        fr = new FileReader(chfile);
                        xpp.setInput(fr);

                        // The first event is START_DOCUMENT, whose name is null. The tests below
                        // compare sEvent only when the current event is START_TAG, and in that
                        // case the line just before has already set sEvent.
                        int currEvent = xpp.getEventType();
                        String sEvent = xpp.getName();
                        while (currEvent != XmlPullParser.END_DOCUMENT) {
                            if (currEvent == XmlPullParser.START_TAG) {
                                sEvent = xpp.getName();
                            }

                            // Each section handler reads the parser forward and returns with it on
                            // the section's closing tag. The outer loop's currEvent still holds
                            // START_TAG at that point, and sEvent still holds the section name, so
                            // none of the other section tests match before xpp.next() moves on.
                            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Contacts")) {
                                // process contacts
                                if ("1".equals(xpp.getAttributeValue(null, "clearAll"))) {
                                    // With clearAll="1" the stored data is cleared before any
                                    // Person in this section is saved, so the file's contacts are
                                    // added after the clear rather than merged with the old data.
                                    StatusBarUpdater.setStatus(null, "Clearing contacts");
                                    clearAllContacts("Exchange Mail");
                                }

                                processContactsRequests(xpp);
                            }
                            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Calendar")) {
                                if ("1".equals(xpp.getAttributeValue(null, "clearAll"))) {
                                    StatusBarUpdater.setStatus(null, "Clearing calendar");
                                    clearEventsBeforeTime("Exchange Mail",new java.util.Date(2020,1,1));
                                }

                                processCalendarRequests(xpp);
                            }
                            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Tasks")) {
                                if ("1".equals(xpp.getAttributeValue(null, "clearAll"))) {
                                    StatusBarUpdater.setStatus(null, "Clearing calendar");
                                    clearAllTasks("Exchange Mail");
                                }

                                processTaskRequests(xpp);
                            }
                            if (currEvent == XmlPullParser.START_TAG && sEvent.equals("Notes")) {
                                if ("1".equals(xpp.getAttributeValue(null, "clearAll"))) {
                                    StatusBarUpdater.setStatus(null, "Clearing notes");
                                    clearAllNotes("Exchange Mail");
                                }

                                processNotesRequests(xpp);
                            }
                            // Moves past the current event, or past the closing tag where a
                            // section handler stopped.
                            currEvent = xpp.next();
                        }
                    }
                    catch(Exception ex)
                    {
                        // A bad attribute ends the rest of this file. For example, a missing
                        // percent raises NumberFormatException and a missing reminderset raises
                        // NullPointerException. Items saved earlier in the same file remain saved.
                        CallLogger.Log("Exception processing changes:",ex);
                    }
                }
                finally
                {
                    // The reader is closed before the delete below, and the file is removed even
                    // after an exception, so a bad file is never retried and the caller's loop can
                    // end.
                    if (fr != null)
                    {
                        try{fr.close();}catch(IOException ex){}
                    }
                    chfile.delete();
                }
            }

            StatusBarUpdater.setStatus(null, "Finished processing");
            return true;
        }
        // Directory missing: it is created for later runs and false is returned, which ends the
        // caller's loop.
        StatusBarUpdater.setStatus(null, "Sync directory not found");
        CallLogger.Log("Path not found :" + sPath);
        try
        {
            CallLogger.Log("creating path :" + sPath);
            fl.mkdirs();
        }
        catch(Exception ex)
        {
        }
        return false;
    }

    /**
     * Starts on the <Tasks> start tag and saves one Task for each <Task> start tag until </Tasks>.
     * Names are taken from end tags as well, so the closing tag can be recognized. Exceptions from
     * processTask propagate to the per-file catch.
     */
    private void processTaskRequests(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int currEvent=xpp.getEventType();
        String sEvent=xpp.getName();
        while(currEvent!= XmlPullParser.END_DOCUMENT) {

            if(currEvent==XmlPullParser.START_TAG || currEvent==XmlPullParser.END_TAG ) {
                sEvent=xpp.getName();
            }

            if(currEvent==XmlPullParser.END_TAG && sEvent.equals("Tasks")) {
                break;

            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Task")) {
                Task tsk=new Task();
                processTask(tsk, xpp);
                // Shown after the task is saved; the subject is null when the attribute was
                // absent.
                StatusBarUpdater.setStatus(null, "Task : " + tsk.Subject);
            }

            currEvent=xpp.next();
        }
    }

    private void processTask(Task tsk, XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Text attributes are URL-decoded, and dates are parsed with getTime, so a missing date
        // gives null. reminderset, percent, importance, sensitivity, iscomplete and status are
        // used raw and must be present: a missing one throws before SaveTask, and that task is not
        // stored.
        tsk.TaskID=decodeURL(xpp.getAttributeValue(null, "id"));
        tsk.Subject=decodeURL(xpp.getAttributeValue(null, "subject"));
        tsk.Body=decodeURL(xpp.getAttributeValue(null, "body"));
        tsk.StartDate=getTime(decodeURL(xpp.getAttributeValue(null, "start")));
        tsk.DueDate=getTime(decodeURL(xpp.getAttributeValue(null, "due")));
        tsk.ReminderAt=getTime(decodeURL(xpp.getAttributeValue(null, "reminderat")));
        if (xpp.getAttributeValue(null, "reminderset").equals("1"))
            tsk.ReminderStatus = 1;
        else
            tsk.ReminderStatus = 0;
        tsk.CompletedDate=getTime(decodeURL(xpp.getAttributeValue(null, "completedat")));
        tsk.CompletePercent=Integer.parseInt(xpp.getAttributeValue(null, "percent"));
        tsk.Importance=Integer.parseInt(xpp.getAttributeValue(null, "importance"));
        tsk.Sensitivity=Integer.parseInt(xpp.getAttributeValue(null, "sensitivity"));
        tsk.IsComplete=xpp.getAttributeValue(null, "iscomplete").equals("1");
        tsk.Status=Integer.parseInt(xpp.getAttributeValue(null, "status"));
        SaveTask(tsk);
    }

    /**
     * Same walk as processTaskRequests, over <Person> entries until </Contacts>. It always returns
     * true, and the caller ignores the result.
     */
    private boolean processContactsRequests(XmlPullParser xpp) throws XmlPullParserException, IOException {

        int currEvent=xpp.getEventType();
        String sEvent=xpp.getName();
        while(currEvent!= XmlPullParser.END_DOCUMENT) {

            if(currEvent==XmlPullParser.START_TAG || currEvent==XmlPullParser.END_TAG ) {
                sEvent=xpp.getName();
            }

            if(currEvent==XmlPullParser.END_TAG && sEvent.equals("Contacts")) {
                break;

            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Person")) {
                Contact ct=new Contact();
                // processContact reads the person's child tags itself and returns on </Person>, so
                // this loop resumes after the whole entry.
                processContact(ct, xpp);
                StatusBarUpdater.setStatus(null, "Contact : " + ct.FullName);
            }

            currEvent=xpp.next();
        }
        return true;
    }

    /**
     * Same walk over <Event> entries until </Calendar>; it always returns true.
     */
    private boolean processCalendarRequests(XmlPullParser xpp) throws XmlPullParserException, IOException {

        int currEvent=xpp.getEventType();
        String sEvent=xpp.getName();
        while(currEvent!= XmlPullParser.END_DOCUMENT) {

            if(currEvent==XmlPullParser.START_TAG || currEvent==XmlPullParser.END_TAG ) {
                sEvent=xpp.getName();
            }

            if(currEvent==XmlPullParser.END_TAG && sEvent.equals("Calendar")) {
                break;

            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Event")) {
                Event ct=new Event();
                processEvent(ct, xpp);
                StatusBarUpdater.setStatus(null, "Event : " + ct.Subject);
            }

            currEvent=xpp.next();
        }
        return true;
    }

    /**
     * Same walk over <Note> entries until </Notes>; it always returns true.
     */
    private boolean processNotesRequests(XmlPullParser xpp) throws XmlPullParserException, IOException {

        int currEvent=xpp.getEventType();
        String sEvent=xpp.getName();
        while(currEvent!= XmlPullParser.END_DOCUMENT) {

            if(currEvent==XmlPullParser.START_TAG || currEvent==XmlPullParser.END_TAG ) {
                sEvent=xpp.getName();
            }

            if(currEvent==XmlPullParser.END_TAG && sEvent.equals("Notes")) {
                break;

            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Note")) {
                Note nt=new Note();
                processNote(nt, xpp);
                StatusBarUpdater.setStatus(null, "Note : " + nt.Title);
            }

            currEvent=xpp.next();
        }
        return true;
    }

    /**
     * Reads attributes only, never child tags. The createdon time is stored as LastUpdate, and
     * Status, Operation and Direction are set to 1 for every note.
     */
    private void processNote(Note nt, XmlPullParser xpp) {
        nt.NoteID=decodeURL(xpp.getAttributeValue(null, "id"));
        nt.Title=decodeURL(xpp.getAttributeValue(null, "subject"));
        nt.Body=decodeURL(xpp.getAttributeValue(null, "body"));
        nt.LastUpdate=getTime(decodeURL(xpp.getAttributeValue(null, "createdon")));
        nt.Status = 1;
        nt.Operation = 1;
        nt.Direction = 1;
        SaveNote(nt);
    }

    /**
     * Reads the event's attributes and derives ReminderAt as the start minus remindermins.
     * Example: a start of 09:30 with remindermins 15 gives a ReminderAt of 09:15, and remindermins
     * 0 gives the start time itself. A missing or unparsable start leaves StartDateTime null, and
     * cal.setTime then throws, so that event is not saved.
     */
    private void processEvent(Event evt, XmlPullParser xpp) throws XmlPullParserException, IOException {
        evt.EventID=decodeURL(xpp.getAttributeValue(null, "id"));
        evt.Subject=decodeURL(xpp.getAttributeValue(null, "subject"));
        evt.Body=decodeURL(xpp.getAttributeValue(null, "body"));

        String scratch=xpp.getAttributeValue(null, "start");
        evt.StartDateTime = getTime(decodeURL(scratch));
        scratch=xpp.getAttributeValue(null, "end");
        evt.EndDateTime=getTime(decodeURL(scratch));
        scratch=xpp.getAttributeValue(null, "remindermins");
        evt.ReminderMinutes=Integer.parseInt(scratch);
        scratch=xpp.getAttributeValue(null, "location");
        evt.Location=decodeURL(scratch);
        Calendar cal=Calendar.getInstance();
        cal.setTime(evt.StartDateTime);
        cal.add(Calendar.MINUTE,-evt.ReminderMinutes);
        evt.ReminderAt=cal.getTime();

        // reminderset is compared without decoding and must be present. ReminderType is 1 in both
        // branches; only ReminderStatus differs.
        if (xpp.getAttributeValue(null, "reminderset").equals("1"))
        {
            evt.ReminderStatus = Event.REMINDER_PENDING;
            evt.ReminderType = 1;
        }
        else
        {
            evt.ReminderStatus = Event.REMINDER_NONE;
            evt.ReminderType = 1;
        }

        evt.Organizers=decodeURL(xpp.getAttributeValue(null, "organizer"));
        // The required attribute feeds Attendees; optional and resources have their own fields.
        evt.Attendees=decodeURL(xpp.getAttributeValue(null, "required"));
        evt.Optionals=decodeURL(xpp.getAttributeValue(null, "optional"));
        evt.Resources=decodeURL(xpp.getAttributeValue(null, "resources"));
        evt.Operation = 1;
        evt.Direction = 1;
        SaveEvent("Exchange Mail",evt,false,false,null);
    }

    /**
     * Parses day/month/four-digit-year followed by 24-hour time, in the default time zone. Null
     * input gives null, and so does unparsable text, because the ParseException is swallowed.
     * SimpleDateFormat is lenient by default, so an out-of-range field rolls over into the next
     * one instead of failing.
     */
    private Date getTime(String datevalue) {
        if (datevalue == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d=null;
        try {
            d = sdf.parse(datevalue);
        } catch (ParseException e) {
        }

        return d;
    }

    /**
     * Fills fields from the <Person> attributes, then reads child tags until </Person>. It saves
     * only when that closing tag arrives, so an entry cut off by the end of the document is never
     * stored. Phone, Org and Method children each fill part of the contact; other child tags are
     * skipped.
     */
    private void processContact(Contact ct, XmlPullParser xpp) throws XmlPullParserException, IOException {
        // loads the contact
        ct.ContactID=decodeURL(xpp.getAttributeValue(null, "id"));
        ct.FirstName=decodeURL(xpp.getAttributeValue(null, "fname"));
        ct.LastName=decodeURL(xpp.getAttributeValue(null, "lname"));
        ct.MI=decodeURL(xpp.getAttributeValue(null, "mi"));
        ct.FullName=decodeURL(xpp.getAttributeValue(null, "displayname"));
        ct.Note=decodeURL(xpp.getAttributeValue(null, "notes"));
        ct.SpouseName=decodeURL(xpp.getAttributeValue(null, "spouse"));
        ct.ManagerName=decodeURL(xpp.getAttributeValue(null, "manager"));
        ct.AssistantName=decodeURL(xpp.getAttributeValue(null, "assistant"));
        ct.Suffix=decodeURL(xpp.getAttributeValue(null, "suffix"));
        ct.OfficeLocation=decodeURL(xpp.getAttributeValue(null, "officelocation"));
        ct.Operation = 1;
        ct.Direction = 1;

        int currEvent=xpp.getEventType();
        String sEvent=xpp.getName();
        while(currEvent!=XmlPullParser.END_DOCUMENT) {

            if(currEvent==XmlPullParser.START_TAG || currEvent==XmlPullParser.END_TAG ) {
                sEvent=xpp.getName();
            }

            if(currEvent==XmlPullParser.END_TAG && sEvent.equals("Person")) {
                CallLogger.Log("Saving contact " + ct.FullName);
                SaveContact("Exchange Mail",ct);
                break;

            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Phone")) {
                processPhoneNode(xpp,ct);
            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Org")) {
                processOrgNode(xpp,ct);
            }

            if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Method")) {
                processMethodNode(xpp, ct);
            }


            currEvent=xpp.next();

        }
    }

    /**
     * kind 2 stores an address by type: 1, 3 and 7 go to the three address fields, and any other
     * type is dropped. kind 1 fills the first empty email slot. Example: three methods of kind 1
     * fill Email1, Email2 and Email3 in order; a fourth is dropped, and a repeated address takes
     * another slot. A missing or non-numeric type or kind is swallowed, and that child is ignored.
     */
    private void processMethodNode(XmlPullParser xpp, Contact ct) {
        try
        {
            int nType=Integer.parseInt(xpp.getAttributeValue(null, "type"));
            int nKind=Integer.parseInt(xpp.getAttributeValue(null, "kind"));
            String data=decodeURL(xpp.getAttributeValue(null, "data"));
            if(nKind==2)
            {
                switch(nType)
                {
                    case 1:     // home
                        ct.HAddress=data;
                        break;

                    case 3:
                        ct.WAddress=data;
                        break;

                    case 7:         // other
                        ct.OAddress=data;
                        break;
                }
            }
            else if(nKind==1)
            {
                if(ct.Email1 ==null)
                    ct.Email1 =data;
                else if(ct.Email2 ==null)
                    ct.Email2 =data;
                else if(ct.Email3 ==null)
                    ct.Email3 =data;
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * type is parsed only as a check: when it is missing or not a number, company and title are
     * not set. A later Org tag overwrites an earlier one.
     */
    private void processOrgNode(XmlPullParser xpp, Contact ct) {
        try
        {
            Integer.parseInt(xpp.getAttributeValue(null, "type"));
            ct.Organization=decodeURL(xpp.getAttributeValue(null, "company"));
            ct.Title=decodeURL(xpp.getAttributeValue(null, "title"));
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Types 0 to 10 each map to one phone field; other types are dropped. A repeated type
     * overwrites the earlier number, and a missing or non-numeric type is swallowed.
     */
    private void processPhoneNode(XmlPullParser xpp,Contact ct) {
        try
        {
            int nType=Integer.parseInt(xpp.getAttributeValue(null, "type"));
            String number=decodeURL(xpp.getAttributeValue(null, "number"));
            switch(nType)
            {
                case 0:
                    ct.HPhone2=number;
                    break;

                case 1:             // home
                    ct.HPhone=number;
                    break;

                case 2:
                    ct.MPhone=number;
                    break;

                case 3:
                    ct.WPhone=number;
                    break;

                case 4:
                    ct.WFax=number;
                    break;

                case 5:
                    ct.HFax=number;
                    break;

                case 6:
                    ct.AssistPhone=number;
                    break;

                case 7:
                    ct.WPhone2=number;
                    break;

                case 8:
                    ct.Pager=number;
                    break;

                case 9:
                    ct.RadioPhone=number;
                    break;

                case 10:
                    ct.CarPhone=number;
                    break;
            }
        }
        catch(Exception ex)
        {
        }

    }

    private String decodeURL(String Val) {
        if(Val==null)
            return null;
        // The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
        // a space. A malformed % escape throws IllegalArgumentException, which the node helpers
        // swallow but which ends the file when it comes from a task, event, note or contact
        // header.
        return  URLDecoder.decode(Val);
    }


    // creates a blank email
    private void createBlankEmail(String Title,String body,String ID,String FolderID) {

            // The message is addressed to and from the account's own address, marked as seen, and
            // given the ID plus a "_BOGUS" suffix so it stays apart from the given ID. It is
            // stored through this class's saveMessage override.
            MailMessage mms=new MailMessage();
            mms.AccountID=mAccountParams.AccountID;
            mms.setBody(body);
            mms.MessageID=ID+"_BOGUS";
            mms.FolderID=FolderID;
            mms.BodyFormat="Text";
            mms.Direction= 1;
            mms.IsReplied=false;
            mms.IsSeen=true;
            mms.MessageChangeKey=null;
            mms.ReceivedOn=Calendar.getInstance().getTime();
            mms.Status= 1;
            mms.StrBCC=null;
            mms.StrCC=null;
            mms.StrTo= Addressee.canonicalizeAddressList(mAccountParams.EmailAddress);
            mms.StrFrom=Addressee.canonicalizeAddressList(mAccountParams.EmailAddress);
            mms.MessageType = 0;
            mms.Subject=Title;
            saveMessage(mms, mAccountParams.AccountID);
    }

    @Override
    public void refreshInboxFolders()
    {
        // Delegates to the base class; the overload taking a database below does nothing.
        super.refreshInboxFolders();
    }

    @Override
    public void refreshInboxFolders(SQLiteDatabase db)
    {
    }

    // doubles single quotes so an ID cannot break out of its SQL string literal
    private static String escapeSql(String value)
    {
        // Example: a'b becomes a''b. Null gives null, which string concatenation writes into the
        // query as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Each ID has its attachments cleaned up, when a message with that MessageID exists, and its
     * category rows with a matching ObjectID deleted. Then a single IN-list delete removes
     * messages, contacts and events whose change key matches any of the IDs. Returns 0 for a null
     * or empty list and after the deletes, and -1 when no database is available.
     */
    @Override
    public int saveDeleteChanges(com.fennolix.nitroid.StatusBarUpdater uiupdater, java.util.ArrayList<String> DeletedMails, AccountParameters accountParams, String AccountID)
    {
        if(DeletedMails == null || DeletedMails.size()<=0)
            return 0;

        // take out all the pending entities
        SQLiteDatabase db = getDatabase(mContext, false, true);

        if (db == null) {
            Log.e("WND-DBG", "Database is not initialized");
            return -1;
        }

        MailMessage mms = new MailMessage();
        // Java strings are immutable, so error cannot carry a message back from the delete calls,
        // and no delete failure changes the result.
        String error = "";
        Category cat = new Category();
        for (int i = 0; i < DeletedMails.size(); i++)
        {
            // delete attachment folder
            MailMessage msg2 = MailMessage.getMessageForMessageID(db, DeletedMails.get(i));
            if (msg2 != null)
            {
                    AttachmentCleanupThread.deleteAttachmentForMail(msg2._id);
            }

            cat.deleteWhere(db, "ObjectID='" + escapeSql(DeletedMails.get(i)) + "'", error);
        }

        String qry = "MessageChangeKey in (";
        // bnotfirst places a comma before every element except the first. Example: IDs a and b
        // give MessageChangeKey in ('a','b').
        boolean bnotfirst = false;
        for (int i = 0; i < DeletedMails.size(); i++)
        {
            if (bnotfirst)
                qry += ",";
            else
                bnotfirst = true;

            qry += "'" + escapeSql(DeletedMails.get(i)) + "'";
        }
        qry += ")";
        mms.deleteWhere(db, qry, error);

        // delete contacts
        Contact cnt = new Contact();
        qry = "delete from " + cnt.getTableName() + " where " + "ContactChangeKey in (";
        bnotfirst = false;
        for (int i = 0; i < DeletedMails.size(); i++)
        {
            if (bnotfirst)
                qry += ",";
            else
                bnotfirst = true;

            qry += "'" + escapeSql(DeletedMails.get(i)) + "'";
        }
        qry += ")";
        cnt.doQuery(db, qry, error);

        // delete events
        Event evt = new Event();
        qry = "delete from " + evt.getTableName() + " where " + "EventChangeKey in (";
        bnotfirst = false;
        for (int i = 0; i < DeletedMails.size(); i++) {
            if (bnotfirst)
                qry += ",";
            else
                bnotfirst = true;

            qry += "'" + escapeSql(DeletedMails.get(i)) + "'";
        }
        qry += ")";
        evt.doQuery(db, qry, error);
	
		return 0;

    }

    /**
     * Looks up the message but changes no read flag in this code. Returns false only when there is
     * no database or the lookup throws; otherwise it returns true.
     */
    @Override
    public boolean MarkItemRead(com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, String originalMessageID, String originalMessageChangeKey, StringBuilder sbError, boolean bRead)
    {
        try
        {
            SQLiteDatabase db = getDatabase(mContext, false, true);
            if (db == null) {
                Log.e("WND-DBG", "Database is not initialized");
                return false;
            }

            MailMessage msg = MailMessage.getMessageForMessageID(db, originalMessageID);
        }
        catch(Exception ex)
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean supportsContactPhotos()
    {
        return false;
    }

    // contact and calendar fetching
    @Override
    public int fetchAllContacts(com.fennolix.nitroid.StatusBarUpdater uiupdater, AccountParameters accountParms, StringBuilder sbError)
    {
        // Contacts arrive only through the inbound files; -1 is returned and sbError is left
        // untouched.
        return -1;
    }

    @Override
    public boolean supportsTasks()
    {
        // Reports task support even though fetchAllTasks returns false, because tasks come in
        // through the Tasks sections of the inbound files.
        return true;
    }

    @Override
    public boolean fetchAllTasks(StringBuilder errors)
    {
        return false;

    }

    @Override
    public boolean markTask(SQLiteDatabase db,com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams,Task tsk,boolean bMarkComplete, StringBuilder sbError)
    {
        // Only posts a status line; neither tsk nor db is read or written. Returns false only if
        // that UI update throws.
        try
        {
            UIHelpers.UpdateUI(uiUpdater, null, "Updating task...");
        }
        catch(Exception ex)
        {
            Log.e("WND-DBG", "Exception sending message:" + ex.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public int refreshCalendar(StatusBarUpdater uiupdater, java.util.Date DayToSync, int nDragFoward, StringBuilder sbError)
    {
        // DayToSync and nDragFoward are ignored; only the appointment alarms are re-armed, and the
        // result is 0.
        RefreshAppointmentAlarms();
        return 0;
    }

    @Override
    public boolean requiresCalendarRefresh()
    {
        return true;
    }

    public boolean SendMessage(com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, MailMessage msg, StringBuilder sbError)
    {
        // Sending is not done in this mode; false is returned and sbError is left untouched.
        return false;
    }

    /**
     * Like MoveItem, CreateUpdateContact, CreateEvent, UpdateEvent and respondCalendarMessage
     * below, this returns true without changing anything; local deletions go through
     * saveDeleteChanges.
     */
    @Override
    public boolean DeleteItem(com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, String ItemID, String ItemChangeKey, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public boolean CreateUpdateContact(SQLiteDatabase db, com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, Contact _contact, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public boolean MoveItem(com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, String originalMessageID, String originalMessageChangeKey, String originalFolderID, String FolderID, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public boolean saveMessage(MailMessage mailMessageToSave, String AccountId)
    {
        // When attachments are counted but no list is loaded, the stored message is looked up by
        // MessageID. The result is discarded and lookup errors are swallowed, so the base save
        // always runs.
        if(mailMessageToSave.AttachmentCount>0 && mailMessageToSave.AttachmentList==null)
        {
            SQLiteDatabase db = getDatabase(mContext, false, true);
            try
            {

                MailMessage.getMessageForMessageID(db, mailMessageToSave.MessageID);
            }
            catch(Exception ex)
            {
            }
        }
        return super.saveMessage(mailMessageToSave, AccountId);
    }

    /**
     * Only logs and always returns null; errorDetails is never written.
     */
    @Override
    public String downloadAttachmentToFile(MailMessage mm, String attachmentId,String attachmentName, StringBuilder errorDetails)
    {
        // attachments cannot be downloaded in this mode
        try
        {

            CallLogger.Log("Getting attachment :" + attachmentId);
            CallLogger.Log("Starting attachment download to file :" + attachmentName);
            CallLogger.Log("No cant do in outlook mode");
        }
        catch(Exception ex)
        {
            CallLogger.Log("Exception downloading file :" + ex.getMessage());
        }
        return null;
    }

    @Override
    public boolean respondCalendarMessage(com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, MailMessage mm, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public void startSyncOnNotification(ArrayList<Folder> folderCollection) {
        // nothing for now..
    }

    @Override
    public boolean CreateEvent(SQLiteDatabase db, com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public boolean UpdateEvent(SQLiteDatabase db, com.fennolix.nitroid.StatusBarUpdater uiUpdater, AccountParameters accountParams, Event evt, StringBuilder sbError)
    {
        return true;
    }

    @Override
    public void releaseConnection()
    {
        // Delegates to the base class; this class opens no connection of its own.
        super.releaseConnection();
    }

    // requires license
    @Override
    public boolean requiresLicense()
    {
        return false;
    }

    @Override
    public boolean checkProtocol(AccountParameters newParams,
            SecurityConfig newsc, boolean CockpitEnabled, StringBuilder sb) {
        // Always false, while initForProtocol and initializeConnection always return true.
        return false;
    }

    @Override
    public boolean initializeConnection(AccountParameters accountParams) {
        // nothing for now
        return true;
    }

    @Override
    public boolean initForProtocol(AccountParameters newParams,
            SecurityConfig newsc,StringBuilder error) {

        return true;
    }

    @Override
    public boolean supportsCategories() {
    // Reports no category support, although saveDeleteChanges still deletes category rows by
    // ObjectID.
    return false;
    }

    @Override
    public boolean activeSyncMIME()
    {
        return false;
    }

    @Override
    public boolean supportsNotes() {
        // Matches the Notes sections handled by processNotesRequests.
        return true;
    }

    @Override
    public boolean isOutlookSync()
    {
        return true;
    }
}
