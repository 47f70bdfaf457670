/*
 * Turns a format template into final text by swapping %key% placeholders for captured values, and
 * does the same for an optional attachment name. Destination records whether the result belongs in
 * the subject, the body or an attachment.
 */
package com.fennolix.nitroid.acquisync.forms;

import java.util.Hashtable;
import java.util.Set;

//====================================================================================================================
public class FormDataFormatting 
{
	int    Destination;
	String format;
	String AttachmentNameFormat;
	
	String FinalValue;
	
	String AttachmentNameFinal;
	
	static final int DEST_SUBJECT=1;
	static final int DEST_BODY=2;
	static final int DEST_ATTACHMENT=3;
	
	//-------------------------------------------------------------
	public FormDataFormatting()
    {
		format="";
		AttachmentNameFormat="";
		// A new entry targets the subject until setDestination matches another name.
		Destination=DEST_SUBJECT;
		FinalValue="";
		AttachmentNameFinal="";
    }
    //-------------------------------------------------------------
	public void setDestination(String dest)
	{
		// Names are matched without regard to case; a null or unknown name leaves Destination
		// unchanged.
		if(dest!=null)
		{
			if(dest.equalsIgnoreCase("subject"))
			{
				Destination=DEST_SUBJECT;
			}
			if(dest.equalsIgnoreCase("body"))
			{
				Destination=DEST_BODY;
			}
			if(dest.equalsIgnoreCase("attachment"))
			{
				Destination=DEST_ATTACHMENT;
			}
		}
	}
    //-------------------------------------------------------------
	public void refreshFinalData(Hashtable<String, String> mFinalDataMap)
	{
		// Each call starts again from the templates, so repeated calls never build on earlier
		// results. For example, format "Job %site%" with site=A1 gives "Job A1"; placeholders that
		// are not in the map stay as written.
		FinalValue=format;
		// The name template is null when getDataFormatting found no attachmentname attribute, and
		// the loop then leaves it alone.
		AttachmentNameFinal=AttachmentNameFormat;
		Set<String> keys=mFinalDataMap.keySet();
		for(String str:keys)
		{
			String keyName = "%" + str + "%";
			String val=mFinalDataMap.get(str);
			if(val==null) val="";
			FinalValue=FinalValue.replace(keyName, val);
			
			// also update the attachment name
			if(AttachmentNameFinal!=null && AttachmentNameFinal.length()>0)
			{
				AttachmentNameFinal=AttachmentNameFinal.replace(keyName,val);
			}
		}
	}
    //-------------------------------------------------------------
}
//====================================================================================================================
