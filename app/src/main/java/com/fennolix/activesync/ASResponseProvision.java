/*
 * Turns an ActiveSync provision response into values on the SecurityConfig handed to the
 * constructor, which is changed in place and is also what the caller reads back. The base class
 * walks the WBXML tree and calls processResponseNode with the slash-joined element path and its
 * text, and processEndTag on each closing tag. Text of a Policy/Data element is parsed again as
 * plain XML through parsePolicyData, parseCharacteristic and processAttribute, which fill some of
 * the same password fields. When a password-related value differs from what the config held, the
 * current PIN is checked again and the last PIN time is cleared if the PIN no longer fits.
 */
package com.fennolix.activesync;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.wbxml.WBXMLPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class parses the ActiveSync response off the wire and populates the
 * local Configuration objects for use in the Activities
 *
 */
public class ASResponseProvision extends ActiveSyncResponseBase {
	/**
	 * Stays -1 until a Provision/Status node arrives; a non-numeric value becomes 0 through
	 * getIntOrZero.
	 */
	public int mStatus = -1;
	public int mPolicyStatus=-1;
	public boolean mbZimbra=false;
	public boolean mbGoogleApps=false;
	protected SecurityConfig mConfig=null;
	/**
	 * Raised either by a RemoteWipe text node or by the closing RemoteWipe tag.
	 */
	public boolean mRemoteWipe=false;

	/**
	 * Set once an AEFrequencyType of "0" is seen, and never cleared for this instance, so any
	 * later AEFrequencyValue is skipped; a value that comes before the type is still applied.
	 */
	protected boolean bNoInactivity=false;
	// Set once this response has stored the first entry of each application list, so the later
	// entries are appended to it and not to the list of an earlier response.
	private boolean mUnapprovedListStarted=false, mApprovedListStarted=false;
	
	/**
	 * These two fields are cleared before parsing, so they end up off unless the response sets
	 * them, and change checks against them compare with false and 0 rather than with earlier
	 * stored values.
	 */
	public ASResponseProvision(SecurityConfig additionalData) {
		mConfig = additionalData;
		mConfig.DevicePasswordEnabled=false;
		mConfig.MaxInactivityTimeDeviceLock=0;
	}
	
	protected boolean parseResponse(WBXMLPullParser pp)
			throws XmlPullParserException, IOException {
		// The base parser drives all callbacks below, so mConfig is fully updated by the time it
		// returns.
		boolean bResp = super.parseResponse(pp, (byte) 14);
		CallLogger.Log(true, "After provision, Device Password Expiration days :" + mConfig.DevicePasswordExpirationDays);
		return bResp;
	}

