/*
 * Encrypts and decrypts strings, byte arrays and file streams with one DESede key kept in a key
 * file, creating and storing a new key when the file is missing. Encrypted strings carry
 * ENCRYPTION_CONSTANT followed by Base64 ciphertext, while encrypted byte arrays carry its raw
 * bytes, and string input without the marker passes through decrypt unchanged. Each instance keeps
 * one encrypt Cipher and one decrypt Cipher that all its methods share, and getCloned builds a
 * fresh instance with its own ciphers. The stream methods run in the order begin, then repeated
 * write or convert calls, then end.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.ndbouncycastle.crypto.BlockCipher;
import org.ndbouncycastle.crypto.BufferedBlockCipher;
import org.ndbouncycastle.crypto.io.CipherInputStream;

public class TripleDES implements ICryptor
{
	public static String ENCRYPTION_CONSTANT = "#EFT1.3#";
	public static byte[] ENCRYPTION_CONSTANT_BIN = ENCRYPTION_CONSTANT.getBytes();
	
	/**
	 * Stays null if loading or generating fails, and then the constructor's cipher setup throws
	 * and is swallowed.
	 */
	SecretKey mKey = null;
	
	protected String currentPassPhrase = null;
	protected CipherOutputStream mWriteStream = null;
	protected FileOutputStream mConversionStream = null;
	Cipher mDecrypt = null;
	Cipher mEncrypt = null;
	
	public TripleDES(String passPhrase)
	{
		// Locking on the shared static string serialises construction across instances, so two
		// threads cannot both find the key file missing and each write a different key.
		synchronized(ENCRYPTION_CONSTANT)
		{
		  try
		  {
			  generateOrLoadKey();
			  this.currentPassPhrase = passPhrase;
			  mDecrypt = Cipher.getInstance("DESede");
			  mDecrypt.init(Cipher.DECRYPT_MODE,mKey);
			  mEncrypt = Cipher.getInstance("DESede");
			  mEncrypt.init(Cipher.ENCRYPT_MODE,mKey);
		  }
		  catch(Exception ex)
		  {
			  
		  }
		}
	}
		
	//Loads the file encryption key from the key file, or generates a new key and stores it there
	private void generateOrLoadKey()
	{
		if(mKey != null)
			return;
		String fname = SecurityConfig.getEncKeyPath();
		File f = new File(fname);
		try
		{
			if(f.exists())
			{
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				byte[] rawkey = new byte[(int)f.length()];
				in.readFully(rawkey);			
				in.close();
				// The file holds the key in the format that preprocess writes, and postProcess
				// turns it back into raw DESede key bytes.
				rawkey = postProcess(rawkey);
				DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
				SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
				mKey = keyfactory.generateSecret(keyspec);
			}
			else
			{
				KeyGenerator keygen = KeyGenerator.getInstance("DESede");
				mKey = keygen.generateKey();
				SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
				// The generated key is turned back into raw bytes through its DESedeKeySpec so
				// that it can be wrapped and written.
				DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory.getKeySpec(mKey, DESedeKeySpec.class);
				byte[] rawkey = keyspec.getKey();
				rawkey = preprocess(rawkey);
				FileOutputStream out = new FileOutputStream(f);
				out.write(rawkey);
				out.close();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//Stored keys carry a header of the bytes 0..9; without it the key is an old raw key
	private byte[] postProcess(byte[] rawkey)
	{
		if(rawkey == null || rawkey.length == 0)
			return rawkey;
		// If any of the first ten bytes differs from its index, the file is treated as an old raw
		// key; a file starting 00 01 02 07, for example, is returned unchanged.
		boolean bOld = false;
		for(int i = 0;i < 10 && i < rawkey.length;i ++)
		{
			if(rawkey[i] != i)
			{
				bOld = true;
				break;
			}
		}
		if(bOld)
			return rawkey;
		// The bytes after the header go through StoopidHelpers.decrypt and the result is
		// Base64-decoded, reversing preprocess.
		byte[] raw64 = new byte[rawkey.length - 10];
		for(int i = 10;i < rawkey.length;i ++)
		{
			raw64[i - 10] = rawkey[i];
		}
		String dec = StoopidHelpers.decrypt(raw64);
		rawkey = Base64.decode(dec);
		return rawkey;
	}
	
	/**
	 * Base64-encodes the raw key, passes it through StoopidHelpers.encrypt and prepends header
	 * bytes 0 to 9, so a 24-byte DESede key becomes 10 header bytes plus that output.
	 */
	private byte[] preprocess(byte[] rawkey)
	{
		if(rawkey == null || rawkey.length == 0)
			return rawkey;
		String sraw = Base64.encode(rawkey);
		byte[] raw64 = StoopidHelpers.encrypt(sraw);
		byte[] hdr = new byte[raw64.length + 10];
		for(int i = 0;i < hdr.length;i ++)
		{
			if(i < 10)
				hdr[i] = (byte)i;
			else
				hdr[i] = raw64[i-10];
		}
		return hdr;
	}
	
	public synchronized String encrypt(String str)
	{
		// Strings already starting with the marker are returned as they are, so a value is not
		// encrypted twice. Null and empty input also come back unchanged, and a null result
		// signals failure.
		if(str == null || str.length() == 0 || str.startsWith(ENCRYPTION_CONSTANT))
			return str;
		try
		{
			byte[] utf8 = str.getBytes("UTF8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CipherOutputStream cos = new CipherOutputStream(baos,mEncrypt);
			cos.write(utf8);
			cos.flush();
			// Closing the stream runs the cipher's final step, which writes the padded last block
			// and leaves mEncrypt ready for the next call.
			cos.close();
			baos.flush();			
			byte[] enc = baos.toByteArray();
			baos.close();
			// Only the local UTF-8 copy is cleared; the caller's String is untouched.
			Arrays.fill(utf8, (byte)0);
			str = ENCRYPTION_CONSTANT + Base64.encode(enc);
			return str;
		}
		catch(Exception ex)
		{
			return null;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Unlike the String version, this one encrypts input that already carries the marker, and it
	 * fills the caller's array with zeros afterwards.
	 */
	public synchronized byte[] encrypt(byte[] inbuff)
	{
		if(inbuff == null || inbuff.length == 0)
			return inbuff;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The marker goes in as raw bytes ahead of the ciphertext, not as Base64.
			baos.write(ENCRYPTION_CONSTANT_BIN);
			CipherOutputStream cos = new CipherOutputStream(baos,mEncrypt);
			cos.write(inbuff);
			cos.flush();
			cos.close();
			baos.flush();			
			byte[] enc = baos.toByteArray();
			baos.close();
			Arrays.fill(inbuff, (byte)0);
			return enc;
		}
		catch(Exception ex)
		{
			return null;
		}
		finally
		{
			
		}
	}
	
	public synchronized String decrypt(String s)
	{
		// Text without the marker is treated as plaintext and returned unchanged; a failed decrypt
		// is logged and gives null.
		if(s == null || s.length() == 0 || !s.startsWith(ENCRYPTION_CONSTANT))
			return s;
		try
		{
			byte[] dec = Base64.decode(s.substring(ENCRYPTION_CONSTANT.length()));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// doFinal also resets mDecrypt, so the same cipher serves the next call.
			byte[] buffinal = mDecrypt.doFinal(dec);
			if(buffinal != null && buffinal.length > 0)
				baos.write(buffinal);
			baos.flush();
			byte[] utf8 = baos.toByteArray();
			baos.close();
			return new String(utf8,"UTF8");
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception decrypting ",ex);
			return null;
		}
		finally
		{
			
		}
	}
	
	public synchronized byte[] decrypt(byte[] inbuff)
	{
		// Input that fails StoopidHelpers.checkBinaryPrefix against the marker bytes is returned
		// unchanged.
		if(inbuff == null || inbuff.length == 0 || !StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN))
			return inbuff;
		try
		{
			// Copies everything after the marker, matching the layout that encrypt(byte[]) writes.
			byte[] dec = new byte[inbuff.length - ENCRYPTION_CONSTANT_BIN.length];
			int pos = 0;
			for(int i = ENCRYPTION_CONSTANT_BIN.length;i < inbuff.length;i ++)
			{
				dec[pos ++] = inbuff[i];
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffinal = mDecrypt.doFinal(dec);
			if(buffinal != null && buffinal.length > 0)
				baos.write(buffinal);
			baos.flush();
			byte[] decrypted = baos.toByteArray();
			baos.close();
			return decrypted;
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception decrypting ",ex);
			return null;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Compares only against the passphrase given to the constructor; the key itself comes from the
	 * key file, not from the passphrase.
	 */
	public boolean matchesPhrase(String passPhrase)
	{
		if(this.currentPassPhrase.equals(passPhrase))
			return true;
		return false;
	}

	@Override
	public boolean beginWriting(FileOutputStream fos)
	{
		// Wraps the caller's stream so that writeBytes encrypts into it. endWriting must be called
		// to write the last padded block and close fos.
		mWriteStream = new CipherOutputStream(fos,mEncrypt);
		return true;
	}

	@Override
	public boolean endWriting()
	{
		try
		{
			mWriteStream.close();
		}
		catch(IOException ex)
		{
			CallLogger.Log("Failed to close encrypted stream",ex);
			return false;
		}
		return true;
	}

	@Override
	public boolean writeBytes(byte[] buff, int len)
	{
		try
		{
			mWriteStream.write(buff,0,len);
		}
		catch(IOException ex)
		{
			CallLogger.Log("Failed to write encrypted stream",ex);
			return false;
		}
		return true;
	}

	public ICryptor getCloned()
	{
		synchronized(ENCRYPTION_CONSTANT)
		{
			// The copy reloads the key from the key file and gets its own Cipher objects, so it
			// does not share cipher state with this instance.
			return new TripleDES(this.currentPassPhrase);
		}
	}

	@Override
	public boolean beginConversion(FileOutputStream fosNew)
	{
		// The conversion path decrypts: convertBytes feeds data through mDecrypt into this stream,
		// and endConversion finishes and closes it.
		mConversionStream = fosNew;
		return true;
	}
	
	@Override
	public OutputStream getEncryptedOutput(String fname)
	{
		// Returns null when the file cannot be opened, and the returned stream must be closed for
		// the final block to be written.
		OutputStream os = null;
		try
		{
			FileOutputStream fos = new FileOutputStream(fname);
			os = new CipherOutputStream(fos,mEncrypt);
		}
		catch(FileNotFoundException ex)
		{
			
		}
		return os;
	}

	@Override
	public InputStream getEncryptedInput(String fname)
	{
		// Returns null when the file cannot be opened; reading decrypts through this instance's
		// mDecrypt.
		InputStream is = null;
		try
		{
			FileInputStream fis = new FileInputStream(fname);
			is = new javax.crypto.CipherInputStream(fis,mDecrypt);
		}
		catch(FileNotFoundException ex)
		{
			
		}
		return is;
	}

	@Override
	public boolean convertBytes(byte[] buff, int len) throws IOException
	{
		// update may hold back a partial block, so an empty result is skipped. beginConversion
		// must have set mConversionStream first.
		byte[] buffinal = mDecrypt.update(buff, 0, len);
		if(buffinal != null && buffinal.length > 0)
			mConversionStream.write(buffinal);
		return true;
	}

	@Override
	public boolean endConversion() throws IllegalBlockSizeException,
			BadPaddingException, IOException
	{
		// doFinal removes padding from the last block and may throw for data that does not decrypt
		// cleanly; the stream is closed only when it succeeds.
		byte[] buffinal = mDecrypt.doFinal();
		if(buffinal != null && buffinal.length > 0)
			mConversionStream.write(buffinal);
		mConversionStream.close();
		return true;
	}

	@Override
	public boolean fileConversionSupported()
	{
		// File conversion is reported as unsupported, and convertFile returns false to match.
		return false;
	}
	
	@Override
	public boolean convertFile(FileInputStream fisOld,FileOutputStream fosNew)
	{
		return false;
	}
}
