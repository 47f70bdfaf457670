package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.crypto.AES;
import com.fennolix.crypto.AES2;
import com.fennolix.crypto.ICryptor;
import com.fennolix.crypto.PINManager;
import com.fennolix.crypto.TripleDES;
import com.fennolix.data.dataobjects.ND_SecurityConfigData;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The Exchange security policies of an account with the app's PIN state, and the app's data
 * encryption: stored fields are encrypted with the AES2 key, which the PIN protects when the
 * policies ask for it (see PINManager).
 */
public class SecurityConfig extends ND_SecurityConfigData
{
	private static final long serialVersionUID = 1L;

	// the configuration last loaded from the database; null until the server sent policies
	public static SecurityConfig mLastGood = null;
	// the versions header the server answered to OPTIONS
	public static String mVersionString = "";
	// the old (3DES) data cipher; dropped when the profile changes
	public static TripleDES mDes = null;

	/**
	 * mAES2 is read and replaced only under AES2.ENCRYPTION_CONSTANT; mAES and mDes are made on
	 * first use without it.
	 */
	protected static AES2 mAES2 = null;
	protected static AES mAES = null;

	public SecurityConfig()
	{
		super();
	}

	@Override
	public DBBase newInstance()
	{
		return new SecurityConfig();
	}

	/**
	 * After a first save the object knows its row, so saving it again updates that row. A new
	 * PIN goes to PINManager first, which keeps the data key under it when the policies ask for
	 * that (and then drops the PIN from the configuration).
	 */
	@Override
	public boolean save(SQLiteDatabase db, String err)
	{
		synchronized (getLock())
		{
			// Called before super.save so any change PINManager makes to this object is in the
			// written row.
			PINManager.saveSecurityConfiguration(this);
			boolean bok = super.save(db, err);
			// A row written without an _id is taken to be the highest _id afterwards. If that
			// query fails, _id keeps its old value.
			if (bok && _id <= 0)
			{
				android.database.Cursor crs = null;
				try
				{
					crs = db.rawQuery("SELECT max(_id) FROM ND_SecurityConfigData", null);
					if (crs.moveToFirst())
						_id = crs.getInt(0);
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (crs != null)
						crs.close();
				}
			}
			return bok;
		}
	}

	/**
	 * Clears the configuration to the values of an account the server sent no policies for.
	 */
	public void init()
	{
		// AccountID is a placeholder that getConfig overwrites. PolicyKey and FolderSyncKey "0"
		// are the protocol's initial keys, so provisioning and the folder sync start from scratch.
		AccountID = "Exchange Mail";
		PolicyKey = "0";
		PolicyStatus = 0;
		ActiveSyncStatus = 0;
		DevicePasswordEnabled = false;
		AlphaNumericDevicePasswordRequired = false;
		AllowSimpleDevicePassword = true;
		MinDevicePasswordLength = 0;
		MinDevicePasswordComplexCharacters = 0;
		MaxInactivityTimeDeviceLock = 0;
		MaxDevicePasswordFailedAttempts = 0;
		DevicePasswordExpiration = false;
		DevicePasswordExpirationDays = 0;
		DevicePasswordHistory = false;
		DevicePasswordHistoryCount = 0;
		AttachmentsEnabled = true;
		MaxAttachmentSize = 0;
		AllowStorageCard = true;
		AllowCamera = true;
		AllowWiFi = true;
		AllowTextMessaging = true;
		AllowPOPIMAPEmail = true;
		AllowBluetooth = true;
		AllowIrDA = true;
		AllowDesktopSync = true;
		AllowBrowser = true;
		AllowConsumerEmail = true;
		AllowRemoteDesktop = true;
		AllowInternetSharing = true;
		AllowUnsignedApplications = true;
		AllowUnsignedInstallationPackages = true;
		AllowHTMLEmail = true;
		AllowSMIMESoftCerts = true;
		AllowSMIMEEncryptionAlgorithmNegotiation = true;
		MaxEmailBodyTruncationSize = -1;
		MaxEmailHTMLBodyTruncationSize = -1;
		MaxCalendarAgeFilter = 0;
		MaxEmailAgeFilter = 0;
		RequireManualSyncWhenRoaming = false;
		RequireDeviceEncryption = false;
		RequireStorageCardEncryption = false;
		DeviceEncryptionEnabled = false;
		RequireSignedSMIMEMessages = false;
		RequireEncryptedSMIMEMessages = false;
		FolderSyncKey = "0";
		PINIfRequired = null;
		FailedLoginAttemptCount = 0;
	}

