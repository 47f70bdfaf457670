/*
 * Handle to a private key that stays on the card. It holds only the slot id and key length and
 * reports RSA as its algorithm. Encoding and format are not provided, and both return null.
 */
package com.teltemex.android.security;

import com.teltemex.android.SmartCard;

import java.security.PrivateKey;

public class TeltemexPrivateKey implements PrivateKey {

	private static final long serialVersionUID = -4221859246687234180L;

	private SmartCard.SlotID mId;
	
	private int mKeyLength;

	public TeltemexPrivateKey(SmartCard.SlotID id, int keyLength) {
		mId = id;
		mKeyLength = keyLength;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getEncoded() {
		// currently not supported
		return null;
	}

	public String getFormat() {
		// currently not supported
		return null;
	}

	public int getKeyLength() {
		return mKeyLength;
	}

	public SmartCard.SlotID getSlotID() {
		return mId;
	}

	/**
	 * The key length and slot setters change the handle in place and apply no validation.
	 */
	public void setKeyLength(int keyLength) {
		mKeyLength = keyLength;
	}

	public void setSlotID(SmartCard.SlotID slotId) {
		mId = slotId;
	}

}
