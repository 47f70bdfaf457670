/*
 * Exposes the card's key slots as a KeyStore. engineLoad must run first: it rebuilds an
 * alias-to-slot map from the card. After that, the read methods answer from that map without
 * touching the card. Each entry records a slot ID, an optional X.509 certificate and an optional
 * private-key object built from the slot ID. The certificate is either a stored one or a wrapper
 * around a stored public key. Write methods update the map, then push certificate, keys and name
 * to the slot between a provider login and logout, and deleting clears the slot. Loading from and
 * storing to streams are refused.
 */
package com.teltemex.android.security.provider;

import android.util.Log;

import com.teltemex.android.SmartCard;
import com.teltemex.android.SmartCardConnectionException;
import com.teltemex.android.SmartCardException;
import com.teltemex.android.SmartCardInternException;
import com.teltemex.android.SmartCardServiceException;
import com.teltemex.android.security.SmartCardProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * A KeyStore relies on SmartCard driver to protect the confidentiality of your
 * keys
 */
public class SmartCardKeyStore extends KeyStoreSpi {
    
    private static final String LOG_TAG = "SmartCardKeyStore";

    /**
     * Looks up the registered security provider by name, so that write operations can log in and
     * out through it. The alias map stays empty until engineLoad fills it from the card.
     */
    public SmartCardKeyStore(SmartCard smartCard) {
        mSmartCard = smartCard;
        mProvider = (SmartCardProvider) Security.getProvider("TELTEMEX");
        mAliases = new HashMap<String, SlotEntry>();
    }

    /**
     * One alias's view of a card slot: the slot it lives in, the certificate shown for it (null
     * when none) and a private-key object (null when the slot holds no private key).
     */
    private static class SlotEntry {
        public SmartCard.SlotID slotID;
        public X509Certificate certificate = null;
        public SmartCardPrivateKey key;
    }

    /**
     * Maps alias to slot entry. syncAliases rebuilds it from the card, and the set and delete
     * methods update it in place, so read methods see only what the last load and later writes put
     * here.
     */
    private Map<String, SlotEntry> mAliases;
    private SmartCard mSmartCard;
    SmartCardProvider mProvider;

    /**
     * Card serial read during sync, used only to build default aliases for unnamed slots.
     */
    private int mSerial;

    /**
     * Set by syncAliases only for connection failures, so engineLoad can turn it into an
     * IOException. Other card errors during sync leave it null.
     */
    private Exception mSyncError;

    /**
     * Returns the ID of the lowest-numbered slot that the card itself reports empty, ignoring the
     * alias map. Slot index i maps to the i-th SlotID constant. The array from getSlots is read up
     * to MAX_SLOT_NUM entries, so it must hold at least that many.
     */
    private SmartCard.SlotID getNextEmptySlot() throws KeyStoreException {
        try {
            SmartCard.Slot[] slots = mSmartCard.getSlots();
            for (int i = 0; i < SmartCardProviderConstants.MAX_SLOT_NUM; i++) {
                if (slots[i].isEmpty()) {
                    return SmartCard.SlotID.values()[i];
                }
            }
        } catch (SmartCardException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        }
        // Reached when all MAX_SLOT_NUM slots report non-empty.
        throw new KeyStoreException("KeyStore Full");
    }

