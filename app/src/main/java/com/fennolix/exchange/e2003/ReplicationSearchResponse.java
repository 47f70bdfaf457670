/*
 * Reads a WebDAV replication reply and sorts the hrefs it lists into caller-supplied lists by
 * content class. It also records the collblob text as the folder's change key.
 * parseReplicationResponse walks the document and sends each response element to
 * processSearchResponseNode, which gathers changetype, contentclass, href and repl-uid and then
 * picks a target list. Deletions are reported by repl-uid rather than href. The refresh flag is
 * copied into a field first, so the node handler can also relist entries whose change type is
 * missing or delete.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReplicationSearchResponse 
{
	/**
	 * Set at the start of each parse and read by processSearchResponseNode, so one instance should
	 * not parse two replies at the same time.
	 */
	boolean mbRefreshMode = false;
	
	/**
	 * Returns true only when the whole document was read without an exception; lists filled before
	 * a failure keep their entries.
	 */
	public boolean parseReplicationResponse(String body,
			ArrayList<String> oversizeItems,
			ArrayList<String> addedChangedMailIDs,
			ArrayList<String> addedChangedTaskIDs,
			ArrayList<String> addedChangedNoteIDs,
			ArrayList<String> addedChangedContactIDs,
			ArrayList<String> addedChangedCalendarIDs,
			ArrayList<String> deletedMailIDs,
			AccountParameters accountParams,
			Folder folder,
			boolean bRefreshMode)
	{
		boolean ok = false;
		
		try
		{
			mbRefreshMode = bRefreshMode;
			
			XmlPullParserFactory parserFact = XmlPullParserFactory
					.newInstance();
			parserFact.setNamespaceAware(true);
			
			XmlPullParser xpp = parserFact.newPullParser();
			xpp.setInput(new StringReader(body));

			int currEvent = xpp.getEventType();
			String sEvent = xpp.getName();
			
			while (currEvent != XmlPullParser.END_DOCUMENT) 
			{
				// The event is re-read on each pass because the response and collblob branches
				// move the parser without assigning currEvent. Those branches leave the parser on
				// an end tag, which the else branch then steps past.
				currEvent = xpp.getEventType();
				
				if (currEvent == XmlPullParser.START_TAG) 
				{
					sEvent = xpp.getName();
				}

				if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("response")) 
				{	
					processSearchResponseNode(
												xpp,
												oversizeItems,
												addedChangedMailIDs,
												addedChangedTaskIDs,
												addedChangedNoteIDs,
												addedChangedContactIDs,
												addedChangedCalendarIDs,
												deletedMailIDs);
				}
				else if ((currEvent == XmlPullParser.START_TAG)
						&& sEvent.equals("collblob")) 
				{
					// Each collblob overwrites the one before it, so the last collblob in the
					// document wins.
					folder.FolderChangeKey = xpp.nextText();
				}
				else
				{	
					currEvent = xpp.next();
				}
			}	
			
			ok = true;
		}
		catch (Exception ex) 
		{}
		
		return ok;
	}

	// Handles one <response> node of a WebDAV replication multistatus reply
	private void processSearchResponseNode(XmlPullParser xpp,
			ArrayList<String> oversizeItems,
			ArrayList<String> addedChangedMailItems,
			ArrayList<String> AddedChangedTaskIDs,
			ArrayList<String> AddedChangedNoteIDs, ArrayList<String> AddedChangedContactIDs, ArrayList<String> AddedChangedCalendarIDs,
			ArrayList<String> deletedMailIDs) throws XmlPullParserException, IOException 
	{

		// process an item node
		String chgType = null;
		String itmType = null;
		String href = null;
		String repluid = null;

		long itemSize = 0;
		boolean bHasAttachments = false;

		int currEvent = xpp.getEventType();
		String sEvent = xpp.getName();

		// Runs until the response end tag, which the caller's loop then steps past. Each variable
		// keeps the last value seen, so a later href inside the same response replaces an earlier
		// one.
		while ((currEvent != XmlPullParser.END_TAG) || (!xpp.getName().equals("response")))
		{
			
			if (currEvent == XmlPullParser.START_TAG) 
			{
				sEvent = xpp.getName();
			}

			if ((currEvent == XmlPullParser.START_TAG)
					&& sEvent.equals("changetype"))
			{
				chgType = xpp.nextText();
			}

			if ((currEvent == XmlPullParser.START_TAG)
					&& sEvent.equals("contentclass"))
			{	
				itmType = xpp.nextText();
			}

			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("href"))
			{	
				href = xpp.nextText();
			}

			if ((currEvent == XmlPullParser.START_TAG) && sEvent.equals("repl-uid"))
			{	
				repluid = xpp.nextText();
			}

			currEvent = xpp.next();
		}
		
		// An added or changed item needs an href, a content class and a change type other than
		// delete; anything else falls to the refresh branch.
		if ((href != null && itmType != null && chgType != null)
				&& (!chgType.equals("delete")))
		{

			// The message-like classes (message, voice, calendarmessage, mdn, recallreport) and an
			// empty class go to the mail list. Appointment, person and task each have their own
			// list, notes share the task list, and any other class is dropped.
			if ((itmType == null || itmType.length() == 0 || itmType.equals("urn:content-classes:message") || itmType.equals("urn:content-classes:voice")
					|| itmType.equals("urn:content-classes:calendarmessage")
					|| itmType.equals("urn:content-classes:mdn")
					|| itmType
							.equals("urn:content-classes:recallreport")))
			{	
				addedChangedMailItems.add(href);
			}
			else if (itmType.equals("urn:content-classes:appointment"))
			{
				AddedChangedCalendarIDs.add(href);
			}
			else if (itmType.equals("urn:content-classes:person"))
			{
				AddedChangedContactIDs.add(href);
			}
			else if (itmType.equals("urn:content-classes:task"))
			{
				AddedChangedTaskIDs.add(href);
			}
			else if (itmType.equals("urn:content-classes:note"))
			{
				// notes go to the task list as well
				AddedChangedTaskIDs.add(href);
			}

			if (itemSize > 500000)
			{
				if (!bHasAttachments)
				{
					oversizeItems.add(href);
				}
			}
		}
		else
		{
			// check if refresh 
			if (mbRefreshMode && (href != null && itmType != null))
			{
				if ((itmType.equals("urn:content-classes:message") || itmType.equals("urn:content-classes:voice")
						|| itmType.equals("urn:content-classes:calendarmessage")
						|| itmType.equals("urn:content-classes:mdn")
						|| itmType
								.equals("urn:content-classes:recallreport")))
				{	
					addedChangedMailItems.add(href);
				}
				
				else if (itmType.equals("urn:content-classes:task"))
				{
					AddedChangedTaskIDs.add(href);
				}
				else if (itmType.equals("urn:content-classes:note"))
				{
					// notes go to the task list as well
					AddedChangedTaskIDs.add(href);
				}
			}
		}
		
		// Deletes are keyed by repl-uid, apart from the branches above, so in refresh mode a
		// deleted mail can appear in both the mail list and deletedMailIDs. A delete without a
		// repl-uid is not recorded.
		if (repluid != null && chgType != null && chgType.equals("delete")) 
			deletedMailIDs.add(repluid);
	}
	
}
