/*
 * Options for one risk-detection request: a cache flag plus request and pack timeouts.
 * reqRiskDetectV3 copies them into the Turing SDK's request unchanged.
 */
package com.tencent.captcha.sdk;

public class TencentCaptchaRiskDetectReq {

    final public boolean cache;
    final public int reqTimeoutMillis;
    final public int packTimeoutMillis;

    public TencentCaptchaRiskDetectReq(Builder builder) {
        cache = builder.cache;
        reqTimeoutMillis = builder.reqTimeoutMillis;
        packTimeoutMillis = builder.packTimeoutMillis;
    }

    static public final class Builder {
        /**
         * Defaults are cache true and both timeouts 0. The fields are public, so they can be set
         * directly as well as through the chained setters.
         */
        public boolean cache = true;
        public int reqTimeoutMillis = 0;
        public int packTimeoutMillis = 0;

        public TencentCaptchaRiskDetectReq.Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public TencentCaptchaRiskDetectReq.Builder reqTimeoutMillis(int reqTimeoutMillis) {
            this.reqTimeoutMillis = reqTimeoutMillis;
            return this;
        }

        public TencentCaptchaRiskDetectReq.Builder packTimeoutMillis(int packTimeoutMillis) {
            this.packTimeoutMillis = packTimeoutMillis;
            return this;
        }

        public TencentCaptchaRiskDetectReq build() {
            return new TencentCaptchaRiskDetectReq(this);
        }
    }
}
