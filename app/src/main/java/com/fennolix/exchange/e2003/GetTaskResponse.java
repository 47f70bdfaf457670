/*
 * Parses a WebDAV multistatus reply about tasks and saves each task whose propstat reports status
 * 200 through the service provider. saveTaskItems walks the document and passes each response
 * element to processTaskResponseNode. That method collects the href and passes each propstat to
 * processPropStats, which reads values through PropstatInfo into a Task. When firstLoop is set,
 * saving a task from the first response element first clears all stored tasks of the account.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTaskResponse 
{

/**
 * Returns the number of tasks saved; any exception resets the count to 0, even if some tasks were
 * saved before it.
 */
public int saveTaskItems(String body, BaseServiceProvider bsp, boolean firstLoop)
	{
	int taskCount = 0;
		try
		{
			XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
			parserFact.setNamespaceAware(true);
			XmlPullParser xpp = parserFact.newPullParser();
			xpp.setInput( new StringReader ( body ));
			
			int currEvent = xpp.getEventType();
			String sEvent = xpp.getName();
			
			while (currEvent != XmlPullParser.END_DOCUMENT)
			{
		
				if (currEvent == XmlPullParser.START_TAG)
				{
					sEvent = xpp.getName();
				}	
				
				if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("response"))
				{	
					taskCount += processTaskResponseNode(xpp, bsp, firstLoop);
					// Only the first response element gets the clear flag, whether or not it saved
					// anything.
					firstLoop = false;
				}	
				
				currEvent = xpp.next();
			}
			
		}
		catch (Exception ex)
		{
			taskCount = 0;
		}
	return taskCount;	
	}
	
	/**
	 * Consumes events up to the matching response end tag and returns 1 for each propstat that
	 * parsed with status 200. The href must come before the propstat to become the TaskID;
	 * otherwise null or an earlier href is used.
	 */
	private int processTaskResponseNode(XmlPullParser xpp, BaseServiceProvider bsp, boolean bClear) throws XmlPullParserException, IOException
	{
		String href = null;
		Task tsk = new Task();

		int currEvent = xpp.getEventType();
		String sEvent = xpp.getName();

		int iret =0;
		
		while ((currEvent != XmlPullParser.END_TAG)  || (!xpp.getName().equals("response")))
		{
			if (currEvent == XmlPullParser.START_TAG)
			{
				sEvent = xpp.getName();
			}	

			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("href"))
			{	
				href = xpp.nextText();
			}
			
			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("status"))
			{	
				// The response-level status text is skipped; success is judged per propstat
				// instead.
				xpp.nextText();
			}
			
			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("propstat"))
			{
				if (processPropStats(xpp, bsp, tsk))
				{
					tsk.TaskID = href;
					
					// Clearing happens just before the first save, so a first response with no
					// successful propstat leaves the stored tasks untouched.
					if (bClear)
					{
						bsp.clearAllTasks(bsp.mAccountParams.AccountID);
						bClear = false;
					}
					
					CallLogger.Log("Saving task: " + tsk.TaskID);
					bsp.SaveTask(tsk);
					iret++;
				}
			}	
			
			currEvent = xpp.next();
		}
		
	return iret;
	}

	
	private boolean processPropStats(XmlPullParser xpp, BaseServiceProvider bsp, Task tsk) throws XmlPullParserException, IOException
	{
		try
		{
			boolean ok = true;
		
			PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
			
			// A null PropstatInfo (parser not on a propstat tag) or any status other than 200
			// skips the fill, so the task is not saved.
			if (psi != null && psi.StatusCode == 200)
			{
				tsk.Body = psi.getStringProperty("textdescription");
				tsk.BodyFormat = "HTML";
				tsk.Direction = 1;
				
				tsk.TaskChangeKey = psi.getStringProperty("repl-uid");
				tsk.CompletedDate = psi.getDateProperty("0x810f", null);
				tsk.StartDate = psi.getDateProperty("0x8104", null);
				tsk.DueDate = psi.getDateProperty("0x8105", null);
				// Tag 0x8101 equal to 2 marks completion; a missing or non-numeric value falls
				// back to 1, which means not complete.
				tsk.IsComplete = psi.getIntProperty("0x8101", 1)  == 2;
				
				tsk.ReminderAt = psi.getDateProperty("0x8502",null);
				// No reminder date gives status 2, a reminder time already past gives 12, and a
				// future one gives 1.
				if (StoopidHelpers.isNullOrEmpty(tsk.ReminderAt))
				{
					tsk.ReminderStatus = 2;
				}
				else if (tsk.ReminderAt.getTime() < Calendar.getInstance().getTimeInMillis())
				{
					tsk.ReminderStatus = 12;
				}
				else
				{
					tsk.ReminderStatus = 1;
				}
				
				
				// Importance "2" and "0" are kept as they are and any other text becomes 1; when
				// the property is absent, Importance keeps the Task's own default.
				String impstr = psi.getStringProperty("importance");
				if (impstr != null)
				{
					if (impstr.equalsIgnoreCase("2"))
					{
						tsk.Importance = 2;
					}
					else if (impstr.equalsIgnoreCase("0"))
					{
						tsk.Importance = 0;
					}
					else
					{
						tsk.Importance = 1;
					}
				}
				
				tsk.Subject = psi.getStringProperty("subject");
				return ok;
			}
		}
		catch(Exception ex)
		{}
		
	// Reached on a non-200 status, a null PropstatInfo or an exception while filling, in which
	// case the Task may already be partly filled.
	return false;
	}
	
}
