/*
 * Guards the app's encryption key data behind a PIN, keeping the unlocked key bytes and the PIN in
 * static fields that every caller shares. secureWithPIN encrypts CurrentKeyData under a key built
 * from the PIN and a random salt, then writes two files at either the primary or the shadow paths:
 * a key file, and a PIN hash file that holds a known keyword. validatePIN checks a PIN by
 * decrypting that keyword. On a match, loadEncryptionKeys decrypts the key file, installs the keys
 * through SecurityConfig.resetEncryptionKey and passes them to KeyStoreServiceConnection.
 * setSecurityToken is a second way to install key data for the current profile, used only when no
 * key data is loaded.
 */
package com.fennolix.crypto;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.keystore.KeyStoreServiceConnection;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PINManager
{
	protected static byte[] CurrentKeyData = null;
	public static String CurrentPIN = null;

	/**
	 * An MDM instance whose mMDMID is anything other than "TDPREFERENCES" turns key management
	 * off; otherwise both the encryption policy and the password policy must be on.
	 */
	public static boolean needsKeyManagement ()
	{			
		MDMBase mdm = MDMBase.getInstance();
		if(mdm != null && !mdm.mMDMID.equals("TDPREFERENCES"))
			return false;
		return (PolicyManager.polDeviceEncryptionRequired() && PolicyManager.polDevicePasswordEnabled());
	}
	
	//Removes the stored security configuration file and, when key management
	//is needed and a PIN was requested, secures the current key data with that PIN
	public static void saveSecurityConfiguration(SecurityConfig sc)
	{
		// Every exception is swallowed, so the caller gets no result showing whether the key data
		// was secured.
		try
		{
			StringBuilder sbxml = new StringBuilder();
			File f = new File(SecurityConfig.getSecurityConfigPath());
			if(needsKeyManagement())
			{
				f.delete();
				if(!StoopidHelpers.isNullOrEmpty(sc.PINIfRequired))
				{
					//Secure the current key data with the requested PIN
					byte[] enckeys = AES2.getCurrentKeyData();
					// Key data taken from AES2 replaces CurrentKeyData and is removed from AES2.
					// When AES2 has none, whatever CurrentKeyData already holds is secured
					// instead, and nothing is written if both are null.
					if(enckeys != null)
					{
						PINManager.CurrentKeyData = enckeys;
						AES2.removeCurrentKeyData();
					}
					if(PINManager.CurrentKeyData != null)
					{
						secureWithPIN(sc.PINIfRequired,false);						
						// Cleared once secureWithPIN returns, even when that call only logged a
						// failure, because it reports none.
						sc.PINIfRequired = null;
					}
				}
			}
			else
			{
				f.delete();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Parses the file as name=value lines and sets the SecurityConfig field of that name by
	 * reflection, converting by field type to boolean, int, Date (from epoch milliseconds) or
	 * String. Returns null when the file is missing or reading fails.
	 */
	public static SecurityConfig loadSecurityConfiguration()
	{
		try
		{
			File f = new File(SecurityConfig.getSecurityConfigPath());
			if(f.exists())
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				String s = br.readLine();
				SecurityConfig sc = new SecurityConfig();
				while(s != null)
				{
					String[] cfgs = s.split("=");
					// Lines that do not split into exactly two parts are skipped, so an empty
					// value or one containing '=' is ignored; "a=b=c", for example, gives three
					// parts.
					if(cfgs.length == 2)
					{
						String prop = cfgs[0];
						String pval = cfgs[1];
						// getField finds only public fields and throws NoSuchFieldException for an
						// unknown name, which reaches the outer catch and makes the whole load
						// return null.
						Field fld = sc.getClass().getField(prop);
						if(fld != null)
						{
							// A value that fails to parse, such as "abc" for an int field, leaves
							// that field at its default and reading moves on to the next line.
							try
							{
								if(fld.getType().equals(boolean.class))
								{
									fld.setBoolean(sc,Boolean.parseBoolean(pval));
								}
								else if(fld.getType().equals(int.class))
								{
									fld.setInt(sc,Integer.parseInt(pval));
								}
								else if(fld.getType().equals(Date.class))
								{
									long dtval = Long.parseLong(pval);
									Date dt = new Date(dtval);
									fld.set(sc,dt);
								}
								else
									fld.set(sc,pval);
							}
							catch(Exception ex2)
							{
								
							}
						}
					}
					s = br.readLine();
				}
				br.close();
				return sc;
			}
		}
		catch(Exception ex)
		{
			
		}
		return null;
	}
	
	public static boolean isPINValid(String sPIN)
	{
		return false;
	}
	
	/**
	 * iterationCount and keyLength are used only on the read path without the "!" marker, in
	 * getSecretKey. They must match the values those files were written with, or decryption fails
	 * and the PIN is rejected.
	 */
	static int iterationCount = 1000;
	/**
	 * Salt size in bytes for files written by secureWithPIN; readers take the salt from the file,
	 * so changing this leaves existing files readable.
	 */
	static int saltLength = 8;
	static int keyLength = 256;
	
	/**
	 * Written in clear as the third field of the PIN hash file and compared with the decrypted
	 * fourth field. It must not contain "]", which would add fields and make validatePIN reject
	 * every PIN.
	 */
	static String KeyWord = "Example Vendor Co.";
	
	//Upon setting a new PIN, we will put away the PIN hash and all 
	//encryption keys in the secure areas for retreval upon a PIN 
	//request during activation
	public static void secureWithPIN(String newPIN,boolean bShadowPIN)
	{
		try
		{
			SecureRandom random = new SecureRandom();
			//Random Salt
			byte[] salt = new byte[saltLength];
			random.nextBytes(salt);
			// The PBEAESBC instance is built from the PIN and the fresh salt, and its CurrentIV is
			// recorded in both files.
			PBEAESBC pbe = new PBEAESBC(newPIN,salt);
			byte[] iv = pbe.CurrentIV;
			//Encrypt the current Key Data to the PIN specific files
			byte[] keydata = CurrentKeyData.clone();
			byte[] key1enc = pbe.encrypt(CurrentKeyData);
			CurrentKeyData = keydata;
			String ssalt = Base64.encode(salt);
			String siv = Base64.encode(iv);
			String sciphertxt = Base64.encode(key1enc);			
			// Key file layout: "!" marks the PBEAESBC format, followed by the Base64 salt, IV and
			// ciphertext separated by "]", which gives the three fields that
			// getDecryptedEncryptionKeys expects.
			String content = "!" + ssalt + "]" + siv + "]" + sciphertxt;		
			File f = new File(bShadowPIN ? SecurityConfig.getShadowKeyPath() : SecurityConfig.getSafeKeyPath());
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(content.getBytes());
			fo.close();
			//Encrypt the keyword to validate the pin, and store it to the PIN hash file
			key1enc = pbe.encrypt(KeyWord.getBytes());
			sciphertxt = Base64.encode(key1enc);
			content = "!" + ssalt + "]" + siv + "]" + KeyWord + "]" + sciphertxt;
			f = new File(bShadowPIN ? SecurityConfig.getShadowPINHashPath() : SecurityConfig.getPINHashPath());
			fo = new FileOutputStream(f);
			fo.write(content.getBytes());
			fo.close();
		}
		catch(Exception ex)
		{
			// On failure the keys are not sent to the key store. If the exception came after the
			// key file was written, that file stays on disk without a matching hash file.
			CallLogger.Log("Exception encrypting data :" + ex.getMessage());
			return;
		}
		try
		{
			//Hand the current key data to the key store service
			KeyStoreServiceConnection.sendKeys(MainApp.Instance,DBProfile.getCurrProfile().mProfileID, CurrentKeyData);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Derives a 256-bit AES key from the passphrase with PBKDF2-HMAC-SHA1 and 1000 iterations.
	 * Returns null on any failure, which makes the callers' following cipher.init throw.
	 */
	protected static SecretKey getSecretKey(String passphrase,byte[] salt) 
	{
		SecretKeySpec key = null;
		try
		{
			KeySpec keyspec = new PBEKeySpec(passphrase.toCharArray(), salt,iterationCount, keyLength);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = factory.generateSecret(keyspec).getEncoded();
			key = new SecretKeySpec(keyBytes, "AES");
			return key;
		}
		catch(Exception ex)
		{
			return key;
		}
	}
	
	public static boolean validatePIN(String sPIN,boolean bShadowPIN)
	{
		try
		{
			File f = new File(bShadowPIN ? SecurityConfig.getShadowPINHashPath() : SecurityConfig.getPINHashPath());
			if(!f.exists())
				return false;
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			byte[] rawbuff = new byte[(int)f.length()];
			in.readFully(rawbuff);
			in.close();
			String content = new String(rawbuff);
			// Expects four "]"-separated fields: salt, IV, keyword in clear, ciphertext. Any other
			// count falls through to false.
			String[] fields = content.split("]");
			if(fields.length == 4)
			{
				boolean bUseBCPBE = false;
				// A leading "!" selects the PBEAESBC format that secureWithPIN writes, and
				// replaceAll strips every "!" before Base64 decoding. Without the marker, the file
				// is read as a PBKDF2 key with AES/CBC and the stored IV.
				if(fields[0].startsWith("!"))
				{
					bUseBCPBE = true;
					fields[0] = fields[0].replaceAll("!", "");
				}
				
				byte[] salt = Base64.decode(fields[0]);
				byte[] iv = Base64.decode(fields[1]);
				String kword = fields[2];
				byte[] cipherBytes = Base64.decode(fields[3]);
				byte[] plaintext = null;
				if(bUseBCPBE)
				{
					PBEAESBC pbe = new PBEAESBC(sPIN,salt);
					plaintext = pbe.decrypt(cipherBytes);
				}
				else
				{
					SecretKey key = getSecretKey(sPIN,salt);
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					IvParameterSpec ivParams = new IvParameterSpec(iv);
					cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
					plaintext = cipher.doFinal(cipherBytes);
				}
				String sDecrypted = new String(plaintext);
				// A wrong PIN either fails padding and throws (logged, then false) or decrypts to
				// text other than the keyword. On a match, true is returned whatever
				// loadEncryptionKeys reports.
				if(sDecrypted.equals(kword))
				{
					loadEncryptionKeys(sPIN, bShadowPIN);
					return true;
				}
			}
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception checking pin :" + ex.getMessage());
		}
		return false;
	}
	
	/**
	 * Decrypts the key file with the PIN. Only when that yields data does it store the PIN and
	 * keys in the static fields, reset SecurityConfig's encryption key and clear account settings
	 * before sending the keys on; a failed send is ignored.
	 */
	private static boolean loadEncryptionKeys(String sPIN,boolean bShadowPIN)
	{
		boolean loaded = false;
		try
		{
			//We need to load up the encryption keys into our current static
			//Key Data
			byte[] keydata = getDecryptedEncryptionKeys(sPIN,bShadowPIN);
			if(keydata != null)
			{
				CurrentPIN = sPIN;
				CurrentKeyData = keydata;
				SecurityConfig.resetEncryptionKey(CurrentKeyData);			
				BaseServiceProvider.clearAccountSettings();
				//Put away our resolved AES instance data into the secure storage
				try
				{
					KeyStoreServiceConnection.sendKeys(MainApp.Instance,DBProfile.getCurrProfile().mProfileID, CurrentKeyData);
				}
				catch(Exception ex)
				{
					
				}
			}
			loaded = (keydata != null);
		}
		catch(Exception ex)
		{
			
		}
		return loaded;
	}
	
	//Reads the PIN-protected key file and decrypts the stored key data with the given PIN
	public static byte[] getDecryptedEncryptionKeys(String sPIN,boolean bShadowPIN)
	{
		try
		{
			// A missing or unreadable file, a field count other than three, or a wrong PIN all end
			// in null.
			File f = new File(bShadowPIN ? SecurityConfig.getShadowKeyPath() : SecurityConfig.getSafeKeyPath());
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			byte[] rawbuff = new byte[(int)f.length()];
			in.readFully(rawbuff);
			in.close();
			String content = new String(rawbuff);
			String[] fields = content.split("]");
			if(fields.length == 3)
			{
				boolean bUseBCPBE = false;
				if(fields[0].startsWith("!"))
				{
					bUseBCPBE = true;
					fields[0] = fields[0].replaceAll("!", "");
				}
				byte[] salt = Base64.decode(fields[0]);
				byte[] iv = Base64.decode(fields[1]);
				byte[] cipherBytes = Base64.decode(fields[2]);
				
				if(bUseBCPBE)
				{
					PBEAESBC pbe = new PBEAESBC(sPIN,salt);
					return pbe.decrypt(cipherBytes);
				}
				else
				{
					SecretKey key = getSecretKey(sPIN,salt);
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					IvParameterSpec ivParams = new IvParameterSpec(iv);
					cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
					return  cipher.doFinal(cipherBytes);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return null;
	}
	
	/**
	 * Checks only the primary key and PIN hash files; shadow files are not considered.
	 */
	public static boolean hasPINSet()
	{
		File f1 = new File(SecurityConfig.getSafeKeyPath());
		File f2 = new File(SecurityConfig.getPINHashPath());
		return (f1.exists() && f2.exists());
	}
	
	//Removes all PIN and encryption key data
	public static void clearAllPINS()
	{
		File f1 = new File(SecurityConfig.getSafeKeyPath());
		File f2 = new File(SecurityConfig.getPINHashPath());
		f1.delete();
		f2.delete();
		f1 = new File(SecurityConfig.getShadowKeyPath());
		f2 = new File(SecurityConfig.getShadowPINHashPath());
		f1.delete();
		f2.delete();
		f1 = new File(SecurityConfig.getSecurityConfigPath());
		f1.delete();
		try
		{
			// A null key array is also sent to the key store for the current profile.
			KeyStoreServiceConnection.sendKeys(MainApp.Instance,DBProfile.getCurrProfile().mProfileID, null);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//Clears the loaded key data, but does not remove the files that hold the keys
	//encrypted against a PIN.
	public static void resetEncryptionKeys()
	{
		// CurrentPIN is left unchanged.
		CurrentKeyData = null;
		SecurityConfig.resetEncryptionKey(null);
	}
	
	//This call simply checks to see if a unique AES instance has been established
	public static boolean keysAreLoaded()
	{
		return (CurrentKeyData != null);
	}
	
	//This call will check to see if the PIN has been set and if so, has the PIN been entered
	public static boolean isAbleToDecryptData()
	{
		// When no primary PIN files exist, the method ends by returning true.
		if(hasPINSet())
			return PINManager.keysAreLoaded();
		if(PolicyManager.polDeviceEncryptionRequired() && PolicyManager.polDevicePasswordEnabled() && hasPINSet()) 
			return PINManager.keysAreLoaded();
		return true;
	}
	
	public static byte[] getSecurityToken()
	{
		// Returns the stored array itself, so changes by the caller alter the loaded keys.
		return PINManager.CurrentKeyData;
	}
	
	/**
	 * Returns false after logging for a null profile, a null or empty token, a profile other than
	 * the current one, or key data that is already loaded. Unlike loadEncryptionKeys, it neither
	 * sets CurrentPIN nor sends the keys to the key store.
	 */
	public static boolean setSecurityToken(byte[] token,String ProfileID)
	{
		boolean result = false;
		if(ProfileID == null || token == null || token.length == 0)
		{
			CallLogger.Log(true,"Continuation key not set, profile or token is null");
			return result;
		}
		if(!DBProfile.getCurrentProfileID().equals(ProfileID))
		{
			CallLogger.Log(true,"Continuation key not set, profile is different");
			return result;
		}
		if(PINManager.CurrentKeyData != null && PINManager.CurrentKeyData.length > 0)
		{
			CallLogger.Log(true,"Continuation key not set, Already have key data");
			return result;
		}
		// The token array is stored as given, without copying.
		PINManager.CurrentKeyData = token;
		SecurityConfig.resetEncryptionKey(CurrentKeyData);
		BaseServiceProvider.clearAccountSettings();
		result = true;
		return result;
	}
	
	public static void setCurrentPIN(String pins)
	{
		PINManager.CurrentPIN = pins;
	}
}
