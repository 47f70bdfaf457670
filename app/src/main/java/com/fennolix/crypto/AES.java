/*
 * Holds one AES key, which it loads from the file path given by SecurityConfig or generates and
 * saves there, and encrypts and decrypts strings and byte arrays marked with a fixed prefix. The
 * constructor loads the key and builds one encrypting and one decrypting Cipher from the default
 * "AES" transformation. Strings become the marker plus Base64 of the ciphertext, while byte arrays
 * become the marker bytes plus raw ciphertext. Input without the marker is returned unchanged by
 * decrypt, so unencrypted values pass through. The passphrase is stored only for matchesPhrase and
 * plays no part in the key.
 */
package com.fennolix.crypto;

import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * Values are recognised as encrypted only by this prefix. Changing it would make stored values
	 * look unencrypted, so decrypt would return them unchanged.
	 */
	public static String ENCRYPTION_CONSTANT = "#EFT1.5#";
	public static byte[] ENCRYPTION_CONSTANT_BIN = ENCRYPTION_CONSTANT.getBytes();
	SecretKey mKey = null;
	protected String currentPassPhrase = null;
	Cipher mDecrypt = null;
	Cipher mEncrypt = null;
	
	public AES(String passPhrase)
	{
		// Locking on the shared static string means only one instance at a time can run the key
		// file check-and-create. If loading fails, the ciphers stay null and later calls end in
		// their catch blocks, returning null.
		synchronized(ENCRYPTION_CONSTANT)
		{
			try
			{
				generateOrLoadKey();
				currentPassPhrase = passPhrase;
				// Decryption cipher
				mDecrypt = Cipher.getInstance("AES");
				mDecrypt.init(Cipher.DECRYPT_MODE, mKey);
				
				// Encryption cipher
				mEncrypt = Cipher.getInstance("AES");
				mEncrypt.init(Cipher.ENCRYPT_MODE, mKey);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	
	/**
	 * A stored key file starts with the ten bytes 0 through 9, followed by the StoopidHelpers
	 * encryption of the key's Base64 text. A file without that header is read as raw key bytes.
	 * When no file exists, a new 256-bit key is generated.
	 */
	private void generateOrLoadKey()
	{
		if(mKey!=null)
			return;
		
		String fname = com.fennolix.data.appobjects.SecurityConfig.getEncKeyPathAES();
		File fl = new File(fname);
		try
		{
		if(fl.exists())
		{
			DataInputStream in = new DataInputStream(new FileInputStream(fl));
			byte[] rawkey = new byte[(int)fl.length()];
			in.readFully(rawkey);
			in.close();
			
			rawkey = postProcess(rawkey);
			mKey = new SecretKeySpec(rawkey, "AES");
		}
		else
		{
			// Generate a 256-bit key..AES
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
			keygen.init(256);
			SecretKey sk = keygen.generateKey();
			byte[] rawkey = sk.getEncoded();
			mKey = new SecretKeySpec(rawkey, "AES");
			
			// Only the stored copy is transformed, while mKey keeps the raw key bytes.
			rawkey = preprocess(rawkey);
			
			FileOutputStream out = new FileOutputStream(fl);
			out.write(rawkey);
			out.close();
		}
		}
		catch(Exception E){}
	}
	
	/**
	 * For example, a file starting 0,1,2,...,9 has that header stripped, the rest decrypted with
	 * StoopidHelpers and then Base64-decoded into the key. Any mismatch in the first ten bytes
	 * returns the bytes unchanged.
	 */
	private byte[] postProcess(byte[] rawkey) 
	{
		if(rawkey==null||rawkey.length==0)
			return rawkey;
		boolean bOld = false;
		// if it does not look like the new format, return it as is
		for(int i =0;i < 10 && i < rawkey.length;i++)
		{
			if(rawkey[i]!=i)
			{
				bOld = true;
				break;
			}
		}	
		
		if(bOld)
			return rawkey;
		
		// strip the header and decrypt
		byte[] raw64 = new byte[rawkey.length-10];
		for(int i = 10;i < rawkey.length;i++)
			raw64[i-10] = rawkey[i];
		String dec = StoopidHelpers.decrypt(raw64);
		rawkey = Base64.decode(dec);
		return rawkey;
	}

	/**
	 * Does the reverse of postProcess: Base64-encodes the key, encrypts that text with
	 * StoopidHelpers, and puts the ten-byte 0 to 9 header in front.
	 */
	private byte[] preprocess(byte[] rawkey) 
	{
		if(rawkey==null||rawkey.length==0)
			return rawkey;
		
		String sraw = Base64.encode(rawkey);
		// encrypt
		byte[] raw64 = StoopidHelpers.encrypt(sraw);

		byte[] hdr = new byte[(raw64.length)+10];
		for(int i =0;i < hdr.length;i++)
		{
			if(i < 10)
				hdr[i] = (byte)i;
			else	
				hdr[i] = raw64[i-10];
		}
		return hdr;
	}
	/**
	 * Strings that already carry the marker are returned as is, so encrypting twice is harmless.
	 * Null or empty input is returned unchanged, and any failure returns null.
	 */
	public synchronized String encrypt(String str)
	{
		try
		{
			if(str==null || str.length()==0)
				return str;
			
			if(str.startsWith(ENCRYPTION_CONSTANT))
				return str;
			
			// Encode the string into bytes using utf-8
			byte[] utf8 = str.getBytes("UTF8");

			// Encrypt
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        
			CipherOutputStream cos = new CipherOutputStream(baos, mEncrypt);
			cos.write(utf8);
			cos.close();
			
			baos.flush();
			byte[] enc = baos.toByteArray();
			baos.close();
			
			// Zeroes the temporary UTF-8 copy of the plaintext once it has been encrypted.
			Arrays.fill(utf8, (byte)0);
			
			str = ENCRYPTION_CONSTANT + Base64.encode(enc);
		}
		catch(Exception e)
		{
			str = null;
		}
		return str;
	}
	
	/**
	 * Writes the marker first and the ciphertext after it. Unlike the string form, this does not
	 * check for an existing marker. The caller's input array is zeroed after encryption.
	 */
	public synchronized byte[] encrypt(byte[] inbuff)
	{
		try
		{
			if(inbuff==null || inbuff.length==0)
				return inbuff;
			
	
			// Encrypt
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(ENCRYPTION_CONSTANT_BIN);        
			CipherOutputStream cos = new CipherOutputStream(baos, mEncrypt);
			cos.write(inbuff);
			cos.flush();
			cos.close();
			
			baos.flush();
			byte[] enc = baos.toByteArray();
			baos.close();
			
			
			Arrays.fill(inbuff, (byte)0);
			
			return enc;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * Only text starting with the marker is decoded: the marker is stripped, the rest is
	 * Base64-decoded, decrypted in one doFinal call, and read back as UTF-8. A failure is logged
	 * and returns null.
	 */
	public synchronized String decrypt(String s)
	{
		if(s==null || s.length()==0)
			return s;
		
		if(!s.startsWith(ENCRYPTION_CONSTANT))
			return s;
		
		try
		{
			// Decode base64 to get bytes
			byte[] dec = Base64.decode(s.substring(ENCRYPTION_CONSTANT.length()));
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffinal = mDecrypt.doFinal(dec);
			if(buffinal!=null && buffinal.length > 0)
				baos.write(buffinal);
			
			baos.flush();
			byte[] utf8 = baos.toByteArray();
			baos.close();

			// Decode using utf-8
			s = new String(utf8, "UTF8");
			
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception decrypting ", e);
			s = null;
		}
		return s;
	}
	
	public synchronized byte[] decrypt(byte[] inbuff)
	{
		if(inbuff==null || inbuff.length==0)
			return inbuff;
		
		// Input without the leading marker bytes is returned unchanged.
		if(!StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN))
			return inbuff;
		
		
		try
		{
			// Strip the prefix to get the encrypted bytes
			byte[] dec = new byte[inbuff.length - ENCRYPTION_CONSTANT_BIN.length];
			int pos = 0;
			for(int i = ENCRYPTION_CONSTANT_BIN.length;i < inbuff.length;i++)
				dec[pos++] = inbuff[i];
			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffinal = mDecrypt.doFinal(dec);
			if(buffinal!=null && buffinal.length > 0)
				baos.write(buffinal);
			
			baos.flush();
			byte[] utf8 = baos.toByteArray();
			baos.close();

			
			return utf8;
			
		}
		catch(Exception e)
		{
			CallLogger.Log("Exception decrypting ", e);
			return null;
		}
	}
	
	public boolean matchesPhrase(String passPhrase)
	{
		// Compares against the passphrase stored by the constructor, which is its only use.
		return currentPassPhrase.equals(passPhrase);
	}
}
