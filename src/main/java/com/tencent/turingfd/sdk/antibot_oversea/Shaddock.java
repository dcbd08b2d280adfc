/*
 * Sends a request synchronously. It builds a Syrup, posts it as message 2 to the Nectarine
 * handler, then blocks for up to 200 seconds on a private lock. That lock, the result slot and a
 * finished flag are all handed to a Nucleus callback. Holding the Nectarine monitor for the whole
 * wait serializes callers, and the call throws unless Nectarine is initialized. The Tangerine's
 * code then becomes a Sorosis.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class Shaddock {

    public static final Shaddock INSTANCE = new Shaddock();

    public Pear config;

    public Sorosis sendRequest(
            int key,
            byte[] payload,
            int mode,
            int flags,
            Eridanus listener) {

        Nectarine nectarine = Nectarine.HOLDER.get();
        // 200000 ms is 200 seconds.
        long timeoutMs = 200000L;

        Tangerine response;
        synchronized (nectarine) {
            if (!nectarine.initialized.get()) {
                throw new RuntimeException("Must call after initialized");
            }

            Object lock = new Object();
            // -4 stays as the result if no response arrives before the timeout
            AtomicReference<Tangerine> result = new AtomicReference<>(Tangerine.ofCode(-4));
            AtomicBoolean finished = new AtomicBoolean(false);
            Nucleus callback =
                    new Nucleus(nectarine, finished, result, lock);

            Syrup.Builder builder = new Syrup.Builder(mode, flags, key);
            builder.body = null;
            builder.payload = payload;
            builder.extra = null;
            builder.callback = callback;
            builder.listener = listener;

            Nectarine.RequestHandler requestHandler = nectarine.handler;
            Syrup request = new Syrup(builder);
            Message message = Message.obtain(requestHandler, 2, request);

            synchronized (lock) {
                // Locking the monitor before calling wait() is necessary.
                message.sendToTarget();
                try {
                    lock.wait(timeoutMs);
                } catch (InterruptedException e) {
                    // The interrupt status is restored for the caller, and result keeps whatever
                    // was set, -4 if nothing.
                    Thread.currentThread().interrupt();
                }
            }

            // Marks the flag shared with Nucleus once waiting has ended, whether by response,
            // timeout or interrupt.
            finished.set(true);

            response = result.get();
        }

        // Non-zero codes are shifted by -40000 and the payload is dropped; for example, the
        // timeout code -4 becomes -40004.
        if (response.code != 0) {
            int code = response.code - 40000;
            return new Sorosis(code, Sorosis.EMPTY);
        } else {
            return new Sorosis(0, response.payload);
        }

    }

}
