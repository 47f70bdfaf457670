/*
 * Produces and checks SHA-1 RSA signatures with keys held in card slots. engineInitSign or
 * engineInitVerify must run first: they pick the slot from the key's slot ID, check that the slot
 * holds the needed key, and create or reset the shared SHA-1 digest that the update methods feed.
 * Signing prepends the DigestInfo prefix to the digest and has the slot sign it inside a provider
 * login. Verifying has the slot process the signature and compares the output byte-for-byte with
 * the same prefixed digest.
 */
package com.teltemex.android.security.provider;

import android.util.Log;

import com.teltemex.android.SmartCard;
import com.teltemex.android.SmartCardConnectionException;
import com.teltemex.android.SmartCardInternException;
import com.teltemex.android.SmartCardServiceException;
import com.teltemex.android.security.SmartCardProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

import javax.security.auth.login.LoginException;

public class SmartCardSignature extends SignatureSpi {
    
    private static final String LOG_TAG = "SmartCardSignature";
    private SmartCardProvider mProvider;
    private SmartCard mSmartCard;
    /**
     * Fetched at init and fetched again before each sign or verify.
     */
    private SmartCard.Slot mSlot;
    private SmartCard.SlotID mSlotID;
    /**
     * Created on the first init and reset on later inits, so data fed before an init is discarded.
     * It is null until the first init, so update, sign and verify all need a prior init.
     */
    private MessageDigest mDigest;
    private SmartCardPublicKey mPublicKey;
    private SmartCardPrivateKey mPrivateKey;
    private int mKeyLength;
    
    // DER prefix of the SHA-1 DigestInfo structure
    private static final byte OID_SHA1withRSA[] =
    {
        0x30, 0x1F, 0x30, 0x07,
        0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 
        0x04, 0x14
    };

    public SmartCardSignature(SmartCard smartCard) {
    mSmartCard = smartCard;
    mProvider =  (SmartCardProvider) 
            Security.getProvider("TELTEMEX");
    }
    
    /**
     * Builds a new array, prefix first. The 13-byte prefix here plus a 20-byte SHA-1 digest gives
     * 33 bytes.
     */
    byte[] concatOidAndHash(byte[] oid, byte[] hash) {
        byte[] bytes = new byte[oid.length + hash.length];
        System.arraycopy(oid, 0, bytes, 0, oid.length);
        System.arraycopy(hash, 0, bytes, oid.length, hash.length);
        return bytes;
    }

    /**
     * No parameters are supported: getting one returns null and setting one is ignored.
     */
    @Override
    protected Object engineGetParameter(String param)
            throws InvalidParameterException {
        return null;
    }

    /**
     * Accepts only this package's card key. A key whose slot is empty or lacks a private key is
     * rejected before any digest setup. Card access failures surface as InvalidKeyException
     * carrying the cause's message.
     */
    @Override
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof SmartCardPrivateKey)) {
            Log.d(LOG_TAG, "engineInitSign: not teltemex key");
            throw new InvalidKeyException("not teltemex key");
        }
        mPrivateKey = (SmartCardPrivateKey) key;
        mSlotID = mPrivateKey.getSlotID();
        try {
            mSlot = mSmartCard.getSlot(mSlotID);
            if (mSlot.isEmpty() || !mSlot.getSlotInfo().hasPrivateKey()) {
                Log.d(LOG_TAG, "engineInitSign: no key in slot");
                throw new InvalidKeyException("no key in slot");
            }
            mKeyLength = mSlot.getKeyLength();
            if (mDigest == null) {
                mDigest = MessageDigest.getInstance("SHA1");
            } else {
                mDigest.reset();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new InvalidKeyException("NoSuchAlgorithmException: " + e.getMessage());
        } 
        catch (SmartCardConnectionException e) {
            e.printStackTrace();
            throw new InvalidKeyException("Smartcard Connection Exception:" + e.getMessage());
        } catch (SmartCardInternException e) {
            e.printStackTrace();
            throw new InvalidKeyException("SmartCardInternException:" + e.getMessage());
        } catch (SmartCardServiceException e) {
            e.printStackTrace();
            throw new InvalidKeyException("SmartCardServiceException:" + e.getMessage());
        }
    }

    /**
     * Mirrors sign init, but needs a SmartCardPublicKey and a slot that reports a public key. The
     * same digest object is reused between signing and verifying.
     */
    @Override
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof SmartCardPublicKey)) {
            Log.d(LOG_TAG, "engineInitSign: not teltemex key");
            throw new InvalidKeyException("not teltemex key");
        }
        mPublicKey = (SmartCardPublicKey) key;
        mSlotID = mPublicKey.getSlotID();
        try {
            mSlot = mSmartCard.getSlot(mSlotID);
            if (mSlot.isEmpty() || !mSlot.getSlotInfo().hasPublicKey()) {
                Log.d(LOG_TAG, "engineInitSign: no key in slot");
                throw new InvalidKeyException("no key in slot");
            }
            mKeyLength = mSlot.getKeyLength();
            if (mDigest == null) {
                mDigest = MessageDigest.getInstance("SHA1");
            } else {
                mDigest.reset();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new InvalidKeyException("NoSuchAlgorithmException: " + e.getMessage());
        } catch (SmartCardConnectionException e) {
            e.printStackTrace();
            throw new InvalidKeyException("Smartcard Connection Exception:" + e.getMessage());
        } catch (SmartCardInternException e) {
            e.printStackTrace();
            throw new InvalidKeyException("SmartCardInternException:" + e.getMessage());
        } catch (SmartCardServiceException e) {
            e.printStackTrace();
            throw new InvalidKeyException("SmartCardServiceException:" + e.getMessage());
        }
    }

    @Override
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {    
    }

    /**
     * Finishing the digest resets it, so the next message starts fresh without another init. Card
     * and login errors become SignatureException.
     */
    @Override
    protected byte[] engineSign() throws SignatureException {
        byte[] data = concatOidAndHash(OID_SHA1withRSA, mDigest.digest());
        try {
            mSlot = mSmartCard.getSlot(mSlotID);
            mProvider.login(null, null);
            byte[] signature = mSlot.sign(data);
            mProvider.logout();
            return signature;

        } catch (SmartCardConnectionException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (SmartCardInternException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (SmartCardServiceException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (LoginException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        }
    }

    @Override
    protected void engineUpdate(byte input) throws SignatureException {
        // Bytes go straight into the SHA-1 digest; nothing reaches the card until sign or verify.
        mDigest.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len)
            throws SignatureException {
        mDigest.update(input, offset, len);
    }

    /**
     * The slot's output must equal the locally built prefix plus digest exactly. Any difference,
     * including in length, gives false rather than an exception.
     */
    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        byte[] data = concatOidAndHash(OID_SHA1withRSA, mDigest.digest());
        byte[] buffer = new byte[mKeyLength];
        byte[] result;
        try {
            mSlot = mSmartCard.getSlot(mSlotID);
            mProvider.login(null, null);
            result = mSlot.verify(sigBytes);
            mProvider.logout();
        } catch (SmartCardConnectionException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (SmartCardInternException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (SmartCardServiceException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        } catch (LoginException e) {
            e.printStackTrace();
            throw new SignatureException(e.getMessage());
        }

        return Arrays.equals(result, data);
    }
}
