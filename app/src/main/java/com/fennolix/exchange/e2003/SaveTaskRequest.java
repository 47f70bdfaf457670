/*
 * Serializes a Task into a WebDAV PROPPATCH body that sets it on the server as a task item.
 * getRequestBody writes the content and message classes, the importance, and each optional value
 * that is present: subject, body text, and start, due, completion and reminder dates. Start, due
 * and completion dates pass through formatDate, while the reminder goes through getISO8601Time.
 * The headers carry only Depth 0.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class SaveTaskRequest extends WebDavRequest
{

	protected static final String OPERATION = "PROPPATCH";
	protected String rootPath=null;
	protected String mUserID=null;
	protected Task mTask=null;

	public String getRequestOperation()
     {
           return OPERATION;
     }


     /**
      * The task is stored by reference rather than copied, so building the body can write back to
      * it.
      */
     public SaveTaskRequest(Task tsk,String userID)
     {
    	 mTask=tsk;
    	 mUserID=userID;
         rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID;
     }

     public String getRequestBody()
     {

          StringBuilder sb = new StringBuilder();

          String strXMLNSInfo = "";
          strXMLNSInfo += "xmlns:g=\"DAV:\" ";
          strXMLNSInfo += "xmlns:e=\"http://schemas.microsoft.com/exchange/\" ";
          strXMLNSInfo += "xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" ";
          strXMLNSInfo += "xmlns:f=\"urn:schemas:mailheader:\"  ";
          strXMLNSInfo += "xmlns:M=\"urn:schemas:httpmail:\"  ";
          strXMLNSInfo += "xmlns:h=\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/\"";


	          String compTime="";
	          // A completed task always carries a completion date: when none is set, the current
	          // time is stored on the task itself, so the caller's Task object changes as a side
	          // effect of building the body.
	          if (mTask.IsComplete)
	          {
		          	if (StoopidHelpers.isNullOrEmpty(mTask.CompletedDate))
		          	{

		          		mTask.CompletedDate=new Date();
		          	}
		          	 compTime="<h:0x810f b:dt=\"dateTime.tz\">"+formatDate(mTask.CompletedDate)+"</h:0x810f>";


	          }

          String strTextDescription=getBody(mTask);

          String sRequest = "";
          // Importance is always written as an int, while the subject, start, due and reminder are
          // left out when isNullOrEmpty reports them empty. The reminder keeps its time of day,
          // but the other dates are cut to the day.
          sRequest = new StringBuilder().append("<?xml version=\"1.0\"?>").append("<g:propertyupdate ").append(strXMLNSInfo).append(">").append("<g:set>").append("<g:prop>").append("<g:contentclass>urn:content-classes:task</g:contentclass>").append("<e:outlookmessageclass>IPM.Task</e:outlookmessageclass>")
          .append((StoopidHelpers.isNullOrEmpty(mTask.Subject)?"":"<f:subject>" + StoopidHelpers.EncodeXML(mTask.Subject) + "</f:subject>"))
          .append("<M:importance b:dt=\"int\">").append(mTask.Importance).append("</M:importance>")
          .append(strTextDescription)
          .append((StoopidHelpers.isNullOrEmpty(mTask.StartDate)?"":"<h:0x8104 b:dt=\"dateTime.tz\">" + formatDate(mTask.StartDate) + "</h:0x8104>"))
          .append((StoopidHelpers.isNullOrEmpty(mTask.DueDate)?"":"<h:0x8105 b:dt=\"dateTime.tz\">" + formatDate(mTask.DueDate) + "</h:0x8105>"))
          .append(compTime)
          .append((StoopidHelpers.isNullOrEmpty(mTask.ReminderAt)?"":"<h:0x8502 b:dt=\"dateTime.tz\">" + StoopidHelpers.getISO8601Time(mTask.ReminderAt) + "</h:0x8502>"))
          .append("</g:prop>").append("</g:set>").append("</g:propertyupdate>")

          .toString();


          return sRequest;
     }

     /**
      * Keeps only the calendar date and always sends midnight UTC, e.g. any time on 2 March 2010
      * becomes "2010-03-02T00:00:00.000Z"; on a formatting error the result is empty.
      */
     private String formatDate(Date dt)
 	{
 		String s="";
 		try
 		{
 			// SimpleDateFormat uses the default time zone here, so the date part is the local
 			// calendar day of dt.
 			DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
 			s = formatter.format (dt);
 			s+="T00:00:00.000Z";
 		}
 		catch (Exception ex)
 		{

 		}
 		return s;
 	}

	private String getBody(Task tsk)
    {

         String pi="";

         // A null or empty body sends no textdescription element.
         if (tsk.Body!=null && tsk.Body.length()>0)
         {
      	   pi+="<M:textdescription>"+StoopidHelpers.EncodeXML(tsk.Body)+"</M:textdescription>";

         }

         return pi;

    }

	/**
	 * Depth 0 limits the PROPPATCH to the addressed item itself.
	 */
	public Hashtable<String, String> getRequestHeaders()
    {

   	Hashtable<String,String> hdrs = new Hashtable<String, String>();
   	hdrs.put("Depth", "0");

   	return hdrs;
    }

}
