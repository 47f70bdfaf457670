/*
 * Serializes a MeetingResponse request that sends one user response for one meeting-request item.
 * The constructor keeps the response code, request ID and collection ID. getRequestBody writes
 * them through writeRespondRequest into a byte stream and returns the bytes, or logs any exception
 * and returns null. Inside Request the order is UserResponse, CollectionId, then ReqId.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestRespondMeeting extends ActiveSyncRequestBase {
	/**
	 * Numeric response code sent as text in UserResponse; it is passed through without range
	 * checks.
	 */
	int nRespCode= 0;
	String mRequestID = null;
	String mCollectionID = null;
	
	public ASRequestRespondMeeting(String BaseURL, int ResponseCode, String RequestID, String CollectionID, 
								   String User, String Domain)
	{
		super((byte)15, BaseURL, User, Domain);
		nRespCode = ResponseCode;
		mRequestID = RequestID;
		mCollectionID = CollectionID;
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
			writeRespondRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e) 
		{
			CallLogger.Log("Exception forming move request", e);
		}
		return res;
	}
	
	private void writeRespondRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.MeetingResponse.code);
		ser.startTag(CodePages.MeetingResponse.MeetingResponse.ordinal(),true);
			ser.startTag(CodePages.MeetingResponse.Request.ordinal(),true);
				ser.startTag(CodePages.MeetingResponse.UserResponse.ordinal(),true);
				// Prefixing an empty string turns the int into its decimal text, so 2 becomes "2".
				ser.text("" + nRespCode);
				ser.endTag();
				ser.startTag(CodePages.MeetingResponse.CollectionId.ordinal(),true);
				ser.text(mCollectionID);
				ser.endTag();
				ser.startTag(CodePages.MeetingResponse.ReqId.ordinal(),true);
				ser.text(mRequestID);
				ser.endTag();
			ser.endTag();//Request
		ser.endTag();
		ser.endDocument();		
	}
}
