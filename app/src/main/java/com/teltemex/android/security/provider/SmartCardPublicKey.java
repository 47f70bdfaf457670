/*
 * Wraps an RSA public key together with the card slot it came from. Every key method delegates to
 * the wrapped key, while the slot ID tells signature verification which slot to use.
 */
package com.teltemex.android.security.provider;

import com.teltemex.android.SmartCard;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class SmartCardPublicKey implements RSAPublicKey{
    private static final long serialVersionUID = 3129208079289085042L;
    
    private RSAPublicKey mPublicKey;
    private SmartCard.SlotID mId;
    
    public SmartCardPublicKey(RSAPublicKey key, SmartCard.SlotID slot) {
        mPublicKey = key;
        mId = slot;
    }

    public String getAlgorithm() {
        return mPublicKey.getAlgorithm();
    }

    public byte[] getEncoded() {
        return mPublicKey.getEncoded();
    }

    public String getFormat() {
        return mPublicKey.getFormat();
    }

    public BigInteger getModulus() {
        return mPublicKey.getModulus();
    }

    public BigInteger getPublicExponent() {
        return mPublicKey.getPublicExponent();
    }
    
    /**
     * Protected, so only this package and subclasses can read the slot.
     */
    protected SmartCard.SlotID getSlotID() {
        return mId;
    }

    @Override
    public String toString() {
        return "Slot: " + mId.toString() + "\n" + mPublicKey.toString(); 
    }
}
