/*
 * Collects what a Settings response reports: the account's SMTP address, rights management
 * templates and, when an OofSettings object was passed in, its out-of-office state, dates and
 * reply messages. The base parser calls processResponseNode for each text node and processEndTag
 * for each closed element. Template fields are held in the RMTemplate fields and turned into an
 * RMTemplate when the template element closes. For out-of-office messages, bNextSettings is set by
 * the AppliesTo element seen last and decides where the Enabled and ReplyMessage values that
 * follow are stored.
 */
package com.fennolix.activesync;

import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class ASResponseSettings extends ActiveSyncResponseBase 
{	
	public OofSettings mOOF = null;
	/**
	 * The audience that the next Enabled and ReplyMessage values apply to. It starts as Internal,
	 * so values that come before any AppliesTo element go there.
	 */
	NXT_SETTINGS bNextSettings = NXT_SETTINGS.Internal;
	public String EmailAddress = null;
	
	public ArrayList<RMTemplate> mRightsTemplates = null;
	public boolean bRightsManagementDisabled = false;
	public String RMTemplateID = null;
	public String RMTemplateName = null;
	public String RMTemplateDesc = null;
	
	public ASResponseSettings(OofSettings OOF)
	{		
		mOOF = OOF;
	}
	
	@Override
	protected boolean parseResponse(WBXMLPullParser pp) throws XmlPullParserException,IOException 
	{		
		return super.parseResponse(pp, (byte) 18);
	}	
	
	
	enum NXT_SETTINGS {Internal, External, ExternalUnknown};
	

	
	@Override
	protected void processResponseNode(String currentStack, String sstring) 
	{
		CallLogger.Log("Processing Settings response:"+currentStack+"="+sstring);

		if (currentStack.toLowerCase().endsWith("userinformation/get/emailaddresses/smtpaddress"))
		{
			// Only the first SMTP address in the response is kept.
			if (EmailAddress == null)
				EmailAddress = sstring;			
		}
		else if (currentStack.toLowerCase().endsWith("rightsmanagementinformation/status"))
		{
			// Status 1 starts an empty template list, so a response with no templates still yields
			// a non-null list. Status 168 turns rights management off, and other statuses change
			// nothing.
			if ("1".equals(sstring))
			{
				mRightsTemplates =  new ArrayList<RMTemplate>();				
			}
			else if ("168".equals(sstring))
			{
				CallLogger.logSyncEvent("WARN", "Got status 168 from server, disabling rights management");
				bRightsManagementDisabled = true;
			}
		}
		else if (currentStack.toLowerCase().endsWith("rightsmanagementtemplates/rightsmanagementtemplate/templateid"))
		{
			RMTemplateID = sstring;
		}
		else if (currentStack.toLowerCase().endsWith("rightsmanagementtemplates/rightsmanagementtemplate/templatename"))
		{
			RMTemplateName = sstring;
		}
		else if (currentStack.toLowerCase().endsWith("rightsmanagementtemplates/rightsmanagementtemplate/templatedescription"))
		{
			RMTemplateDesc  = sstring;
		}
		
		// Out-of-office elements are read only when an OofSettings object was passed to the
		// constructor. State values other than 0, 1 and 2 leave mState as it was.
		if (mOOF != null)
		{
			if (currentStack.endsWith("Oof/Get/OofState"))// off = 0
			{
				if (sstring.equals("0"))
					mOOF.mState = OofSettings.OOFSTATE.DISABLED;
				if (sstring.equals("1"))
					mOOF.mState = OofSettings.OOFSTATE.ENABLED;
				if (sstring.equals("2"))
					mOOF.mState = OofSettings.OOFSTATE.SCHEDULED;
			}
			else if (currentStack.endsWith("Oof/Get/StartTime"))
			{
				mOOF.OOFStart  = ExchangeDateFormats.parseDate(sstring);			
			}
			else if (currentStack.endsWith("Oof/Get/EndTime"))
			{
				mOOF.OOFEnd  = ExchangeDateFormats.parseDate(sstring);
			}
			else if (currentStack.endsWith("Oof/Get/OofMessage/AppliesToInternal"))
			{
				bNextSettings = NXT_SETTINGS.Internal;			
			}
			else if (currentStack.endsWith("Oof/Get/OofMessage/AppliesToExternalKnown"))
			{
				bNextSettings = NXT_SETTINGS.External;			
			}
			else if (currentStack.endsWith("Oof/Get/OofMessage/AppliesToExternalUnknown"))
			{
				bNextSettings = NXT_SETTINGS.ExternalUnknown;			
			}
			else if (currentStack.endsWith("Oof/Get/OofMessage/Enabled"))
			{
				setNextEnabled(sstring.equals("1"));			
			}
			else if (currentStack.endsWith("Oof/Get/OofMessage/ReplyMessage"))
			{
				setNextMessage(sstring);
			}
		}
		
	}
	
	

	private void setNextMessage(String sstring)
	{
		// A reply is stored only when its audience is enabled, so the Enabled element must come
		// before ReplyMessage. The known and unknown external audiences share ExternalOOF, so the
		// later one wins.
		if ((bNextSettings == NXT_SETTINGS.Internal) && (mOOF.bInternalOOFSpecified)) 			
			mOOF.InternalOOF = sstring;		
		
		if ((bNextSettings == NXT_SETTINGS.External)  && (mOOF.bExternalOOFSpecified))
			mOOF.ExternalOOF = sstring;	
		
		if ((bNextSettings == NXT_SETTINGS.ExternalUnknown)  && (mOOF.bExternalOOFSpecified))
			mOOF.ExternalOOF = sstring;		
	}

	
	private void setNextEnabled(boolean bEnabled) 
	{
		if (bNextSettings == NXT_SETTINGS.Internal)
			mOOF.bInternalOOFSpecified = bEnabled;
		
		// Both external audiences write the same flag, so the last Enabled value seen for either
		// decides it.
		if (bNextSettings == NXT_SETTINGS.External)
			mOOF.bExternalOOFSpecified = bEnabled;
		
		if (bNextSettings == NXT_SETTINGS.ExternalUnknown)
			mOOF.bExternalOOFSpecified = bEnabled;		
	}
	
	
	/* (non-Javadoc)
	 * @see com.fennolix.activesync.ActiveSyncResponseBase#processEndTag(java.lang.String, java.lang.StringBuilder)
	 */
	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress) 
	{	
		super.processEndTag(currentStack, sbProgress);
		
		if (currentStack.endsWith("RightsManagementTemplates/RightsManagementTemplate"))
		{
			RMTemplate temp = new RMTemplate();
			
			Date now = new Date();
			// Each template expires one day after parsing: 60*60*24*1000 = 86,400,000 ms.
			temp.ExpireAt = new Date(now.getTime()+(60*60*24*1000L));
			temp.IRMTemplateID = RMTemplateID;
			temp.IRMTemplateDescription = RMTemplateDesc;
			temp.IRMTemplateName = RMTemplateName;
			
			if (mRightsTemplates == null)
				mRightsTemplates = new ArrayList<RMTemplate>();
			
			mRightsTemplates.add(temp);
		}
	}
}
