/*
 * Extends the structured search by filling the rights-management hook: when EnableIRM is set it
 * appends RightsManagementSupport with value 1 to the search Options on the RightsManagement code
 * page, and otherwise it writes nothing.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

public class ASRequestSearch141 extends ASRequestSearch121 {
	
	public ASRequestSearch141(String BaseURL, String searchstr, String folder, boolean bRecursive, int historyCode,
			        			 		String User, String Domain){
		super(BaseURL, searchstr, folder, bRecursive, historyCode, User, Domain);
	}
	
	@Override
	protected void writeRightsManagementOptions(WBXMLSerializer ser)throws IOException{
		// EnableIRM is inherited; because the hook runs inside Options, the support flag becomes
		// the last child of Options.
		if (EnableIRM) {
			CallLogger.Log("Enabling rights management in Sync");
			ser.setCodePage((byte)CodePages.RightsManagement.code);
			ser.startTag(CodePages.RightsManagement.RightsManagementSupport.ordinal(),true);
				ser.text("1");
			ser.endTag();
		}
	}
}
