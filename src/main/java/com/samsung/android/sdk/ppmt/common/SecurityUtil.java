package com.samsung.android.sdk.ppmt.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    private static final String TAG = SecurityUtil.class.getSimpleName();

    /**
     * A one-way id made from the value and the key (HMAC-SHA256, lower-case hex), so the raw
     * device id never leaves the phone. Null when the hash is unavailable.
     */
    public static String encodeWithKey(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            Slog.e(TAG, "encodeWithKey failed. " + e);
            return null;
        }
    }
}