    /**
     * Rebuilds the alias map from scratch. Each non-empty slot becomes one entry, keyed by its
     * stored name or, when unnamed, by a generated alias. A connection failure aborts the scan and
     * is recorded for engineLoad. Internal or service failures abort it without recording, so the
     * map keeps only the slots read before the failure.
     */
    private void syncAliases() {

        mAliases.clear();
        mSyncError = null;
        try {

            SmartCard.Slot[] slots = mSmartCard.getSlots();
            mSerial = mSmartCard.getSerial();
            // Slot position i doubles as the index into SlotID.values(), so this relies on slot
            // order and enum order matching.
            for (int i = 0; i < slots.length; i++)
            {
                SmartCard.Slot.SlotInfo info = slots[i].getSlotInfo();
                if (info.isEmpty()) {
                    continue;
                }
                SlotEntry entry = new SlotEntry();
                entry.slotID = SmartCard.SlotID.values()[i];
                // A stored certificate takes precedence. Otherwise a bare public key is wrapped in
                // a PublicKeyCertificate so callers still get a Certificate. If building either
                // fails, the entry is kept with no certificate.
                if (info.hasCertificate()) {
                    try {
                        entry.certificate = new SmartCardCertificate(
                                slots[i].getCertificate(),
                                SmartCard.SlotID.values()[i]);
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    }
                } else if (info.hasPublicKey()) {
                    try {
                        entry.certificate = new SmartCardCertificate(
                                new PublicKeyCertificate(slots[i].getPublicKey()),
                                SmartCard.SlotID.values()[i]);
                        
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                if (info.hasPrivateKey()) {
                    entry.key = new SmartCardPrivateKey(SmartCard.SlotID.values()[i]);
                }

                // The default alias is the serial, then ":Container:", the slot index and a
                // literal "1". For example, serial 1234 and slot 2 give 1234:Container:21.
                String alias = info.hasName() ? 
                        slots[i].getName() : mSerial+":Container:"+i+"1";
                mAliases.put(alias, entry);
            }

        } catch (SmartCardConnectionException e) {
            e.printStackTrace();
            mSyncError = e;
        } catch (SmartCardInternException e) {
            e.printStackTrace();
        } catch (SmartCardServiceException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Enumeration<String> engineAliases() {
        // Returns the keys of a copy, so later changes to the map do not disturb the caller's
        // enumeration.
        Hashtable<String, SlotEntry> aliases = new Hashtable<String, SlotEntry>(
                mAliases);
        return aliases.keys();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return mAliases.containsKey(alias);
    }

    /**
     * Unknown aliases are ignored. The slot is cleared on the card first and the alias is dropped
     * only if that succeeds, so a card error leaves the entry in place.
     */
    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        if (mAliases.containsKey(alias)) {
            try {
                mSmartCard.getSlot(mAliases.get(alias).slotID).clear();
                mAliases.remove(alias);
            } catch (SmartCardConnectionException e) {
                e.printStackTrace();
                throw new KeyStoreException(e.getMessage());
            } catch (SmartCardInternException e) {
                e.printStackTrace();
                throw new KeyStoreException(e.getMessage());
            } catch (SmartCardServiceException e) {
                e.printStackTrace();
                throw new KeyStoreException(e.getMessage());
            }
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        SlotEntry entry = mAliases.get(alias);
        return entry != null ? entry.certificate : null;
    }

    /**
     * Linear scan comparing with equals. If several aliases hold equal certificates, which one
     * comes back depends on HashMap iteration order.
     */
    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, SlotEntry> ent : mAliases.entrySet()) {
            if (ent.getValue() != null && ent.getValue().certificate != null &&
                    ent.getValue().certificate.equals(cert)) {
                return ent.getKey();
            }
        }
        Log.d(LOG_TAG, "engineGetCertificateAlias: returns null");
        return null;
    }

    /**
     * No chain is kept, so the chain is just the entry's own certificate. It is null when the
     * alias is unknown or has no certificate.
     */
    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate[] chain = new Certificate[]{engineGetCertificate(alias)};
        if (chain[0] == null) {
            Log.d(LOG_TAG, "engineGetCertificateChain: returns null");
            chain = null;
        }
        return chain;
    }

    /**
     * Creation dates are not kept, so this returns null for every alias.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    /**
     * Only a null password is accepted: a non-null one yields null rather than an exception. The
     * result is the entry's slot key object, or null when the slot has no private key.
     */
    @Override
    public Key engineGetKey(String alias, char[] passwd)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (passwd != null) {
            return null;
        }
        if (mAliases.containsKey(alias)) {
            return mAliases.get(alias).key;
        }
        return null;
    }

