/*
 * Public key that also exposes its card slot id and key length, both settable, along with the
 * underlying standard PublicKey.
 */
package com.teltemex.android.security;

import com.teltemex.android.SmartCard;

import java.security.PublicKey;

public interface TeltemexPublicKeySpi extends PublicKey {

	int getKeyLength();

	PublicKey getPublicKey();

	SmartCard.SlotID getSlotID();

	void setKeyLength(int keyLength);

	void setSlotID(SmartCard.SlotID slotId);
}
