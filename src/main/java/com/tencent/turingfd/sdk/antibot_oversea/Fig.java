/*
 * Writes the request's extra string values, each under the tag parsed from its key, so key "275"
 * goes out as tag 275.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The request's extra values under numeric keys ("274" IMEI, "275" Android ID, "276" IMSI, "101"
 * channel, "264" device id, ...), each written under its key as tag.
 */
public class Fig extends Norma {
    public final HashMap<String, String> values = new HashMap<>();

    @Override
    public void writeTo(Lyra lyra) throws UnsupportedEncodingException {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // HashMap iteration decides the write order. A key that isn't a decimal integer throws
            // NumberFormatException and stops the whole write.
            lyra.writeString(entry.getValue(), Integer.parseInt(entry.getKey()));
        }
    }
}
