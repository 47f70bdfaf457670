/*
 * Parses a WebDAV multistatus reply of contact properties and stores one Contact for each
 * successful propstat. saveContactItems walks the document with a pull parser and passes each
 * response element to processContactResponseNode. That method reads to the element's end tag and,
 * for each propstat, has processPropStats fill the Contact from a parsed PropstatInfo before
 * saving it. All stored contacts of the account can be wiped once, just before the first response
 * is processed. The parser position is shared between these methods, so each helper must leave it
 * inside the current response.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetContactResponse {
  
  /**
   * nContactsSoFar only offsets the progress text; for example, 40 earlier contacts make the first
   * one here show as "Processing contact 41". The return value counts response elements reached,
   * not contacts saved. An exception is logged, and the count so far is returned.
   */
  public int saveContactItems(StatusBarUpdater uiupdater, String body, BaseServiceProvider bsp, boolean bNeedsClearing, int nContactsSoFar) {
    int nContacts = 0;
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
          UIHelpers.UpdateUI(uiupdater, null, "Processing contact " + (nContactsSoFar + nContacts + 1));
          // Clearing waits until a response is found, so an empty reply keeps the existing
          // contacts. The flag is dropped after one use so later responses do not clear again.
          if (bNeedsClearing) {
            bsp.clearAllContacts(bsp.mAccountParams.AccountID);
            bNeedsClearing = false;
          }
          processContactResponseNode(xpp, bsp);
          nContacts++;
        }
        currEvent = xpp.next();
      }
    }
    catch(Exception e) {
      CallLogger.Log("Exception in saveContactItems", e);
    }
    return nContacts;
  }
  
  private void processContactResponseNode(XmlPullParser xpp, BaseServiceProvider bsp) throws XmlPullParserException, IOException {
    String href = null;
    Contact cnt = new Contact();
    int currEvent = xpp.getEventType();
    String sEvent = xpp.getName();
    // Reads until the end tag of the current response. The href must come before the propstat to
    // become the contact ID; otherwise the ID is null.
    while( !((currEvent == XmlPullParser.END_TAG) && xpp.getName().equals("response")) ) {
      if( currEvent == xpp.START_TAG ) {
        sEvent = xpp.getName();
      }
      if( (currEvent == xpp.START_TAG) && sEvent.equals("href") ) {
        href = xpp.nextText();
      }
      if( (currEvent == xpp.START_TAG) && sEvent.equals("propstat") ) {
        // Only a propstat with status 200 saves a contact, and the href of the response then
        // becomes the ContactID.
        if (processPropStats(xpp, bsp, cnt)) {
          cnt.ContactID = href;
          CallLogger.Log("Saving contact:" + cnt.ContactID);
          bsp.SaveContact(bsp.mAccountParams.AccountID, cnt);               
          CallLogger.Log("Contact saved");          
        }
      }
      
      currEvent = xpp.next();
    }
  }
  
  /**
   * Returns true only for a parsed propstat with status 200. Parse failures and other statuses
   * return false, so nothing is saved for them.
   */
  private boolean processPropStats(XmlPullParser xpp, BaseServiceProvider bsp, Contact cnt) throws XmlPullParserException, IOException {
    try {
      PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
      if (psi != null && psi.StatusCode == 200) {
            cnt.AccountID=bsp.mAccountParams.AccountID; 
            cnt.Direction=1; 
            cnt.Status=1;
            cnt.ContactChangeKey=psi.getStringProperty("repl-uid"); 

            cnt.FullName=psi.getStringProperty("fileas");
            cnt.AssistantName=psi.getStringProperty("secretarycn");
            cnt.AssistPhone=psi.getStringProperty("secretaryphone");
            cnt.Birthday = psi.getDateProperty("bday", null);
            cnt.Note=psi.getStringProperty("textdescription");
            // The e-mail properties are read as URL values and passed through
            // Addressee.tryExtractEmail before they are stored.
            cnt.Email1=Addressee.tryExtractEmail(psi.getURLProperty("email1"));
            cnt.Email2=Addressee.tryExtractEmail(psi.getURLProperty("email2"));
            cnt.Email3=Addressee.tryExtractEmail(psi.getURLProperty("email3"));
            cnt.FirstName = psi.getStringProperty("givenName");
            cnt.HAddress=psi.getStringProperty("homepostaladdress");
            cnt.HFax=psi.getStringProperty("homefax");
            cnt.HPhone=psi.getStringProperty("homePhone");
            cnt.LastName = psi.getStringProperty("sn");
            cnt.MI = psi.getStringProperty("middlename");
            cnt.MPhone=psi.getStringProperty("mobile");
            cnt.OAddress=psi.getStringProperty("otherpostaladdress");
            cnt.OFax=psi.getStringProperty("otherfax");
            cnt.Organization=psi.getStringProperty("o");
            cnt.SpouseName=psi.getStringProperty("spousecn");
            cnt.Title=psi.getStringProperty("title");
            cnt.WAddress=psi.getStringProperty("workaddress");
            cnt.WeddingAnniversary=psi.getDateProperty("weddinganniversary", null);
            cnt.WPhone=psi.getStringProperty("telephoneNumber");
            cnt.WFax=psi.getStringProperty("facsimiletelephonenumber");
            return true;
      }
    }
    catch (Exception ex) {
    }
    return false;
  }

}
