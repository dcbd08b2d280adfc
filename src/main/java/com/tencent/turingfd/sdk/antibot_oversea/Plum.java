/*
 * Runs one request cycle for Quarenden, meant for a worker thread. It first reads the persisted
 * "403" flag to decide whether this is the first request. It then calls performRequest up to
 * settings.maxAttempts times and passes every result to onResult. After that it marks "403" false
 * and finally clears quarenden.running and wakes any thread waiting on it.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;
import android.text.TextUtils;

public class Plum implements Runnable {
    public final Context context;
    public final boolean requestFlag;
    public final int requestType;
    public final Quarenden quarenden;

    public Plum(Quarenden quarenden, Context context, boolean requestFlag, int requestType) {
        this.quarenden = quarenden;
        this.context = context;
        this.requestFlag = requestFlag;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        boolean firstRequest;
        // getClass fails with a NullPointerException if storage is null, before any work starts.
        this.quarenden.storage.getClass();
        String storedValue = Rambutan.getDecryptedValue(this.context, "403");
        try {
            // A missing or unreadable flag counts as a first request; any stored text other than
            // "true" (ignoring case) parses as false.
            if (!TextUtils.isEmpty(storedValue)) {
                firstRequest = Boolean.parseBoolean(storedValue);
            } else {
                firstRequest = true;
            }
        } catch (Throwable e) {
            firstRequest = true;
        }
        // Retry until the request succeeds or returns -30014
        for (int i = 0; i < this.quarenden.settings.maxAttempts; i++) {
            // The same firstRequest value is passed on every attempt, because the flag is only
            // cleared after the loop.
            Pineapple result = this.quarenden.performRequest(this.context, this.requestFlag, firstRequest, this.requestType);
            this.quarenden.onResult(result, true);
            if (result.errorCode == 0 || result.errorCode == -30014) {
                break;
            }
        }
        // Written with immediate=true, so the commit happens on this thread before running is
        // released. The flag is cleared even if all attempts failed, or if maxAttempts is 0.
        if (firstRequest) {
            Rambutan rambutan = this.quarenden.storage;
            rambutan.saveValue(this.context, "403", Boolean.FALSE.toString(), true);
        }
        // notifyAll needs the monitor of running, and running is reset whatever the outcome, so
        // waiters are always released.
        synchronized (this.quarenden.running) {
            this.quarenden.running.set(false);
            this.quarenden.running.notifyAll();
        }
    }
}
