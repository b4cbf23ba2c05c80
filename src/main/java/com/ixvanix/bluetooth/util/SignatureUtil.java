/*
 * Signs a string with a shared key using HMAC-SHA1. The 20-byte digest comes back as 28 characters
 * of URL-safe Base64.
 */
package com.ixvanix.bluetooth.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * HMAC-SHA1 of data keyed with key (RFC 2104), as URL-safe Base64 without line breaks.
     */
    public static String calculateRFC2104HMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        // Rejects a null or empty key up front, because SecretKeySpec refuses an empty key array.
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("empty key");
        }
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1_ALGORITHM));
        byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the text on one line so it fits in
        // a query parameter.
        return Base64.encodeToString(rawHmac, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
