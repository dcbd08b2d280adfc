/*
 * Reads Android system properties with "" as the fallback, and holds two static CPU values whose
 * -1 and null mark them as not yet filled.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * System property reads, and the CPU facts Seedless caches once read (-1 and null mean unread).
 */
public class SystemProperties {
    public static long maxCpuFreq = -1L;
    public static Integer cpuCount = null;

    /**
     * "" when the property is unset or can't be read.
     */
    public static String get(String key) {
        try {
            return android.os.SystemProperties.get(key, "");
        } catch (Throwable e) {
            return "";
        }
    }
}
