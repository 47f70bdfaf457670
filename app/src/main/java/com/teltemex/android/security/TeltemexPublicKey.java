/*
 * Public key tied to a card slot and key length. Algorithm, encoding and format are delegated to
 * the wrapped standard PublicKey.
 */
package com.teltemex.android.security;

import com.teltemex.android.SmartCard;

import java.security.PublicKey;

public class TeltemexPublicKey implements TeltemexPublicKeySpi {

	private static final long serialVersionUID = 3129208079289085042L;

	private SmartCard.SlotID id;
	private int mKeyLength;

	private PublicKey mPublicKey;

	/**
	 * Leaves the slot, length and wrapped key unset. Only the slot and length have setters, and
	 * the three delegating getters need a non-null wrapped key.
	 */
	public TeltemexPublicKey() {

	}

	public TeltemexPublicKey(PublicKey publicKey, SmartCard.SlotID slotId, int keyLength) {
		id = slotId;
		mKeyLength = keyLength;
		mPublicKey = publicKey;
	}

	@Override
	public String getAlgorithm() {
		return mPublicKey.getAlgorithm();
	}

	@Override
	public byte[] getEncoded() {
		return mPublicKey.getEncoded();
	}

	@Override
	public String getFormat() {
		return mPublicKey.getFormat();
	}

	@Override
	public int getKeyLength() {
		return mKeyLength;
	}

	@Override
	public PublicKey getPublicKey() {
		return mPublicKey;
	}

	@Override
	public SmartCard.SlotID getSlotID() {
		return id;
	}

	@Override
	public void setKeyLength(int keyLength) {
		mKeyLength = keyLength;
	}

	@Override
	public void setSlotID(SmartCard.SlotID slotId) {
		id = slotId;

	}
}
