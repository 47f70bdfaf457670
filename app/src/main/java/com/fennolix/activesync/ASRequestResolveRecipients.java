/*
 * Builds a GZIP-capable ResolveRecipients request that either fetches certificates for a set of
 * addresses or asks for their availability over a date window. The constructor stores the
 * recipient list, start date, day count and certificate flag. getRequestBody runs writeRequest
 * into a byte stream and returns the bytes, or logs the exception and returns null. writeRequest
 * emits one To element per non-blank address, then an Options block whose content depends on
 * bGetCerts.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ASRequestResolveRecipients extends ActiveSyncRequestBaseGZIP {
	ArrayList<String> mRecipients = null;
	Date mStartDate = null;
	/**
	 * Length of the availability window in days, used only when certificates are not requested; it
	 * is passed with the start date to FreeBusyData.calculateEndDate.
	 */
	int mnDays = 1;
	boolean bGetCerts = false;
	
	public ASRequestResolveRecipients(String BaseURL, ArrayList<String> Recipients,
											String User, String Domain, Date StartDate, int nDays, 
											boolean GetCerts)
	{
		super((byte)21, BaseURL, User, Domain);
		mRecipients = Recipients;
		mStartDate = StartDate;
		mnDays = nDays;
		bGetCerts = GetCerts;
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
			writeRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e) 
		{
			CallLogger.Log("Exception forming ping request", e);
		}
		return res;		
	}
	
	protected void writeRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null,false);
		ser.setCodePage((byte)CodePages.ResolveRecipients.code);
		ser.startTag(CodePages.ResolveRecipients.ResolveRecipients.ordinal(),true);
			// mRecipients must be non-null; a null list throws here, and getRequestBody catches
			// that and returns a null body.
			for(int i=0;i<mRecipients.size();i++)
			{
				String to = mRecipients.get(i);
				if((to == null) || (to.trim().length() == 0))
					continue;
				ser.startTag(CodePages.ResolveRecipients.To.ordinal(),true);
					ser.text(to.trim());
				ser.endTag();
			}
			ser.startTag(CodePages.ResolveRecipients.Options.ordinal(),true);
				ser.startTag(CodePages.ResolveRecipients.MaxAmbiguousRecipients.ordinal(),true);
					// Asks for at most one candidate per ambiguous name.
					ser.text("1");
				ser.endTag();//MaxAmbiguousRecipients
				// Certificates and availability are exclusive here: requesting certificates drops
				// the StartTime/EndTime window, and mStartDate is never read on that path.
				if(bGetCerts)
				{
					ser.startTag(CodePages.ResolveRecipients.CertificateRetrieval.ordinal(),true);
						ser.text("2");
					ser.endTag();
					ser.startTag(CodePages.ResolveRecipients.MaxCertificates.ordinal(),true);
						ser.text("100");
					ser.endTag();
				}
				else
				{
					ser.startTag(CodePages.ResolveRecipients.Availability.ordinal(),true);
					ser.startTag(CodePages.ResolveRecipients.StartTime.ordinal(),true);	
						CallLogger.Log("Start time :" + ExchangeDateFormats.convertToASExchangeDateSymbolsWithOffset(mStartDate));
						ser.text(ExchangeDateFormats.convertToASExchangeDateSymbolsWithOffset(mStartDate));
					ser.endTag();
					ser.startTag(CodePages.ResolveRecipients.EndTime.ordinal(),true);
					// The end date is derived from the start date and mnDays, and both ends use
					// the same offset-aware date format.
					Date endDate = FreeBusyData.calculateEndDate(mStartDate, mnDays);
					CallLogger.Log("End time :" + ExchangeDateFormats.convertToASExchangeDateSymbolsWithOffset(endDate));
						ser.text(ExchangeDateFormats.convertToASExchangeDateSymbolsWithOffset(endDate));
					ser.endTag();
					ser.endTag();//Availability
				}
			ser.endTag();//Options
		ser.endTag();
		ser.endDocument();
		
	}
}
