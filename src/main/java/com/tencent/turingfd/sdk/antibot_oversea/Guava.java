/*
 * Immutable value for a session packet. The constructor keeps the array references as given, so
 * later changes to payload or extra show through it.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * A session packet: its type, the packed payload, the plain session key, extra bytes and flags.
 */
public class Guava {
    public final int type;
    public final byte[] payload;
    public final String sessionKey;
    public final byte[] extra;
    public final int flags;

    public Guava(int type, byte[] payload, String sessionKey, byte[] extra, int flags) {
        this.type = type;
        this.payload = payload;
        this.sessionKey = sessionKey;
        this.extra = extra;
        this.flags = flags;
    }
}
