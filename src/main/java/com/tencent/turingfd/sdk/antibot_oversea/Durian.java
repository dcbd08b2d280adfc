/*
 * Decodes a config reply. status falls back to -1 when tag 0 is absent or not an int, and record
 * stays null when tag 1 is missing.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * A config reply: status (tag 0) and, when present, the record (tag 1).
 */
public class Durian {
    public int status;
    public ConfigRecord record;

    public void readFrom(Lynx lynx) {
        status = lynx.readInt(0, -1);
        byte[] recordBytes = lynx.readBytes(1);
        record = recordBytes == null ? null : ConfigRecord.readFrom(new Lynx(recordBytes));
    }
}
