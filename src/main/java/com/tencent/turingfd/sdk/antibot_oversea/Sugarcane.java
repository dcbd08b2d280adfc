/*
 * Runs a Quarenden query on its own thread and delivers the Pineapple result, wrapped in a
 * Segment, to the given callback.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;

public class Sugarcane extends Thread {

    public final Context context;
    public final Cygnus callback;

    public Sugarcane(
            Cygnus callback,
            Context context) {

        super();
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        Cygnus callback = this.callback; // NULL safety
        // Nothing is queried without a callback. The callback must be a
        // TuringIDService$CallbackAdapter, since it is cast to reach its inner callback.
        if (callback != null) {
            Pineapple result = Quarenden.instance.query(this.context, false, 1);
            ((TuringIDService$CallbackAdapter) callback).callback.onResult(new Segment(result));
        }
    }

}
