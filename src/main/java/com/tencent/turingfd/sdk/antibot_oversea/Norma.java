/*
 * Base for request parts: subclasses write their fields in writeTo, and toByteArray runs it on a
 * fresh Lyra. That Lyra starts with 256 bytes of capacity and grows as needed.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.UnsupportedEncodingException;

/**
 * A part of a request that writes itself as tagged fields.
 */
public abstract class Norma {

    public abstract void writeTo(Lyra lyra) throws UnsupportedEncodingException;

    public byte[] toByteArray() throws UnsupportedEncodingException {
        Lyra lyra = new Lyra(256);
        writeTo(lyra);
        return lyra.toByteArray();
    }
}
