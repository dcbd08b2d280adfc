/*
 * Pulls fields out of a native result array: getErrorCode returns -1 for a null array or a
 * non-Integer under key 0, and getBytes returns an empty array when key 1 holds no byte array.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.util.SparseArray;

/**
 * Reads a native result: its error code under key 0 and its bytes under key 1.
 */
public class Apple {

    public static int getErrorCode(SparseArray result) {
        Object code = result == null ? null : result.get(0);
        return code instanceof Integer ? (Integer) code : -1;
    }

    public static byte[] getBytes(SparseArray result) {
        Object bytes = result.get(1);
        return bytes instanceof byte[] ? (byte[]) bytes : new byte[0];
    }
}
