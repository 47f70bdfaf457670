/*
 * Implements the CryptographyFacade operations on the JCE and a bundled Bouncy Castle build:
 * AES-CBC encryption and decryption, Diffie-Hellman key pairs and agreement, random bytes, digests
 * and hex coding. Loading the class registers the Bouncy Castle provider, and constructing it
 * hands the instance to HandlerRegistry. Bad inputs raise IllegalCrytographyArgumentException with
 * numeric codes, while library failures are wrapped in CryptograpyException. Keys from
 * generateDHKeyPair come back as hex text, and calculateDHAgreement expects its keys in that same
 * form.
 */
package com.fennolix.crypto.ew.impl;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.common.pki.EDTKeyPair;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.CryptograpyException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.internal.common.IllegalCrytographyArgumentException;
import com.fennolix.crypto.ew.util.EncryptionHelper;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ndbouncycastle.crypto.AsymmetricCipherKeyPair;
import org.ndbouncycastle.crypto.agreement.DHBasicAgreement;
import org.ndbouncycastle.crypto.generators.DHBasicKeyPairGenerator;
import org.ndbouncycastle.crypto.params.DHKeyGenerationParameters;
import org.ndbouncycastle.crypto.params.DHParameters;
import org.ndbouncycastle.crypto.params.DHPrivateKeyParameters;
import org.ndbouncycastle.crypto.params.DHPublicKeyParameters;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;
import org.ndbouncycastle.util.encoders.Hex;

public class BouncyCastleCryptographyFacade implements CryptographyFacade
{
    public static final String ALGORITHM_AES = "AES";

