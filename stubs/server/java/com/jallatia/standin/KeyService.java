// Stand-in for the credential toolkit's key service (outside the app): account check and enrolment,
// the secure channel (Diffie-Hellman, AES envelopes keyed by the negotiation the client encrypts to the
// service's certificate) and, inside it, CSR signing by the stand-in CA, registration, key commit and draw.
package com.jallatia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ndbouncycastle.asn1.x509.KeyUsage;
import org.ndbouncycastle.cms.CMSEnvelopedData;
import org.ndbouncycastle.cms.RecipientInformation;
import org.ndbouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class KeyService {
    static final BigInteger P = new BigInteger("9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d488cf8e31db8bcb7d"
            + "33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b", 16);
    static final BigInteger G = new BigInteger("153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749199681ee5b212c9b"
            + "96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc", 16);
    static final byte[] IV = Hex.decode("f3646298c31bd2975f86ce5970dd2fe2");

    /** One secure channel, named by its session cookie. */
    static final class Session {
        BigInteger privateKey;
        String publicKeyHex;
        String serverUID;
        String secureId;
        byte[] key;
        /** Opened with the registration code (registration) rather than the password (key draw). */
        boolean byRegistrationCode;
    }

    private final CredentialStore mStore;
    private final StandInCA mCA;
    private final StandInCA.Identity mIdentity;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();

    KeyService(CredentialStore store, StandInCA ca) throws Exception {
        mStore = store;
        mCA = ca;
        mIdentity = ca.newIdentity("keyservice@ks.standin", KeyUsage.keyEncipherment);
    }

    X509Certificate getCertificate() {
        return mIdentity.certificate;
    }

    synchronized String answer(Document request, HttpExchange exchange) throws Exception {
        String type = JallatiaServices.text(request, "Request");
        if ("KS_ACCTCHECK".equals(type)) {
            CredentialStore.Account account = mStore.get(JallatiaServices.text(request, "UserRef"));
            if (account == null || !account.isRegistered()) {
                return reply(type, "UNKNOWN", "");
            }
            return reply(type, "VALID", "<Applications><App><AppName>SECUREMAIL</AppName><AppStatus>STANDARD</AppStatus></App></Applications>");
        }
        if ("KS_ACCTENROLL".equals(type)) {
            CredentialStore.Account account = mStore.get(JallatiaServices.text(request, "UserRef"));
            boolean codeValid = account != null && account.registrationCode != null
                    && account.registrationCode.equals(JallatiaServices.text(request, "RegCode"));
            return reply(type, codeValid ? "OK" : "INVALID", "");
        }
        if ("KS_KSSINITIATE".equals(type)) {
            Session session = new Session();
            session.privateKey = new BigInteger(P.bitLength() - 1, mRandom);
            session.publicKeyHex = hex64(G.modPow(session.privateKey, P));
            session.serverUID = "KS" + Long.toHexString(mRandom.nextLong());
            String id = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
            mSessions.put(id, session);
            exchange.getResponseHeaders().add("Set-Cookie", "KSSESSION=" + id + "; Path=/");
            return reply(type, "OK", "<KSSBLOB>" + session.publicKeyHex + "_" + new String(Hex.encode(session.serverUID.getBytes()))
                    + "</KSSBLOB>");
        }
        Session session = mSessions.get(cookie(exchange));
        if (session == null) {
            return reply(type, "DENIED", "");
        }
        if ("KS_KSSNEGOTIATE".equals(type)) {
            return negotiate(session, JallatiaServices.text(request, "KSSBLOB"));
        }
        if ("KS_KSSENVELOPE".equals(type) && session.key != null) {
            byte[] inner = aes(Cipher.DECRYPT_MODE, session.key,
                    Base64.getMimeDecoder().decode(JallatiaServices.text(request, "KSSBLOB")));
            String answer = enveloped(session, JallatiaServices.parse(inner));
            return reply(type, "OK", "<KSSBLOB>" + Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, session.key, answer.getBytes("UTF-8"))) + "</KSSBLOB>");
        }
        return reply(type, "DENIED", "");
    }

    /** Blob: hex(user ID) _ client DH public key (hex) _ hex(negotiation data enveloped to this service). */
    private String negotiate(Session session, String blob) throws Exception {
        String[] parts = blob.split("_");
        String userId = new String(Hex.decode(parts[0]), "UTF-8");
        byte[] cms = Hex.decode(parts[2]);
        CMSEnvelopedData enveloped = new CMSEnvelopedData(cms);
        RecipientInformation recipient = (RecipientInformation) enveloped.getRecipientInfos().getRecipients().iterator().next();
        // negotiation data: hex(random key) _ hex(SHA-1(temporary password, server key, client key, random key, user, server UID))
        String[] negotiation = new String(recipient.getContent(mIdentity.key, StandInCA.PROVIDER), "UTF-8").split("_");
        byte[] random = Hex.decode(negotiation[0]);
        byte[] proof = Hex.decode(negotiation[1]);

        CredentialStore.Account account = mStore.get(userId);
        boolean byCode = false;
        boolean proven = false;
        if (account != null && account.registrationCode != null) {
            byte[] temporary = sha1((userId.toLowerCase() + account.registrationCode).getBytes("UTF-8"));
            proven = byCode = MessageDigest.isEqual(proof, proof(temporary, session, parts[1], random, userId));
        }
        if (!proven && account != null && account.passwordHash != null) {
            proven = MessageDigest.isEqual(proof, proof(Hex.decode(account.passwordHash), session, parts[1], random, userId));
        }
        if (!proven) {
            return reply("KS_KSSNEGOTIATE", "DENIED", "");
        }
        byte[] shared = get64(new BigInteger(parts[1], 16).modPow(session.privateKey, P));
        byte[] a = aes(Cipher.ENCRYPT_MODE, random, shared);
        byte[] key = new byte[32];
        System.arraycopy(md5(a, 0, a.length / 2), 0, key, 0, 16);
        System.arraycopy(md5(a, a.length / 2, a.length / 2), 0, key, 16, 16);
        session.key = key;
        session.secureId = account.secureId;
        session.byRegistrationCode = byCode;
        return reply("KS_KSSNEGOTIATE", "OK", "<KSSBLOB>" + new String(Hex.encode(aes(Cipher.ENCRYPT_MODE, random, cms))) + "</KSSBLOB>");
    }

    private String enveloped(Session session, Document request) throws Exception {
        String type = JallatiaServices.text(request, "Request");
        CredentialStore.Account account = mStore.get(JallatiaServices.text(request, "UserRef"));
        if (account == null || !account.secureId.equalsIgnoreCase(session.secureId)) {
            return reply(type, "DENIED", "");
        }
        if ("KSS_KEYDRAW".equals(type) && !session.byRegistrationCode && account.isRegistered()) {
            return reply(type, "OK", "<UserRef>" + JallatiaServices.escape(account.secureId) + "</UserRef><KeyPrincipal>"
                    + account.keyPrincipal + "</KeyPrincipal><PKCS12 purpose=\"cipher\">" + account.cipherPkcs12
                    + "</PKCS12><PKCS12 purpose=\"sign\">" + account.signPkcs12 + "</PKCS12>");
        }
        if (!session.byRegistrationCode) {
            return reply(type, "DENIED", "");
        }
        if ("KSS_KEYCSR".equals(type)) {
            StringBuilder answer = new StringBuilder();
            NodeList requests = request.getElementsByTagName("PKCS10");
            for (int i = 0; i < requests.getLength(); i++) {
                Element csr = (Element) requests.item(i);
                String purpose = csr.getAttribute("purpose");
                int usage = "sign".equals(purpose) ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                        : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
                X509Certificate issued = mCA.issue(Base64.getMimeDecoder().decode(csr.getTextContent()), account.secureId, usage);
                answer.append("<PKCS7 purpose=\"").append(purpose).append("\">")
                        .append(Base64.getEncoder().encodeToString(mCA.chain(issued))).append("</PKCS7>");
            }
            return reply(type, "VALID", answer.toString());
        }
        if ("KSS_ACCTREGISTER".equals(type)) {
            account.passwordHash = JallatiaServices.text(request, "PasswordHash");
            account.passwordCrypt = JallatiaServices.text(request, "PasswordCrypt");
            account.passwordKeyCrypt = JallatiaServices.text(request, "PasswordKeyCrypt");
            account.challengeAnswerHash = JallatiaServices.text(request, "ChallengeAnswerHash");
            account.challenges.clear();
            NodeList challenges = request.getElementsByTagName("Challenge");
            for (int i = 0; i < challenges.getLength(); i++) {
                account.challenges.add(challenges.item(i).getTextContent());
            }
            return reply(type, "OK", "");
        }
        if ("KSS_KEYCOMMIT".equals(type) && account.passwordHash != null) {
            NodeList containers = request.getElementsByTagName("PKCS12");
            for (int i = 0; i < containers.getLength(); i++) {
                Element container = (Element) containers.item(i);
                if ("sign".equals(container.getAttribute("purpose"))) {
                    account.signPkcs12 = container.getTextContent();
                } else {
                    account.cipherPkcs12 = container.getTextContent();
                }
            }
            NodeList certificates = request.getElementsByTagName("X509");
            for (int i = 0; i < certificates.getLength(); i++) {
                Element certificate = (Element) certificates.item(i);
                if ("sign".equals(certificate.getAttribute("purpose"))) {
                    account.signX509 = certificate.getTextContent();
                } else {
                    account.cipherX509 = certificate.getTextContent();
                }
            }
            account.keyPrincipal = JallatiaServices.text(request, "KeyPrincipal");
            account.keyAuthorityList = JallatiaServices.text(request, "KeyAuthorityList");
            account.registrationCode = null;
            return reply(type, "OK", "");
        }
        return reply(type, "DENIED", "");
    }

    private static byte[] proof(byte[] temporary, Session session, String clientKeyHex, byte[] random, String userId)
            throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(temporary);
        sha1.update(Hex.decode(session.publicKeyHex));
        sha1.update(Hex.decode(clientKeyHex));
        sha1.update(random);
        sha1.update(userId.getBytes());
        sha1.update(session.serverUID.getBytes());
        return sha1.digest();
    }

    private static String reply(String type, String status, String body) {
        return "<Info><Response>" + type + "</Response><Status>" + status + "</Status>" + body + "</Info>";
    }

    private static String cookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1).trim();
    }

    private static byte[] get64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[64];
        int length = Math.min(bytes.length, 64);
        System.arraycopy(bytes, bytes.length - length, result, 64 - length, length);
        return result;
    }

    private static String hex64(BigInteger value) {
        return new String(Hex.encode(get64(value)));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return aes.doFinal(data);
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static byte[] md5(byte[] data, int offset, int length) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data, offset, length);
        return md5.digest();
    }
}
