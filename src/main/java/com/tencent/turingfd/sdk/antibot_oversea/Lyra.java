/*
 * Serialises tagged fields into an in-memory buffer in call order, each with a 9-byte header, and
 * toByteArray returns everything written so far. Norma subclasses call it from writeTo. For
 * example, writeInt(5, 3) appends 00000003, 00, 00000004, 00000005.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Writer of tagged fields: each is a 4-byte tag, a type byte (0 int, 1 bytes), a 4-byte length
 * and the value. Lynx reads them back.
 */
public class Lyra {
    public static final int TYPE_INT = 0;
    public static final int TYPE_BYTES = 1;
    public final ByteArrayOutputStream out;
    /**
     * Used only by writeString. Changing it before writing changes the string bytes, and an
     * unknown name throws UnsupportedEncodingException.
     */
    public String charset = "UTF-8";

    public Lyra(int capacity) {
        out = new ByteArrayOutputStream(capacity);
    }

    public void writeInt(int value, int tag) {
        writeField(tag, TYPE_INT, ByteBuffer.allocate(4).putInt(value).array());
    }

    public void writeBytes(byte[] value, int tag) {
        writeField(tag, TYPE_BYTES, value);
    }

    /**
     * A null value is written as "".
     */
    public void writeString(String value, int tag) throws UnsupportedEncodingException {
        writeField(tag, TYPE_BYTES, (value == null ? "" : value).getBytes(charset));
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeField(int tag, int type, byte[] value) {
        // ByteBuffer is big-endian by default, so tag and length go out most significant byte
        // first, which matches Lynx's getInt reads.
        byte[] head = ByteBuffer.allocate(9).putInt(tag).put((byte) type).putInt(value.length).array();
        out.write(head, 0, head.length);
        out.write(value, 0, value.length);
    }
}