	/**
	 * Loads the account's configuration and makes it the last good one; a fresh one when none is
	 * stored.
	 */
	public static SecurityConfig getConfig(SQLiteDatabase db, String accountID)
	{
		SecurityConfig sc = new SecurityConfig();
		// When an account has several rows, the one with the highest _id wins.
		ArrayList<DBBase> lst = sc.loadWhere(db, false, null, FLD_ACCOUNTID + "=?", new String[] { accountID }, null, null, FLD__ID + " DESC", "1", null);
		if (lst != null && lst.size() > 0)
		{
			sc = (SecurityConfig) lst.get(0);
			// Only a stored configuration becomes mLastGood. A fresh one leaves the previous
			// mLastGood in place.
			mLastGood = sc;
			return sc;
		}
		sc.init();
		sc.AccountID = accountID;
		return sc;
	}

	public void setASVersion(String ver)
	{
		ASVersions = ver;
		mVersionString = ver == null ? "" : ver;
	}

	public boolean IsActiveSync141()
	{
		return ASVersions != null && ASVersions.contains("14.1");
	}

	/**
	 * The protocol the stored versions select, coded as ActiveSyncRequestBase.mProtocolVersion
	 * (25, 121, -116 for 14.0, -115 for 14.1).
	 */
	public static byte getProtocolVersion()
	{
		// The last good configuration's versions come before the OPTIONS header. The newest
		// version is tested first because the list names several: "2.5,12.0,12.1,14.0" gives -116.
		String v = mLastGood != null && mLastGood.ASVersions != null ? mLastGood.ASVersions : mVersionString;
		if (v == null)
			return 0;
		if (v.contains("14.1"))
			return -115;
		if (v.contains("14.0"))
			return -116;
		if (v.contains("12."))
			return 121;
		if (v.contains("2.5"))
			return 25;
		return 0;
	}

	public static boolean isNotifyServer()
	{
		return mVersionString != null && mVersionString.contains("NotifyLink");
	}

	// 1: policies applied, 2: the server has no policy for the device
	public boolean isProvisioned()
	{
		return PolicyStatus == 1 || PolicyStatus == 2;
	}

	// servers that list no Provision command cannot be provisioned
	public boolean isNotProvisionable()
	{
		// A null or empty command list counts as provisionable.
		return ASCommands != null && ASCommands.length() > 0 && !ASCommands.contains("Provision");
	}

	/**
	 * Lists the policies the app cannot enforce itself (they concern the device); true when
	 * there are any.
	 */
	public boolean getWarning(StringBuilder sb)
	{
		// Appends to the caller's text. Comparing lengths keeps text already in sb from counting
		// as a warning.
		int n = sb.length();
		if (!AllowCamera) sb.append("The camera is not allowed\n");
		if (!AllowWiFi) sb.append("Wi-Fi is not allowed\n");
		if (!AllowBluetooth) sb.append("Bluetooth is not allowed\n");
		if (!AllowIrDA) sb.append("Infrared is not allowed\n");
		if (!AllowBrowser) sb.append("The browser is not allowed\n");
		if (!AllowConsumerEmail) sb.append("Consumer email is not allowed\n");
		if (!AllowPOPIMAPEmail) sb.append("POP/IMAP email is not allowed\n");
		if (!AllowInternetSharing) sb.append("Internet sharing is not allowed\n");
		if (!AllowRemoteDesktop) sb.append("Remote desktop is not allowed\n");
		if (!AllowDesktopSync) sb.append("Desktop sync is not allowed\n");
		if (!AllowUnsignedApplications || !AllowUnsignedInstallationPackages) sb.append("Unsigned applications are not allowed\n");
		if (RequireDeviceEncryption) sb.append("Device encryption is required\n");
		return sb.length() > n;
	}

