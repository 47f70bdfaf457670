/*
 * Adds rights-management support to the Sync request; everything else is inherited from
 * ASRequestSync140.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestSync141 extends ASRequestSync140
{

	public ASRequestSync141(String BaseURL, ArrayList<Folder> FolderList,
			BaseServiceProvider bsp, ArrayList<DBBase> changeQueue, String User,
			String Domain, boolean bTextMode) {
		super(BaseURL, FolderList, bsp, changeQueue, User, Domain, bTextMode);
	}



	@Override
	protected void writeRightsManagementOptions(WBXMLSerializer ser) throws IOException
	{
		// When EnableIRM is set, RightsManagementSupport "1" is written inside the regular mail
		// Options; the serializer is left on page 0x18, and the caller switches to the AirSyncBase
		// page next.
		if (EnableIRM)
		{
			CallLogger.Log("Enabling rights management in Sync");
			ser.setCodePage((byte)0x18);
			ser.startTag(CodePages.RightsManagement.RightsManagementSupport.ordinal(), true);
			ser.text("1");
			ser.endTag();
		}
	}

	// All other sync fields are handled in the parent
}
