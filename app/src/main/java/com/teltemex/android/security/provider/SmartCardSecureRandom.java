package com.teltemex.android.security.provider;

import com.teltemex.android.SmartCard;
import com.teltemex.android.SmartCardConnectionException;
import com.teltemex.android.SmartCardInternException;
import com.teltemex.android.SmartCardServiceException;
import com.teltemex.android.security.SmartCardProvider;

import java.security.ProviderException;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * The <code>SmartCardSecureRandom</code> class provides a random number
 * generator (RNG) backed by the smart card.
 */
public final class SmartCardSecureRandom extends SecureRandomSpi {

	private static final long serialVersionUID = -3977774949588752315L;

	/**
	 * Card used as the source of random data.
	 */
	private SmartCard mSmartCard;
	/**
	 * Looked up under "TELTEMEX"; that provider must be registered before this object is built.
	 */
	private SmartCardProvider mProvider;

	/**
	 * Construct a new RNG that draws its data from the given card.
	 */
	public SmartCardSecureRandom(SmartCard smartCard) {
		mSmartCard = smartCard;
		mProvider = (SmartCardProvider) 
				Security.getProvider("TELTEMEX");
	}

	/**
	 * Generate a seed by using the card generator directly.
	 * 
	 * @param noBytes
	 *            Number of bytes to generate as a seed.
	 * @return The seed data.
	 */
	protected byte[] engineGenerateSeed(int noBytes) {
		// Seeds come from the same card source as engineNextBytes. A negative noBytes throws
		// NegativeArraySizeException.
		final byte[] data = new byte[noBytes];
		engineNextBytes(data);
		return data;
	}

	/**
	 * Fill a byte-array with random data.
	 * 
	 * @param bytes
	 *            Byte-array to fill.
	 */
	protected void engineNextBytes(byte[] bytes) {
		// engineNextBytes declares no checked exceptions, so card errors are rethrown as the
		// unchecked ProviderException.
		try {
			mSmartCard.fillRandom(bytes);
	     } catch (SmartCardConnectionException e) {
	         e.printStackTrace();
	         throw new ProviderException(e);
	     } catch (SmartCardServiceException e) {
	         e.printStackTrace();
	         throw new ProviderException(e);
	     } catch (SmartCardInternException e) {
            e.printStackTrace();
            throw new ProviderException(e);
        }
	}

	/**
	 * The argument is never read; the card's output does not depend on it.
	 */
	protected void engineSetSeed(byte[] bytes) {
		/*
		 * Seeding is ignored; the random data comes from the card.
		 */

	}

}
