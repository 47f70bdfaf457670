package com.fennolix.activesync;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Settings command: tells the server about the device (DeviceInformation Set) and asks for the
 * user's information (UserInformation Get), which carries the mailbox's SMTP address.
 */
public class ASRequestSettings extends ActiveSyncRequestBase
{
	String mUserID;
	String mDomain;

	public ASRequestSettings(String BaseURL, String User, String Domain)
	{
		super((byte) 17, BaseURL, User, Domain);
		mUserID = User;
		// Kept with its separator for FriendlyName. For example, domain "corp" and user "jo" give
		// "Android_corp_jo"; with no domain the result is "Android_jo".
		mDomain = ((StoopidHelpers.isNullOrEmpty(Domain)) ? "" : "_" + Domain);
	}

	/**
	 * The phone number of the device, or an empty string when it has none or it may not be read.
	 */
	public static String getDevicePhoneNo()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) MainApp.Instance.getSystemService(Context.TELEPHONY_SERVICE);
			String s = (tm != null) ? tm.getLine1Number() : null;
			// A null number, or no telephony service, yields "".
			return (s != null) ? s : "";
		}
		catch (Exception ex)
		{
			// Any exception, such as a SecurityException when reading the number is not permitted,
			// also yields "".
			return "";
		}
	}

	@Override
	public byte[] getRequestBody()
	{
		byte[] res = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		WBXMLSerializer ser = new WBXMLSerializer();
		try
		{
			ser.setOutput(bos, "UTF-8");
			writeSettingsRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception forming settings request", e);
		}
		// Null when the body could not be formed.
		return res;
	}

	private void writeSettingsRequest(WBXMLSerializer ser) throws IOException
	{
		ser.startDocument(null, false);
		// Every tag here is on the Settings page, so the page is set once.
		ser.setCodePage((byte) CodePages.Settings.code);
		ser.startTag(CodePages.Settings.Settings.ordinal(), true);
			ser.startTag(CodePages.Settings.DeviceInformaton.ordinal(), true);
				ser.startTag(CodePages.Settings.Set.ordinal(), true);
					ser.startTag(CodePages.Settings.Model.ordinal(), true);
						ser.text(Build.MODEL);
					ser.endTag();
					ser.startTag(CodePages.Settings.IMEI.ordinal(), true);
						ser.text(getIMEI(MainApp.Instance));
					ser.endTag();
					ser.startTag(CodePages.Settings.FriendlyName.ordinal(), true);
						ser.text("Android" + mDomain + "_" + mUserID);
					ser.endTag();
					ser.startTag(CodePages.Settings.OS.ordinal(), true);
						ser.text("Android " + Build.VERSION.RELEASE);
					ser.endTag();
					ser.startTag(CodePages.Settings.OSLanguage.ordinal(), true);
						// The language name in the device's own locale.
						ser.text("" + Locale.getDefault().getDisplayLanguage());
					ser.endTag();
					String sPhone = getDevicePhoneNo();
					// PhoneNumber is left out when the device reports none.
					if (!StoopidHelpers.isNullOrEmpty(sPhone))
					{
						ser.startTag(CodePages.Settings.PhoneNumber.ordinal(), true);
							ser.text(sPhone);
						ser.endTag();
					}
				ser.endTag();
			ser.endTag();
			ser.startTag(CodePages.Settings.UserInformation.ordinal(), true);
				// An empty Get asks the server for the user's information.
				ser.startTag(CodePages.Settings.Get.ordinal(), false);
			ser.endTag();
		ser.endTag();
		ser.endDocument();
	}
}
