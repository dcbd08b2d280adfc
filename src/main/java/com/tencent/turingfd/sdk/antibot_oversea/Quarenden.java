/*
 * Serves device tokens through the singleton instance, which Pear.init wires with settings and
 * storage. query returns a stored token when caching is allowed and storage holds a good one.
 * Otherwise it starts at most one Plum thread and blocks on the running monitor until the flag is
 * false, then returns lastResult. performRequest builds and sends one request, and onResult
 * publishes each outcome and saves successes. The timeouts are volatile and read at request time.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gives the device token: the stored one when the request allows the cache, otherwise the answer
 * of a Plum run, which callers arriving meanwhile share.
 */
public class Quarenden {
    public static final Quarenden instance = new Quarenden();

    public Pear settings;
    public Rambutan storage;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public volatile int reqTimeoutMillis;
    public volatile int packTimeoutMillis;
    /**
     * Starts as an error result with code -1, which is what a waiter gets if it wakes before any
     * run has published a result.
     */
    public volatile Pineapple lastResult = Pineapple.ofErrorCode(-1);

    /**
     * The stored device token, as Sapodilla's config request sends it.
     */
    public static final class Ticket {
        public final String value;

        public Ticket(String value) {
            this.value = value;
        }
    }

    /**
     * Reads the token stored under key "101", the key onResult saves it under.
     */
    public Ticket load(Context context) {
        return new Ticket(Rambutan.getDecryptedValue(context, "101"));
    }

    public Pineapple query(Context context, boolean cache, int requestType) {
        if (cache) {
            Pineapple stored = storage.loadDeviceInfo(context);
            // A stored entry with a non-zero code falls through to a fresh request even when cache
            // is true.
            if (stored.errorCode == 0) {
                return stored;
            }
        }
        synchronized (running) {
            // Only the first caller starts a run; callers arriving while it runs skip this and
            // join the wait, sharing one network request.
            if (!running.get()) {
                running.set(true);
                new Thread(new Plum(this, context, cache, requestType), "TuringFdRequest").start();
            }
            // Loops rather than waiting once, so an early wakeup doesn't return while the run is
            // still going. An interrupt ends the wait and returns whatever lastResult holds then,
            // possibly from an earlier run.
            while (running.get()) {
                try {
                    running.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            return lastResult;
        }
    }

    /**
     * Reads the ids within packTimeoutMillis, packs them with the device body and the configured
     * channel, packages, DRM and click-risk flags, and sends them. The reply carries a code (tag 0),
     * the token (tag 1) and a downgrade flag (tag 2). Any failure gives an error result.
     */
    public Pineapple performRequest(Context context, boolean requestFlag, boolean firstRequest, int requestType) {
        try {
            long packStart = System.currentTimeMillis();
            HashMap<String, String> ids = new HashMap<>();
            AtomicBoolean cancelled = new AtomicBoolean(false);
            Object lock = new Object();
            synchronized (lock) {
                // Pomelo starts while this thread holds lock, so any notify it makes under that
                // lock lands only once this thread is waiting. The wait ends after
                // packTimeoutMillis; 0 means it waits indefinitely.
                new Pomelo(this, cancelled, ids, settings.deviceInfoProvider, packTimeoutMillis, lock).start();
                lock.wait(packTimeoutMillis);
            }
            // Set after the wait whether or not ids arrived, signalling the reader thread through
            // the shared flag.
            cancelled.set(true);
            Syrup syrup = Seedless.collectDeviceInfo(context);
            Fig extra = (Fig) syrup.extra;
            // Copies ids under the same lock handed to Pomelo, so the map isn't read while the
            // reader thread updates it.
            synchronized (lock) {
                extra.values.putAll(ids);
            }
            // These keys go in after the ids, so they overwrite any id with the same key.
            extra.values.put("101", settings.channelId);
            extra.values.put("264", Seedless.getDeviceId(context));
            List<String> pkgs = settings.pkgProvider == null ? null : settings.pkgProvider.getPkgs();
            // Packages are joined with commas, so ["a.b","c.d"] gives "a.b,c.d"; a missing
            // provider or a null list gives "".
            extra.values.put("277", pkgs == null ? "" : TextUtils.join(",", pkgs));
            extra.values.put("278", String.valueOf(settings.drm));
            extra.values.put("279", String.valueOf(settings.clickRisk));
            extra.values.put("403", String.valueOf(firstRequest));
            // The request holds the body under tag 0, the extra values under tag 1, mode under tag
            // 2 and flags under tag 3.
            Lyra lyra = new Lyra(1024);
            lyra.writeBytes(syrup.body.toByteArray(), 0);
            lyra.writeBytes(extra.toByteArray(), 1);
            lyra.writeInt(syrup.mode, 2);
            lyra.writeInt(syrup.flags, 3);
            // reqStart splits the timing: pack time runs from packStart to here and request time
            // from here to reqEnd. With packStart 1000, reqStart 1300 and reqEnd 1750,
            // stagePackTime is "300" and stageReqTime is "450".
            long reqStart = System.currentTimeMillis();
            Sorosis reply = Shaddock.INSTANCE.sendRequest(requestType, lyra.toByteArray(), syrup.mode, syrup.flags, null);
            long reqEnd = System.currentTimeMillis();
            // Both a transport failure and the server's own non-zero code become error results
            // carrying that code.
            if (reply.code != 0) {
                return Pineapple.ofErrorCode(reply.code);
            }
            Lynx answer = new Lynx(reply.data);
            int code = answer.readInt(0, -1);
            if (code != 0) {
                return Pineapple.ofErrorCode(code);
            }
            Pineapple.Builder builder = new Pineapple.Builder(0);
            builder.deviceToken = answer.readString(1);
            // A wall-clock timestamp of when the request ended, not a duration.
            builder.reqTimeMillis = reqEnd;
            builder.stageReqTime = String.valueOf(reqEnd - reqStart);
            builder.stagePackTime = String.valueOf(reqStart - packStart);
            // Downgrade is "true" only when tag 2 is exactly 1; a missing tag gives "false".
            builder.downgrade = String.valueOf(answer.readInt(2, 0) == 1);
            builder.extraInfo = "";
            return new Pineapple(builder);
        } catch (Throwable e) {
            return Pineapple.ofErrorCode(-1);
        }
    }

    /**
     * Keeps the result for the waiters; a successful one is also stored under keys 101 to 110.
     */
    public void onResult(Pineapple result, boolean save) {
        // Published whether or not the run succeeded, so a failed run replaces an earlier good
        // result for the waiters.
        lastResult = result;
        // Only successes with save set are stored, each field as text; a reqTimeMillis of 1750 is
        // saved as "1750" under key 102.
        if (save && result.errorCode == 0) {
            HashMap<String, String> values = new HashMap<>();
            values.put("101", result.deviceToken);
            values.put("102", String.valueOf(result.reqTimeMillis));
            values.put("104", result.stageReqTime);
            values.put("105", result.stagePackTime);
            values.put("106", result.downgrade);
            values.put("110", result.extraInfo);
            storage.saveAll(settings.context, values, true);
        }
    }
}
