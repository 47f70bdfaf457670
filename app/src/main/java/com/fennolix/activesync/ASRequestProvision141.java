/*
 * Writes the device-information block of a provisioning request by overriding writeDeviceInfo. The
 * constructor stores the user ID and a domain suffix, which are later combined into the friendly
 * name. The method switches to the Settings code page and writes model, OS, language, friendly
 * name and IMEI. It then adds optional outbound-SMS and phone-number elements and switches back to
 * the Provision code page.
 */
package com.fennolix.activesync;

import android.os.Build;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.Locale;

public class ASRequestProvision141 extends ASRequestProvision {
	
	protected String mUserID = "";
	protected String mDomain = "";
	
	public ASRequestProvision141(String BaseURL, String User, String Domain){
		super(BaseURL, User, Domain);
		mUserID = User;
		// Holds either empty text or the domain with a leading underscore, so the friendly name
		// needs no separator check: domain "CORP" becomes "_CORP", and a null or empty domain
		// gives "".
		mDomain = ((StoopidHelpers.isNullOrEmpty(Domain))?"":"_" + Domain);
	}
	
	@Override
	protected void writeDeviceInfo(WBXMLSerializer ser) throws IOException
	{
		ser.setCodePage((byte)CodePages.Settings.code);
		ser.startTag(CodePages.Settings.DeviceInformaton.ordinal(),true);
			ser.startTag(CodePages.Settings.Set.ordinal(),true);
				ser.startTag(CodePages.Settings.Model.ordinal(),true);
					ser.text(Build.MODEL);
				ser.endTag();
				ser.startTag(CodePages.Settings.OS.ordinal(),true);
					ser.text("Android " + Build.VERSION.RELEASE);
				ser.endTag();
				ser.startTag(CodePages.Settings.OSLanguage.ordinal(),true);
					ser.text("" + Locale.getDefault().getDisplayLanguage());
				ser.endTag();				
				ser.startTag(CodePages.Settings.FriendlyName.ordinal(),true);
					// With user "user1" and domain "CORP" this gives "Android_CORP_user1"; with no
					// domain it gives "Android_user1".
					ser.text("Android" + mDomain + "_" + mUserID);
				ser.endTag();
				ser.startTag(CodePages.Settings.IMEI.ordinal(),true);
					ser.text(getIMEI(MainApp.Instance));
				ser.endTag();
				AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
				// The outbound SMS element is written only when the account named "Exchange Mail"
				// exists and has SMS sync enabled; a missing account just leaves it out.
				if(ap != null && ap.getEnableSMSSync()){
					ser.startTag(CodePages.Settings.EnableOutboundSMS.ordinal(),true);
					ser.text("1");
					ser.endTag();
				}
				String sPhone = ASRequestSettings.getDevicePhoneNo();
				// A null or empty phone number is left out rather than sent as an empty element.
				if(!StoopidHelpers.isNullOrEmpty(sPhone)){
					ser.startTag(CodePages.Settings.PhoneNumber.ordinal(),true);
					ser.text(sPhone);
					ser.endTag();
				}					
			ser.endTag();
		ser.endTag();
		// Restores the Provision code page so that tags written after this call use Provision
		// tokens; leaving Settings active would make them resolve on the wrong page.
		ser.setCodePage((byte)CodePages.Provision.code);	
	}
}
