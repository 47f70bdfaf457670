/*
 * Reads a WebDAV folder listing and stores each successfully described folder in the database.
 * saveFolders walks the XML and hands each response element to processFolderResponseNode, which
 * passes each propstat to processPropStats. That method builds a Folder, marks the first
 * inbox-named folder as enabled and fixed, re-enables folders that were enabled before, and saves
 * it. The first save on an instance is preceded by deleteWhere with "1=1", so the stored list is
 * replaced rather than merged.
 */
package com.fennolix.exchange.e2003;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.helpers.language.LanguageHelpers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FolderListResponse {
    

    /**
     * Becomes false after the first folder is saved, so a later saveFolders call on the same
     * instance does not run the delete again.
     */
    boolean bNeedsDelete = true;
    protected boolean bSeenInboxAlready = false;

	public boolean saveFolders(String body, SQLiteDatabase db, String AccountID)
	{
		boolean ret = false;
		try
		{
			// Reset on each call so that each listing marks its own first inbox.
			bSeenInboxAlready = false;
			
			XmlPullParserFactory parserFact = XmlPullParserFactory
					.newInstance();
			parserFact.setNamespaceAware(true);
			XmlPullParser xpp = parserFact.newPullParser();
			xpp.setInput(new StringReader(body));
			
			// Read before any delete happens, so earlier enabled choices carry over after the rows
			// are cleared.
			ArrayList<Folder> enabledFolders = Folder.getEnabledFolders(db);
			
			int currEvent = xpp.getEventType();
			String sEvent = xpp.getName();
			while(currEvent != XmlPullParser.END_DOCUMENT) {
				currEvent = xpp.getEventType();
				if (currEvent == XmlPullParser.START_TAG) sEvent = xpp.getName();
				if (currEvent == XmlPullParser.START_TAG && sEvent.equals("response"))
				{
					processFolderResponseNode(xpp, db, AccountID, enabledFolders);
				}
				
				currEvent = xpp.next();
			}
			
			// True means the whole document was walked; errors inside processPropStats are caught
			// there and do not make this false.
			ret = true;
		}catch(Exception e)
		{
			ret = false;
		}
		
		return ret;
	}
	
	private void processFolderResponseNode(XmlPullParser xpp, SQLiteDatabase db, String AccountID, ArrayList<Folder> enabledFolders) throws XmlPullParserException, IOException{

		int currEvent = xpp.getEventType();
		String sEvent = xpp.getName();
		while(!(currEvent == XmlPullParser.END_TAG && xpp.getName().equals("response"))) {
			if (currEvent == XmlPullParser.START_TAG) sEvent = xpp.getName();
			if (currEvent == XmlPullParser.START_TAG && sEvent.equals("propstat"))
			{
				processPropStats(xpp, db, AccountID, enabledFolders);
				
			}
			currEvent = xpp.next();
		}    	
    }

	private void processPropStats(XmlPullParser xpp, SQLiteDatabase db, String AccountID,
			ArrayList<Folder> enabledFolders) throws XmlPullParserException, IOException {


		try
		{
			PropstatInfo psi = PropstatInfo.parsePropStat(xpp);
            if (psi != null && psi.StatusCode == 200)
            {
				Folder fldr = new Folder();
				fldr.AccountID = AccountID;
				fldr.FolderID = psi.getURLProperty("href");
				fldr.IsDistingiushed = false;
				fldr.IsEnabled = false;
				fldr.Name = psi.getStringProperty("displayname");
				fldr.ParentFolderID = psi.getURLProperty("parentname");
				fldr.Path = psi.getStringProperty("href");
				fldr.FolderType = getFolderType(psi.getStringProperty("contentclass"));
                
                boolean bIsInbox = false;
                
                // The name is compared, ignoring case, with the localized inbox name as is, with
                // spaces turned into '+', and with spaces turned into %20.
                if (fldr.Name.equalsIgnoreCase(LanguageHelpers.getInboxName()) || fldr.Name.equalsIgnoreCase(LanguageHelpers.getInboxName().replace(' ', '+')) || fldr.Name.equalsIgnoreCase(LanguageHelpers.getInboxName().replace(" ", "%20")))
                	bIsInbox = true;
                
                // Only the first inbox match is marked; later folders with that name stay disabled
                // unless they appear in enabledFolders. DistingiushedName lowercases the name and
                // turns '+' and %20 back into spaces.
                if (bSeenInboxAlready == false && bIsInbox == true)
                {
                	fldr.IsEnabled = true; //inbox is always enabled
                	fldr.IsFixed = bIsInbox;
                	fldr.DistingiushedName = psi.getStringProperty("displayname").toLowerCase().replace('+', ' ').replace("%20", " ");
                	bSeenInboxAlready = true;
                }
                
				String error ="";	
				if (enabledFolders != null)
				{
					for(int i=0; i < enabledFolders.size(); i++)
					{
						// Matching is on FolderID, which comes from the href read as a URL
						// property.
						if (fldr.FolderID.equals(enabledFolders.get(i).FolderID))
						{
							fldr.IsEnabled = true;
							break;
						}
					}
				}
                if (bNeedsDelete)
                {
                	fldr.deleteWhere(db, "1=1", error);
                	bNeedsDelete = false;
                }
                fldr.save(db, error);
            }
		}catch(Exception e)
		{
			
		}
	}
    
	private String getFolderType(String sclas)
	{
		// Plain folders and mail folders both map to IPF.Note; an unrecognized class returns null.
		if (sclas.equalsIgnoreCase("urn:content-classes:folder") || sclas.equalsIgnoreCase("urn:content-classes:mailfolder"))
			return "IPF.Note";
		else if (sclas.equalsIgnoreCase("urn:content-classes:calendarfolder"))
			return "IPF.Appointment";
		else if (sclas.equalsIgnoreCase("urn:content-classes:contactfolder"))
			return "IPF.Contact";
		else if (sclas.equalsIgnoreCase("urn:content-classes:taskfolder"))
			return "IPF.Task";
		return null;
	}
    
    
}
