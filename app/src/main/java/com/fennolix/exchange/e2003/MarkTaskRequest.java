/*
 * Builds a WebDAV PROPPATCH that sets an Exchange task's completion properties. The constructor
 * stores the task, flag and user ID and derives rootPath from the OWA folder name. getRequestBody
 * then assembles the XML property update, while getRequestHeaders and getRequestOperation supply
 * the header and verb to the WebDavRequest base.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class MarkTaskRequest extends WebDavRequest 
{
	protected static final String OPERATION = "PROPPATCH";
	protected String rootPath = null;
	protected String mUserID = null;
	protected Task mTask = null;
	
	boolean bComplete = false;
		
	/**
	 * PROPPATCH that marks a task complete or not complete.
	 */
	public MarkTaskRequest(Task tsk, boolean complete, String userID)
	{
		mTask = tsk;
		bComplete = complete;
		mUserID = userID;
		// For example, folder name "exchange" and user "user1" give "/exchange/user1".
		rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID; 
	}
	
	
	public String getRequestBody() 
	{
		StringBuilder b = new StringBuilder();
		
		String strXMLNSInfo = "xmlns:g=\"DAV:\" xmlns:e=\"http://schemas.microsoft.com/exchange/\" "
				+ "xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" xmlns:f=\"urn:schemas:mailheader:\" "
				+ " xmlns:M=\"urn:schemas:httpmail:\" "
				+ " xmlns:h=\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/\"";

		String compTime = "";
		
		
		if (bComplete)
		{
			// Completing a task with no completed date stamps it with now, which changes the
			// caller's Task object.
			if (StoopidHelpers.isNullOrEmpty(mTask.CompletedDate))
			{
				mTask.CompletedDate  = new Date();
			}
			// The completed-date element is only added when completing; when marking not complete
			// it is left out rather than cleared.
			compTime = "<h:0x810f b:dt=\"dateTime.tz\">" + formatDate(mTask.CompletedDate) + "</h:0x810f>";
		}

		String sRequest = "<?xml version=\"1.0\"?><g:propertyupdate " +									  
					  strXMLNSInfo + ">" +
					  "<g:set>" +
						 "<g:prop>" +
						 "<g:contentclass>urn:content-classes:task</g:contentclass>" +
		                 "<e:outlookmessageclass>IPM.Task</e:outlookmessageclass>" + 
		                 compTime + 
		                 "<h:0x8101 b:dt=\"int\">" + (bComplete?"2":"1")  + "</h:0x8101>" + 
		                 "<h:0x8102 b:dt=\"float\">" + (bComplete?"1.0":"0.0")  + "</h:0x8102>" + 
						 "</g:prop>" +
					  "</g:set>" +
					  "</g:propertyupdate>";
		return sRequest;
	}

	private String formatDate(Date dt)
	{
	        // Stays empty if formatting throws, so the date element would then carry no value.
	        String result="";
		try
		{
		    DateFormat formatter;
		    // SimpleDateFormat uses the default time zone, so that zone decides which calendar day
		    // is written before the fixed midnight suffix.
		    formatter = new SimpleDateFormat("yyyy-MM-dd");
		    // Only the date is kept; the time is always sent as midnight UTC, e.g. 2024-03-05
		    // becomes 2024-03-05T00:00:00.000Z.
		    result = formatter.format(dt) + "T00:00:00.000Z";	
		}
		catch(Exception ex)
		{
		}	    

		return result;	
	}

	
	private String getBody(Task tsk)
	{
		// A null or empty body yields an empty string, so no description element is produced.
		String pi="";
		
		if (tsk.Body != null && tsk.Body.length() > 0)
			pi = pi + "<M:textdescription>" + tsk.Body + "</M:textdescription>";
		
	return pi;
	}
	
	public Hashtable<String,String> getRequestHeaders() 
	{
		Hashtable<String,String> hdrs = new Hashtable<String,String>();
		// Depth 0 applies the PROPPATCH to the addressed resource only, not to anything beneath
		// it.
		hdrs.put("Depth", "0");
		return hdrs;
	}

	public String getRequestOperation() 
	{
		return OPERATION;
	}

}
