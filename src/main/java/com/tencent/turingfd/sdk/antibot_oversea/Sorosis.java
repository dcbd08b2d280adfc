/*
 * Holds a result code and a byte payload; ofCode builds a code-only result whose data is the
 * shared empty array.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

public class Sorosis {

    public static final byte[] EMPTY = new byte[0];

    public static Sorosis ofCode(int code) {
        return new Sorosis(code, EMPTY);
    }

    public int code;
    public byte[] data;

    public Sorosis(
            int code,
            byte[] data) {

        this.code = code;
        this.data = data;
    }
}
