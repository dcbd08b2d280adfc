/*
 * A persistent key-value store kept in one private SharedPreferences file. Values are encrypted
 * with SimpleCipher's default key and hex-encoded when written, then hex-decoded, decrypted and
 * read as UTF-8 when loaded. Writes either commit on the calling thread or are posted to the
 * handler. Reads turn every failure into "" and typed loaders build on them: device info, long
 * values and a bounded list of recent timestamps. Keys are fixed numeric strings such as "101" or
 * "403".
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Rambutan {
    /**
     * Computed once at class load, so the value of Grapefruit.instanceTag at that moment fixes the
     * file name for the whole process.
     */
    public static final String PREFS_NAME = new StringBuilder("turingfd_conf_").append(Grapefruit.instanceTag).append("_").append("antibot_oversea").toString();
    /**
     * Runs the deferred writes from saveAll; they happen on this handler's thread.
     */
    public final Handler handler;

    public Rambutan(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every failure is skipped quietly. If one value fails to encrypt, for example because it is
     * null, that key is left out and the rest are still committed. commit writes synchronously.
     */
    public static void putAllEncrypted(Context context, Map<String, String> map) {
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } catch (Throwable e) {
            sharedPreferences = null;
        }
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return;
        }
        for (String key : map.keySet()) {
            String value = map.get(key);
            try {
                edit.putString(key, Melon.toHex(SimpleCipher.encrypt(value.getBytes(), SimpleCipher.defaultKey())));
            } catch (Throwable e) {
            }
        }
        try {
            edit.commit();
        } catch (Throwable e) {
        }
    }

    public final void saveValue(Context context, String key, String value, boolean immediate) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        saveAll(context, map, immediate);
    }

    /**
     * Always deferred: the write happens later on the handler thread.
     */
    public final void saveValueAsync(Context context, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        saveAll(context, map, false);
    }

    public final void saveAll(Context context, Map<String, String> values, boolean immediate) {
        if (immediate) {
            putAllEncrypted(context, values);
        } else {
            // The map is not copied, so any change the caller makes to it before the posted task
            // runs is what gets written.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Rambutan.putAllEncrypted(context, values);
                }
            });
        }
    }

    /**
     * Returns "" when the file cannot be opened, the key is missing or decoding fails, and never
     * returns null.
     */
    public static String getDecryptedValue(Context context, String key) {
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } catch (Throwable e) {
            sharedPreferences = null;
        }
        String empty = "";
        if (sharedPreferences == null) {
            return empty;
        }
        String string = sharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        try {
            // Stored values are hex encoded
            byte[] bytes = new byte[string.length() / 2];
            char[] charArray = string.toUpperCase().toCharArray();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ((((byte) "0123456789ABCDEF".indexOf(charArray[i * 2])) << 4) | ((byte) "0123456789ABCDEF".indexOf(charArray[(i * 2) + 1])));
            }
            return Melon.decodeString(SimpleCipher.decrypt(bytes, SimpleCipher.defaultKey()), "UTF-8");
        } catch (Throwable e) {
            return empty;
        }
    }

    public final long getLongValue(Context context, String key) {
        String decryptedValue = getDecryptedValue(context, key);
        try {
            // Missing or non-numeric values give 0; for example, "" throws NumberFormatException
            // here and returns 0.
            return Long.parseLong(decryptedValue);
        } catch (Throwable e) {
            return 0L;
        }
    }

    public void saveLastReportTime(Context context, long time) {
        // Stored under "503" with a synchronous commit.
        saveValue(context, "503", "" + time, true);
    }

    public void saveTimestamp(Context context, long time) {
        if (time >= Long.MAX_VALUE) {
            time = Long.MAX_VALUE;
        }
        // Stored under "401" with a synchronous commit.
        saveValue(context, "401", "" + time, true);
    }

    public void saveServerTime(Context context, long time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("902", "" + time);
        // Bypasses the handler, so the write always commits on the caller's thread.
        putAllEncrypted(context, map);
    }

    public Pineapple loadDeviceInfo(Context context) {
        String decryptedValue = getDecryptedValue(context, "101");
        // No token under "101" gives error code 1. Otherwise, a missing time under "102" becomes
        // 0, and missing strings under "104", "105", "106" and "110" become "".
        if (TextUtils.isEmpty(decryptedValue)) {
            return Pineapple.ofErrorCode(1);
        }
        long longValue = getLongValue(context, "102");
        try {
            String stageReqTime = getDecryptedValue(context, "104");
            String stagePackTime = getDecryptedValue(context, "105");
            String downgrade = getDecryptedValue(context, "106");
            String extraInfo = getDecryptedValue(context, "110");
            Pineapple.Builder builder = new Pineapple.Builder(0);
            builder.reqTimeMillis = longValue;
            builder.deviceToken = decryptedValue;
            builder.stageReqTime = stageReqTime;
            builder.stagePackTime = stagePackTime;
            builder.downgrade = downgrade;
            builder.extraInfo = extraInfo;
            return new Pineapple(builder);
        } catch (Throwable e) {
            return Pineapple.ofErrorCode(1);
        }
    }

    public Phoenix<Long> loadRecentTimestamps(Context context, int capacity) {
        Phoenix<Long> phoenix = new Phoenix<>(capacity);
        // "402" holds underscore-separated longs. With capacity 2, "100_200_300" keeps 200 and
        // 300. An empty value splits to [""], fails to parse and gives an empty Phoenix.
        for (String value : getDecryptedValue(context, "402").split("_")) {
            try {
                phoenix.add(Long.valueOf(value));
            } catch (NumberFormatException e) {
            }
        }
        return phoenix;
    }
}
