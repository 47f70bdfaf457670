package com.jallatia.edt.credential.domain;

import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.ICUFacade;
import com.jallatia.edt.internal.common.EDTRuntimeException;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.util.ByteUtils;

import java.io.UnsupportedEncodingException;

/**
* This class is an abstraction/representation of a "password".
* A user is required to supply a password during any of the following transactions:
* <UL>
* <LI>Registration</LI>
* <LI>Logon</LI>
* <LI>Change password</LI>
* <LI>Credentials fetch</LI>
* </UL>
* The password is kept in memory only in an obfuscated (encrypted) form.
* <p>
* This class <B>assumes</B> that Strings are encoded with UTF-8.
*/
public class Password {

	/*
	* Hex encoded 16 bytes (128 bits).
	*/
	private static final String INITIALIZATION_VECTOR = "f3646288c31ed2975f86cea970dd1fe2";

	/*
	* The key for obfuscating the password.
	* This is not meant to be used for protecting secrets but rather
	* simply to slightly obfuscate the values that are stored in memory.
	*/
	private static final String KEY_SOLELY_FOR_OBFUSCATING = "ewObfuscationKey";

	/**
	 * Holds the encrypted UTF-8 bytes, or an empty array when the password was null or empty.
	 */
	private byte[] passwordInternal;

	/*
	* Fields that relate to encrypting and decrypting the password.
	*/
	private CryptographyFacade fHelper = (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

	//16 bytes = 128 bits of IV
	private byte[] fIV = fHelper.decodeHex(INITIALIZATION_VECTOR.getBytes());

	/**
	* Constructor.
   * 
   * @param password			String object.
	*/
	public Password(String password) {
		this.passwordInternal = obfuscatePassword(password);
	}

	/**
	* This method is for retrieving the password, unobfuscating and decrypting it.
   * 
	* @return String.
	*/
	protected String deObfuscatePassword() {
		byte[] decryptedData = fHelper.decryptDataWithAES(fIV, KEY_SOLELY_FOR_OBFUSCATING.getBytes(), passwordInternal);
		try {
			return new String(decryptedData, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new EDTRuntimeException("UTF-8 encoding was not found.", ex);
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// public methods

	/**
	* This method is for comparing the passwords, byte by byte.
   * 
   * @param otherPassword            Object
	* @return                              boolean
	*/
	public boolean equals(final Object otherPassword) {
		if (otherPassword instanceof Password) {
			// Compares encrypted bytes; with fixed key and IV, equal passwords give equal
			// ciphertext, so no decryption is needed. hashCode is not overridden to match.
			return ByteUtils.isEqual(this.passwordInternal, ((Password) otherPassword).passwordInternal);
		}

		return false;
	}

	/**
	* This method returns the length of the password.
   * 
	* @return     int
	*/
	public int getPasswordLength() {

		String password = this.getPasswordString();

		// The length comes from the ICU handler on the decrypted text, which may differ from
		// String.length() for characters outside the basic plane.
		ICUFacade facade = (ICUFacade) HandlerRegistry.getHandler(HandlerType.ICU_FACADE);

		return facade.getLength(password);
	}

	/**
	* This method returns the password as a String.
   * 
	* @return     java.lang.String
	*/
	public String getPasswordString() {
		return deObfuscatePassword();
	}

	/**
	* This method is for obfuscating the password by encrypting it.
   * 
   * @param   password                String object.
	* @return                              byte[]
	*/
	protected byte[] obfuscatePassword(String password) {
		if (ValidationUtils.isEmptyString(password)) {
			// An empty array is stored instead of encrypting, so null and "" become
			// indistinguishable and compare equal.
			return new byte[0];
		}
		byte[] passwordBytes;
		try {
			passwordBytes = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new EDTRuntimeException("UTF-8 encoding was not found.", ex);
		}
		return fHelper.encryptDataWithAES(fIV, KEY_SOLELY_FOR_OBFUSCATING.getBytes(), passwordBytes);
	}
}
