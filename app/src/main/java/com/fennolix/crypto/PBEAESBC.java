/*
 * Does the same marker-prefixed AES/CBC encryption and decryption of strings and byte arrays, but
 * uses the Bouncy Castle lightweight API. Each constructor runs the PKCS12 generator over SHA-256
 * with the passphrase, a salt and the iteration count, which yields both the AES key and the CBC
 * IV. These set up one padded encrypt cipher and one padded decrypt cipher, which every
 * synchronized method reuses. Decryption calls reset before use and trims its output buffer by
 * hand to the length that processBytes and doFinal actually produced.
 */
package com.fennolix.crypto;

import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.ndbouncycastle.crypto.PBEParametersGenerator;
import org.ndbouncycastle.crypto.digests.SHA256Digest;
import org.ndbouncycastle.crypto.engines.AESEngine;
import org.ndbouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.ndbouncycastle.crypto.io.CipherOutputStream;
import org.ndbouncycastle.crypto.modes.CBCBlockCipher;
import org.ndbouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.ndbouncycastle.crypto.params.ParametersWithIV;

public class PBEAESBC {

	public static String ENCRYPTION_CONSTANT = "#EFT1.6#";
	public static byte[] ENCRYPTION_CONSTANT_BIN = ENCRYPTION_CONSTANT.getBytes();
	
	/**
	 * The iteration count is fed to the key generator, so changing it changes the derived key and
	 * IV, and data encrypted before the change no longer decrypts.
	 */
	int ITERATIONS = 20;
	
	SecretKey mKey = null;
	protected String currentPassPhrase = null;
	
	/**
	 * Set only by the custom-salt constructor, where it holds the 16-byte IV derived with the key.
	 */
	public byte[] CurrentIV = null;
	
	PaddedBufferedBlockCipher mDecrypt = null;
	PaddedBufferedBlockCipher mEncrypt = null;
	
