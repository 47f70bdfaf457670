package com.fennolix.activesync;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fennolix.nitroid.helpers.CallLogger;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.client.methods.HttpPost;

/**
 * Base of every ActiveSync command: an HTTP POST to the server's ActiveSync URL whose query names
 * the command, the user and the device (MS-ASHTTP), with a WBXML body from getRequestBody().
 * Protocol 2.5 and Lotus servers get the plain query; later protocols the base64-encoded one.
 */
public abstract class ActiveSyncRequestBase extends HttpPost
{
	/**
	 * Protocol version as the encoded query's version byte: 25 (2.5), 121 (12.1), -116 (14.0),
	 * -115 (14.1).
	 */
	public static byte mProtocolVersion = 121;
	public static boolean bIsLotus = false;
	/**
	 * These are static, so setting any of them changes every request built afterwards.
	 */
	static String mPolicyKey = null;
	static String mDeviceID = null;
	static String mRedirectLocation451 = null;
	static int mEncryptionStatus = -1;

	public static final String DEVICE_TYPE = "Android";

	/**
	 * Set by requests that carry rights-management options.
	 */
	public boolean EnableIRM = false;

	protected byte mCommand;
	protected String mBaseURL;
	protected String mUser;
	protected String mUserDomain;

	/**
	 * The command byte indexes this array, so the order must match the command codes: Sync is 0
	 * and ValidateCert is 22.
	 */
	static final String[] COMMAND_NAMES = { "Sync", "SendMail", "SmartForward", "SmartReply", "GetAttachment",
			"GetHierarchy", "CreateCollection", "DeleteCollection", "MoveCollection", "FolderSync", "FolderCreate",
			"FolderDelete", "FolderUpdate", "MoveItems", "GetItemEstimate", "MeetingResponse", "Search",
			"Settings", "Ping", "ItemOperations", "Provision", "ResolveRecipients", "ValidateCert" };

	public ActiveSyncRequestBase(byte cmd, String BaseURL, String User, String Domain)
	{
		mCommand = cmd;
		mBaseURL = BaseURL;
		mUser = User;
		mUserDomain = Domain;
	}

	public abstract byte[] getRequestBody();

	public byte getCommand()
	{
		return mCommand;
	}

	public boolean isPingRequest()
	{
		return false;
	}

	/**
	 * Extra options for the plain query, starting with "&".
	 */
	protected String getAdditionalCommandOptions()
	{
		return "";
	}

	/**
	 * Extra parameters for the encoded query: parameter tag (MS-ASHTTP) to value.
	 */
	protected Hashtable<Integer, byte[]> getAdditionalParameters121()
	{
		return null;
	}

	/**
	 * The URL this request goes to: the 451 redirect location if one was given, else the base URL.
	 */
	public String getURL()
	{
		String base = (mRedirectLocation451 != null) ? mRedirectLocation451 : mBaseURL;
		return base + getEncodedParams();
	}