    /**
     * True whenever a certificate is present, even if the entry also holds a private key, so one
     * alias can be both a certificate entry and a key entry.
     */
    @Override
    public boolean engineIsCertificateEntry(String alias) {
        if (mAliases.containsKey(alias)) {
            return mAliases.get(alias).certificate != null;
        } else {
            return false;
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        if (mAliases.containsKey(alias)) {
            return mAliases.get(alias).key != null;
        } else {
            return false;
        }
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        // Only a null stream is allowed and the password is ignored. Every load re-reads the card
        // and replaces the current map.
        if (stream != null) { // The card provider does not have input store
            throw new NoSuchAlgorithmException("InputStream should be null");
        }
        syncAliases();
        if (mSyncError != null) {
            throw new IOException(mSyncError);
        }
        Log.d(LOG_TAG, "eigineLoaded with Size: "+ mAliases.size());
    }

    /**
     * An existing alias keeps its slot, and only its certificate is replaced. A new alias gets the
     * first empty card slot, and its map entry is added before the card write and not removed if
     * that write throws. The cast requires an X509Certificate.
     */
    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {
        
        SmartCard.Slot slot;
        if (mAliases.containsKey(alias)) {
            mAliases.get(alias).certificate = (X509Certificate) cert;
        } else {
            // Rejects a new alias once the map already holds MAX_SLOT_NUM aliases, before
            // getNextEmptySlot asks the card.
            if (mAliases.size() < SmartCardProviderConstants.MAX_SLOT_NUM) {
                SlotEntry entry = new SlotEntry();
                entry.slotID = getNextEmptySlot();
                entry.certificate = (X509Certificate) cert;
                mAliases.put(alias, entry);
            } else {
                throw new KeyStoreException("KeyStore Full");
            }
        }
        try {
            slot = mSmartCard.getSlot(mAliases.get(alias).slotID);
            mProvider.login(null, null);
            slot.setCertificate(mAliases.get(alias).certificate);
            mProvider.logout();
        } catch (SmartCardException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        } catch (LoginException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        }
    }

    /**
     * Stores an RSA private key and its certificate in one slot. The key must be a
     * SmartCardPrivateKey, which names an existing slot, or an RSAPrivateCrtKey. A plain
     * RSAPrivateKey passes the first type test but is refused by the second. chain must be
     * non-null, with an X509Certificate first.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] passwd,
            Certificate[] chain) throws KeyStoreException {
        if (passwd != null) {
            throw new KeyStoreException("no key password are supported");
        }
        SmartCardPrivateKey smartCardPrivateKey = null;
        if (!(key instanceof RSAPrivateKey) && 
                !(key instanceof RSAPrivateCrtKey) &&
                !(key instanceof SmartCardPrivateKey)) {
            Log.d(LOG_TAG, "engineSetKeyEntry: not a support key type, RSA private key only");
            throw new KeyStoreException("not a support key type, " +
                    "RSA private key only");
        } else {
            if (key instanceof SmartCardPrivateKey) {
                smartCardPrivateKey = (SmartCardPrivateKey) key; 
            } else if (!(key instanceof RSAPrivateCrtKey)) {
                throw new KeyStoreException("RSA private CRT key required");
            }
        }
        if (!(chain[0] instanceof X509Certificate)) {
            Log.d(LOG_TAG, "engineSetKeyEntry: not a valid certificate");
            throw new KeyStoreException("not a valid certificate");
        }
        // The cast to RSAPublicKey happens before any map change, so a certificate with a non-RSA
        // key throws ClassCastException and leaves the store untouched.
        RSAPublicKey publicKey = (RSAPublicKey) chain[0].getPublicKey();

        // For an existing alias the slot stays the same and a fresh slot key object replaces the
        // old key. A new alias takes the card key's own slot or, for outside key material, the
        // first empty card slot.
        if (mAliases.containsKey(alias)) {
            mAliases.get(alias).certificate = (X509Certificate) chain[0];
            mAliases.get(alias).key = new SmartCardPrivateKey(mAliases.get(alias).slotID);
            
        } else {
            if (mAliases.size() >= SmartCardProviderConstants.MAX_SLOT_NUM) {
                Log.d(LOG_TAG, "engineSetKeyEntry: KeyStore Full");
                throw new KeyStoreException("KeyStore Full");
            }
            SlotEntry entry = new SlotEntry();
            if (key instanceof SmartCardPrivateKey) {
                entry.slotID = smartCardPrivateKey.getSlotID();
            } else {
                entry.slotID = getNextEmptySlot();
            }
            entry.certificate = (X509Certificate) chain[0];
            mAliases.put(alias, entry);
            mAliases.get(alias).key = new SmartCardPrivateKey(mAliases.get(alias).slotID);
        }
        try {
            SmartCard.Slot slot = mSmartCard.getSlot(mAliases.get(alias).slotID);
            mProvider.login(null, null);
            // Key material is written only when it came from outside the card, as the private key
            // plus the certificate's public key. A PublicKeyCertificate wrapper is not written
            // back as a certificate, so a slot that only had a public key stays that way.
            if (!(key instanceof SmartCardPrivateKey)){
                slot.setPrivateKey((RSAPrivateCrtKey) key);
                
                slot.setPublicKey(publicKey);
            }
            if (!(chain[0] instanceof PublicKeyCertificate)) {
                slot.setCertificateRaw(chain[0].getEncoded());
            }
            // The alias is stored as the slot name, so the next sync finds the entry under the
            // same alias instead of a generated one.
            slot.setName(alias);
            mProvider.logout();

        } catch (SmartCardException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        } catch (LoginException e) {
            e.printStackTrace();
            throw new KeyStoreException(e);
        }
    }

    /**
     * Encoded key bytes are never accepted.
     */
    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("key format not supported");
    }

    @Override
    public int engineSize() {
        return mAliases.size();
    }

    /**
     * The card is the storage, so writing the store to a stream is refused.
     */
    @Override
    public void engineStore(OutputStream os, char[] passwd)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        throw new IOException("can not store a smartcard keystore to file");
    }

}
