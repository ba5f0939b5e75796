/*
 * Generates an EC signing key in the Android keystore with the challenge embedded, then reads its
 * certificate chain back and encodes each certificate for the server. Any failure along the way
 * gives null rather than an exception, whether the algorithm is unsupported or the device cannot
 * attest.
 */
package app.core;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android key attestation: a fresh keystore key whose certificate chain carries the challenge
 * "id:ts", sent as {"challenge", "chain": [base64 DER, leaf first]}.
 */
public final class AttestationProvider {
    /**
     * One fixed alias, so each call generates its key under the same name and reads the chain back
     * by it.
     */
    static final String ALIAS = "zenvilin-attestation";

    /** The attestation, or null where the keystore cannot attest. */
    public static JSONObject attest(String id, long ts) {
        // For id "abc" and ts 42 the challenge is "abc:42", the same string returned next to the
        // chain.
        String challenge = id + ":" + ts;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAttestationChallenge(challenge.getBytes(StandardCharsets.UTF_8))
                    .build());
            generator.generateKeyPair();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore instance must be loaded, with no parameter, before its entries
            // can be read.
            keyStore.load(null);
            Certificate[] chain = keyStore.getCertificateChain(ALIAS);
            if (chain == null) return null;
            JSONArray certs = new JSONArray();
            for (Certificate cert : chain) certs.put(Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
            return new JSONObject().put("challenge", challenge).put("chain", certs);
        } catch (Exception e) {
            return null;
        }
    }
}
