/*
 * Builds a WebDAV PROPFIND request for one contact item. The body names the contact, mail-text and
 * replication properties, and a Depth 0 header makes the server read only the addressed item.
 * GetContactResponse.saveContactItems reads the reply using these same property names.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.Hashtable;

public class GetContactItem extends WebDavRequest {
  protected static final String OPERATION = "PROPFIND";

  protected String mUserID = null;
  protected String rootPath = null;

  protected boolean bHTMLEmail = true;

  public GetContactItem(String userID, boolean bHTML) {
    this.mUserID = userID;
    rootPath = "/" + AccountParameters.OWAFolderName + "/" + this.mUserID;
    bHTMLEmail = bHTML;
  }

  @Override
  public String getRequestBody() {
    StringBuilder sRequest = new StringBuilder();
    sRequest.append("<?xml version=\"1.0\"?><D:propfind xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\" xmlns:M=\"urn:schemas:httpmail:\" xmlns:c=\"urn:schemas:contacts:\">");

    // GetContactResponse looks up each of these names through PropstatInfo. A property the server
    // is not asked for comes back unset.
    sRequest.append("<D:prop><D:parentname/><c:fileas/><c:givenName/><c:middlename/><c:sn/><c:title/><c:o/>"
        + "<c:bday/><c:weddinganniversary/><c:spousecn/><c:workaddress/><c:homepostaladdress/><c:otherpostaladdress/>" 
        + "<c:email1/><c:email2/><c:email3/><c:homePhone/><c:telephoneNumber/><c:mobile/><c:homefax />"
        +"<c:facsimiletelephonenumber /><c:otherfax /><M:textdescription/><R:repl-uid/></D:prop></D:propfind>");
    return sRequest.toString();
  }
  
  @Override
  public Hashtable<String, String> getRequestHeaders() {
    Hashtable<String, String> hdrs = new Hashtable<String, String>();
    // Depth 0 restricts PROPFIND to the target resource itself.
    hdrs.put("Depth", "0");
    return hdrs;
  }

  @Override
  public String getRequestOperation() {
    return OPERATION;
  }
}
