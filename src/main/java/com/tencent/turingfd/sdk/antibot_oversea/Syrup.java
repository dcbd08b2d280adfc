/*
 * Request description passed to the Nectarine handler. The Builder collects mode, flags, key,
 * payload, two Norma values, a listener and a ResultCallback. The constructor copies these through
 * the Builder's static getters into final fields, except key, which stays on the Builder.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

public class Syrup {

    /**
     * Receives the Tangerine outcome of a request; Shaddock supplies a Nucleus here.
     */
    public interface ResultCallback {

        void onResult(Tangerine tangerine);

    }

    public final ResultCallback callback;
    public final int mode;
    public final int flags;
    /**
     * Stored by reference, so later changes by the caller to the array show through.
     */
    public final byte[] payload;
    public final Norma body;
    public final Norma extra;
    public final Eridanus listener;

    public Syrup(Builder builder) {
        this.mode = Builder.getMode(builder);
        this.flags = Builder.getFlags(builder);
        this.callback = Builder.getCallback(builder);
        this.body = Builder.getBody(builder);
        this.payload = Builder.getPayload(builder);
        this.extra = Builder.getExtra(builder);
        this.listener = Builder.getListener(builder);
    }

    public static final class Builder {

        public final int mode;
        public final int flags;
        public ResultCallback callback;
        /**
         * Optional parts default to null; Shaddock sets body and extra to null and supplies only
         * the payload.
         */
        public Norma body = null;
        public byte[] payload = null;
        public Norma extra = null;
        public final int key;
        public Eridanus listener = null;

        /**
         * Shaddock passes arguments as mode, flags, key, though its own parameters start with key.
         */
        public Builder(int mode, int flags, int key) {
            this.mode = mode;
            this.flags = flags;
            this.key = key;
        }

        public static int getMode(Builder builder) {
            return builder.mode;
        }

        public static int getFlags(Builder builder) {
            return builder.flags;
        }

        public static ResultCallback getCallback(Builder builder) {
            return builder.callback;
        }

        public static Norma getBody(Builder builder) {
            return builder.body;
        }

        public static byte[] getPayload(Builder builder) {
            return builder.payload;
        }

        public static Norma getExtra(Builder builder) {
            return builder.extra;
        }

        public static Eridanus getListener(Builder builder) {
            return builder.listener;
        }
    }
}
