/*
 * Keeps one verified policy in a static cache and acts on it for each threat the device reports.
 * loadPolicy fills the cache lazily, from the stored copy if it verifies and otherwise from a
 * built-in default; checkAndFetchPolicy starts a PolicyFetchTask when Utility reports that 24
 * hours have passed since LastUpdatePolicyTime. savePolicy accepts fetched bytes only after
 * parsePolicy has checked the CMS signature, the pinned signer key and the appId, platform and
 * customerId fields. isFlagShutdown and applyPolicy both read the cached policy object, mapping
 * the same threat bits to the same keys. The cache is static state written by the background fetch
 * and read from other callers.
 */
package com.lanretro.mobile;

import android.content.Context;
import android.util.Log;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;

import org.symbouncycastle.cert.X509CertificateHolder;
import org.symbouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.symbouncycastle.cms.CMSException;
import org.symbouncycastle.cms.CMSSignedData;
import org.symbouncycastle.cms.SignerInformation;
import org.symbouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.symbouncycastle.operator.OperatorCreationException;
import org.symbouncycastle.util.Store;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyManager2 {
    /**
     * Null only until the first loadPolicy; after that loadPolicy always leaves a non-null object,
     * even the default, and never rereads storage, so only savePolicy can change it.
     */
    private static JSONObject cachedPolicy = null;

    /**
     * Loading first gives callers a usable policy at once, since the fetch finishes later on
     * another thread.
     */
    public static void checkAndFetchPolicy(Context context) {
        loadPolicy(context);
        if (Utility.isIntervalElapsed(context, "LastUpdatePolicyTime", 86400000L)) {
            Log.i("App-Protection", "Fetching policy...");
            new PolicyFetchTask(context).execute(new Void[0]);
        } else {
            Log.i("App-Protection", "Skip to fetch policy.");
        }
    }

    /**
     * Maps one threat bit (1 emulator, 2 debugger, 4 rooted, 8 devOpts, 16 hidingRoot, 32 malware)
     * to its policy key; any other value, including a combination such as 3, leaves key null, opt
     * then finds nothing and the result is false.
     */
    public static boolean isFlagShutdown(Context context, int flag) {
        JSONObject flags = null;
        String key = null;

        loadPolicy(context);

        switch (flag) {
            case 1:
                key = "emulator";
                break;
            case 2:
                key = "debugger";
                break;
            case 4:
                key = "rooted";
                break;
            case 8:
                key = "devOpts";
                break;
            case 16:
                key = "hidingRoot";
                break;
            case 32:
                key = "malware";
                break;
        }

        if (cachedPolicy != null) {
            flags = cachedPolicy.optJSONObject("policy");
        }

        Utility.logDebug("Checking : " + key);
        // Only the exact value SHUTDOWN counts; ACTION, LOG_ONLY or a missing key all give false.
        // Unlike applyPolicy, the build type is not consulted here.
        return flags != null && "SHUTDOWN".equals(flags.opt(key));
    }

    /**
     * Returns true when some detected threat is set to ACTION and its bit is also set in flags. A
     * SHUTDOWN entry calls Utility.shutdown instead, but only when product is 1. Example: debugger
     * detected, policy debugger ACTION, flags 2 gives true; the same with flags 0 gives false.
     */
    public static boolean applyPolicy(Context context, int flags, boolean isTestDevice) {
        int detected = 0;
        boolean ret = false;
        int product = 0;

        // product is 1 only for a release build called with isTestDevice true; otherwise a
        // SHUTDOWN entry just logs the detection.
        if (Detective.isRelease && isTestDevice) {
            product = 1;
        } else {
            product = 0;
        }

        JSONObject policy = null;
        loadPolicy(context);
        try {
            // getJSONObject throws when the cache has no policy object, and the method then
            // returns false without running any check.
            policy = cachedPolicy.getJSONObject("policy");
            Utility.logDebug("Current policy : " + policy.toString(3));
        } catch (JSONException e) {
            return ret;
        }

        // The native check reports its detection bits in reversed order
        detected = Integer.reverse(Utility.runNativeCheck(context));

        // Bits are tested after reversal, so a native result of 0x40000000 becomes 2, the debugger
        // bit; the resulting bit values match the ones isFlagShutdown and the flags argument use.
        if ((detected & 2) > 0) {
            Log.d("App-Protection", "Running with debugging");
            if (product != 0 && "SHUTDOWN".equals(policy.opt("debugger"))) {
                Utility.shutdown("Running with debugging");
            } else if ("ACTION".equals(policy.opt("debugger")) && (flags & 2) > 0) {
                ret = true;
            }
        }

        if ((detected & 8) > 0) {
            Log.d("App-Protection", "Running on debug mode / dev options on");

            if (product !=0 && "SHUTDOWN".equals(policy.opt("devOpts"))) {
                Utility.shutdown("Running on debug mode / dev options on");
            } else if ("ACTION".equals(policy.opt("devOpts")) && (flags & 8) > 0) {
                ret = true;
            }
        }

        if ((detected & 1) > 0) {
            Log.d("App-Protection", "Running on an emulator");

            if (product != 0 && "SHUTDOWN".equals(policy.opt("emulator"))) {
                Utility.shutdown("Running on an emulator");
            } else if ("ACTION".equals(policy.opt("emulator")) && (flags & 1) > 0) {
                ret = true;
            }
        }

        if ((detected & 0x10) > 0) {
            Log.d("App-Protection", "Running on a root hidden device");

            if (product != 0 && "SHUTDOWN".equals(policy.opt("hidingRoot"))) {
                Utility.shutdown("Running on a root hidden device");
            } else if ("ACTION".equals(policy.opt("hidingRoot")) && (flags & 0x10) > 0) {
                ret = true;
            }
        }

        if ((detected & 4) > 0) {
            Log.d("App-Protection", "Running on a root device");

            if (product != 0 && "SHUTDOWN".equals(policy.opt("rooted"))) {
                Utility.shutdown("Running on a root device");
            } else if ("ACTION".equals(policy.opt("rooted")) && (flags & 4) > 0) {
                ret = true;
            }
        }

        // Malware comes from Utility's list rather than the native bits; any non-empty list
        // counts, and the check runs whatever ret already holds.
        JSONArray list = Utility.collectMalwareList(context);
        if (list != null && list.length() > 0) {
            if (product != 0 && "SHUTDOWN".equals(policy.opt("malware"))) {
                Utility.shutdown("Malware(s) found on the device");
            } else if ("ACTION".equals(policy.opt("malware")) && (flags & 0x20) > 0) {
                ret = true;
            }
            Log.d("App-Protection", "Malware(s) found on the device");
        }

        return ret;
    }

    /**
     * Tries the stored bytes first; if they are missing or fail parsePolicy, builds a default in
     * memory that shuts down on emulator or debugger and only logs the other four threats. The
     * default has version 0 and is not written to storage, so a later savePolicy with any other
     * version string replaces it.
     */
    private static void loadPolicy(Context context) {
        if (cachedPolicy == null) {
            cachedPolicy = parsePolicy(context, Utility.readPolicy(context));
            if (cachedPolicy != null) {
                Log.d("App-Protection", "Local policy loaded");
            } else {
                Log.d("App-Protection", "Loading default policy");

                cachedPolicy = new JSONObject();
                try {
                    cachedPolicy.put("appId", context.getPackageName());
                    cachedPolicy.put("platform", "android");
                    cachedPolicy.put("customerId", Utility.getCustomerId());
                    cachedPolicy.put("version", "0");

                    JSONObject tmpPolicy = new JSONObject();
                    tmpPolicy.put("emulator", "SHUTDOWN");
                    tmpPolicy.put("debugger", "SHUTDOWN");
                    tmpPolicy.put("rooted", "LOG_ONLY");
                    tmpPolicy.put("devOpts", "LOG_ONLY");
                    tmpPolicy.put("hidingRoot", "LOG_ONLY");
                    tmpPolicy.put("malware", "LOG_ONLY");

                    cachedPolicy.put("policy", tmpPolicy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the cache and the stored copy only when the verified version string differs from
     * the cached one; an incoming version 5 over a cached 5 leaves both untouched. The timestamp
     * is saved for every policy that verifies, so an unchanged policy still postpones the next
     * fetch, while bytes that fail verification leave it alone and the next check fetches again.
     */
    static void savePolicy(Context context, byte[] jsonByte) {
        JSONObject policy = parsePolicy(context, jsonByte);
        if (policy != null) {
            String version = policy.optString("version");
            Utility.logDebug("Checking policy version");
            if (cachedPolicy == null || (version != null && !version.equals(cachedPolicy.optString("version")))) {
                Log.d("App-Protection", "Saving policy");
                cachedPolicy = policy;
                Utility.writePolicy(context, jsonByte);
            }
            Utility.saveLong(context, "LastUpdatePolicyTime", System.currentTimeMillis());
        }
    }

    /**
     * Returns null for empty input or any failure. The bytes must be CMS signed data carrying the
     * JSON; each signer's certificate is found by signer ID, its signature is verified, and its
     * public key is compared with the pinned value before the content is parsed.
     */
    private static JSONObject parsePolicy(Context context, byte[] jsonByte) {
        JSONObject policy = null;

        if (jsonByte == null || jsonByte.length == 0) {
            return policy;
        }

        try {
            CMSSignedData sp = new CMSSignedData(jsonByte);
            Store certs = sp.getCertificates();
            for (Iterator rs = sp.getSignerInfos().getSigners().iterator(); rs.hasNext();) {
                SignerInformation signer = (SignerInformation)rs.next();
                // Takes the first certificate in the embedded store whose identifiers match this
                // signer.
                X509CertificateHolder cert = (X509CertificateHolder)certs.getMatches(signer.getSID()).iterator().next();

                X509Certificate x509Cert = new JcaX509CertificateConverter().getCertificate(cert);
                RSAPublicKey publicKey = (RSAPublicKey)x509Cert.getPublicKey();

                // Signum 1 makes the encoded key bytes read as a positive number, so toString(16)
                // yields plain lowercase hex with no sign, the form the pinned value is written
                // in.
                BigInteger encodedKey = new BigInteger(1, publicKey.getEncoded());
                String keyHex = encodedKey.toString(16);

                // The signature is checked before the key pin; either failure returns null at
                // once, discarding any policy parsed for an earlier signer.
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509Cert))) {
                    Log.d("App-Protection", "Policy verified - signature is matched!");

                    // Hex of the pinned signer's encoded public key
                    String pinnedCert = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100f6824a58f7d73f1a509a74493f60e0a5bb63eee42de93b85e0da49088e0e950f2d4ee35f00c04430ba59bde62d2aaa4ac9526e49f6acd644282d508e0ee08bc676ad411a76b66ecc6c172da394e19cfe5899e2d38af0a343f6809aca6a9d5b47f62c4cd1d042d26aab51861bdf70ed6365d97be93de02d1ace793beb37c4d7bcbc783f31fe965bb95b631d4cb73498de61cf8b31b18edf39c6e6c8b42740a7dd25f74b098f51de58b8c6c60de03cd627cb158bfff966d4a7f942a5d1241f0289516c2a3d4e4e411d8886f25456d0d7c54a0f250c707a3fd7d17a5565bd781c993f6cf7341545a77e565b2f6bb23bd1aaa5b7037405653e7124151bce10aa8d230203010001";

                    if (pinnedCert.equals(keyHex)) {
                        Log.d("App-Protection", "Policy verified - cert is pinned!");

                        // getContent yields the encapsulated bytes, which are decoded with the
                        // platform default charset.
                        byte[] jsonBytes = (byte[])sp.getSignedContent().getContent();
                        String dataStr = new String(jsonBytes);

                        Utility.logDebug("dataStr = " + dataStr);

                        JSONObject jsonObj = new JSONObject(dataStr);
                        policy = jsonObj;

                        Utility.logDebug("validated policy = " + policy.toString(3));
                    } else {
                        Log.d("App-Protection", "Failed to verify the policy - cert");
                        return null;
                    }
                } else {
                    Log.d("App-Protection", "Failed to verify the policy - signature");
                    return null;
                }
            }
        } catch (CMSException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OperatorCreationException e) {
            e.printStackTrace();
        }

        // Even a correctly signed policy is dropped unless its appId is this package, its platform
        // is android in any letter case, and its customerId equals the one Utility reports.
        if (policy != null) {
            if (!context.getPackageName().equals(policy.optString("appId"))) {
                Log.d("App-Protection", "Failed to verify the policy content");
                policy = null;
            } else if (!"android".equalsIgnoreCase(policy.optString("platform"))) {
                 Log.d("App-Protection", "Failed to verify the policy content");
                 policy = null;
            } else if (policy.optString("customerId") == null || !policy.optString("customerId").equals(Utility.getCustomerId())) {
                Log.d("App-Protection", "Failed to verify the policy content");
                policy = null;
            } else if (policy.optString("version") == null) {
                Log.d("App-Protection", "Failed to verify the policy content");
                policy = null;
            }
        }

        return policy;
    }
}
