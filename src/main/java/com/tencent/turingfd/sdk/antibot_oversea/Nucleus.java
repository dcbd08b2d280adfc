/*
 * Callback that the request thread calls with an answer for a waiting sender. It shares a finished
 * flag, a result slot and a monitor with the waiter. Under the monitor it stores the answer only
 * if the waiter hasn't marked itself finished. It then wakes every thread waiting on that monitor.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands a request's answer to the thread waiting in Shaddock.sendRequest. An answer that comes
 * after the waiter gave up is dropped.
 */
public class Nucleus implements Syrup.ResultCallback {
    public final Nectarine nectarine;
    public final AtomicBoolean finished;
    public final AtomicReference<Tangerine> result;
    public final Object lock;

    public Nucleus(Nectarine nectarine, AtomicBoolean finished, AtomicReference<Tangerine> result, Object lock) {
        this.nectarine = nectarine;
        this.finished = finished;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public void onResult(Tangerine tangerine) {
        synchronized (lock) {
            if (!finished.get()) {
                result.set(tangerine);
            }
            // Runs even when the answer is dropped, so any waiter on the same lock wakes and
            // rechecks its state.
            lock.notifyAll();
        }
    }
}
