/*
 * Builds a basic Search request that runs a text query over the mailbox store and asks for up to a
 * hundred matches. getRequestBody feeds writeSearchRequest into a byte stream and returns the
 * bytes, or null after logging an exception. writeSearchRequest is protected so subclasses can
 * replace the whole document. The folder, recursion and history fields stored here are not used by
 * this class's query.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestSearch extends ActiveSyncRequestBaseGZIP {
	String mSearchString = "";
	String FldrID = null;
	boolean bDeep = false;
	int historyCode=0;
	
	public ASRequestSearch(String BaseURL, String searchstr, String folder, boolean bRecursive, int phistoryCode,
							String User, String Domain){
		super((byte)16, BaseURL, User, Domain);
		mSearchString = searchstr;
		FldrID = folder;
		bDeep = bRecursive;
		historyCode = phistoryCode;
	}
	
	@Override
	public byte[] getRequestBody() 
	{
		byte[] res = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		WBXMLSerializer ser = new WBXMLSerializer();
		try
		{
			ser.setOutput(bos,"UTF-8");
			writeSearchRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e) 
		{
			CallLogger.Log("Exception forming search request", e);
		}		
		return res;
	}
	
	protected void writeSearchRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.Search.code);
		ser.startTag(CodePages.Search.Search.ordinal(),true);
			ser.startTag(CodePages.Search.Store.ordinal(),true);
				ser.startTag(CodePages.Search.Name.ordinal(),true);
					ser.text("Mailbox");
				ser.endTag();
				ser.startTag(CodePages.Search.Query.ordinal(),true);
					ser.text(mSearchString);
				ser.endTag();
				ser.startTag(CodePages.Search.Options.ordinal(),true);
					ser.startTag(CodePages.Search.Range.ordinal(),true);
					// Asks for results 0 through 99 of the match list.
					ser.text("0-99");
					ser.endTag();
				ser.endTag();
			ser.endTag();
		ser.endTag();
		ser.endDocument();
	}
}
