/*
 * Provides the shared monitor for writes to the "k4" records and the immutable record type whose
 * toString is the stored form. Code that reads and rewrites the record list holds
 * CacheLockHolder.INSTANCE, so appends from different threads don't interleave.
 */
package com.tencent.captcha.sdk;

/**
 * The lock that guards the "k4" records, and the record that saveRecord appends there.
 */
public class CacheLocks {

    public static class CacheLockHolder {
        /**
         * One JVM-wide object, created when the holder class is first used; every writer of the
         * "k4" records must synchronize on this same instance.
         */
        public static final Object INSTANCE = new Object();
    }

    public static class CacheRecord {
        public final String captchaAppid;
        public final int sdkType;
        public final String deviceInfo;
        public final int state;
        public final int resultCode;
        public final String stageDetail;
        public final long cost;
        public final long time;
        public final String extra;

        public CacheRecord(String captchaAppid, int sdkType, String deviceInfo, int state, int resultCode,
                           String stageDetail, long cost, long time, String extra) {
            this.captchaAppid = captchaAppid;
            this.sdkType = sdkType;
            this.deviceInfo = deviceInfo;
            this.state = state;
            this.resultCode = resultCode;
            this.stageDetail = stageDetail;
            this.cost = cost;
            this.time = time;
            this.extra = extra;
        }

        /**
         * One record: fields joined by '|', ended by ';'. The store is cut at ';' and the upload
         * sends one record a line, so neither may appear inside a field.
         */
        @Override
        public String toString() {
            String fields = captchaAppid + "|" + sdkType + "|" + deviceInfo + "|" + state + "|" + resultCode + "|"
                + stageDetail + "|" + cost + "|" + time + "|" + extra;
            // Replaces ';' with ',' and newline with a space across the whole joined string, so an
            // extra of "a;b\nc" becomes "a,b c" and the single trailing ';' stays the only
            // separator; null fields appear as the text "null".
            return fields.replace(';', ',').replace('\n', ' ') + ";";
        }
    }
}