    /**
     * Fetched during class initialization, so a LOG_FACADE handler must already be registered in
     * HandlerRegistry when this class is first loaded.
     */
    private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry.getHandler(HandlerType.LOG_FACADE))
            .getLogger(BouncyCastleCryptographyFacade.class);

    static
    {
        Security.addProvider(new BouncyCastleProvider());
    }

    public BouncyCastleCryptographyFacade()
    {
        HandlerRegistry.setHandler(this);
    }

    public void notifyHandlersChanged()
    {
    }

    public byte[] encryptDataWithAES(byte[] initializationVector, byte[] encryptionKey, byte[] dataToEncrypt)
            throws CryptograpyException
    {
        byte[] result;
        // Null or empty data yields an empty array before the key and IV are checked, so empty
        // input never fails, even with no key.
        if ((dataToEncrypt == null) || (dataToEncrypt.length == 0))
        {
            result = new byte[0];
        }
        else
        {
            if ((encryptionKey == null) || (encryptionKey.length == 0))
                throw new IllegalCrytographyArgumentException(2001);
            if ((initializationVector == null) || (initializationVector.length == 0))
            {
                throw new IllegalCrytographyArgumentException(2002);
            }

            IvParameterSpec iv = new IvParameterSpec(initializationVector);
            SecretKeySpec k = new SecretKeySpec(encryptionKey, "AES");
            try
            {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding always adds at least one byte and
                // rounds up to a whole 16-byte block: 10 bytes become 16, and 16 become 32. A key
                // that is not 16, 24 or 32 bytes, or an IV that is not 16 bytes, makes init throw,
                // which surfaces as code 2003.
                aes.init(1, k, iv);
                result = aes.doFinal(dataToEncrypt, 0, dataToEncrypt.length);
            }
            catch (Exception e)
            {
                throw new CryptograpyException(2003, e);
            }

        }

        return result;
    }

    public byte[] decryptDataWithAES(byte[] initializationVector, byte[] encryptionKey, byte[] dataToDecrypt)
            throws CryptograpyException
    {
        byte[] result;
        if ((dataToDecrypt == null) || (dataToDecrypt.length == 0))
        {
            result = new byte[0];
        }
        else
        {
            if ((encryptionKey == null) || (encryptionKey.length == 0))
            {
                throw new IllegalCrytographyArgumentException(2001);
            }

            if ((initializationVector == null) || (initializationVector.length == 0))
            {
                throw new IllegalCrytographyArgumentException(2002);
            }

            IvParameterSpec iv = new IvParameterSpec(initializationVector);
            SecretKeySpec k = new SecretKeySpec(encryptionKey, "AES");
            try
            {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or IV or damaged padding fails in
                // doFinal and is reported as code 2004 with the cause attached.
                aes.init(2, k, iv);
                result = aes.doFinal(dataToDecrypt, 0, dataToDecrypt.length);
            }
            catch (Exception e)
            {
                throw new CryptograpyException(2004, e);
            }

        }

        return result;
    }

    public EDTKeyPair generateDHKeyPair(String pValue, String gValue) throws CryptograpyException
    {
        if ((pValue == null) || (pValue.length() == 0))
        {
            throw new IllegalCrytographyArgumentException(2005);
        }
        if ((gValue == null) || (gValue.length() == 0))
        {
            throw new IllegalCrytographyArgumentException(2006);
        }

        // p and g are parsed as hexadecimal text, so "17" means 23; a non-hex string throws
        // NumberFormatException, which this method does not wrap.
        DHParameters dhParams = new DHParameters(new BigInteger(pValue, 16), new BigInteger(gValue, 16));

        DHKeyGenerationParameters params = new DHKeyGenerationParameters(new SecureRandom(), dhParams);

        DHBasicKeyPairGenerator kpGen = new DHBasicKeyPairGenerator();
        kpGen.init(params);

        AsymmetricCipherKeyPair pair = kpGen.generateKeyPair();

        DHPublicKeyParameters pu1 = (DHPublicKeyParameters) pair.getPublic();
        DHPrivateKeyParameters pv1 = (DHPrivateKeyParameters) pair.getPrivate();

        BigInteger y = pu1.getY();
        BigInteger x = pv1.getX();
        try
        {
            // The public value y and the private exponent x each pass through
            // EncryptionHelper.get64SizedByteArray and are then hex-encoded, so the pair holds
            // ASCII hex bytes, public first, rather than raw numbers.
            byte[] hex_gx = Hex.encode(EncryptionHelper.get64SizedByteArray(y.toByteArray()));
            byte[] hex_x = Hex.encode(EncryptionHelper.get64SizedByteArray(x.toByteArray()));
            return new EDTKeyPair(hex_gx, hex_x);
        }
        catch (GeneralSecurityException gse)
        {
            throw new CryptograpyException(2007, gse);
        }
    }

    public byte[] calculateDHAgreement(String pValue, String gValue, byte[] privateKey, byte[] publicKey) throws CryptograpyException
    {
        if ((pValue == null) || (pValue.length() == 0))
        {
            throw new IllegalCrytographyArgumentException(2005);
        }
        if ((gValue == null) || (gValue.length() == 0))
        {
            throw new IllegalCrytographyArgumentException(2006);
        }
        if ((privateKey == null) || (privateKey.length == 0))
        {
            throw new IllegalCrytographyArgumentException(2008);
        }
        if ((publicKey == null) || (publicKey.length == 0))
        {
            throw new IllegalCrytographyArgumentException(2009);
        }

        // The key bytes are read as hex text, the format generateDHKeyPair produces: the bytes
        // '0','A' become the string "0A" and the value 10. The String is built with the platform
        // default charset.
        BigInteger x512 = new BigInteger(new String(privateKey), 16);
        BigInteger g_y512 = new BigInteger(new String(publicKey), 16);

        DHParameters dhParams = new DHParameters(new BigInteger(pValue, 16), new BigInteger(gValue, 16));

        DHPublicKeyParameters pu1 = new DHPublicKeyParameters(g_y512, dhParams);
        DHPrivateKeyParameters pv1 = new DHPrivateKeyParameters(x512, dhParams);

        DHBasicAgreement e1 = new DHBasicAgreement();
        e1.init(pv1);

        // The shared secret is the peer's public value raised to x mod p; unlike the key pair, it
        // is returned as the raw bytes from get64SizedByteArray, not as hex.
        BigInteger k1 = e1.calculateAgreement(pu1);

        // toByteArray gives two's complement, so it carries a leading zero byte when the top bit
        // of the value is set.
        byte[] binary_gxy = k1.toByteArray();
        try
        {
            byte[] result = EncryptionHelper.get64SizedByteArray(binary_gxy);
            return result;
        }
        catch (GeneralSecurityException gse)
        {
            throw new CryptograpyException("Could not format output.", gse);
        }
    }

    public byte[] generateRandomData(int bitSize) throws CryptograpyException
    {
        // Zero and negative sizes are rejected before any generator is created; the size goes into
        // the message text, and the code is set separately.
        if (bitSize <= 0)
        {
            IllegalCrytographyArgumentException icae = new IllegalCrytographyArgumentException(ErrorCodes
                    .getErrorString(2010, new StringBuilder().append(bitSize).toString()));
            icae.setErrorCode(2010);
            throw icae;
        }
        logger.debug("Generating random data of size " + bitSize + "bits using algorithm AES" + " ");
        try
        {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // The AES KeyGenerator accepts only 128, 192 or 256 bits, so other positive sizes fail
            // here and are reported as code 2011; 128 gives 16 random bytes.
            kgen.init(bitSize);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        }
        catch (Exception e)
        {
            CryptograpyException ce = new CryptograpyException(ErrorCodes.getErrorString(2011,
                    new StringBuilder().append(bitSize).toString()), e);
            ce.setErrorCode(2011);
            throw ce;
        }
    }

    public byte[] hash(byte[] toBeHashed, int hashType)
    {
        byte[] result;
        // Only null returns an empty array; an empty input is still digested and gives the
        // full-length hash of no data.
        if (toBeHashed == null)
        {
            result = new byte[0];
        }
        else
        {
            // Type 0 selects MD5, 1 selects SHA-1 and 2 selects SHA-256, giving digests of 16, 20
            // and 32 bytes.
            if ((hashType != 0) && (hashType != 1) && (hashType != 2))
            {
                throw new IllegalCrytographyArgumentException(2012);
            }
            MessageDigest md;
            try
            {
                switch (hashType)
                {
                    case 0:
                        md = MessageDigest.getInstance("MD5");
                        break;
                    case 1:
                        md = MessageDigest.getInstance("SHA-1");
                        break;
                    case 2:
                        md = MessageDigest.getInstance("SHA-256");
                        break;
                    // Never reached because of the check above; it lets the compiler treat md as
                    // assigned on every path.
                    default:
                        throw new CryptograpyException(2012);
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new CryptograpyException(2012, e);
            }

            result = md.digest(toBeHashed);
        }

        return result;
    }

    public byte[] encodeInHex(byte[] value)
    {
        // Null and empty input both give an empty array; otherwise each byte becomes two lowercase
        // hex characters, so {0x0A} gives "0a".
        return ((value == null) || (value.length == 0)) ? new byte[0] : Hex.encode(value);
    }

    public byte[] decodeHex(byte[] value)
    {
        // Null and empty input both give an empty array; otherwise each pair of hex characters
        // becomes one byte, so "0a" gives {10}.
        return ((value == null) || (value.length == 0)) ? new byte[0] : Hex.decode(value);
    }

    public HandlerType getType()
    {
        // TYPE is not declared in this class, so it comes from CryptographyFacade or one of its
        // superinterfaces.
        return TYPE;
    }
}