	// Salt for the password based key derivation
	byte[] salt = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	};
	
	byte[] salt32 = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	};
	
    public PBEAESBC(String passPhrase)
    {
      // Stored before the try block, so matchesPhrase works even if key derivation throws.
      this.currentPassPhrase = passPhrase;
      synchronized (ENCRYPTION_CONSTANT)
      {
        try
        {
          PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(new SHA256Digest());
          
          char[] passwd = passPhrase.toString().toCharArray();
                   
          // Each character is encoded as two big-endian bytes, followed by a two-byte zero
          // terminator, so "ab" becomes 6 bytes.
          byte[] key = PBEParametersGenerator.PKCS12PasswordToBytes(passwd);
          
          pGen.init(key, this.salt, this.ITERATIONS);
                   
          CBCBlockCipher aesCBC1 = new CBCBlockCipher(new AESEngine());

          // Asks for a 256-bit key and a 128-bit IV, so the same phrase, salt and iteration count
          // always give the same pair. Asking for the IV size is what makes the result a
          // ParametersWithIV.
          ParametersWithIV aesCBCParams1 = (ParametersWithIV)pGen.generateDerivedParameters(256, 128);
          byte[] ivbytes = aesCBCParams1.getIV();

          aesCBC1.init(true, aesCBCParams1);
                  
          mEncrypt = new PaddedBufferedBlockCipher(aesCBC1);
          // The padded wrapper uses PKCS7 padding by default, and its init also initializes the
          // CBC engine it wraps.
          mEncrypt.init(true, aesCBCParams1);
          
          CBCBlockCipher aesCBC2 = new CBCBlockCipher(new AESEngine());
          aesCBC2.init(false, aesCBCParams1);
                    
          // Decryption gets its own engine instance, so encrypt and decrypt state never mix.
          mDecrypt = new PaddedBufferedBlockCipher(aesCBC2);
          mDecrypt.init(false, aesCBCParams1);
          
        }
        catch (Exception e)
        {
          CallLogger.Log("Exception initializing PBE cipher", e);
        }
        
      }
    }
    
	/**
	 * Uses the same derivation with the caller's salt. A different salt gives a different key and
	 * IV, so data only decrypts on an instance built with the same salt.
	 */
	public PBEAESBC(String passPhrase, byte[] customSalt)
	{
	      this.currentPassPhrase = passPhrase;
	      synchronized (ENCRYPTION_CONSTANT)
	      {
	        try
	        {
	          PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(new SHA256Digest());
	          
	          char[] passwd = passPhrase.toString().toCharArray();
	                   
	          byte[] key = PBEParametersGenerator.PKCS12PasswordToBytes(passwd);
	          
	          pGen.init(key, customSalt, this.ITERATIONS);
	                   
	          CBCBlockCipher aesCBC1 = new CBCBlockCipher(new AESEngine());

	          ParametersWithIV aesCBCParams1 = (ParametersWithIV)pGen.generateDerivedParameters(256, 128);
	          CurrentIV = aesCBCParams1.getIV();

	          aesCBC1.init(true, aesCBCParams1);
	          
	          mEncrypt = new PaddedBufferedBlockCipher(aesCBC1);
	          mEncrypt.init(true, aesCBCParams1);
	          
	          CBCBlockCipher aesCBC2 = new CBCBlockCipher(new AESEngine());
	          aesCBC2.init(false, aesCBCParams1);
	                    
	          mDecrypt = new PaddedBufferedBlockCipher(aesCBC2);
	          mDecrypt.init(false, aesCBCParams1);
	          
	        }
	        catch (Exception e)
	        {
	          CallLogger.Log("Exception initializing PBE cipher", e);
	        }
	        
	      }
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
			// Closing the stream calls doFinal on the cipher, which writes the padded last block
			// and resets the cipher for the next call.
			cos.close();
			
			baos.flush();
			byte[] enc = baos.toByteArray();
			baos.close();
					
			Arrays.fill(inf, (byte)0);
			
			ret = ENCRYPTION_CONSTANT + Base64.encode(enc);
					
		} catch (Exception e) {
			ret = null;
		}
		
		
		return ret;
	}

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
				
				// The caller's plaintext array is zeroed after encryption succeeds. A failure is
				// logged and gives null.
				Arrays.fill(inbuff, (byte)0);								
						
			} catch (Exception e) {
				ret = null;
				CallLogger.Log("Exception writing encrypted blob", e);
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
	
		if (!text.startsWith(ENCRYPTION_CONSTANT))
			return text;
		
    	try { 
			dec = Base64.decode(text.substring(ENCRYPTION_CONSTANT.length()));
		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] finalBytes = null;
			
			// Clears any bytes left buffered by an earlier call that threw between processBytes
			// and doFinal.
			mDecrypt.reset();
			
			// This size is an upper bound, because padding is removed only in doFinal.
			int size = mDecrypt.getOutputSize(dec.length);
			
			byte[] ptBuf = new byte[size];
			// The padded decrypt keeps the last block back, so for 16 bytes of ciphertext procLen
			// is 0. doFinal then strips 11 padding bytes and returns outLen 5, and the result is
			// trimmed to 5 bytes.
			int procLen = mDecrypt.processBytes(dec, 0, dec.length, ptBuf, 0);
			int outLen = mDecrypt.doFinal(ptBuf, procLen);
			byte[] ptBytes = new byte[procLen + outLen];
			System.arraycopy(ptBuf, 0, ptBytes, 0, ptBytes.length);
			
			finalBytes = ptBytes;
			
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
	
	public synchronized byte[] decrypt (byte[] inbuff)
	{
		
		byte[] ret = inbuff;
		
		if (inbuff != null && inbuff.length != 0)
		{
			
			// Input without the marker counts as plaintext and comes back unchanged.
			if (!StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN))
				return ret;
			
			try {
				
				// Everything after the 8 marker bytes is the ciphertext.
				byte[] dec = new byte[inbuff.length - ENCRYPTION_CONSTANT_BIN.length];
				
				int position = 0;
		        for (int i = ENCRYPTION_CONSTANT_BIN.length; i < inbuff.length; i++)
		        {
		            dec[position++] = inbuff[i];
		        }
				
	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] finalBytes = null;
				
				// Clears leftover cipher state before decrypting, just as the string version does.
				mDecrypt.reset();
				
				int size = mDecrypt.getOutputSize(dec.length);
				
				byte[] ptBuf = new byte[size];
				int procLen = mDecrypt.processBytes(dec, 0, dec.length, ptBuf, 0);
				int outLen = mDecrypt.doFinal(ptBuf, procLen);
				byte[] ptBytes = new byte[procLen + outLen];
				System.arraycopy(ptBuf, 0, ptBytes, 0, ptBytes.length);
				
				finalBytes = ptBytes;
				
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
	   * Exact, case-sensitive comparison with the phrase given to the constructor.
	   */
	  public boolean matchesPhrase(String passPhrase)
	  {
	    return this.currentPassPhrase.equals(passPhrase);
	  }
	
}
