/*
 * Request that carries its attachment id outside the body, and getRequestBody returns null. The id
 * goes either into an AttachmentName query option or, as raw UTF-8 bytes, into entry 0 of the
 * byte-parameter table.
 */
package com.fennolix.activesync;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

public class ASRequestGetAttachment extends ActiveSyncRequestBase
{
    String mAttachmentID=null;
    public ASRequestGetAttachment(String BaseURL,String  AttachmentId,String User,String Domain)
    {
        super((byte)4,BaseURL, User,Domain);
        mAttachmentID=AttachmentId;
    }

    @Override
    protected String getAdditionalCommandOptions()
    {
    		String addOpt = "";
    		if (mAttachmentID!=null)
    		{
    			// The id is decoded and then re-encoded, so an id that is already percent-encoded
    			// is not encoded twice. If decoding throws, the raw id is encoded instead.
    			String dstr=mAttachmentID;
    			try
    			{
    				dstr=URLDecoder.decode(mAttachmentID);
    			}
    			catch (Exception ex)
    			{}
    			// URLEncoder writes spaces as "+", and these are replaced with "%20". Example:
    			// "a%20b" decodes to "a b", encodes to "a+b" and ends as "a%20b".
    			addOpt = "&AttachmentName="+URLEncoder.encode(dstr).replace("+", "%20");
    		}
			return addOpt;
    }
    
    @Override
    protected Hashtable<Integer,byte[]> getAdditionalParameters121()
    {
    		// Stays null when there is no id. If UTF-8 encoding throws, the table is returned
    		// empty.
    		Hashtable<Integer,byte[]> addOpt = null;
    		if (mAttachmentID!=null)
    		{
    			addOpt=new Hashtable<Integer,byte[]>();
    			try 
    			{
					addOpt.put(0, mAttachmentID.getBytes("UTF-8"));
				} 
    			catch (UnsupportedEncodingException e) 
				{
				}
    		}
			return addOpt;
    }
    
    @Override
    public Hashtable<String, String> getRequestHeaders() 
    {
    	Hashtable<String, String> hdrs = super.getRequestHeaders();
    	
           return hdrs;
    }
    
    @Override
    public byte[] getRequestBody() 
    {
    	return null;
    }
}
