/*
 * Turns form XML into a FormDefinition. The reader overload scans events until the first TDForm
 * start tag and hands the parser to FormDefinition.processForm. The String overload wraps the text
 * in a reader and calls the reader overload.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//====================================================================================================================
public class FormFactory 
{
    //-------------------------------------------------------------
	public static FormDefinition processStream(InputStreamReader isr)
	{
	  try
	  {
	   XmlPullParserFactory parserFact=XmlPullParserFactory.newInstance();
	   // With namespaces turned on, getName returns the local tag name without any prefix.
	   parserFact.setNamespaceAware(true);
	   XmlPullParser xpp=parserFact.newPullParser();
	   xpp.setInput(isr);
	   
       int     currEvent=xpp.getEventType();
       String  sEvent=xpp.getName();

	   while(currEvent!=XmlPullParser.END_DOCUMENT)
	   {
		  // Only start tags are checked; the first TDForm ends the scan, so any later TDForm
		  // elements are ignored.
		  if(currEvent==XmlPullParser.START_TAG) sEvent=xpp.getName();
		  if(currEvent==XmlPullParser.START_TAG && sEvent.equals("TDForm"))
		  {
			  return processForm(xpp);
		  }
		  currEvent=xpp.next();
	   }

	  }catch(Exception e){Log.d("ACCUSYNC","Exception");}
	   // Reached after any exception, which is only logged, or when the input ends without a
	   // TDForm start tag.
	   return null;
	}
    //-------------------------------------------------------------
	private static FormDefinition processForm(XmlPullParser xpp) throws XmlPullParserException, IOException 
	{
		FormDefinition fd=new FormDefinition();
		if(!fd.processForm(xpp)) fd=null;
		return fd;
	}
    //-------------------------------------------------------------
	public static FormDefinition processStream(String sForm)
	{
		FormDefinition definition=null;
		try
		{
		  // getBytes and InputStreamReader both use the platform default charset, so encoding and
		  // decoding match.
		  ByteArrayInputStream bais=new ByteArrayInputStream(sForm.getBytes());
		  definition=processStream(new InputStreamReader(bais));
		}
		catch(Exception ignored)
		{
			
		}
		return definition;
	}
	//-------------------------------------------------------------
}
//====================================================================================================================
