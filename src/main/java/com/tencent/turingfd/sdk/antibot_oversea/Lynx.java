/*
 * Parses a Lyra byte stream into a tag map when constructed, then serves typed lookups. Type byte
 * 0 becomes an Integer built from its 4 value bytes, and any other type stays as raw bytes. A
 * repeated tag keeps its last value but its first position in the map.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reader of what Lyra writes: fields maps each tag to an Integer or a byte[]. Bytes that do not
 * hold a whole field throw.
 */
public class Lynx {
    public final Map<Integer, Object> fields = new LinkedHashMap<>();
    public String charset = "UTF-8";

    public Lynx(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.hasRemaining()) {
            int tag = buffer.getInt();
            int type = buffer.get();
            byte[] value = new byte[buffer.getInt()];
            buffer.get(value);
            // Only the int type is decoded; readers must know which tags hold ints, since
            // readBytes on an int tag returns null.
            fields.put(tag, type == Lyra.TYPE_INT ? (Object) ByteBuffer.wrap(value).getInt() : value);
        }
    }

    public int readInt(int tag, int defaultValue) {
        Object value = fields.get(tag);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public byte[] readBytes(int tag) {
        Object value = fields.get(tag);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public String readString(int tag) {
        byte[] value = readBytes(tag);
        // A missing tag or an int-typed value yields "" rather than null. Decoding happens on each
        // call, so changing charset after construction affects later reads.
        return value == null ? "" : new String(value, Charset.forName(charset));
    }
}
