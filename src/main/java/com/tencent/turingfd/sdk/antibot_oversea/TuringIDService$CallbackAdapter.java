package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Wraps the caller's callback, val$a, that Sugarcane hands the result to.
 */
public class TuringIDService$CallbackAdapter implements Cygnus {
    public final Cygnus val$a;

    public TuringIDService$CallbackAdapter(Cygnus callback) {
        this.val$a = callback;
    }

    @Override
    public void onResult(Segment segment) {
        val$a.onResult(segment);
    }
}
