/*
 * Parses a WebDAV multistatus reply of mail properties and turns each successful propstat into a
 * MailMessage, which is saved if its href maps to a known folder. saveMailItems walks the document
 * with a pull parser and passes each response element to processMailResponseNode. That method
 * reads to the element's end and lets processPropStats fill the message from a parsed
 * PropstatInfo. It then looks up the folder, decides on a new-mail notice and saves the message.
 * The newMails counter is shared across all responses in a call, and across calls that pass the
 * same wrapper.
 */
package com.fennolix.exchange.e2003;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMailResponse {
  
  /**
   * Returns true only when the whole document was walked without an exception. A failure part way
   * through keeps the messages already saved and returns false.
   */
  public boolean saveMailItems(String body, IntWrapper newMails, BaseServiceProvider bsp, Hashtable<String, String> folderPathMap, boolean bOversize) {
    boolean saved = false;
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
          processMailResponseNode(xpp, newMails, bsp, folderPathMap, bOversize);
        }
        currEvent = xpp.next();
      }
      saved = true;
    }
    catch(Exception e) {
    }

    return saved;
  }
  
  private void processMailResponseNode(XmlPullParser xpp, IntWrapper newMails, BaseServiceProvider bsp, Hashtable<String, String> folderPathMap, boolean oversize) throws XmlPullParserException, IOException {
    String href = null;
    MailMessage mms = new MailMessage();
    int currEvent = xpp.getEventType();
    String sEvent = xpp.getName();
    // Reads until the end tag of this response. The href must come before the propstat for the
    // folder lookup to find it.
    while( !((currEvent == xpp.END_TAG) && xpp.getName().equals("response")) ) {

      if( currEvent == xpp.START_TAG ) {
        sEvent = xpp.getName();
      }
      if( ((currEvent == xpp.START_TAG) && sEvent.equals("href")) ) {
        href = xpp.nextText();
      }
      // A status element at this level has its text consumed, so it is not treated as anything
      // else.
      if( ((currEvent == xpp.START_TAG) && sEvent.equals("status")) ) {
        xpp.nextText();
      }      	
      if( (currEvent == xpp.START_TAG) && sEvent.equals("propstat") ) {
        if(processPropStats(xpp, bsp, mms))
        {
          // A message is saved only when folderPathMap contains its href, and the map value
          // becomes the FolderID. A null map or an unknown href drops the message.
          if (folderPathMap != null && folderPathMap.containsKey(href)) {
            mms.MessageID = href;
            mms.FolderID = folderPathMap.get(href);
            
            SQLiteDatabase db = bsp.getDatabase();
            boolean bNoNotify = false;
            try {
              // Messages in the deleted-items or drafts folder, matched by name ignoring case, are
              // flagged as deleted and raise no new-mail notice. If the folder cannot be loaded,
              // the exception is swallowed and the message is treated as ordinary.
              Folder fld = Folder.getFolderForFolderID(db, mms.FolderID);
              if (fld.Name.equalsIgnoreCase(LanguageHelpers.getDeletedsNameReal()) || fld.Name.equalsIgnoreCase(LanguageHelpers.getDraftsName())) { 
                bNoNotify = true;
                mms.IsDeleted = true;
              }
            }
            catch(Exception eex) {
            }
            // Unread messages outside those folders count as new. All other messages are removed
            // from the new-mail registry, so a message already read on the server stops being
            // announced.
            if (!mms.IsSeen && !bNoNotify) {
              newMails.Value++; 
              bsp.registerNewMail(mms.MessageID, mms.FolderID);
            } else {
              bsp.unRegisterNewMail(mms.MessageID);
            }
            
            // For an oversize item the request asked for no body, so a fixed notice is stored as
            // the body instead.
            if (oversize) {
              mms.setBody("This message was not stored by TouchDown because the size of the message " 
                + "exceeded the maximum allowed limit.\n"
                + "Attempting to save this messace could have resulted in TouchDown running out of memory.");
            }
            CallLogger.Log("Saving message : " + mms.MessageID);
            bsp.saveMessage(mms, bsp.mAccountParams.AccountID);
          }
        }
      }

      currEvent = xpp.next();
    }
  }

  /**
   * Returns true only for a parsed propstat with status 200, after mms has been filled. Any
   * exception is logged, and false is returned.
   */
  private boolean processPropStats(XmlPullParser xpp, BaseServiceProvider bsp, MailMessage mms) throws XmlPullParserException, IOException {
    try {
      PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
      if (psi != null && psi.StatusCode == 200) {
        mms.AccountID = bsp.mAccountParams.AccountID;
        mms.AttachmentCount = psi.getIntProperty("hasattachment", 0);
        // The HTML description is tried first. If Body is still null after that, the text
        // description is used and the format becomes Text.
        mms.setBody(psi.getStringProperty("htmldescription"));
        mms.BodyFormat = "HTML";
        if (mms.Body == null) {
          mms.setBody(psi.getStringProperty("textdescription"));
          mms.BodyFormat = "Text";
        }
        mms.Direction = 1;
        mms.IsReplied = false;
        mms.IsSeen = psi.getIntProperty("read", 0) != 0;
        mms.MessageChangeKey = psi.getStringProperty("repl-uid");
        // A missing received date falls back to the current time.
        mms.ReceivedOn = psi.getDateProperty("datereceived", Calendar.getInstance().getTime());
        mms.Status = 1;
        mms.StrBCC = psi.getStringProperty("bcc");
        mms.StrCC = psi.getStringProperty("cc");
        mms.StrFrom = psi.getStringProperty("from");
        mms.StrTo = psi.getStringProperty("to");
        
        mms.StrTo = Addressee.canonicalizeAddressList(mms.StrTo);
        mms.StrFrom = Addressee.canonicalizeAddressList(mms.StrFrom);
        mms.StrCC = Addressee.canonicalizeAddressList(mms.StrCC);
        mms.StrBCC = Addressee.canonicalizeAddressList(mms.StrBCC);
        String impstr = psi.getStringProperty("importance");
        // Importance "high" or "2" maps to 2, and "low" or "0" maps to 0. Any other non-null value
        // maps to 1, and a missing value leaves the field unchanged.
        if (impstr != null) {
          if (impstr.equalsIgnoreCase("high") || impstr.equalsIgnoreCase("2")) {
            mms.Importance = 2;
          }
          else if(impstr.equalsIgnoreCase("low") || impstr.equalsIgnoreCase("0")) {
            mms.Importance = 0;
          }
          else {
            mms.Importance = 1;
          }
        }
                
        String contentclass = psi.getStringProperty("contentclass");
        String method = psi.getStringProperty("method");
        String status = psi.getStringProperty("meetingstatus");
        int attstatus = psi.getIntProperty("attendeestatus", 5);
  
        mms.MeetingID = psi.getStringProperty("uid");
  
        // MessageType is a bit set: 8 for a recall report, 4 for mdn, 1 for a calendar message, 2
        // for a meeting request and 0x10 for a cancellation. For example, a calendar message with
        // method "request" gives 1 | 2 = 3, and one with "cancel" gives 1 | 0x10 = 17.
        mms.MessageType = 0;
                
        if (contentclass != null && contentclass.equalsIgnoreCase("urn:content-classes:recallreport")) {
          mms.MessageType |= 8;
        }
  
        if (contentclass != null && contentclass.equalsIgnoreCase("urn:content-classes:mdn")) {
          mms.MessageType |= 4;
        }
  
        // Meeting Related Processing
        if (contentclass != null && contentclass.equalsIgnoreCase("urn:content-classes:calendarmessage")) {
          mms.MessageType |= 1;
          try {
            // A missing dtstart defaults to the value of StoopidHelpers.getTodayDateOnly.
            mms.MeetingStart = psi.getDateProperty("dtstart", StoopidHelpers.getTodayDateOnly());
          }
          catch (Exception tex) {
          }
  
        }
        // Meeting status and attendee status are copied only for requests and cancellations. The
        // attendee status defaults to 5 when it is absent.
        if (contentclass != null && method != null && contentclass.equalsIgnoreCase("urn:content-classes:calendarmessage") && method.equalsIgnoreCase("request")) {
          mms.MessageType |= 2;
          mms.MeetingStatus = status;
          mms.AttendeeStatus = attstatus;
        }
        else if (contentclass != null && method != null && contentclass.equalsIgnoreCase("urn:content-classes:calendarmessage") && method.equalsIgnoreCase("cancel")) {
          mms.MessageType |= 0x10;
          mms.MeetingStatus = status;
          mms.AttendeeStatus = attstatus;
        }
  
        mms.Subject = psi.getStringProperty("subject");
        return true;
      }
    }
    catch (Exception eex) {
      CallLogger.Log("Exception parsing WebDAV response:", eex);
    }
    return false;
  }
  
}
