/*
 * Builds one form screen from XML, then shows it and collects its answers. parseScreen walks the
 * parser from the Screen start tag to its end tag and makes a widget for each known control tag.
 * It hands drop-down items and nav links to helper loops that consume their own child tags.
 * addWidget keeps the widgets in document order and indexes them by ID. layoutInArea places the
 * widgets into two layouts, and gatherFinalValues has each widget write into a shared map and
 * attachment list.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.widget.LinearLayout;

import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//====================================================================================================================
public class FormDataScreen 
{
	public String ScreenID;
	public String Title;
	/**
	 * Holds every parsed widget in document order; layout and data gathering both follow this
	 * order.
	 */
	public ArrayList<WidgetBase> mWidgets;
	/**
	 * Holds only widgets that have an ID; a later widget with the same ID replaces the earlier map
	 * entry, while both stay in mWidgets.
	 */
	public Hashtable<String,WidgetBase> mWidgetMap;
	
	/**
	 * Stays null until setRuntime is called.
	 */
	protected FormRuntime	mRuntime;
		
	//-------------------------------------------------------------
	public FormDataScreen()
	{
		mRuntime=null;
		
		ScreenID=null;
	    Title=null;
	    mWidgets=new ArrayList<WidgetBase>();
	    mWidgetMap=new Hashtable<String,WidgetBase>();
	}
	//-------------------------------------------------------------
	public boolean parseScreen(XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		// The caller leaves the parser on the Screen start tag. sEvent keeps the last tag name,
		// because getName is refreshed only on start and end tags.
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		// Unknown tags, text and end tags match none of the branches below and are stepped over by
		// the next call at the bottom.
		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("Screen"))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Section"))
	      {
	    	  ctrlSection fds=new ctrlSection();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("TextBox"))
	      {
	    	  ctrlEditText fds=new ctrlEditText();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  fds.Format=xpp.getAttributeValue(null, "format");
	    	  fds.Hint=xpp.getAttributeValue(null, "hint");
	    	  fds.Default=xpp.getAttributeValue(null, "defaultvalue");
	    	  fds.IsMultiLine=FormDefinition.isYes(xpp.getAttributeValue(null, "multiline"));
	    	  // NumLines keeps its existing value when lines is missing or is not a whole number,
	    	  // because parseInt fails in both cases and the error is dropped.
	    	  try {fds.NumLines=Integer.parseInt(xpp.getAttributeValue(null, "lines")); } catch(Exception ignoredEx){}
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("CheckBox"))
	      {
	    	  ctrlCheckBox fds=new ctrlCheckBox();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("DropDown"))
	      {
	    	  ctrlDropDown fds=new ctrlDropDown();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  fds.DependsOn=xpp.getAttributeValue(null, "dependson");
	    	  if(fds.DependsOn!=null)
	    	  {
	    		  try
	    		  {
	    			  // The parent is looked up only among widgets already added, so dependson
	    			  // must name a drop-down that appears earlier in this screen. A missing ID is
	    			  // skipped silently, and an ID that belongs to another widget type fails the
	    			  // cast and is only logged.
	    			  if(mWidgetMap.get(fds.DependsOn)!=null)
	    				  fds.addDependencyParent((ctrlDropDown)mWidgetMap.get(fds.DependsOn));
	    		  }
	    		  catch(Exception ex2){CallLogger.Log("Error adding dependency from combo to parent with id "+fds.DependsOn);}
	    	  }
	    	  // Item parsing consumes tags up to the DropDown end tag, so the outer loop resumes
	    	  // after that tag and never sees the Item tags itself.
	    	  parseDropDownItems(fds,xpp);
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("PickDate"))
	      {
	    	  ctrlPickDate fds=new ctrlPickDate();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  fds.PickTime=FormDefinition.isYes(xpp.getAttributeValue(null, "picktime"));
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Picture"))
	      {
	    	  ctrlPicture fds=new ctrlPicture();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  fds.bAttachFile=FormDefinition.isYes(xpp.getAttributeValue(null, "attachasfile"));
	    	  fds.FileName=xpp.getAttributeValue(null, "filename");
	    	  // Attaching as a file is turned off whenever isNullOrEmpty holds for FileName, so
	    	  // attachasfile alone does not enable it.
	    	  if(StoopidHelpers.isNullOrEmpty(fds.FileName))
	    	  {
	    		  fds.bAttachFile=false;	    		  
	    	  }
	    	  addWidget(fds);
	      }
	      else if(currEvent==XmlPullParser.START_TAG && sEvent.equals("NavButtons"))
	      {
	    	  ctrlNavButtons fds=new ctrlNavButtons();
	    	  fds.ID=xpp.getAttributeValue(null, "id");
	    	  fds.Label=xpp.getAttributeValue(null, "label");
	    	  // As with drop-down items, the links are read up to the NavButtons end tag before
	    	  // the widget is added.
	    	  parseNavButtons(fds,xpp);
	    	  addWidget(fds);
	      }
	      
		  // Text and other non-tag events leave sEvent unchanged; this does no harm because every
		  // branch also checks the event type.
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
		return true;
	}
	//-------------------------------------------------------------
	private void parseDropDownItems(ctrlDropDown fds,XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("DropDown"))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("Item"))
	      {
	    	  ComboItem lnk=new ComboItem();
	    	  lnk.Value=xpp.getAttributeValue(null, "value");
	    	  lnk.ParentValue=xpp.getAttributeValue(null, "parentvalue");
	    	  lnk.parentCombo=fds;
	    	  // nextText returns the Item's text content and moves the parser to the Item end tag.
	    	  lnk.Text=xpp.nextText();
	    	  fds.addItem(lnk);
	      }
	      
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
	}
	//----------------------------------------------------------------------------------------
	private void parseNavButtons(ctrlNavButtons fds,XmlPullParser xpp) throws XmlPullParserException,IOException
	{
		int     currEvent=xpp.getEventType();
		String  sEvent=xpp.getName();

		while(!(currEvent==XmlPullParser.END_DOCUMENT || (currEvent==XmlPullParser.END_TAG && sEvent.equals("NavButtons"))))
		{
	      if(currEvent==XmlPullParser.START_TAG && sEvent.equals("NavTo"))
	      {
	    	  // allocate and fill a NavigationLink
	    	  ctrlNavLink lnk=new ctrlNavLink();
	    	  lnk.ID=xpp.getAttributeValue(null, "id");
	    	  lnk.isDone=FormDefinition.isYes(xpp.getAttributeValue(null, "isdone"));
	    	  lnk.isCancel=FormDefinition.isYes(xpp.getAttributeValue(null, "iscancel"));
	    	  lnk.Label=xpp.getAttributeValue(null, "label");
	    	  fds.addLink(lnk);
	      }
	      
		  currEvent=xpp.next();
		  if(currEvent==XmlPullParser.END_TAG || currEvent==XmlPullParser.START_TAG)
			  sEvent=xpp.getName();
		}
		
	}
	//----------------------------------------------------------------------------------------
	private void addWidget(WidgetBase fds) 
	{
		// Widgets without an ID are still listed but cannot be found by ID.
		if(fds.ID!=null) try{mWidgetMap.put(fds.ID, fds); } catch(Exception ignore){}
		mWidgets.add(fds);
	}
	//-------------------------------------------------------------
	public void layoutInArea(LinearLayout main,LinearLayout nav)
	{
		// Both layouts are emptied first, so showing a screen again does not stack old views under
		// the new ones.
		main.removeAllViews();
		nav.removeAllViews();
		for(WidgetBase wid:mWidgets)
		{
			// Each widget receives both layouts and places its own views; its back-reference to
			// this screen is set right after.
			wid.place(main, nav);
			wid.setParentScreen(this);
		}
	}
	//-------------------------------------------------------------
	public void setRuntime(FormRuntime formRuntime) 
	{
		mRuntime=formRuntime;	
	}
	//-------------------------------------------------------------
	public void gatherFinalValues(Hashtable<String,String> dataMap,ArrayList<String> otherAttachments)
	{
		for(WidgetBase wid:mWidgets)
		{
			// The map and the list belong to the caller and are filled in document order; nothing
			// is cleared here first.
			wid.getData(dataMap,otherAttachments);
		}
	}
    //-------------------------------------------------------------
}
//====================================================================================================================
