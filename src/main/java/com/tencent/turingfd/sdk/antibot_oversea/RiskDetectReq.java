/*
 * Carries one request's cache choice and two time limits, copied from a Builder whose defaults are
 * cache on, 20000 ms and 4000 ms.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * One device request: whether a stored token may answer it, and its two time limits.
 */
public class RiskDetectReq {
    public final boolean cache;
    public final int reqTimeoutMillis;
    public final int packTimeoutMillis;

    /**
     * Copies the builder's fields, so changing the builder afterwards leaves this request as it
     * was; no value is checked, so zero or negative limits pass through unchanged.
     */
    public RiskDetectReq(Builder builder) {
        cache = builder.cache;
        reqTimeoutMillis = builder.reqTimeoutMillis;
        packTimeoutMillis = builder.packTimeoutMillis;
    }

    public static final class Builder {
        public boolean cache = true;
        public int reqTimeoutMillis = 20 * 1000;
        public int packTimeoutMillis = 4 * 1000;

        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public Builder reqTimeoutMillis(int reqTimeoutMillis) {
            this.reqTimeoutMillis = reqTimeoutMillis;
            return this;
        }

        public Builder packTimeoutMillis(int packTimeoutMillis) {
            this.packTimeoutMillis = packTimeoutMillis;
            return this;
        }

        /**
         * Each call makes a new, independent request from the builder's values at that moment.
         */
        public RiskDetectReq build() {
            return new RiskDetectReq(this);
        }
    }
}
