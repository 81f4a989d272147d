package com.brilano.stub.server;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the keys the native library holds. The Jni stand-in and the replacement server
 * derive every key from one setting, the system property {@code lh.stub.seed}: key(name) is the
 * hex HMAC-SHA256 of the name under the seed.
 */
public final class StubKeys {
    public static final String SEED_SETTING = "lh.stub.seed";

    private StubKeys() {
    }

    public static String key(String name) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] seed = System.getProperty(SEED_SETTING, "lh-stand-in").getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(seed, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(name.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16-byte AES key both sides use: the first 16 characters of key("aes"). */
    public static byte[] aesKey() {
        return key("aes").substring(0, 16).getBytes(StandardCharsets.US_ASCII);
    }
}
