package com.fennolix.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface ICryptor {
	
	public abstract boolean beginConversion(FileOutputStream file);
	
	/**
	 * iByteCount gives how many leading bytes of the array are valid.
	 */
	public abstract boolean convertBytes(byte[] bytes, int iByteCount ) throws IOException;
	
	/**
	 * Finishes the conversion; padding and block errors come up from the cipher.
	 */
	public abstract boolean endConversion() throws IllegalBlockSizeException, BadPaddingException, IOException;
	
	//converts a whole file in one call
	public abstract boolean convertFile(FileInputStream inputStream,FileOutputStream out);
	
	/**
	 * Tells whether convertFile may be used instead of the begin, convert and end calls.
	 */
	public abstract boolean fileConversionSupported();
	/**
	 * 
	 * @param sName partial path of the file used to store 
	 * @return Inputstream to read the content from 
	 */
	public abstract InputStream getEncryptedInput(String sName);
	
	/**
	 * 
	 * @param sName partial path of the file used to store 
	 * @return Outputstream to write the content to 
	 */
	public abstract OutputStream getEncryptedOutput(String sName);
	
	/*
	 * Write bytes (as many as you want), then use endWriting as done
	 */

	public abstract boolean beginWriting(FileOutputStream file);
	
	/**
	 * Call only between beginWriting and endWriting; iByteCount gives the valid prefix of the
	 * array.
	 */
	public abstract boolean writeBytes(byte[] bytes, int iByteCount );
	
	
	public abstract boolean endWriting();
}
