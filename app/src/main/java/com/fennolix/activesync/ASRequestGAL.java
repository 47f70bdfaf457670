/*
 * Builds the WBXML body of a Search request against the store named GAL, using the given query
 * text. The Options block asks for the fixed Range 0-99; because the range is inclusive, it covers
 * 100 entries per call. getRequestBody serializes into memory and returns null after logging when
 * anything throws.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestGAL extends ActiveSyncRequestBaseGZIP 
{
    /**
     * Query text written unchanged. The constructor overwrites the empty default even when it is
     * given null.
     */
    String mSearchString="";

    public ASRequestGAL(String BaseURL,String searchstr, String User,String Domain)
    {
        super((byte)16,BaseURL, User,Domain);
        mSearchString=searchstr;
    }

    @Override
    public byte[] getRequestBody() 
    {
        byte[] res=null;
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        
        try 
        {
            ser.setOutput(bos, "UTF-8");
            writeGALRequest(ser);    
            bos.flush();                
            res= bos.toByteArray(); 
            bos.close();
        }
        catch (Exception e)
        {
            CallLogger.Log("Exception forming ping request",e);
        }
        return res;
    }    

    
    private void writeGALRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startDocument(null, false);
        ser.setCodePage((byte)15);
        ser.startTag(CodePages.Search.Search.ordinal(), true);
        ser.startTag(CodePages.Search.Store.ordinal(), true);
        ser.startTag(CodePages.Search.Name.ordinal(), true);
        ser.text("GAL");
        ser.endTag();

        ser.startTag(CodePages.Search.Query.ordinal(), true);
        ser.text(mSearchString);
        ser.endTag();

        ser.startTag(CodePages.Search.Options.ordinal(), true);
        	// The range is fixed, so results beyond the hundredth cannot be requested through this
        	// class.
        	ser.startTag(CodePages.Search.Range.ordinal(), true);
	        ser.text("0-99");
	        ser.endTag();        
        ser.endTag();
        
        // Closes Store and then Search; Options was already closed above.
        ser.endTag();
        ser.endTag();
        ser.endDocument();
    }
}
