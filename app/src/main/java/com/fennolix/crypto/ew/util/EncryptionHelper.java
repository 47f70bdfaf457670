package com.fennolix.crypto.ew.util;

import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;

import java.security.GeneralSecurityException;

public class EncryptionHelper {
	private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE)).getLogger(
			EncryptionHelper.class);
	/**
	 * Returns an array of 64 bytes.
	 * @param sourceArray byte array of up to 64 bytes, or 65 bytes with a leading 0 byte
	 * @return the value right-aligned in a 64 byte array
	 * @throws GeneralSecurityException if the input is longer than 65 bytes or is 65 bytes without a leading 0 byte
	 */
	public static byte[] get64SizedByteArray(byte[] sourceArray) throws GeneralSecurityException {
		byte[] target;
		if (sourceArray.length < 65) { // Keep lengths below 65 ok.
	        target = new byte[64];
	        // Shorter input is left-padded with zeros, e.g. 62 bytes land at offsets 2..63 and
	        // offsets 0 and 1 stay 0; an empty array yields 64 zero bytes.
	        System.arraycopy(sourceArray, 0, target, 64 - sourceArray.length, sourceArray.length);
        } else if(sourceArray.length == 65 && sourceArray[0] == 0x0){ // Remove 0 byte
		    target = new byte[64];
	        // Skipping the leading zero keeps the low 64 bytes in order; a 65-byte array with a
	        // nonzero first byte falls through to the exception.
	        System.arraycopy(sourceArray, 1, target,
	                0, 64);
		} else {
		    // The message reads "64 or 65", but any length of 66 or more, or 65 without the
		    // leading zero, ends up here.
		    logger.warn("Input array size not 64 or 65: " + sourceArray.length);
		    throw new GeneralSecurityException("Input array size not 64 or 65: " + sourceArray.length);
        }
		return target;
	}
}
