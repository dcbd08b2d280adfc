/*
 * Builds a session packet: a random 16-character session key is encrypted with an RSA public key,
 * then serialized by Lyra with a fixed key identifier and published in sessionPacket. The public
 * key is parsed from the embedded Base64 DER text only while keyHolder.publicKey is null, and is
 * then cached there for later calls. Parse and encryption failures are swallowed, so a packet is
 * still built, only without the encrypted key bytes.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Perseus {
    /**
     * Holds the parsed public key across calls; a failed parse leaves it null, and the next call
     * tries again.
     */
    public final Herbaceous keyHolder = new Herbaceous();
    /**
     * Null until buildSessionPacket completes once; each later successful call replaces it.
     */
    public Guava sessionPacket = null;

    public final void buildSessionPacket() {
        Lyra lyra;
        // The plaintext key is kept for the Guava object below, while only its RSA-encrypted form
        // goes into the payload.
        String sessionKey = Melon.randomString(16);
        try {
            byte[] encryptedKey = null;
            Herbaceous herbaceous = this.keyHolder;
            if (herbaceous.publicKey == null) {
                PublicKey publicKey = null;
                try {
                    publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAlziWKDUmUdkDq9r6lYrmX6/hlSZWpCVyPTFzaTBy/X4Jrv9/nOFq/43QR5NSvXTHjYwI5phviybZBHDaXVv5OYrxyjEAj6koZEVz65ZV7Oy6vSaTsyq9HVogzU2Vm14qUfiZbEMMttNMc6As8kZtzqWsuaTrC6+ObA3AJS9r0QIDAQAB", Base64.DEFAULT)));
                } catch (Exception ignored) {
                }
                herbaceous.publicKey = publicKey;
            }
            byte[] keyBytes = Melon.toBytes(sessionKey);
            // The random session key is sent encrypted with the embedded RSA public key
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // With a null key, init throws, which is caught, leaving encryptedKey null.
                cipher.init(Cipher.ENCRYPT_MODE, herbaceous.publicKey);
                encryptedKey = cipher.doFinal(keyBytes);
            } catch (Exception ignored) {
            }
            lyra = new Lyra(128);
            lyra.charset = "UTF-8";
            lyra.writeInt(1, 0);
            // When encryption failed, the bytes entry is left out and only the int and string
            // entries are written.
            if (encryptedKey != null) {
                lyra.writeBytes(encryptedKey, 1);
            }
            lyra.writeString("test_keyid", 2);
        } catch (UnsupportedEncodingException e) {
            // If Lyra rejects the charset, nothing is published and any earlier sessionPacket
            // stays in place.
            return;
        }
        byte[] payload = lyra.toByteArray();
        Guava guava = new Guava(1, payload, sessionKey, null, 0);
        // The assignment is made under the instance lock, so code that reads the field while
        // holding the same lock sees the complete packet.
        synchronized (this) {
            this.sessionPacket = guava;
        }
    }
}
