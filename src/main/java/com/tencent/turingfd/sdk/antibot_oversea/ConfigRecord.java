/*
 * Decodes a config answer from a Lynx reader into plain fields. Missing tags leave the numbers at
 * 0, codeStates as an empty map and params as null.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.HashMap;
import java.util.Map;

/**
 * A config answer: serial (tag 0), version (tag 1), sync interval in seconds (tag 2), per-code
 * states (tag 3, code to state) and params (tag 4).
 */
public class ConfigRecord {
    public int serial;
    public int version;
    public long intervalSeconds;
    public Map<Integer, Object> codeStates = new HashMap<>();
    public Map<Integer, Object> params;

    public static ConfigRecord readFrom(Lynx lynx) {
        ConfigRecord record = new ConfigRecord();
        record.serial = lynx.readInt(0, 0);
        record.version = lynx.readInt(1, 0);
        // The int read widens into a long, so the interval can never exceed Integer.MAX_VALUE
        // seconds.
        record.intervalSeconds = lynx.readInt(2, 0);
        byte[] codeStates = lynx.readBytes(3);
        if (codeStates != null) {
            // Nested tags are decoded by a fresh Lynx over the sub-bytes, so the map values are
            // Integer or byte[] exactly as Lynx produces them.
            record.codeStates = new Lynx(codeStates).fields;
        }
        byte[] params = lynx.readBytes(4);
        if (params != null) {
            record.params = new Lynx(params).fields;
        }
        return record;
    }
}