	public boolean isCompliant()
	{
		// Only the device policies listed by getWarning count here; the PIN policies do not.
		return !getWarning(new StringBuilder());
	}

	public String getComplianceMessage()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PIN required: ").append(DevicePasswordEnabled ? "Yes" : "No").append("\n");
		if (DevicePasswordEnabled)
		{
			sb.append("Minimum PIN length: ").append(MinDevicePasswordLength).append("\n");
			sb.append("Alphanumeric PIN: ").append(AlphaNumericDevicePasswordRequired ? "Yes" : "No").append("\n");
			sb.append("Complex characters: ").append(MinDevicePasswordComplexCharacters).append("\n");
			sb.append("Simple PIN allowed: ").append(AllowSimpleDevicePassword ? "Yes" : "No").append("\n");
			sb.append("Lock after inactivity (s): ").append(MaxInactivityTimeDeviceLock).append("\n");
			sb.append("Maximum failed attempts: ").append(MaxDevicePasswordFailedAttempts).append("\n");
			sb.append("PIN expires after (days): ").append(DevicePasswordExpirationDays).append("\n");
			sb.append("PIN history: ").append(DevicePasswordHistoryCount).append("\n");
		}
		sb.append("Encryption required: ").append(RequireDeviceEncryption || RequireStorageCardEncryption ? "Yes" : "No").append("\n");
		sb.append("Storage card allowed: ").append(AllowStorageCard ? "Yes" : "No").append("\n");
		sb.append("Attachments allowed: ").append(AttachmentsEnabled ? "Yes" : "No").append("\n");
		sb.append("HTML email allowed: ").append(AllowHTMLEmail ? "Yes" : "No").append("\n");
		sb.append("Manual sync when roaming: ").append(RequireManualSyncWhenRoaming ? "Yes" : "No");
		return sb.toString();
	}

	// ---------------- PIN rules ----------------

	public void setPIN(String pin)
	{
		PINIfRequired = pin;
		String h = StoopidHelpers.getMD5(pin);
		// Newest MD5 first, comma separated. The list keeps growing, and isValidPIN reads only the
		// first history-count entries.
		PinHistory = (PinHistory == null || PinHistory.length() == 0) ? h : h + "," + PinHistory;
	}

	public void setLastPinTime(Date dt)
	{
		LastPINPromptTime = dt;
	}

	public boolean isComplexPIN()
	{
		return PolicyManager.polAlphanumericDevicePasswordRequired();
	}

	// the PIN is older than the policy's expiration days
	public boolean isExpired()
	{
		int days = PolicyManager.polDevicePasswordExpirationDays();
		if (days <= 0 || LastPinChangeTime == null)
			return false;
		// 24L keeps this in long arithmetic: 30 days is 2,592,000,000 ms, past the int range. A
		// null LastPinChangeTime never expires.
		return System.currentTimeMillis() - LastPinChangeTime.getTime() > days * 24L * 3600 * 1000;
	}

	/**
	 * Milliseconds until the inactivity lock; 0 or less once it is due.
	 */
	public long timeToExpire()
	{
		int locktime = PolicyManager.polMaxInactivityTimeDeviceLock();
		// With no inactivity policy the PIN never times out. With no prompt yet it is due at once.
		// A 300 s lock prompted 100 s ago gives 200,000 ms.
		if (locktime <= 0)
			return Long.MAX_VALUE;
		if (LastPINPromptTime == null)
			return 0;
		return LastPINPromptTime.getTime() + locktime * 1000L - System.currentTimeMillis();
	}

	public boolean isPINExpired()
	{
		return PolicyManager.polDevicePasswordEnabled() && timeToExpire() <= 0;
	}

	public boolean isValidPIN(String pin, StringBuilder sbError, Context ctx)
	{
		return isValidPIN(pin, sbError, ctx, true);
	}

	/**
	 * Checks a PIN against the policy: length, letters and digits, complex characters, simple
	 * sequences and (bCheckHistory) the PINs used before.
	 */
	public boolean isValidPIN(String pin, StringBuilder sbError, Context ctx, boolean bCheckHistory)
	{
		if (pin == null)
			pin = "";
		int minlen = PolicyManager.polMinDevicePasswordLength();
		// At least one character even when the policy minimum is 0.
		if (pin.length() < Math.max(minlen, 1))
		{
			sbError.append("The PIN must be at least " + Math.max(minlen, 1) + " characters long");
			return false;
		}
		int letters = 0, digits = 0, others = 0;
		for (char c : pin.toCharArray())
		{
			if (Character.isLetter(c)) letters++;
			else if (Character.isDigit(c)) digits++;
			else others++;
		}
		if (PolicyManager.polAlphanumericDevicePasswordRequired())
		{
			// Digits and symbols both count as the "numbers" part.
			if (letters == 0 || digits + others == 0)
			{
				sbError.append("The PIN must contain both letters and numbers");
				return false;
			}
			// Kinds are letters, digits and others, plus one when any letter is upper case:
			// "Abc12" and "abc12!" both give 3. This test runs only when alphanumeric PINs are
			// required.
			int kinds = (letters > 0 ? 1 : 0) + (digits > 0 ? 1 : 0) + (others > 0 ? 1 : 0);
			for (char c : pin.toCharArray())
				if (Character.isUpperCase(c)) { kinds++; break; }
			if (kinds < PolicyManager.polMinDevicePasswordComplexCharacters())
			{
				sbError.append("The PIN must contain at least " + PolicyManager.polMinDevicePasswordComplexCharacters() + " kinds of characters");
				return false;
			}
		}
		if (!PolicyManager.polAllowSimpleDevicePassword() && isSimple(pin))
		{
			sbError.append("Simple PINs (repeated or sequential characters) are not allowed");
			return false;
		}
		int hist = PolicyManager.polDevicePasswordHistoryCount();
		// With bCheckHistory false, earlier PINs are accepted.
		if (bCheckHistory && hist > 0 && PinHistory != null)
		{
			String h = StoopidHelpers.getMD5(pin);
			String[] hs = PinHistory.split(",");
			// Only the newest hist hashes are compared; older ones are ignored.
			for (int i = 0; i < hs.length && i < hist; i++)
			{
				if (hs[i].equals(h))
				{
					sbError.append("The PIN was used recently, choose another one");
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isSimple(String pin)
	{
		// Under two characters counts as simple. Otherwise the PIN is simple when all characters
		// are the same ("1111"), each is one more ("1234", "abcd") or each is one less ("4321").
		// "1357" is not simple.
		if (pin.length() < 2)
			return true;
		boolean same = true, up = true, down = true;
		for (int i = 1; i < pin.length(); i++)
		{
			int d = pin.charAt(i) - pin.charAt(i - 1);
			same &= d == 0;
			up &= d == 1;
			down &= d == -1;
		}
		return same || up || down;
	}

	public static void resetLastPinEntry()
	{
		// With no prompt time, timeToExpire gives 0, so the next check asks for the PIN.
		if (mLastGood != null)
			mLastGood.LastPINPromptTime = null;
	}

	// ---------------- key and PIN files ----------------

	private static String getProfileFile(String name)
	{
		String prof = DBProfile.getCurrentProfileID();
		// The default profile keeps the bare name and others add a prefix, so "p2" uses
		// "p2_ndkey.dat" and profiles never share key files.
		if (!StoopidHelpers.isNullOrEmpty(prof) && !prof.equals(DBProfile.DEFAULT_PROFILE_ID))
			name = prof + "_" + name;
		return MainApp.Instance.getFileStreamPath(name).getAbsolutePath();
	}

	public static String getEncKeyPath() { return getProfileFile("ndkey.dat"); }
	public static String getEncKeyPathAES() { return getProfileFile("ndkey_aes.dat"); }
	public static String getEncKeyPathAES2() { return getProfileFile("ndkey_aes2.dat"); }
	public static String getSafeKeyPath() { return getProfileFile("ndsafe.dat"); }
	public static String getPINHashPath() { return getProfileFile("ndpin.dat"); }
	public static String getShadowKeyPath() { return getProfileFile("ndsafe_shadow.dat"); }
	public static String getShadowPINHashPath() { return getProfileFile("ndpin_shadow.dat"); }
	public static String getSecurityConfigPath() { return getProfileFile("ndsecurity.cfg"); }
	public static String getMangledKeyPath() { return getProfileFile("ndkeystore.dat"); }

	// ---------------- data encryption ----------------

	/**
	 * Uses the given key data (the PIN protected key) from now on; null drops the loaded key.
	 */
	public static void resetEncryptionKey(byte[] keyData)
	{
		// The same lock as getAES2, so no caller sees the key half replaced.
		synchronized (AES2.ENCRYPTION_CONSTANT)
		{
			mAES2 = keyData != null ? new AES2(keyData) : null;
		}
	}

	protected static AES2 getAES2()
	{
		synchronized (AES2.ENCRYPTION_CONSTANT)
		{
			// PINManager's token comes first. A null result is not cached, so each call retries
			// until the PIN unlocks the key.
			if (mAES2 == null)
			{
				byte[] keys = PINManager.getSecurityToken();
				if (keys != null)
					mAES2 = new AES2(keys);
				// while the PIN holds the key nothing is encrypted or decrypted (no new key is made)
				else if (!PINManager.hasPINSet() || new File(getEncKeyPathAES2()).exists())
					mAES2 = new AES2("");
			}
			return mAES2;
		}
	}

	public static String encrypt(String s)
	{
		// Empty text stays empty. While no key is available the result is null, never the plain
		// text.
		if (s == null || s.length() == 0)
			return s;
		AES2 aes = getAES2();
		return aes != null ? aes.encrypt(s) : null;
	}

	/**
	 * Decrypts a value written by encrypt (or by the older AES and 3DES ciphers); plain values
	 * come back as they are.
	 */
	public static String decrypt(String s)
	{
		if (s == null || s.length() == 0)
			return s;
		// Each cipher's output starts with its own constant, which picks the cipher here; anything
		// without one is plain.
		if (s.startsWith(AES2.ENCRYPTION_CONSTANT))
		{
			AES2 aes = getAES2();
			// While the key is locked, AES2 text gives null rather than the ciphertext.
			return aes != null ? aes.decrypt(s) : null;
		}
		if (s.startsWith(AES.ENCRYPTION_CONSTANT))
		{
			if (mAES == null)
				mAES = new AES("");
			return mAES.decrypt(s);
		}
		if (s.startsWith(TripleDES.ENCRYPTION_CONSTANT))
		{
			if (mDes == null)
				mDes = new TripleDES("");
			return mDes.decrypt(s);
		}
		return s;
	}

	public static byte[] encrypt(byte[] buff)
	{
		if (buff == null || buff.length == 0)
			return buff;
		AES2 aes = getAES2();
		return aes != null ? aes.encrypt(buff) : null;
	}

	public static byte[] decrypt(byte[] buff)
	{
		if (buff == null || buff.length == 0)
			return buff;
		AES2 aes = getAES2();
		// While the key is locked, AES2 data gives null and any other data comes back unchanged.
		if (aes == null)
			return StoopidHelpers.checkBinaryPrefix(buff, AES2.ENCRYPTION_CONSTANT_BIN) ? null : buff;
		return aes.decrypt(buff);
	}

	public static ICryptor getCryptor(File fl)
	{
		AES2 aes = getAES2();
		return aes != null ? aes.getCloned() : null;
	}

	// ---------------- attachment files ----------------

	/**
	 * Encrypted attachments are stored under an encrypted file name.
	 */
	public static String getRealAttachmentName(String path, boolean bEncrypt)
	{
		if (path == null || !bEncrypt)
			return path;
		File fl = new File(path);
		// Only the last path element is encrypted; the folder stays as it is.
		return new File(fl.getParent(), encryptFileName(fl.getName())).getAbsolutePath();
	}

	// earlier versions kept encrypted attachments under their own name with ".enc" added
	public static String getRealAttachmentNameOld(String path, boolean bEncrypt)
	{
		if (path == null || !bEncrypt)
			return path;
		return path + ".enc";
	}

	private static String encryptFileName(String name)
	{
		String enc = encrypt(name);
		if (enc == null)
			return name;
		// A '/' would split the path. decryptFileName swaps both characters back, so the encrypted
		// text itself must contain no '_' or '-'.
		return enc.replace('/', '_').replace('+', '-');
	}

	public static String decryptFileName(String name)
	{
		if (name == null || !name.startsWith(AES2.ENCRYPTION_CONSTANT))
			return name;
		// Undoes the swap in encryptFileName; when decryption gives null the name comes back
		// unchanged.
		String dec = decrypt(name.replace('_', '/').replace('-', '+'));
		return dec != null ? dec : name;
	}

	public static String getStagedAttachmentPath(String name)
	{
		// The external cache is used when there is one, otherwise the internal cache.
		File dir = new File(MainApp.Instance.getExternalCacheDir() != null ? MainApp.Instance.getExternalCacheDir() : MainApp.Instance.getCacheDir(), "staged");
		dir.mkdirs();
		return new File(dir, StoopidHelpers.extractFATTFile(decryptFileName(name))).getAbsolutePath();
	}

	/**
	 * Makes a readable copy of an attachment for other apps: an encrypted file is decrypted into
	 * the staging folder; a plain one is returned as it is unless bAlwaysCopy.
	 */
	public static String stageData(String path, boolean bAlwaysCopy)
	{
		if (path == null)
			return null;
		File src = new File(path);
		// An encrypted file is recognised by the prefix of its name, not by its content.
		boolean bEncrypted = src.getName().startsWith(AES2.ENCRYPTION_CONSTANT);
		if (!bEncrypted && !bAlwaysCopy)
			return path;
		String dest = getStagedAttachmentPath(src.getName());
		try
		{
			InputStream is = bEncrypted ? getCryptor(src).getEncryptedInput(path) : new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dest);
			byte[] buff = new byte[8192];
			int n;
			while ((n = is.read(buff)) > 0)
				fos.write(buff, 0, n);
			fos.close();
			is.close();
			return dest;
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception staging attachment " + path, e);
			return null;
		}
	}

	public static void stageFile(String path, boolean bAlwaysCopy)
	{
		stageData(path, bAlwaysCopy);
	}

	public static void cleanStagedFiles()
	{
		// "x" only locates the staging folder; every file in it is deleted.
		File dir = new File(getStagedAttachmentPath("x")).getParentFile();
		File[] fls = dir.listFiles();
		for (int i = 0; fls != null && i < fls.length; i++)
			fls[i].delete();
	}

	public static void cleanStagedFilesBG()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				cleanStagedFiles();
			}
		}.start();
	}

	/**
	 * Removes the staged copy of one attachment after delayMs (the viewer has opened it by then).
	 */
	public static void cleanAStagedFileBG(final long delayMs, final String path)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(delayMs);
					// The name is mapped as stageData mapped it, so this finds the decrypted copy.
					new File(getStagedAttachmentPath(new File(path).getName())).delete();
				}
				catch (Exception e)
				{
				}
			}
		}.start();
	}

	/**
	 * No installed package is known to misuse the data given to third party widgets.
	 */
	public static boolean hasRogueWidgetPackageInstalled()
	{
		return false;
	}
}
