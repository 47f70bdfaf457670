package com.jallatia.edt.internal.util;

import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.credential.domain.Password;

/**
 * Digests and key derivations built on the registered cryptography facade.
 */
public class CryptographyUtils {

	protected static CryptographyUtils fInstance = null;

	private CryptographyUtils() {
	}

	public static CryptographyUtils getInstance() {
		if (fInstance == null) {
			fInstance = new CryptographyUtils();
		}
		return fInstance;
	}

	protected CryptographyFacade getFacade() {
		return (CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);
	}

	/**
	 * Hex text of the SHA-1 digest of the data.
	 */
	public String getSHA1Digest(byte[] data) {
		return ByteUtils.byteArrayToHexString(getFacade().hash(data, 1));
	}

	/**
	 * The 256-bit AES key protecting the signing key blob: SHA-256 of the lower case secure ID
	 * followed by the password.
	 */
	public byte[] generateAESKey(String secureId, Password password) {
		String keyMaterial = secureId.toLowerCase() + password.getPasswordString();
		return getFacade().hash(keyMaterial.getBytes(), 2);
	}
}
