/*
 * Reads one form description from XML into recipients, output formats and screens. processForm
 * starts on the TDForm start tag and hands each RecipientInfos, DataFormatOptions and DataCapture
 * section to a helper. Each helper loops until its own end tag, so when it returns, the outer loop
 * carries on after that section. Screens are kept both in order and by ID for getFirstScreen and
 * getScreen, and isValid reports whether any screen was read.
 */
package com.fennolix.nitroid.acquisync.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//====================================================================================================================
public class FormDefinition 
{
	public String                       mCode;
	public String                       mName;
	public String                       mVersion; 
	/**
	 * Each flag is set from its group's allowadd attribute and stays false when the group or the
	 * attribute is missing.
	 */
	public boolean                      bAddTo;
	public boolean                      bAddCC;
	public boolean                      bAddBCC;
	/**
	 * Holds the output templates in document order; each is added once its CDATA text is read.
	 */
	public ArrayList<FormDataFormatting> mFormats;
	public ArrayList<FormDataScreen>     mScreens;
	/**
	 * Holds only screens with an ID; screens without one can be reached only through mScreens.
	 */
	public Hashtable<String,FormDataScreen> mScreenMap;
	
	/**
	 * Comes from the initialscreen attribute of DataCapture and is null when that attribute is
	 * absent.
	 */
	public String                       mInitialScreenID;
	
	public ArrayList<FormRecipient> mTo;
	public ArrayList<FormRecipient> mCC;
	public ArrayList<FormRecipient> mBCC;

