/*
 * Runs device requests on one background HandlerThread, created on the first init and shared
 * through the HOLDER singleton. A caller sends a what=2 message whose obj is a Syrup. The handler
 * posts that Syrup's payload over HTTP and passes the resulting Tangerine to its callback on the
 * request thread. handler is null until init, so init must come first. config is volatile so the
 * request thread sees a later init's hosts.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the request thread. Its RequestHandler posts each what=2 Syrup's payload to the configured
 * host URLs in turn, within the request timeout, and hands the answer to the Syrup's callback.
 */
public class Nectarine {

    public static final Longan<Nectarine> HOLDER = new Longan<Nectarine>() {
        @Override
        public Nectarine create() {
            return new Nectarine();
        }
    };

    /**
     * Set to true after init; it also serves as the monitor that stops two concurrent inits from
     * starting two threads.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public RequestHandler handler;
    public volatile Pear config;

    public void init(Pear config) {
        // Assigned before the thread check, so a repeated init swaps the hosts for later posts but
        // keeps the existing thread.
        this.config = config;
        synchronized (initialized) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("TuringFdCore");
                thread.start();
                handler = new RequestHandler(thread.getLooper());
            }
        }
        initialized.set(true);
    }

    public class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what are ignored.
            if (msg.what == 2) {
                Syrup request = (Syrup) msg.obj;
                request.callback.onResult(post(request.payload));
            }
        }

        /**
         * Code 0 with the reply as payload on HTTP 200; otherwise -1 for a failed connection or
         * -2 for another status, with the status as httpStatus.
         */
        public Tangerine post(byte[] payload) {
            Tangerine.Builder builder = new Tangerine.Builder();
            builder.code = -1;
            // Read once per post, so a change applies from the next request; for
            // HttpURLConnection, 0 means no timeout.
            int timeout = Quarenden.instance.reqTimeoutMillis;
            // Hosts are tried in order, stopping at the first HTTP 200. Otherwise the code
            // reflects the last host tried: if host one refuses and host two answers 503, the
            // result is code -2 with httpStatus 503. With no hosts the code stays -1.
            for (String hostUrl : config.hostUrls) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(hostUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(payload);
                    }
                    builder.httpStatus = connection.getResponseCode();
                    if (builder.httpStatus != HttpURLConnection.HTTP_OK) {
                        builder.code = -2;
                        continue;
                    }
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    try (InputStream is = connection.getInputStream()) {
                        byte[] chunk = new byte[4096];
                        // Reads in 4 KB chunks until read reports end of stream.
                        for (int n; (n = is.read(chunk)) > 0; ) {
                            reply.write(chunk, 0, n);
                        }
                    }
                    builder.code = 0;
                    builder.payload = reply.toByteArray();
                    break;
                } catch (Exception e) {
                    // Any failure, including one while reading after a 200, sets the code to -1
                    // and moves to the next host; httpStatus keeps any earlier value.
                    builder.code = -1;
                } finally {
                    if (connection != null) {
                        // Runs on every path, including after break and continue, so no connection
                        // is left open.
                        connection.disconnect();
                    }
                }
            }
            return new Tangerine(builder);
        }
    }
}
