/*
 * String and byte helpers for the request code: random alphanumeric strings from SecureRandom,
 * UTF-8 encoding, upper-case hex, and decoding with a named charset.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class Melon {
    public static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 62 symbols, so a length-16 string carries
            // about 95 bits.
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Upper-case hex, two digits a byte, as Rambutan decodes it.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF after the shift keeps negative bytes in range, so byte -1 (0xFF)
            // gives "FF" and 0x0A gives "0A".
            builder.append("0123456789ABCDEF".charAt((b >> 4) & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF));
        }
        return builder.toString();
    }

    public static String decodeString(byte[] bytes, String charset) throws UnsupportedEncodingException {
        // Throws UnsupportedEncodingException for an unknown charset name, unlike toBytes, which
        // always uses UTF-8.
        return new String(bytes, charset);
    }
}
