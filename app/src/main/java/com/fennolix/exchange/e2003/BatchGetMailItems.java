/*
 * Builds a BPROPFIND request that fetches mail headers, flags and one body form for a batch of
 * message hrefs, sent with a Depth of 0. The constructor's bHTML flag picks whether the body comes
 * back as htmldescription or textdescription.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.ArrayList;
import java.util.Hashtable;

public class BatchGetMailItems extends WebDavRequest {

	protected static final String OPERATION = "BPROPFIND";
	
	protected ArrayList<String> itemIDs = null;
	protected String mUserID = null;
	protected String rootPath = null;
	/**
	 * Defaults to true, but the constructor always sets it from its bHTML argument.
	 */
	protected boolean bHTMLEmail = true;
	
	public BatchGetMailItems(ArrayList<String> addedChangedMailIDs, String userID, boolean bHTML)
	{
		itemIDs = addedChangedMailIDs;
		mUserID = userID;
		// rootPath is "/" + OWA folder name + "/" + user ID.
		rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID;
    	bHTMLEmail = bHTML;
	}
	
    public String getRequestBody() {
    	StringBuilder sBuilder = new StringBuilder();
    	String sRequest = "<?xml version=\"1.0\"?>"+
		"<D:propfind xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\"" + 
		" xmlns:M=\"urn:schemas:httpmail:\" xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\"" +
    	" xmlns:d=\"urn:schemas:mailheader:\">";
		sRequest+="<D:target>";
		
		// IDs go verbatim into D:href elements in list order; a null list leaves D:target empty.
		if (itemIDs != null)
		{
			for(int i=0; i< itemIDs.size(); i++)
			{
				String id = itemIDs.get(i);
				sRequest += String.format("<D:href>%s</D:href>", id);
			}
		}
		sRequest+="</D:target>";
	
		sRequest+=("<D:prop>"+
	        "<D:parentname/>"+
	        "<M:subject/><R:repl-uid/>"+ 
   	        "<M:datereceived/>"+ 
	        "<M:cc/><M:bcc/>"+
   	        "<M:from/><M:importance/><M:priority/><M:reply-to/><M:sender/>"+
   	        "<M:to/>"+
	        "<M:read/><M:priority/>"+
	        "<M:hasattachment/>"+
	        (bHTMLEmail?"<M:htmldescription/>":"<M:textdescription/>")+
	        "</D:prop>"+ 
        "</D:propfind>");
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
