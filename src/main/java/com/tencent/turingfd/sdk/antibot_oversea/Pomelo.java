/*
 * Worker thread that asks a caller-supplied ITuringDeviceInfoProvider for three identifiers and
 * stores them in the shared results map under "274", "276" and "275", with null replaced by "".
 * When done it wakes one thread waiting on lock. A cancelled flag that is already set makes it
 * return at once without touching the map or the lock.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pomelo extends Thread {
    public final AtomicBoolean cancelled;
    public final HashMap<String, String> results;
    public final ITuringDeviceInfoProvider provider;
    public final Object lock;

    public Pomelo(Quarenden quarenden, AtomicBoolean cancelled, HashMap<String, String> results, ITuringDeviceInfoProvider provider, long timeoutMillis, Object lock) {
        this.cancelled = cancelled;
        this.results = results;
        this.provider = provider;
        this.lock = lock;
    }

    @Override
    public void run() {
        super.run();
        // This early return skips the notify below, so a thread waiting on lock is not woken by
        // this thread.
        if (this.cancelled.get()) {
            return;
        }
        try {
            String imei = this.provider.getImei();
            // Entries already written stay if a later getter throws; for example, if getImsi
            // throws, only "274" is present.
            this.results.put("274", imei == null ? "" : imei);
            String imsi = this.provider.getImsi();
            this.results.put("276", imsi == null ? "" : imsi);
            String androidId = this.provider.getAndroidId();
            this.results.put("275", androidId == null ? "" : androidId);
        } catch (Throwable e) {
            Log.w("Turing", "invoke info impl exception");
        }
        // notify wakes only one thread waiting on lock, and it runs after a caught failure as
        // well.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
