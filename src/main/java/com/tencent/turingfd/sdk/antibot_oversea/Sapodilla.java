/*
 * Keeps a set of integer codes in step with a configuration record fetched from a server.
 * runAndMeasure calls syncConfig, which encodes app and device values, sends them, parses the
 * reply and stores the record in Raspberry.instance. It then calls refreshCodes to rebuild
 * activeCodes from allowedCodes, the record's codeStates and extraCodes. Readers of activeCodes
 * hold that set's own monitor, and syncConfig runs under lock.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Sapodilla {
    public static final Set<Integer> allowedCodes;

    public static final Sapodilla instance = new Sapodilla();

    /**
     * Added to activeCodes last on every refresh, so codeStates cannot remove these codes;
     * synchronize on the set itself when changing it.
     */
    public final Set<Integer> extraCodes = new HashSet<>();
    public final Set<Integer> activeCodes = new HashSet<>();

    public Pear config;
    /**
     * Holds key "501", the wall-clock millis of the last sync made with user agreement, read by
     * the interval check in syncConfig.
     */
    public Rambutan timestampStore;

    public final Object lock = new Object();

    /**
     * Passed to sendRequest: rejects every successful result and any result with code -7, and
     * accepts every other failure.
     */
    public final Eridanus filter = new Eridanus() {
        @Override
        public boolean accept(Tangerine tangerine) {
            return (tangerine.code == -7) ? false : !tangerine.isSuccess();
        }
    };

    /**
     * Returns 0 with no work while throttled, otherwise the milliseconds spent in syncConfig;
     * refreshCodes runs even when syncConfig returned early, so activeCodes follows whichever
     * record is stored now.
     */
    public long runAndMeasure(Context context) {
        if (Raspberry.instance.isThrottled()) {
            return 0;
        }
        long elapsed = 0;
        try {
            long time = System.currentTimeMillis();
            syncConfig(context);
            elapsed = System.currentTimeMillis() - time;
            refreshCodes();
        } catch (Throwable ignored) {
        }
        return elapsed;
    }

    /**
     * True only when the code is absent from activeCodes.
     */
    public boolean isAllowed(int code) {
        synchronized (activeCodes) {
            return !activeCodes.contains(code);
        }
    }

    /**
     * Joins the codes with commas in HashSet iteration order, which is not sorted; an empty set
     * gives an empty string.
     */
    public String toCodeString() {
        StringBuilder stringBuilder = new StringBuilder();
        synchronized (activeCodes) {
            for (Integer code : activeCodes) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(code);
            }
        }
        return stringBuilder.toString();
    }

    public final void syncConfig(Context context) {
        try {
            synchronized (lock) {
                if (Raspberry.instance.isThrottled()) {
                    // delta defaults to 57600 seconds (16 hours) unless the stored record has a
                    // positive intervalSeconds. With 3600 and a last sync 10 minutes ago, 600000
                    // ms ≤ 3600000 ms, so no request is made; Math.abs also treats a stored time
                    // up to delta in the future as recent.
                    long delta = 57600, last = timestampStore.getLongValue(context, "501");
                    // 不到更新间隔
                    ConfigRecord record = Raspberry.instance.getRecord();
                    if (record != null) {
                        delta = (record.intervalSeconds > 0) ? record.intervalSeconds : 57600;
                    }
                    if (Math.abs(System.currentTimeMillis() - last) <= (delta * 1000)) {
                        return;
                    }
                }
                // This flag picks the real device ID or "PPNA" for the request and decides whether
                // the sync time is saved afterwards.
                boolean userAgreement = config.getPrivacyPolicy().userAgreement();
                byte[] request = buildRequest(context, userAgreement);
                if (request.length == 0) {
                    return;
                }
                byte[] response = Shaddock.INSTANCE.sendRequest(4, request, 8120, 18120, filter).data;
                // Null means a negative status or a decode failure; the stored record then stays
                // as it was.
                ConfigRecord record = parseResponse(response);
                if (record == null) {
                    return;
                }
                Raspberry.instance.setRecord(record, userAgreement);
                if (userAgreement) {
                    this.timestampStore.saveValue(context, "501", "" + System.currentTimeMillis(), true);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * State 0 adds a code and any other state removes it from the base set, then this.extraCodes
     * is added back. Example: codeStates {6:1, 99:0} with this.extraCodes {6} gives allowedCodes
     * plus 99, with 6 removed and then restored. A non-Integer value throws before the clear, so
     * the old set is kept.
     */
    public final void refreshCodes() {
        try {
            ConfigRecord record = Raspberry.instance.getRecord();
            Map counts;
            if (record != null) {
                counts = record.codeStates != null ? record.codeStates : Collections.emptyMap();
            } else {
                counts = Collections.emptyMap();
            }
            HashSet extraCodes = new HashSet();
            HashSet codesToRemove = new HashSet();
            Iterator<Map.Entry> iterator = counts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                if (((Integer) entry.getValue()).intValue() == 0) {
                    extraCodes.add(entry.getKey());
                } else {
                    codesToRemove.add(entry.getKey());
                }
            }
            synchronized (activeCodes) {
                // Clearing, then base, additions, removals and extraCodes in this order lets
                // removals override the base and lets extraCodes override removals.
                activeCodes.clear();
                activeCodes.addAll(allowedCodes);
                activeCodes.addAll(extraCodes);
                activeCodes.removeAll(codesToRemove);
                synchronized (this.extraCodes) {
                    activeCodes.addAll(this.extraCodes);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Encodes string-keyed fields natively; a thrown error or a non-zero Apple.getErrorCode yields
     * an empty array, which syncConfig treats as nothing to send.
     */
    public final byte[] buildRequest(Context context, boolean userAgreement) {
        byte[] empty = new byte[0];
        HashMap<String, String> map = new HashMap<>();
        map.put("1", new StringBuilder("").append(Grapefruit.appId).toString());
        map.put("101", TextUtils.isEmpty(config.channelId) ? "" : config.channelId);
        ConfigRecord record = Raspberry.instance.getRecord();
        // Keys 2026 and 2027 are sent only when a record is stored, so the first request lacks
        // them.
        if (record != null) {
            map.put("2026", String.valueOf(record.serial));
            map.put("2027", String.valueOf(record.version));
        }
        map.put("207", Quarenden.instance.load(context).value);
        // With "PPNA" getDeviceId is not called, so this path generates and persists no ID.
        if (userAgreement) {
            map.put("264", Seedless.getDeviceId(context));
        } else {
            map.put("264", "PPNA");
        }
        SparseArray result;
        try {
            SparseArray sparseArray = new SparseArray();
            result = TNative$aa.e90_B70769D4FD8689EC(sparseArray, context, map, 0);
        } catch (Throwable ignored) {
            return empty;
        }
        if (Apple.getErrorCode(result) != 0) {
            return empty;
        }
        return Apple.getBytes(result);
    }

    /**
     * A negative status gives null; status 1 or a missing record gives an empty ConfigRecord,
     * which syncConfig stores as the new record; otherwise the decoded record is returned. Any
     * decode error, including a null codeStates in the loop below, gives null.
     */
    public final ConfigRecord parseResponse(byte[] response) {
        try {
            Durian durian = new Durian();
            durian.readFrom(new Lynx(response));
            if (durian.status >= 0) {
                if (durian.status == 1) {
                    return new ConfigRecord();
                }
                ConfigRecord record = durian.record;
                if (record == null) {
                    return new ConfigRecord();
                }
                Log.e("D" + Grapefruit.appId, "s:" + record.serial + ",v:" + record.version);
                for (Object entry : record.codeStates.entrySet()) {
                }
                if (record.params != null) {
                    for (Object key : record.params.keySet()) {
                    }
                }
                return record;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    static {
        // Fixed base codes; three specific app IDs also get code 18.
        HashSet<Integer> hashSet = new HashSet<>();
        hashSet.add(2);
        hashSet.add(6);
        hashSet.add(3);
        hashSet.add(32);
        hashSet.add(5);
        hashSet.add(4);
        hashSet.add(40);
        hashSet.add(43);
        hashSet.add(19);
        hashSet.add(36);
        hashSet.add(45);
        hashSet.add(136);
        hashSet.add(143);
        hashSet.add(144);
        hashSet.add(10002);
        hashSet.add(10003);

        int appId = Grapefruit.appId;
        if (appId == 105668) {
            hashSet.add(18);
        } else if (appId == 105928) {
            hashSet.add(18);
        } else if (appId == 108168) {
            hashSet.add(18);
        }
        allowedCodes = Collections.unmodifiableSet(hashSet);
    }
}