	/**
	 * The query part of the URL, "?..." or "" for none.
	 */
	protected String getEncodedParams()
	{
		String user = (mUserDomain != null && mUserDomain.length() > 0) ? mUserDomain + "\\" + mUser : mUser;
		if (mProtocolVersion == 25 || bIsLotus)
		{
			return "?Cmd=" + COMMAND_NAMES[mCommand] + "&User=" + URLEncoder.encode(user == null ? "" : user)
					+ "&DeviceId=" + URLEncoder.encode(mDeviceID == null ? "" : mDeviceID) + "&DeviceType="
					+ DEVICE_TYPE + getAdditionalCommandOptions();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Layout: version, command, locale (2 bytes), device ID, policy key and device type, each
		// as a one-byte length plus bytes, then tag-length-value parameters. Every length is one
		// byte, so each field must stay under 256 bytes.
		bos.write(mProtocolVersion);
		bos.write(mCommand);
		// locale: en-US
		bos.write(0x09);
		bos.write(0x04);
		byte[] dev = (mDeviceID == null ? "" : mDeviceID).getBytes();
		bos.write(dev.length);
		bos.write(dev, 0, dev.length);
		// A policy key that is missing, zero or not a number is sent as length 0.
		long key = 0;
		try
		{
			if (mPolicyKey != null && mPolicyKey.length() > 0)
				key = Long.parseLong(mPolicyKey);
		}
		catch (NumberFormatException e)
		{
		}
		if (key != 0)
		{
			// The key goes as four bytes, low byte first. For example, 1234567890 (0x499602D2) is
			// written D2 02 96 49. Only the low 32 bits are sent.
			bos.write(4);
			bos.write((int) (key & 0xFF));
			bos.write((int) ((key >> 8) & 0xFF));
			bos.write((int) ((key >> 16) & 0xFF));
			bos.write((int) ((key >> 24) & 0xFF));
		}
		else
			bos.write(0);
		byte[] type = DEVICE_TYPE.getBytes();
		bos.write(type.length);
		bos.write(type, 0, type.length);
		Hashtable<Integer, byte[]> params = getAdditionalParameters121();
		if (params != null)
		{
			for (Enumeration<Integer> e = params.keys(); e.hasMoreElements();)
			{
				Integer tag = e.nextElement();
				byte[] v = params.get(tag);
				bos.write(tag);
				bos.write(v.length);
				bos.write(v, 0, v.length);
			}
		}
		if (user != null && user.length() > 0)
		{
			byte[] u = user.getBytes();
			// The user goes last, as parameter tag 8, and only when there is one.
			bos.write(8);
			bos.write(u.length);
			bos.write(u, 0, u.length);
		}
		// Base64 can contain '+', '/' and '=', so it is escaped for the query.
		return "?" + URLEncoder.encode(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
	}

	/**
	 * Protocol version as the MS-ASProtocolVersion header gives it.
	 */
	public static String getProtocolVersionString()
	{
		// Any unrecognised version byte is reported as 12.1.
		switch (mProtocolVersion)
		{
			case 25:
				return "2.5";
			case -116:
				return "14.0";
			case -115:
				return "14.1";
			default:
				return "12.1";
		}
	}

	public Hashtable<String, String> getRequestHeaders()
	{
		Hashtable<String, String> hdrs = new Hashtable<String, String>();
		hdrs.put("MS-ASProtocolVersion", getProtocolVersionString());
		hdrs.put("User-Agent", DEVICE_TYPE + "-" + android.os.Build.VERSION.RELEASE);
		hdrs.put("Content-Type", "application/vnd.ms-sync.wbxml");
		if (mPolicyKey != null && mPolicyKey.length() > 0)
			hdrs.put("X-MS-PolicyKey", mPolicyKey);
		return hdrs;
	}

	public static void setLotusMode(boolean b)
	{
		bIsLotus = b;
	}

	public static void setPolicyKey(String key)
	{
		mPolicyKey = key;
	}

	public static void setRedirectLocation451(String location)
	{
		mRedirectLocation451 = location;
	}

	/**
	 * The ID this device goes by on the server, made once from the device's Android ID.
	 */
	public static String initDeviceID(Context ctx)
	{
		// The ID is made once per process. Only letters and digits are kept, after an "android"
		// prefix, and it is cut to 32 characters. For example, "a1-b2" becomes "androida1b2".
		if (mDeviceID == null)
		{
			String id = null;
			try
			{
				id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			catch (Exception ex)
			{
				CallLogger.Log("Unable to read the Android ID", ex);
			}
			if (id == null || id.length() == 0)
				id = Long.toHexString(System.currentTimeMillis());
			mDeviceID = ("android" + id.replaceAll("[^A-Za-z0-9]", ""));
			if (mDeviceID.length() > 32)
				mDeviceID = mDeviceID.substring(0, 32);
		}
		return mDeviceID;
	}

	/**
	 * The phone's IMEI, or an empty string when there is none or it may not be read.
	 */
	public static String getIMEI(Context ctx)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String s = (tm != null) ? tm.getDeviceId() : null;
			return (s != null) ? s : "";
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * The storage encryption status of the device (DevicePolicyManager), read once and kept until
	 * resetEncryptionStatus.
	 */
	public static int getEncryptionStatus()
	{
		// -1 means not read yet. A failed read is cached as UNSUPPORTED and is not retried until
		// resetEncryptionStatus.
		if (mEncryptionStatus == -1)
		{
			try
			{
				DevicePolicyManager dpm = (DevicePolicyManager) com.fennolix.nitroid.MainApp.Instance
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				mEncryptionStatus = dpm.getStorageEncryptionStatus();
			}
			catch (Exception ex)
			{
				mEncryptionStatus = DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
			}
		}
		return mEncryptionStatus;
	}

	public static void resetEncryptionStatus()
	{
		mEncryptionStatus = -1;
	}
}