	@Override
	protected void processEndTag(String currentStack, StringBuilder sbProgress) {
		// Handled on the closing tag as well, so the flag is raised when the element ends without
		// depending on a text callback.
		if(currentStack.equals("Provision/RemoteWipe")) {
			CallLogger.Log("Processing WIPE response:"+currentStack);
			mRemoteWipe =true;
		}
	}
	@Override
	protected void processResponseNode(String currentStack, String sstring) {
		// Local per node, so a change flag only covers the one value handled in this call; only
		// the password-related branches set it.
		boolean bChanged=false;
			CallLogger.Log("Processing response:"+currentStack+"="+sstring);
			if(currentStack.equals("Provision/Status")) {
				mStatus = getIntOrZero(sstring);
			}
			else if(currentStack.equals("Provision/RemoteWipe")) {
				mRemoteWipe =true;
			}
			else if(currentStack.equals("Provision/Policies/Policy/Data")) {
				//we need to parse this data
				parsePolicyData(sstring);
			}
			else
			if(currentStack.equals("Provision/Policies/Policy/Status")) {
				mPolicyStatus = getIntOrZero(sstring);
			}
			 else if(currentStack.equals("Provision/Policies/Policy/PolicyKey")) {
				mConfig.PolicyKey = sstring;
			}
			 //------------if one of the PIN parms changes, the last PIN time may be reset
			 else if(currentStack.endsWith("DevicePasswordEnabled")) {
					
					// Values are "1" for true and anything else for false, so the flag changes
					// when the stored boolean differs from the new one.
					if(mConfig.DevicePasswordEnabled != sstring.equals("1"))
						bChanged=true;
					else
						bChanged=false;
					 mConfig.DevicePasswordEnabled = sstring.equals("1");
				}
				 else if(currentStack.endsWith("AlphanumericDevicePasswordRequired")) {
					 
					 if(mConfig.AlphaNumericDevicePasswordRequired != sstring.equals("1"))
							bChanged=true;
						else
							bChanged=false;
						mConfig.AlphaNumericDevicePasswordRequired = sstring.equals("1");
				}
				 else if(currentStack.endsWith("RequireStorageCardEncryption")) {
					mConfig.RequireStorageCardEncryption = sstring.equals("1");
				}
				 else if(currentStack.endsWith("AttachmentsEnabled")) {
					 mConfig.AttachmentsEnabled = sstring.equals("1");
				} 
				 else if(currentStack.endsWith("MinDevicePasswordLength")) {
					 if(mConfig.MinDevicePasswordLength != getIntOrZero(sstring))
						 bChanged=true;
						else
							bChanged=false;
					 mConfig.MinDevicePasswordLength = getIntOrZero(sstring);
					 
				} 
				 else if(currentStack.endsWith("MaxInactivityTimeDeviceLock")) {
					 // Here a change is flagged only when the new timeout is lower than the stored
					 // one, e.g. stored 600 and new 300 flags it, but new 900 does not.
					 if(mConfig.MaxInactivityTimeDeviceLock > getIntOrZero(sstring))
						 bChanged=true;
						else
							bChanged=false;
					 mConfig.MaxInactivityTimeDeviceLock = getIntOrZero(sstring);
				}
				 else if(currentStack.endsWith("RequireStorageCardEncryption")) {
					mConfig.RequireStorageCardEncryption = sstring.equals("1");
				}
				 else if(currentStack.endsWith("PasswordRecoveryEnabled")) {
					mConfig.PasswordRecoveryEnabled =sstring.equals("1"); 
				}
				 else if(currentStack.endsWith("AttachmentsEnabled")) {
					 mConfig.AttachmentsEnabled = sstring.equals("1");
				} 
				 else if(currentStack.endsWith("MinDevicePasswordLength")) {
					 if(mConfig.MinDevicePasswordLength!= getIntOrZero(sstring))
						 bChanged=true;
						else
							bChanged=false;
					 mConfig.MinDevicePasswordLength = getIntOrZero(sstring);
					 
				} 
				 else if(currentStack.endsWith("MaxInactivityTimeDeviceLock")) {
					 if(mConfig.MaxInactivityTimeDeviceLock != getIntOrZero(sstring))
						 bChanged=true;
						else
							bChanged=false;
					 mConfig.MaxInactivityTimeDeviceLock = getIntOrZero(sstring);
				}
				 else if(currentStack.endsWith("MaxDevicePasswordFailedAttempts")) {
					mConfig.MaxDevicePasswordFailedAttempts = getIntOrZero(sstring);
				}
				 else if(currentStack.endsWith("MaxAttachmentSize")) {
					mConfig.MaxAttachmentSize =  getIntOrZero(sstring);
				}
				 else if(currentStack.endsWith("AllowSimpleDevicePassword")) {
					 if(mConfig.AllowSimpleDevicePassword!= sstring.equals("1"))
						 bChanged=true;
						else
							bChanged=false;
					mConfig.AllowSimpleDevicePassword = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("DevicePasswordExpiration")) {
					try
					{
						
						// "30" gives 30 days with expiration on; "0" gives 0 with expiration off;
						// unparsable text lands in the catch and also turns it off.
						mConfig.DevicePasswordExpirationDays = Integer.parseInt(sstring);
						mConfig.DevicePasswordExpiration =  (mConfig.DevicePasswordExpirationDays > 0);
					}
					catch(Exception ex)
					{
						mConfig.DevicePasswordExpirationDays = 0;
						mConfig.DevicePasswordExpiration =  false;
					}
					CallLogger.Log(true,"WARNING:" + currentStack + " is now :" + sstring);
				}
				 else if(currentStack.endsWith("DevicePasswordHistory")) {
					try
					{
						// On unparsable text the catch leaves both history fields as they were.
						mConfig.DevicePasswordHistoryCount = Integer.parseInt(sstring);
						mConfig.DevicePasswordHistory =  (mConfig.DevicePasswordHistoryCount > 0);
					}
					catch(Exception ex)
					{
						
					}
				}
				 else if(currentStack.endsWith("AllowStorageCard")) {
					mConfig.AllowStorageCard = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowCamera")) {
					mConfig.AllowCamera = sstring.equals("1");
				}
				 
				 else if(currentStack.endsWith("RequireDeviceEncryption")) {
					mConfig.RequireDeviceEncryption = sstring.equals("1");
				}
				 else if(currentStack.endsWith("AllowUnsignedApplications")) {
					mConfig.AllowUnsignedApplications = sstring.equals("1");
				}
				 else if(currentStack.endsWith("AllowUnsignedInstallationPackages")) {
					mConfig.AllowUnsignedInstallationPackages= sstring.equals("1");
				}
				 else if(currentStack.endsWith("MinDevicePasswordComplexCharacters")) {
					 if(mConfig.MinDevicePasswordComplexCharacters!= getIntOrZero(sstring))
						 bChanged=true;
						else
							bChanged=false;
					mConfig.MinDevicePasswordComplexCharacters =  getIntOrZero(sstring);
					
				}
				 
				 else if(currentStack.endsWith("AllowWiFi")) {
					mConfig.AllowWiFi = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowTextMessaging")) {
					mConfig.AllowTextMessaging = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowPOPIMAPEmail")) {
					mConfig.AllowPOPIMAPEmail = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowBluetooth")) {
					// This flag is true only for the text "2"; every other value, including "1",
					// stores false.
					mConfig.AllowBluetooth = sstring.equals("2");
				}
				
				 else if(currentStack.endsWith("AllowIrDA")) {
					mConfig.AllowIrDA = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("RequireManualSyncWhenRoaming")) {
					mConfig.RequireManualSyncWhenRoaming = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowDesktopSync")) {
					mConfig.AllowDesktopSync = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("MaxCalendarAgeFilter")) {
					mConfig.MaxCalendarAgeFilter = getIntOrZero(sstring);
				}
				
				 else if(currentStack.endsWith("AllowHTMLEmail")) {
					mConfig.AllowHTMLEmail = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("MaxEmailAgeFilter")) {
					mConfig.MaxEmailAgeFilter = getIntOrZero(sstring);
				}
				
				 else if(currentStack.endsWith("MaxEmailBodyTruncationSize")) {
					// Scaled by 1024 only when positive, e.g. "50" becomes 51200, while 0 or
					// unparsable text stays 0.
					mConfig.MaxEmailBodyTruncationSize = getIntOrZero(sstring);
					if(mConfig.MaxEmailBodyTruncationSize >0)
						mConfig.MaxEmailBodyTruncationSize*=1024;
				}
				
				 else if(currentStack.endsWith("MaxEmailHTMLBodyTruncationSize")) {
					mConfig.MaxEmailHTMLBodyTruncationSize= getIntOrZero(sstring);
					if(mConfig.MaxEmailHTMLBodyTruncationSize >0)
						mConfig.MaxEmailHTMLBodyTruncationSize*=1024;
				}
				
				 else if(currentStack.endsWith("RequireSignedSMIMEMessages")) {
					mConfig.RequireSignedSMIMEMessages = sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("RequireEncryptedSMIMEMessages")) {
					mConfig.RequireEncryptedSMIMEMessages= sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("RequireSignedSMIMEAlgorithm")) {
					mConfig.RequireSignedSMIMEAlgorithm= sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("RequireEncryptionSMIMEAlgorithm")) {
					mConfig.RequireEncryptionSMIMEAlgorithm= sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowSMIMEEncryptionAlgorithmNegotiation")) {
					mConfig.AllowSMIMEEncryptionAlgorithmNegotiation= sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowSMIMESoftCerts")) {
					mConfig.AllowSMIMESoftCerts=sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowBrowser")) {
					mConfig.AllowBrowser= sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowConsumerEmail")) {
					mConfig.AllowConsumerEmail=sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowRemoteDesktop")) {
					mConfig.AllowRemoteDesktop =sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("AllowInternetSharing")) {
					mConfig.AllowInternetSharing=sstring.equals("1");
				}
				
				 else if(currentStack.endsWith("UnapprovedInROMApplicationList")) {
					 // Reaching this path empties the stored list, so entries from an earlier
					 // response are not kept.
					 mConfig.UnapprovedInROMApplicationList="";
				}
				else if(currentStack.endsWith("ApplicationName")) {
					 // The first entry in this response replaces any old list and later ones
					 // append, each with a trailing comma, e.g. "a" then "b" gives "a,b,".
					 mConfig.UnapprovedInROMApplicationList=(mUnapprovedListStarted ? mConfig.UnapprovedInROMApplicationList : "")+sstring+",";
					 mUnapprovedListStarted=true;
				}
				
				 else if(currentStack.endsWith("ApprovedApplicationList")) {
					 mConfig.ApprovedApplicationList="";
				}
				else if(currentStack.endsWith("Hash")) {
					 // Works like the unapproved list: the first Hash replaces, later ones append
					 // with a trailing comma.
					 mConfig.ApprovedApplicationList=(mApprovedListStarted ? mConfig.ApprovedApplicationList : "")+sstring+",";
					 mApprovedListStarted=true;
				}
			if(bChanged) {
				CallLogger.Log(true,"WARNING: Found change in EAS policies from before:"+currentStack+" has now been changed to:"+ sstring);
			}
			StringBuilder sbError=new StringBuilder();
			// The PIN is only checked again after a password setting changed; if it fails the new
			// rules, clearing the last PIN time makes the next prompt come due.
			if(bChanged && !mConfig.isValidPIN(PINManager.CurrentPIN,sbError,MainApp.Instance,false)) {
				StoopidHelpers.emergencyLog("Configuration received, found invalid PIN, error is " +sbError.toString());
				CallLogger.logSyncEvent("WARN","Pin properties changed, resetting last PIN prompt time :"+sbError.toString());
				mConfig.setLastPinTime(null);
			}
	}
	
