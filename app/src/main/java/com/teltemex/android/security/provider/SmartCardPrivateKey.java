package com.teltemex.android.security.provider;

import com.teltemex.android.SmartCard;
import com.teltemex.android.security.TeltemexPrivateKey;

/**
 * The provider's handle on the private key held in one card slot (2048-bit RSA, the card's
 * 256-byte key segments); the key material stays on the card.
 */
public class SmartCardPrivateKey extends TeltemexPrivateKey {

	private static final long serialVersionUID = 1L;

	public SmartCardPrivateKey(SmartCard.SlotID id) {
		// The size is fixed at 2048 bits whatever slot is given.
		super(id, 2048);
	}
}
