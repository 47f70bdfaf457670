/*
 * Replaces the base search document with a structured query that limits results to email in one
 * folder, matches free text and can bound the received date. The query is an And of Class,
 * CollectionId and FreeText, plus a GreaterThan on DateReceived unless historyCode is 5. Options
 * then carries rebuild, optional deep traversal, range and a truncated body preference.
 * writeRightsManagementOptions is an empty hook called last inside Options so subclasses can
 * append more options.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.Calendar;

public class ASRequestSearch121 extends ASRequestSearch {
	public ASRequestSearch121(String BaseURL, String searchstr, String folder, boolean bRecursive, int historyCode,
											        			 		String User, String Domain)
	{
		super(BaseURL, searchstr, folder, bRecursive, historyCode, User, Domain);
	}
	
	@Override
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
					ser.startTag(CodePages.Search.And.ordinal(), true);
						ser.setCodePage((byte)CodePages.AirSync.code);
						ser.startTag(CodePages.AirSync.Class.ordinal(),true);
							ser.text("Email");
						ser.endTag();//Class
						ser.startTag(CodePages.AirSync.CollectionId.ordinal(), true);
							// FldrID restricts the search to one collection; a null folder here
							// would reach the serializer unchecked.
							ser.text(FldrID);
						ser.endTag();//Collection
						ser.setCodePage((byte)CodePages.Search.code);
						ser.startTag(CodePages.Search.FreeText.ordinal(),true);
							ser.text(mSearchString);
						ser.endTag();
						// History code 5 writes no date bound, so the search covers every received
						// date.
						if(historyCode != 5){
							ser.startTag(CodePages.Search.GreaterThan.ordinal(),true);
								ser.setCodePage((byte)CodePages.Email.code);
								// DateReceived is an empty element on the Email page naming the
								// field the bound applies to; the page then returns to Search for
								// Value.
								ser.startTag(CodePages.Email.DateReceived.ordinal(), false);
									ser.setCodePage((byte)CodePages.Search.code);
									ser.startTag(CodePages.Search.Value.ordinal(), true);
										// Value holds the cutoff from calcuateDateBound, so only
										// messages received after it match.
										ser.text(""+calcuateDateBound());
									ser.endTag();	
								ser.endTag();
						}
						ser.endTag();//And
					ser.endTag();
			
				ser.startTag(CodePages.Search.Options.ordinal(),true);
					// RebuildResults and DeepTraversal are content-free flag elements;
					// DeepTraversal appears only when recursion was requested.
					ser.startTag(CodePages.Search.RebuildResults.ordinal(),false);
				    if(bDeep)
						ser.startTag(CodePages.Search.DeepTraversal.ordinal(),false);
					ser.startTag(CodePages.Search.Range.ordinal(),true);
						ser.text("0-99");
					ser.endTag();
					ser.setCodePage((byte)CodePages.AirSyncBase.code);
					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
						ser.startTag(CodePages.AirSyncBase.Type.ordinal(), true);
							ser.text("2");
						ser.endTag();
						ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(),true);
							ser.text("2048");
						   ser.endTag(); 
					   ser.endTag();
					   // Runs with the AirSyncBase page still active and before Options closes, so
					   // anything an override writes becomes the last child of Options.
					   writeRightsManagementOptions(ser);
					ser.endTag();
				ser.endTag();
			ser.endTag();
		ser.endDocument();
	}
	
	protected void writeRightsManagementOptions(WBXMLSerializer ser)throws IOException{
		// no rights management options by default
	}
	
	private String calcuateDateBound(){
		Calendar nowCal = Calendar.getInstance();
		
		// Steps back from now: codes 1, 2, 3 and 4 subtract 1, 3, 6 and 12 months, and any other
		// code, including 0, subtracts 14 days; for example code 2 moves the cutoff three months
		// back.
		switch(historyCode){
		case 1:
			nowCal.add(Calendar.MONTH, -1);
			break;
		case 2:
			nowCal.add(Calendar.MONTH, -3);
			break;
		case 3:
			nowCal.add(Calendar.MONTH, -6);
			break;
		case 4:
			nowCal.add(Calendar.MONTH, -12);
			break;
		default:
			nowCal.add(Calendar.DAY_OF_MONTH, -14);
			break;
		}
		
		return ExchangeDateFormats.convertToASExchangeDateSymbols(nowCal.getTime());
	}
}
