/*
 * Forwards each Segment result unchanged to the Cygnus it was built with.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Wraps the caller's callback, that Sugarcane hands the result to.
 */
public class TuringIDService$CallbackAdapter implements Cygnus {
    public final Cygnus callback;

    public TuringIDService$CallbackAdapter(Cygnus callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Segment segment) {
        callback.onResult(segment);
    }
}