	/**
	 * Text of a Policy/Data node is parsed here as ordinary XML; each non-empty characteristic
	 * element is handed to parseCharacteristic, which reads up to its matching close. A parse or
	 * read error stops parsing and keeps whatever values were already set.
	 */
	private void parsePolicyData(String sstring)
	{
		if(sstring==null)
			return;
		try
		{
			XmlPullParserFactory parserFact = XmlPullParserFactory
					.newInstance();
			parserFact.setNamespaceAware(true);
			
			XmlPullParser pp = parserFact.newPullParser();
			
			pp.setInput(
					new ByteArrayInputStream(
							sstring.getBytes()),
					"UTF-8");
		
			byte NextToken;
			
				// The event type is cast to byte, which holds the small XmlPullParser event
				// constants without loss.
				while ((NextToken = (byte) pp.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
					

					if (NextToken == XmlPullParser.START_TAG  && pp.getName().equals("characteristic")) {
						if(!pp.isEmptyElementTag())
						{
							try
							{
							String charName=pp.getAttributeValue(null, "type");
							// An exception inside one characteristic is swallowed and the outer
							// loop carries on from where the parser stopped.
							parseCharacteristic(charName,pp);
							
							}
							catch(Exception ex)
							{
								
							}
						}
						
					}
			
				}//document until end
		
		}
		catch(XmlPullParserException ex)
		{
			//permission info will not be set
		}
		catch(IOException ex)
		{
			//permission info will not be set
			
		}

	}
	/**
	 * Reads events until the closing characteristic tag. Nested characteristics recurse and use up
	 * their own closing tag, so this loop only breaks on the tag that matches its own opening.
	 * Each parm passes its name and value attributes, with the type of the nearest enclosing
	 * characteristic, to processAttribute.
	 */
	private void parseCharacteristic(String charName, XmlPullParser pp) {
		byte NextToken;
		try {
			
			while (true) {
				NextToken = (byte) pp.next();
				if(NextToken==XmlPullParser.END_TAG && pp.getName().equals("characteristic"))
					break;
				if (NextToken == XmlPullParser.START_TAG  && pp.getName().equals("characteristic")) {
					if(!pp.isEmptyElementTag()) {
						try
						{
						String subcharName=pp.getAttributeValue(null, "type");
						parseCharacteristic(subcharName,pp);
						
						}
						catch(Exception ex)
						{
							
						}
					}
					
				}
				else
				if (NextToken == XmlPullParser.START_TAG  && pp.getName().equals("parm")) {
				
						try
						{
						// A parm missing either attribute gives null here, and processAttribute
						// then ignores it.
						String name=pp.getAttributeValue(null, "name");
						String val=pp.getAttributeValue(null, "value");
						processAttribute(charName,name,val);
						}
						catch(Exception ex)
						{
							
						}
					
					
				}
			}//until the characteristic closes
	
		
	}
	catch(XmlPullParserException ex)
	{
		//permission info will not be set
	}
	catch(IOException ex)
	{
		//permission info will not be set
		
	}
		
	}
	/**
	 * Parms under a characteristic of type SecurityPolicy, compared without case, are only checked
	 * for the name 4131, so the named parms below are matched only under other characteristic
	 * types. Null type, name or value makes the call do nothing.
	 */
	private void processAttribute(String charName, String name, String val) {
		if(charName==null || name==null || val==null)
			return;
		
		if(charName.equalsIgnoreCase("SecurityPolicy")) {
			 
			 if(name.equals("4131"))
			 {
				 // Value "0" turns the password on; any other value turns it off.
				 mConfig.DevicePasswordEnabled=val.equals("0");
				 CallLogger.Log("DevicePasswordEnabled  :" + mConfig.DevicePasswordEnabled);
			 }
		}
		else
		if(name.equals("MinimumPasswordLength"))
		{
			mConfig.MinDevicePasswordLength = this.getIntOrZero(val);
			 CallLogger.Log("MinDevicePasswordLength  :" + mConfig.MinDevicePasswordLength);
		}
		else
		if(name.equals("PasswordComplexity"))
		{
			// "0" requires an alphanumeric password; any other value clears that requirement.
			if(val.equals("0"))
				mConfig.AlphaNumericDevicePasswordRequired=true;
			else
				mConfig.AlphaNumericDevicePasswordRequired=false;
			 CallLogger.Log("mConfig.AlphaNumericDevicePasswordRequired  :" + mConfig.AlphaNumericDevicePasswordRequired);
		}
		else
		if(name.equals("AEFrequencyType"))
		{
			//type 0 means no inactivity lock; the frequency value is then ignored
			if(val.equals("0"))
			{	
				mConfig.MaxInactivityTimeDeviceLock = 0;
				bNoInactivity=true;
				CallLogger.Log("MaxInactivityTimeDeviceLock :" + mConfig.MaxInactivityTimeDeviceLock);	
			}
		}
		else
		if(name.equals("AEFrequencyValue") && !bNoInactivity)
		{
				// The value is multiplied by 60, so "5" stores 300, and unparsable text stores 0.
				mConfig.MaxInactivityTimeDeviceLock = getIntOrZero(val)*60;
				CallLogger.Log("MaxInactivityTimeDeviceLock :" + mConfig.MaxInactivityTimeDeviceLock);				
		}
		else
		if(name.equals("DeviceWipeThreshold"))
		{
			mConfig.MaxDevicePasswordFailedAttempts = getIntOrZero(val);
			CallLogger.Log("Max Failed Attempts :" + mConfig.MaxDevicePasswordFailedAttempts);
		}
		else
		{
			//we don't support anything more
			CallLogger.Log("Skipping configuration :" + name + "=" + val);
		}
		
	}

	/**
	 * Null, empty, non-numeric or out-of-range text makes Integer.parseInt throw, and the catch
	 * returns 0; e.g. "12" gives 12 and "abc" gives 0.
	 */
	private int getIntOrZero(String sstring) {
		int i=0;
		try
		{
			i=Integer.parseInt(sstring);
		}
		catch(Exception ex)
		{
			
		}
		return i;
	}

	
}
