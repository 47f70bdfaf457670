/*
 * Builds a WebDAV PROPFIND request for one mail item. It asks for the item's headers, read state,
 * replication ID and meeting fields, plus a body property chosen by the constructor flags. A Depth
 * 0 header keeps the query to the addressed item, and GetMailResponse.saveMailItems reads the
 * reply.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.Hashtable;

public class GetMailItem extends WebDavRequest
{
  protected static final String OPERATION = "PROPFIND";
  protected String mUserID = null;
  protected String rootPath = null;
  protected boolean bHTMLEmail = true;
  protected boolean bOversizeItem = false;
  public GetMailItem(String userID, boolean bHTML, boolean bOversize)
  {
    this.mUserID = userID;
    this.rootPath = ("/" + AccountParameters.OWAFolderName + "/" + this.mUserID);
    this.bHTMLEmail = bHTML;
    this.bOversizeItem = bOversize;
  }
  
  public String getRequestBody()
  {
    StringBuilder sRequest = new StringBuilder();
    sRequest.append("<?xml version=\"1.0\"?><D:propfind xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\" xmlns:M=\"urn:schemas:httpmail:\" xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\" xmlns:d=\"urn:schemas:mailheader:\" xmlns:c=\"urn:schemas:calendar:\">");
    
    // The body property is chosen last. An oversize item asks for no body; otherwise bHTMLEmail
    // picks htmldescription over textdescription. For example, bOversize false and bHTML true
    // request M:htmldescription.
    sRequest.append("<D:prop><D:parentname/><D:id/><D:contentclass/><M:subject/><R:repl-uid/><M:datereceived/>").append("<M:cc/><M:bcc/><M:from/><M:importance/><M:priority/>").append("<M:reply-to/><M:sender/><M:to/><M:read/><M:priority/><M:hasattachment/>").append("<c:meetingstatus/><c:dtstart/><c:attendeestatus/><c:uid/><c:method/>").append(this.bOversizeItem ? "" : this.bHTMLEmail ? "<M:htmldescription/>" : "<M:textdescription/>").append("</D:prop>").append("</D:propfind>");
    

    return sRequest.toString();
  }
  
  public Hashtable<String, String> getRequestHeaders()
  {
    Hashtable<String, String> hdrs = new Hashtable();
    // Depth 0 limits PROPFIND to the target resource.
    hdrs.put("Depth", "0");
    return hdrs;
  }
  
  public String getRequestOperation()
  {
    return "PROPFIND";
  }
}
