/*
 * Encrypts and decrypts bytes with AES/ECB/PKCS5Padding, under a key the caller passes or one
 * derived from the app id.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-byte key, for the values Rambutan stores.
 */
public class SimpleCipher {

    public static byte[] defaultKey() {
        // Arrays.copyOf cuts the UTF-8 bytes at 16 or pads them with zero bytes, so the key is
        // always 16 bytes long; app id "abc" gives the 12 bytes of "turingfd_abc" plus four zeros.
        return Arrays.copyOf(("turingfd_" + Grapefruit.appId).getBytes(StandardCharsets.UTF_8), 16);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
