/*
 * Describes a WebDAV PROPFIND for one task item, sent with Depth 0. The body asks for id, parent
 * name, content class, subject, replication uid, text description, importance and seven
 * tag-numbered properties in the h namespace. GetTaskResponse reads those same local names from
 * the reply and maps the tags onto task completion, dates and reminder.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.Hashtable;

public class GetTaskItem extends WebDavRequest 
{
	protected static final String OPERATION = "PROPFIND";
	protected String mUserID = null;
	protected String rootPath = null;

	public GetTaskItem(String userID)
	{
		mUserID = userID;
		// Joins the configured folder name and the user id; for user id "u1" this gives "/" +
		// OWAFolderName + "/u1".
		rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID; 
	}
	
	public String getRequestBody() 
	{
		StringBuilder b = new StringBuilder();
		String sRequest = "<?xml version=\"1.0\"?><D:propfind xmlns:D = \"DAV:\" " +									  
		 				  "xmlns:R=\"http://schemas.microsoft.com/repl/\" " + 
		 				  "xmlns:M=\"urn:schemas:httpmail:\" " +
		 				  "xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\" " + 
		 				  "xmlns:d=\"urn:schemas:mailheader:\" " +
		 				  "xmlns:c=\"urn:schemas:calendar:\" " +
		 				  "xmlns:h=\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/\">"; 
		
		// The property local names listed here must match the keys processPropStats looks up,
		// because PropstatInfo stores values by local name only.
		return sRequest + "<D:prop><D:parentname/><D:id/><D:contentclass/><M:subject/><R:repl-uid/>" +					   	
			   "<M:textdescription/><M:importance/>" +
			   "<h:0x8101/><h:0x8104/><h:0x8105/><h:0x811c/><h:0x8502/><h:0x8503/><h:0x810f/>" +
			   "</D:prop></D:propfind>";						
	}

	public Hashtable<String,String> getRequestHeaders() 
	{
		Hashtable<String,String> hdrs = new Hashtable<String,String>();
		hdrs.put("Depth", "0");
		return hdrs;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
