/*
 * Encrypts and decrypts strings, byte arrays and file streams with AES in CBC mode with padding.
 * The 256-bit key and 128-bit IV come from PKCS#12 password-based derivation over SHA-256, fed by
 * a password and salt. The password and salt come from a supplied key payload or from a key file
 * that is created on first use, both in the layout preprocess writes and postProcess reads. Each
 * instance builds one encrypting and one decrypting cipher in its constructor and reuses them, so
 * the byte and string methods are synchronized and reset the cipher on every call. Encrypted
 * output starts with the ENCRYPTION_CONSTANT marker, which lets encrypt and decrypt pass through
 * input already in the target form.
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
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.ndbouncycastle.crypto.PBEParametersGenerator;
import org.ndbouncycastle.crypto.digests.SHA256Digest;
import org.ndbouncycastle.crypto.engines.AESEngine;
import org.ndbouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.ndbouncycastle.crypto.io.CipherInputStream;
import org.ndbouncycastle.crypto.io.CipherOutputStream;
import org.ndbouncycastle.crypto.modes.CBCBlockCipher;
import org.ndbouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.ndbouncycastle.crypto.params.ParametersWithIV;

public class AES2 implements ICryptor {

	/**
	 * Marker placed in front of every encrypted value: its text starts the string form and its
	 * bytes start the binary form. The constructors and getCloned also lock on this shared String
	 * object.
	 */
	public static String ENCRYPTION_CONSTANT = "#EFT1.7#";
	/**
	 * Byte form of the marker, 8 bytes in any ASCII-compatible default charset, used by
	 * encrypt(byte[]) and decrypt(byte[]).
	 */
	public static byte[] ENCRYPTION_CONSTANT_BIN = ENCRYPTION_CONSTANT.getBytes();

	/**
	 * Iteration count passed to the PKCS#12 generator in both constructors.
	 */
	int ITERATIONS = 10;
	SecretKey mKey = null;
	protected String currentPassPhrase = null;
	
	/**
	 * Built once per instance and shared by encryptAES, beginWriting and getEncryptedOutput.
	 */
	PaddedBufferedBlockCipher aesCipher = null;
	/**
	 * Decrypting counterpart, shared by decryptAES, convertFile, beginConversion and
	 * getEncryptedInput.
	 */
	PaddedBufferedBlockCipher aesDecryptCipher= null;
	/**
	 * Cipher parameters we need for encryption and decryption.
	 */
	ParametersWithIV aesCBCParams = null;
	
	/**
	 * Set only by the byte[] constructor; when present, getCloned rebuilds from it and
	 * matchesPhrase returns true.
	 */
	protected byte[] CurrentKeyPayload = null;
	
	/**
	 * Must be set by beginWriting or beginConversion before writeBytes or endWriting is called.
	 */
	protected CipherOutputStream mWriteStream = null;
	protected FileOutputStream mConversionStream = null;
	
	/**
	 * Derives the ciphers from a payload in the key-file layout: postProcess splits out the salt
	 * and appends the recovered password text to sbPassword. The derivation has no random input,
	 * so the same payload always yields the same key and IV. Any exception is logged and leaves
	 * the cipher fields null.
	 */
	public AES2(byte[] keyPayload)
	{
		synchronized (ENCRYPTION_CONSTANT) {
			try {
				CurrentKeyPayload = keyPayload;
				StringBuilder sbPassword=new StringBuilder();
				byte[] salt = generateOrLoadKeyFromPayload(sbPassword, keyPayload);
				
				PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(
						new SHA256Digest());
				// it has to be char and is interpreted as UTF16 or ASCII.
				char[] passwordChars = (sbPassword.toString()).toCharArray();
				byte[] pkcs12PasswordBytes = PBEParametersGenerator
						.PKCS12PasswordToBytes(passwordChars);
				/*
				 * Set up PBE PKCS12 init with our settings.
				 */
				pGen.init(pkcs12PasswordBytes, salt, ITERATIONS);
				
				/*
				 * We use PBE with AES in CBC mode.
				 */
				CBCBlockCipher aesCBC = new CBCBlockCipher(new AESEngine());
				// Requests a 256-bit key and a 128-bit IV, matching the AES block size that CBC
				// chaining needs.
				aesCBCParams = (ParametersWithIV) pGen.generateDerivedParameters(
						256, 128);
				aesCBC.init(true, aesCBCParams);
				aesCipher = new PaddedBufferedBlockCipher(
						aesCBC);
				aesCipher.init(true, aesCBCParams);

				CBCBlockCipher aesCBC1 = new CBCBlockCipher(new AESEngine());
				aesCBC1.init(false, aesCBCParams);
				aesDecryptCipher = new PaddedBufferedBlockCipher(aesCBC1);
				aesDecryptCipher.init(false, aesCBCParams);
				
			} catch (Exception e) {
				CallLogger.Log("Exception ", e);
			}
		}
	}
	
	/**
	 * Takes the password and salt from the key file through generateOrLoadKey instead of a
	 * payload. The passPhrase never enters the derivation; it is only stored for matchesPhrase and
	 * getCloned.
	 */
	public AES2(String passPhrase)
	{
		synchronized (ENCRYPTION_CONSTANT) {
			try {
				StringBuilder sbPassword=new StringBuilder();
				byte[] salt = generateOrLoadKey(sbPassword);
				currentPassPhrase = passPhrase;
				PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(
						new SHA256Digest());
				// it has to be char and is interpreted as UTF16 or ASCII.
				char[] passwordChars = (sbPassword.toString()).toCharArray();
				byte[] pkcs12PasswordBytes = PBEParametersGenerator
						.PKCS12PasswordToBytes(passwordChars);
				/*
				 * Set up PBE PKCS12 init with our settings.
				 */
				pGen.init(pkcs12PasswordBytes, salt, ITERATIONS);
				
				/*
				 * We use PBE with AES in CBC mode.
				 */
				CBCBlockCipher aesCBC = new CBCBlockCipher(new AESEngine());
				aesCBCParams = (ParametersWithIV) pGen.generateDerivedParameters(
						256, 128);
				byte[] iv = aesCBCParams.getIV();
				int ln = iv.length;
				aesCBC.init(true, aesCBCParams);
				aesCipher = new PaddedBufferedBlockCipher(
						aesCBC);
				aesCipher.init(true, aesCBCParams);
				// Set up the decryption cipher.
				CBCBlockCipher aesCBC1 = new CBCBlockCipher(new AESEngine());
				aesCBC1.init(false, aesCBCParams);
				aesDecryptCipher = new PaddedBufferedBlockCipher(aesCBC1);
				aesDecryptCipher.init(false, aesCBCParams);
			} catch (Exception e) {
				CallLogger.Log("Exception ", e);
			}
		}
	}
	
	/**
	 * Returns the whole key file, or null when it is missing or unreadable. The byte[] constructor
	 * given these bytes derives the same key as an instance that loads the file itself.
	 */
	public static byte[] getCurrentKeyData()
	{
		String fname = SecurityConfig.getEncKeyPathAES2();
		File fl = new File(fname);
		try{
			if(fl.exists()){
				byte[] rawkey;
				DataInputStream in = new DataInputStream(new FileInputStream(fl));
				rawkey = new byte[(int) fl.length()];
				in.readFully(rawkey);
				in.close();
				return rawkey;
			}
		}
		catch(Exception e)
		{
			
		}
		return null;
	}
	
	/**
	 * After deletion, the next passphrase-built instance generates a new random key, so existing
	 * ciphertext no longer matches new instances.
	 */
	public static void removeCurrentKeyData()
	{
		String fname = SecurityConfig.getEncKeyPathAES2();
		File fl = new File(fname);
		try{
			fl.delete();
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	private byte[] generateOrLoadKeyFromPayload(StringBuilder passwd, byte[] payload)
	{
		return postProcess(payload,passwd);
	}
	
	/**
	 * Loads salt and password from the key file when present. Otherwise it draws a 16-byte salt
	 * and a random 256-bit AES key, appends the key's Base64 text as the password, and writes the
	 * salt and key to the file through preprocess. Exceptions are swallowed and the salt drawn on
	 * entry is returned.
	 */
	private byte[] generateOrLoadKey(StringBuilder passwd)
	{
		String fname = SecurityConfig.getEncKeyPathAES2();
		File fl = new File(fname);
		byte[] salt = getRandomSalt();
		
		
		try{
			if(fl.exists()){
				byte[] rawkey;
				DataInputStream in = new DataInputStream(new FileInputStream(fl));
				rawkey = new byte[(int) fl.length()];
				in.readFully(rawkey);
				in.close();
				salt = postProcess(rawkey,passwd);
			}
			else{
				salt = getRandomSalt();
				KeyGenerator keygen = KeyGenerator.getInstance("AES");
				keygen.init(256);
				SecretKey sk = keygen.generateKey();
				byte[] rawkey = sk.getEncoded(); 
				String key = Base64.encode(rawkey);
				FileOutputStream out = new FileOutputStream(fl);
				out.write(preprocess(salt, rawkey));
				out.close();
				passwd.append(key);
			}
		}
		catch(Exception e)
		{
			
		}
		return salt;
	}
	
	/**
	 * Splits a blob in the preprocess layout: byte 5 holds the salt length, the salt starts at
	 * byte 10, and the rest is decrypted with the salt's Base64 text and appended to pwd. Example:
	 * a 74-byte blob with 16 at byte 5 gives a salt from bytes 10 to 25 and a 48-byte ciphertext
	 * from bytes 26 to 73. Null or empty input is returned as is and pwd is untouched.
	 */
	public static byte[] postProcess(byte[] rawkey, StringBuilder pwd)
	{
		byte[] salt;
		if(rawkey!=null && rawkey.length!=0){
			byte saltlen = rawkey[5];
			salt = new byte[saltlen];
			byte[] raw64 = new byte[rawkey.length-10-saltlen];
			int i;
			for(i=10;i<(saltlen+10);i++)
				salt[i-10] = rawkey[i];
			for(i=(saltlen+10);i<rawkey.length;i++)
				raw64[i-(saltlen+10)] = rawkey[i];
			String ssalt = Base64.encode(salt);
			String dec = StoopidHelpers.decrypt(raw64, ssalt);
			pwd.append(dec);
		}
		else
			salt = rawkey;
		return salt;
	}
	
	/**
	 * Builds the blob that postProcess reads: bytes 0 to 4 hold 1 to 5, and bytes 5 to 9 each
	 * repeat the salt length. These are followed by the salt, then by the password's Base64
	 * encrypted with the salt's Base64. A 16-byte salt and a 48-byte ciphertext give 10+16+48 = 74
	 * bytes. A null or empty salt is returned unchanged.
	 */
	public static byte[] preprocess(byte[] salt, byte[] password)
	{
		byte[] hdr;
		if(salt!=null && salt.length!=0){
			String sraw = Base64.encode(password);
			String ssalt = Base64.encode(salt);
			byte[] raw64 = StoopidHelpers.encrypt(sraw, ssalt);
			hdr = new byte[salt.length+raw64.length+10];
			for(int i=0;i<hdr.length;i++){
				if(i<5)
					hdr[i] = (byte)(i+1);
				else if(i<10)
					hdr[i] = (byte)salt.length;
				else if(i<(10+salt.length))
					hdr[i] = salt[i-10];
				else
					hdr[i] = raw64[i-(salt.length+10)];

			}
		}
		else
			hdr = salt;
		return hdr;
	}
	
	/**
	 * Produces the marker text followed by the Base64 of encrypt(byte[]), so the decoded payload
	 * carries the binary marker too. Null, empty or already-marked strings are returned unchanged,
	 * and a failure returns null.
	 */
	public synchronized String encrypt(String s) {
		if(s!=null  && s.length()!=0 && !s.startsWith(ENCRYPTION_CONSTANT)) {
			try {		  
				byte[]  utf8 = s.getBytes("UTF8");
				byte[] enc = encrypt(utf8);
				String sEnc = Base64.encode(enc);
				s = new String(ENCRYPTION_CONSTANT+sEnc);
				}
				catch(Exception e) {
					s= null;
				}
		}	  
		return s;
	  }
	
	/**
	 * Returns the binary marker followed by the ciphertext. For example, 2 input bytes pad to 16
	 * with the cipher's default PKCS7 padding, giving 8+16 = 24 bytes. Null, empty or
	 * already-marked input passes through. If encryptAES returns null, reading its length throws
	 * and the catch returns null.
	 */
	public synchronized byte[] encrypt(byte[] inbuff) {
		if(inbuff!=null && inbuff.length!=0 && !StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN)) {
			try {
				byte[] enc = encryptAES(inbuff);
				byte[] prefixed = new byte[enc.length+ENCRYPTION_CONSTANT_BIN.length];
				for(int i=0;i<ENCRYPTION_CONSTANT_BIN.length;i++)
					prefixed[i] = ENCRYPTION_CONSTANT_BIN[i];
				System.arraycopy(enc, 0, prefixed, ENCRYPTION_CONSTANT_BIN.length, enc.length);
				inbuff = prefixed;
			}
			catch(Exception e) {
				inbuff= null;
			}
		}	  
		return inbuff;
	}
	
	/**
	 * Strips the text marker and Base64-decodes the rest, then passes the bytes to
	 * decrypt(byte[]), which expects its own binary marker, and reads the result as UTF-8.
	 * Unmarked strings come back unchanged, and failures are logged and return null.
	 */
	public synchronized String decrypt(String s) {
		if(s!=null && s.length()!=0 && s.startsWith(ENCRYPTION_CONSTANT)) {
			try {		
				String decStr = s.substring(ENCRYPTION_CONSTANT.length());
				byte[] dec = Base64.decode(decStr);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(decrypt(dec));
				baos.flush();
				byte[] utf8 = baos.toByteArray();
				baos.close();
				s = new String(utf8, "UTF8");
			}
			catch(Exception e) {
				CallLogger.Log("Exception decrypting ", e);
				s = null;
			}
		}	  
		return s;
	  }
	
	/**
	 * Drops the 8-byte marker before decrypting, so a 24-byte marked buffer yields 16 ciphertext
	 * bytes. Unmarked input passes through.
	 */
	public synchronized byte[] decrypt(byte[] inbuff) {
		if(inbuff!=null && inbuff.length!=0 && StoopidHelpers.checkBinaryPrefix(inbuff, ENCRYPTION_CONSTANT_BIN)) {
			try {
				byte[] dec = new byte[inbuff.length-ENCRYPTION_CONSTANT_BIN.length];
				int pos =0;
				for(int i=ENCRYPTION_CONSTANT_BIN.length;i<inbuff.length;i++)
					dec[pos++] = inbuff[i];
				byte[] decrypted = decryptAES(dec);
				inbuff = decrypted;
			}
			catch(Exception e) {
				CallLogger.Log("Exception decrypting ", e);
				inbuff= null;
			}
		}	  
		return inbuff;
	}
	
	/**
	 * A passphrase instance matches only its own phrase; a payload instance matches any phrase.
	 */
	public boolean matchesPhrase(String passPhrase)
	{
		if(currentPassPhrase!=null)
			return currentPassPhrase.equals(passPhrase);
		return (CurrentKeyPayload!=null);
	}
	
	/**
	 * Returns 16 bytes from a SHA1PRNG generator.
	 */
	protected byte[] getRandomSalt()
	{
		/*
		 * Salt.
		 */
		SecureRandom rand = null;
		try {
			rand = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			rand = null;
		}
		byte[] salt  = new byte[16];
		rand.nextBytes(salt);
		return salt;
	}
	
	
	/**
	 * reset returns the shared cipher to its starting IV so that each call stands alone.
	 * getOutputSize is only an upper bound, so the copy trims the buffer to the count that
	 * processBytes and doFinal report. Exceptions are printed and give null.
	 */
	public byte[] encryptAES(byte[] buff)
	{
		byte[] bs;
		try{	
		aesCipher.reset();
		byte[] plainTemp = new byte[aesCipher.getOutputSize(buff.length)];
		int offset = aesCipher.processBytes(buff, 0, buff.length,
				plainTemp, 0);
		int last = aesCipher.doFinal(plainTemp, offset);
		bs = new byte[offset+last];
		System.arraycopy(plainTemp, 0, bs, 0, bs.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}
	
	/**
	 * Mirrors encryptAES with the decrypting cipher. Here the trim matters, since removing the
	 * padding leaves fewer bytes: 16 ciphertext bytes holding 2 plaintext bytes give a 2-byte
	 * result. Bad padding ends in the catch and returns null.
	 */
	public byte[] decryptAES(byte[] buff)
	{
		byte[] bs;
		try{	
		aesDecryptCipher.reset();
		byte[] plainTemp = new byte[aesDecryptCipher.getOutputSize(buff.length)];
		int offset = aesDecryptCipher.processBytes(buff, 0, buff.length,
				plainTemp, 0);
		int last = aesDecryptCipher.doFinal(plainTemp, offset);
		bs = new byte[offset+last];
		System.arraycopy(plainTemp, 0, bs, 0, bs.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	/**
	 * Writes go through the encrypting cipher until endWriting closes the stream, which emits the
	 * final padded block.
	 */
	@Override
	public boolean beginWriting(FileOutputStream fos) {
		mWriteStream = new CipherOutputStream(fos, aesCipher);
		return true;
	}

	@Override
	public boolean writeBytes(byte[] buff, int len) {
		boolean written = false;
		try
		{
			this.mWriteStream.write(buff, 0, len);
			written = true;
		}
		catch(IOException e)
		{
			CallLogger.Log("Failed to write encrypted stream", e);
		}
		return written;
	}

	/**
	 * Closing flushes the final cipher block and closes the underlying file stream too.
	 */
	@Override
	public boolean endWriting() {
		boolean closed = false;
		try
		{
			this.mWriteStream.close();
			closed = true;
		}
		catch(IOException e)
		{
			CallLogger.Log("Failed to close encrypted stream", e);
		}
		return closed;
	}

	/**
	 * Decrypts all of fis into fos in 1 KB chunks until read returns 0 or less. It then closes the
	 * cipher stream and fis, leaving fos open for the caller. Any exception returns false.
	 */
	@Override
	public boolean convertFile(FileInputStream fis, FileOutputStream fos) {
		boolean converted = false;
		try
		{		
			CipherInputStream cos = new CipherInputStream(fis, aesDecryptCipher);
			
			byte[] buff = new byte[1024];
			int nread = cos.read(buff);
			while(nread > 0)
			{
				fos.write(buff,0,nread);
				nread = cos.read(buff);
			}
			cos.close();
			fis.close();
			converted = true;
		}
		catch(Exception e)
		{
		}
		return converted;
	}

	/**
	 * Same setup as beginWriting but with the decrypting cipher, so convertBytes and endConversion
	 * decrypt through writeBytes and endWriting.
	 */
	@Override
	public boolean beginConversion(FileOutputStream dest){
		mConversionStream = dest;
		mWriteStream = new CipherOutputStream(dest, aesDecryptCipher);
		return true;
	}

	@Override
	public boolean convertBytes(byte[] buff, int len) throws IOException {
		return writeBytes(buff,len);
	}

	@Override
	public boolean endConversion() throws IllegalBlockSizeException,
			BadPaddingException, IOException {
		return endWriting();
	}

	/**
	 * Rebuilds from the payload or the passphrase. While the key file is unchanged, both paths
	 * give the same key and IV, so the copy is compatible but owns its own cipher objects.
	 */
	public ICryptor getCloned() {
		AES2 aes = null;
		synchronized (ENCRYPTION_CONSTANT) {
			if(CurrentKeyPayload!=null)
				aes = new AES2(CurrentKeyPayload);
			else
				aes = new AES2(this.currentPassPhrase);
		}
		 
		return aes;
	}

	@Override
	public boolean fileConversionSupported() {
		return true;
	}


	/**
	 * Returns null if fname cannot be opened. The caller must close the stream for the final block
	 * to be written.
	 */
	@Override
	public OutputStream getEncryptedOutput(String fname) {
		CipherOutputStream stream = null;
		try
		{
			FileOutputStream fos = new FileOutputStream(fname);
			stream = new CipherOutputStream(fos, aesCipher);
		}
		catch(FileNotFoundException fnf)
		{
			
		}
		return stream;
	}
	
	/**
	 * Wraps fname in a decrypting stream, or returns null if the file cannot be opened.
	 */
	@Override
	public InputStream getEncryptedInput(String fname) {
		CipherInputStream stream = null;
		try
		{
			FileInputStream fis = new FileInputStream(fname);
			stream = new CipherInputStream(fis, aesDecryptCipher);
		}
		catch(FileNotFoundException fnf)
		{
			
		}
		return stream;
	}
	
}
