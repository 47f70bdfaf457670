/*
 * Encrypts and decrypts strings and byte arrays with AES in CBC mode, using a key derived from a
 * passphrase through the JCE. The constructor derives the key once and initializes one encrypt
 * cipher and one decrypt cipher, which every later call reuses. Encrypted output always starts
 * with the marker constant: strings get the marker plus Base64 text, and byte arrays get the raw
 * marker bytes plus ciphertext. Decryption uses that marker to tell ciphertext from plain input,
 * which it returns unchanged. Public methods are synchronized on the instance, so the shared
 * ciphers never run two operations at once.
 */
package com.fennolix.crypto;

import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.ByteArrayOutputStream;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBEAES {

	/**
	 * Both encrypt methods add this 8-character marker, and both decrypt methods test for it, so
	 * the methods can recognize data they produced.
	 */
	public static String ENCRYPTION_CONSTANT = "#EFT1.6#";
	public static byte[] ENCRYPTION_CONSTANT_BIN = ENCRYPTION_CONSTANT.getBytes();
	
	SecretKey mKey = null;
	protected String currentPassPhrase = null;
	
	Cipher mDecrypt = null;
	Cipher mEncrypt = null;
	
	// Salt for the password based key derivation
	byte[] salt = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	};
	
	public PBEAES(String passPhrase) { 
		
		// Locks the shared static marker string, so constructors run one at a time. The literal is
		// interned, so PBEAESBC constructors lock the same object while both fields still hold it.
		synchronized (ENCRYPTION_CONSTANT) {
		try { 
			int count = 20; 
						
			// Create the key factory from which we'll construct keys 
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC"); 
			
			// Prepare the parameter to the ciphers
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count); 

			// Convert the password string into a key
			KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray()); 
			mKey = keyFactory.generateSecret(keySpec);
			
			// Assigned only after key generation succeeds, so if the factory or generateSecret
			// throws, it stays null and matchesPhrase throws a NullPointerException.
			currentPassPhrase = passPhrase;
			
			// Both ciphers get the same key and parameters, so decrypt reverses encrypt. A JCE
			// Cipher returns to its initialized state after doFinal, which lets each one be reused
			// across calls.
			mDecrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
			mDecrypt.init(Cipher.DECRYPT_MODE, mKey, pbeParamSpec);
			
			mEncrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
			mEncrypt.init(Cipher.ENCRYPT_MODE, mKey, pbeParamSpec);			
			
		} catch (Exception e) {
			// The exception is only logged, and any field not yet assigned stays null. Later
			// encrypt or decrypt calls then fail inside their try blocks and return null.
			CallLogger.Log("Exception initializing PBE cipher", e);		
		}

		} // Synch code
	}
	
	public synchronized String encrypt (String text) {
		
		String ret = text;
		byte[] inf = null;
		
		if (text == null || text.length() == 0)
			return text;
	
		// Text that already carries the marker comes back unchanged, so a second encrypt call does
		// not encrypt it twice.
		if (text.startsWith(ENCRYPTION_CONSTANT))
			return text;
		
		try {
			inf = text.getBytes("UTF8");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			CipherOutputStream cos = new CipherOutputStream(baos, mEncrypt);
			cos.write(inf);			
			// Closing the stream runs the cipher's final step, which adds PKCS5 padding: 5 UTF-8
			// bytes become one 16-byte block, and 16 bytes become 32 because a full padding block
			// is added.
			cos.close();
			
			baos.flush();
			byte[] enc = baos.toByteArray();
			baos.close();
					
			// Wipes the temporary UTF-8 copy of the plaintext. Any failure in this method returns
			// null without logging.
			Arrays.fill(inf, (byte)0);
			
			ret = ENCRYPTION_CONSTANT + Base64.encode(enc);
					
		} catch (Exception e) {
			ret = null;
		}
		
		
		return ret;
	}

	/**
	 * Null or empty input comes back as given. Any other input is encrypted without checking for
	 * the marker, and the caller's array is zeroed in place once encryption succeeds.
	 */
	public synchronized byte[] encrypt (byte[] inbuff)
	{
		
		byte[] ret = inbuff;
		
		if (inbuff != null && inbuff.length != 0)
		{
			try {
			
				ByteArrayOutputStream baos = new ByteArrayOutputStream();			
				
				// Prefix the output with the encryption marker
				baos.write(ENCRYPTION_CONSTANT_BIN);	
				
				CipherOutputStream cos = new CipherOutputStream(baos, mEncrypt);
				cos.write(inbuff);	 
				cos.flush();
				cos.close();
				
				baos.flush();
				ret = baos.toByteArray();
				baos.close();
				
				Arrays.fill(inbuff, (byte)0);			
						
			} catch (Exception e) {
				ret = null;
			}
		}
		
		
		return ret;
		
	}

	
	// Decryption function 
	public synchronized String decrypt (String text) {
		
		String ret = text;
		byte[] dec = null;
		
		if (text == null || text.length() == 0)
			return text;
	
		// Text without the marker counts as plaintext and comes back as is.
		if (!text.startsWith(ENCRYPTION_CONSTANT))
			return text;
		
    	try { 
			dec = Base64.decode(text.substring(ENCRYPTION_CONSTANT.length()));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// One doFinal call decrypts the whole decoded ciphertext. A wrong passphrase or
			// corrupted data normally throws on padding, which is logged and gives null.
			byte[] finalBytes = mDecrypt.doFinal(dec);
			if (finalBytes != null && finalBytes.length > 0)
				baos.write(finalBytes);
			
			
			baos.flush();
			byte[] utf8 = baos.toByteArray();
			baos.close();
			
			ret = new String(utf8, "UTF8");	
		
			
		} catch (Exception e) {
			CallLogger.Log("Exception decrypting ", e);
			ret = null;		
		}

		return ret;
	} 
	
	/**
	 * Reverses the byte-array encrypt: input without the marker comes back unchanged. Otherwise
	 * everything after the 8 marker bytes is copied out, so a 24-byte input leaves 16 bytes of
	 * ciphertext.
	 */
	public synchronized byte[] decrypt (byte[] inbuff)
	{
		
		byte[] ret = inbuff;
		
		if (inbuff != null && inbuff.length != 0)
		{
			
			if (!StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN))
				return ret;
			
			try {
				
				byte[] dec = new byte[inbuff.length - ENCRYPTION_CONSTANT_BIN.length];
				
				int position = 0;
		        for (int i = ENCRYPTION_CONSTANT_BIN.length; i < inbuff.length; i++)
		        {
		            dec[position++] = inbuff[i];
		        }
				
	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] finalBytes = mDecrypt.doFinal(dec);
				if (finalBytes != null && finalBytes.length > 0)
					baos.write(finalBytes);
				
				
				baos.flush();
				ret  = baos.toByteArray();
				baos.close();
				
			} catch (Exception e) {
				ret = null;
				CallLogger.Log("Exception decrypting ", e);
			}
		}
		
		
		return ret;
		
	}
	
	  /**
	   * Exact, case-sensitive comparison with the phrase the key was derived from.
	   */
	  public boolean matchesPhrase(String passPhrase)
	  {
	    return this.currentPassPhrase.equals(passPhrase);
	  }

}
