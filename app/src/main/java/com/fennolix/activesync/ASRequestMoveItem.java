/*
 * Builds the body of a move-items request that moves one item from a source folder to a
 * destination folder. The constructor stores the three ids. getRequestBody serializes them through
 * writeMoveRequest into a byte array, and if serialization throws it logs and returns null.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASRequestMoveItem extends ActiveSyncRequestBase 
{
	/**
	 * Id of the single item to move. It is written as text, so it must be set before the body is
	 * built.
	 */
	String   mItemID = null;
	String   mSrcFolder = null;
	String   mDstFolder = null;
	
	public ASRequestMoveItem(String BaseURL,String ItemID, String srcFolder, String dstFolder, String User, String Domain) 
	{
		super((byte)0x0D,BaseURL,User,Domain);		
		mItemID = ItemID;
		mSrcFolder = srcFolder;
		mDstFolder = dstFolder;		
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
			writeMoveRequest(ser);									
			bos.flush();	
			res = bos.toByteArray();		
			bos.close();									
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception forming move request", e);
		}	
		
		return res;
	}
	
	/**
	 * Writes MoveItems containing one Move element, which holds SrcMsgId, SrcFldId and DstFldId in
	 * that order, all tokens from the page selected as 5. Each request carries exactly one item.
	 */
	private void writeMoveRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{									
		ser.startDocument(null, false);
		ser.setCodePage((byte)5);		
		
		ser.startTag(CodePages.Move.MoveItems.ordinal(), true);		
		ser.startTag(CodePages.Move.Move.ordinal(), true);				
		
		ser.startTag(CodePages.Move.SrcMsgId.ordinal(), true);
		ser.text(mItemID);		
		ser.endTag();
		
		ser.startTag(CodePages.Move.SrcFldId.ordinal(), true);
		ser.text(mSrcFolder);		
		ser.endTag();
		
		ser.startTag(CodePages.Move.DstFldId.ordinal(), true);
		ser.text(mDstFolder);		
		ser.endTag();
		
		ser.endTag();
		
		ser.endTag();
		ser.endDocument();							
		
	}		
}