    //-------------------------------------------------------------
    private void addScreen(FormDataScreen fds)
    {
	  // A repeated screen ID replaces the earlier map entry, while both screens stay in the list.
	  mScreens.add(fds);
	  if(fds.ScreenID!=null)
		  this.mScreenMap.put(fds.ScreenID, fds);
    }
    //-------------------------------------------------------------
	public FormDefinition()
    {
      mCode=null;
	  mName=null;
	  mVersion=null;
	  bAddTo=false;
	  bAddCC=false;
	  bAddBCC=false;
	  mFormats=new ArrayList<FormDataFormatting>();
	  mScreens=new ArrayList<FormDataScreen>();
	  mScreenMap=new Hashtable<String,FormDataScreen>();
	  mInitialScreenID=null;
   
	  mTo=new ArrayList<FormRecipient>();
	  mCC=new ArrayList<FormRecipient>();
	  mBCC=new ArrayList<FormRecipient>();
    }
    //-------------------------------------------------------------
	public boolean processForm(XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		// The form attributes are read from the current event, so the caller must leave the parser
		// on the TDForm start tag.
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		mCode=xpp.getAttributeValue(null, "formcode");
		mName=xpp.getAttributeValue(null, "formname");
		mVersion=xpp.getAttributeValue(null, "formversion");
		while(!(currEvent==XmlPullParser.END_DOCUMENT || 
				(currEvent==XmlPullParser.END_TAG && sEvent.equals("TDForm"))))
		{
          if(currEvent==XmlPullParser.START_TAG && sEvent.equals("RecipientInfos"))
          {
             getRecipients(xpp);
          }
          else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("DataFormatOptions"))
          {
             getDataFormattingList(xpp);
          }
          else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("DataCapture"))
          {
        	  getDataCapture(xpp);
          }
		  // Each helper stops on its own end tag, and this next call moves past it.
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
		return true;
	}
	//--------------------------------------------------------------
    private void getRecipients(XmlPullParser xpp) throws XmlPullParserException, IOException 
    {
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("RecipientInfos"))))
		{
          if(currEvent==XmlPullParser.START_TAG && sEvent.equals("To"))
          {
             // If a group repeats, its flag comes from the last occurrence and its recipients are
             // appended to the same list.
             bAddTo=isYes(xpp.getAttributeValue(null, "allowadd"));
        	 // and parse to recipient nodes
        	 parseRecipients(mTo,sEvent,xpp);
          }
          else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("CC"))
          {
        	  bAddCC=isYes(xpp.getAttributeValue(null, "allowadd"));
        	 // and parse to recipient nodes
        	 parseRecipients(mCC,sEvent,xpp);
          }
          else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("BCC"))
          {
        	  bAddBCC=isYes(xpp.getAttributeValue(null, "allowadd"));
        	 // and parse to recipient nodes
        	 parseRecipients(mBCC,sEvent,xpp);
          }
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
	}
    //--------------------------------------------------------------
	private void parseRecipients(ArrayList<FormRecipient> recs,String endTag,XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		// endTag is the group's tag name (To, CC or BCC), so the loop stops at that group's end
		// tag.
		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals(endTag))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Recipient"))
	      {
	    	  // and fill data
	    	  FormRecipient fr=new FormRecipient();
	    	  fr.Name=xpp.getAttributeValue(null,"name");
	    	  fr.Email=xpp.getAttributeValue(null, "email");
	    	  // A noremove attribute marks the recipient as locked.
	    	  fr.bLocked=isYes(xpp.getAttributeValue(null, "noremove"));
	    	  recs.add(fr);
	      }
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
	}
    //--------------------------------------------------------------
	public static boolean isYes(String s)
	{
		// A missing value counts as no. "1" must match exactly, while yes and true ignore case:
		// "TRUE" and "Yes" give true, and "y" and "0" give false.
		return (s!=null && (s.equals("1")||s.equalsIgnoreCase("yes")||s.equalsIgnoreCase("true")));
	}

    //--------------------------------------------------------------
	private void getDataFormattingList(XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		// Each DataFormat child gets its own entry from getDataFormatting.
		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("DataFormatOptions"))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("DataFormat"))
	      {
	    	  // and fill data
	    	  getDataFormatting(xpp);
	      }
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
	}
    //--------------------------------------------------------------
	private void getDataFormatting(XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();
		// One entry is created for each DataFormat element, before its start tag is processed.
		FormDataFormatting fdf=new FormDataFormatting();

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("DataFormat"))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("DataFormat"))
	      {
	    	  fdf.setDestination(xpp.getAttributeValue(null, "destination"));
	    	  // attachmentname may be absent, which leaves the name template null.
	    	  fdf.AttachmentNameFormat=xpp.getAttributeValue(null, "attachmentname");
	      }
	      else if (currEvent==XmlPullParser.CDSECT)
	      {
	    	  // The entry joins mFormats only when a CDATA section is found, and format holds that
	    	  // section's raw text; a DataFormat without CDATA adds nothing.
	    	  fdf.format=xpp.getText();
		      mFormats.add(fdf);	    	 
	      }
		  // nextToken is used instead of next because next folds CDATA into TEXT events, and the
		  // CDSECT branch above would then never match.
		  currEvent=xpp.nextToken();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
	}
    //--------------------------------------------------------------
	private void getDataCapture(XmlPullParser xpp) throws XmlPullParserException, IOException 
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();
		
		// This is read before the loop, while the parser still sits on the DataCapture start tag.
		mInitialScreenID=xpp.getAttributeValue(null, "initialscreen");

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("DataCapture"))))
		{
		  if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Screen"))
		  {
			 getScreen(xpp);
		  }
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
	}
    //--------------------------------------------------------------
	private void getScreen(XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		// current event should be a START_TAG, with <Screen> as the name
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("Screen"))))
		{
	      // The first event is this Screen's start tag, and parseScreen then runs to the matching
	      // end tag.
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Screen"))
	      {
	    	  // allocate and fill a Screen object
	    	  FormDataScreen fds=new FormDataScreen();
	    	  fds.ScreenID=xpp.getAttributeValue(null, "id");
	    	  fds.Title=xpp.getAttributeValue(null, "title");
	    	  if(fds.parseScreen(xpp))
	    	  {
	    		// and add it
	       	    addScreen(fds);
	    	  }
	    	  // Leaving right after one screen keeps the parser on the Screen end tag, which the
	    	  // caller's next call steps past.
	    	  break;
	      }
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
	}
	//--------------------------------------------------------------
	public FormDataScreen getScreen(String sid) 
	{
		FormDataScreen screen = null;
		try {
			// Hashtable rejects a null key with an exception, so a null ID gives null, just as an
			// unknown one does.
			screen=mScreenMap.get(sid);
		} catch(Exception ignoredEx){}
		return screen;
	}
	//--------------------------------------------------------------
	public FormDataScreen getFirstScreen()
	{
		FormDataScreen screen = null;
		try {
			 // With no screens the index is out of range, and null is returned.
			 screen=mScreens.get(0);
		} catch(Exception ignoredEx){}
		return screen;
	}
	//--------------------------------------------------------------
	public boolean isValid() 
	{
		// A form with no screens is treated as unusable, whatever else was read.
		return (mScreens.size()!=0);
	}
	//--------------------------------------------------------------
}
//====================================================================================================================
