/*
 * Builds a WebDAV PROPFIND request that asks the server for one calendar item's properties. The
 * caller sends it and passes the reply XML to GetCalendarResponse.saveCalendarItems. The body
 * lists the calendar, mail-text and replication properties to return. The Depth header limits the
 * query to the addressed item, and the operation name comes from the class constant.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.Hashtable;

public class GetCalendarItem extends WebDavRequest {
  protected static final String OPERATION = "PROPFIND";

  protected String mUserID = null;
  protected String rootPath = null;

  protected boolean bHTMLEmail = true;

  public GetCalendarItem(String userID, boolean bHTML) {
    this.mUserID = userID;
    // rootPath is "/" + AccountParameters.OWAFolderName + "/" + userID; for example, folder "mail"
    // and user "user1" give "/mail/user1".
    rootPath = "/" + AccountParameters.OWAFolderName + "/" + this.mUserID;
    bHTMLEmail = bHTML;
  }

  @Override
  public String getRequestBody() {
    StringBuilder sRequest = new StringBuilder();
    // The D, R, M, c and E prefixes declared here must match the ones used inside D:prop below, or
    // the server cannot resolve the property names.
    sRequest.append("<?xml version=\"1.0\"?><D:propfind xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\" xmlns:M=\"urn:schemas:httpmail:\" xmlns:c=\"urn:schemas:calendar:\" xmlns:E=\"http://schemas.microsoft.com/exchange/\">");
    // These property names are the keys GetCalendarResponse reads back through PropstatInfo. A
    // name left out here comes back unset, and the reader then uses its default value or gets
    // nothing.
    sRequest.append("<D:prop><D:parentname/><R:repl-uid/><D:href/><M:subject/><M:textdescription/><M:hasattachment/><E:sensitivity/><c:alldayevent/>"
        + "<c:attendeerole/><c:attendeestatus/><c:busystatus/><c:contacturl/><c:created/><c:descriptionurl/><c:dtend/><c:dtstart/><c:exdate/><c:duration/>" 
        + "<c:exrule/><c:fburl/><c:geolatitude/><c:geolongitude/><c:instancetype/><c:isorganizer/><c:lastmodified/><c:lastmodifiedtime/><c:location/><c:lastmodifiedtime/>"
        +"<c:locationurl/><c:meetingstatus/><c:method/><c:organizer/><c:prodid/><c:rdate/><c:recurrenceid/><c:recurrenceidrange/><c:remindernexttime/><c:reminderoffset/>"
        + "<c:replytime/><c:resources/><c:responserequested/><c:rrule/><c:rsvp/><c:sequence/><c:timezone/><c:timezoneid/><c:transparent/><c:uid/><c:version/></D:prop></D:propfind>");
    return sRequest.toString();
  }
  
  @Override
  public Hashtable<String, String> getRequestHeaders() {
    Hashtable<String, String> hdrs = new Hashtable<String, String>();
    // Depth 0 makes PROPFIND return the properties of the requested resource only, not those of
    // any children.
    hdrs.put("Depth", "0");
    return hdrs;
  }

  @Override
  public String getRequestOperation() {
    return OPERATION;
  }
}
