/*
 * Same out-of-office read request as its parent, but the overridden body writer asks for HTML
 * bodies instead of text. Serialization and error handling come entirely from the parent's
 * getRequestBody.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

public class ASRequestGetOOF121 extends ASRequestGetOOF 
{
	OofSettings mOOF = null;	
	
	public ASRequestGetOOF121(String BaseURL, OofSettings oof, String User, String Domain) 
	{
		super(BaseURL,oof,User,Domain);		
		mOOF = oof;			
	}	
	
	protected void writeOOFGetRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{							
		
		// we start with the header as follows...		
		ser.startDocument(null, false);
		ser.setCodePage((byte)18);
		ser.startTag(CodePages.Settings.Settings.ordinal(), true);						
		
		ser.startTag(CodePages.Settings.Oof.ordinal(), true);
		ser.startTag(CodePages.Settings.Get.ordinal(), true);
		
		ser.startTag(CodePages.Settings.BodyType.ordinal(), true);
		// The only difference from the parent's body: "HTML" replaces "Text" in BodyType.
		ser.text("HTML");
		ser.endTag();
		
		ser.endTag();
		ser.endTag();		
		
		ser.endTag();
		ser.endDocument();					
	}	
}
