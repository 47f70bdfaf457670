/*
 * Builds a BPROPFIND request that fetches a fixed set of contact properties for a batch of item
 * hrefs in one call, sent with a Depth of 0.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.ArrayList;
import java.util.Hashtable;

public class BatchGetContacts extends WebDavRequest {

	protected static final String OPERATION = "BPROPFIND";
	
	protected ArrayList<String> itemIDs = null;
	protected String rootPath = null;
	protected String mUserID = null;
	
	public BatchGetContacts(ArrayList<String> addedChangedContactIDs, String userID)
	{
		itemIDs = addedChangedContactIDs;
		mUserID = userID;
		// rootPath is "/" + OWA folder name + "/" + user ID, e.g. "/exchange/ann" for folder name
		// "exchange" and user "ann".
		rootPath = "/" +AccountParameters.OWAFolderName+"/" + mUserID;
	}
	
    public String getRequestBody() { 
    	StringBuilder sBuilder = new StringBuilder();
    	String sRequest = "<?xml version=\"1.0\"?>"+
		"<D:propfind xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\"" +
		" xmlns:M=\"urn:schemas:httpmail:\" xmlns:c=\"urn:schemas:contacts:\">";
		
		sRequest+="<D:target>";
		
		// Each ID goes into its own D:href element verbatim and in list order, so IDs must already
		// be valid href text; a null list leaves D:target empty.
		if (itemIDs != null)
		{
			for(int i=0; i< itemIDs.size(); i++)
			{
				String id = itemIDs.get(i);
				sRequest += String.format("<D:href>%s</D:href>", id);
			}
		}
		sRequest+="</D:target>";
		
		// The property list is fixed; to request another field, add its element here under one of
		// the prefixes declared above: D, R, M or c.
		sRequest +=	"<D:prop><D:parentname/><c:fileas/><c:givenName/><c:middlename/><c:sn/><c:title/><c:o/><c:bday/>" +
	        "<c:weddinganniversary/><c:spousecn/>" +
	        "<c:workaddress/><c:homepostaladdress/><c:otherpostaladdress/>" +
	        "<c:email1/><c:email2/><c:email3/>" +
	        "<c:homePhone/><c:telephoneNumber/><c:mobile/>" +
	        "<c:homefax /><c:facsimiletelephonenumber /><c:otherfax />" +
	        "<M:textdescription/><R:repl-uid/></D:prop>" +
	        "</D:propfind>";
		return sRequest;
    }

    public Hashtable <String, String> getRequestHeaders()
    {
    	Hashtable <String, String> hdrs = new Hashtable <String, String>();
    	hdrs.put("Depth", "0");
    	return hdrs;
    }

	@Override
	public String getRequestOperation() {
		return OPERATION;
	}
}
