/*
 * Carries the outcome of a device-token request: an error code, the token, the request time and
 * some stage, downgrade and extra strings. There are two ways to build one. The four-argument
 * constructor, used by ofErrorCode and of, fills the strings with "" and the time with 0 and sets
 * the two detail codes. The Builder constructor copies every builder field and leaves the detail
 * codes at 0.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

public class Pineapple implements Dorado {
    /**
     * A shared zero-length array, passed as the payload by the error factories.
     */
    public static final byte[] EMPTY_PAYLOAD = new byte[0];
    public final String deviceToken;
    public final long reqTimeMillis;
    public final int errorCode;
    public final String stageReqTime;
    public final String stagePackTime;
    public final String downgrade;
    public final String extraInfo;
    /**
     * Non-final; only the four-argument constructor sets it, so results built from a Builder keep
     * 0.
     */
    public int detailCode = 0;
    public int subDetailCode = 0;

    /**
     * Error result with both detail codes 0; for example, Rambutan returns ofErrorCode(1) when no
     * token is stored.
     */
    public static Pineapple ofErrorCode(int errorCode) {
        return new Pineapple(errorCode, EMPTY_PAYLOAD, 0, 0);
    }

    /**
     * The fields start as null or 0, and the constructor copies them as they are, so a string left
     * unset is null in the result, unlike the "" used on the error path.
     */
    public static final class Builder {
        public String deviceToken;
        public long reqTimeMillis;
        public int errorCode;
        public String stageReqTime;
        public String stagePackTime;
        public String downgrade;
        public String extraInfo;

        public Builder(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Static accessors that the Pineapple(Builder) constructor reads each field through.
         */
        public static String getDeviceToken(Builder builder) {
            return builder.deviceToken;
        }

        public static long getReqTimeMillis(Builder builder) {
            return builder.reqTimeMillis;
        }

        public static int getErrorCode(Builder builder) {
            return builder.errorCode;
        }

        public static String getStageReqTime(Builder builder) {
            return builder.stageReqTime;
        }

        public static String getStagePackTime(Builder builder) {
            return builder.stagePackTime;
        }

        public static String getDowngrade(Builder builder) {
            return builder.downgrade;
        }

        public static String getExtraInfo(Builder builder) {
            return builder.extraInfo;
        }
    }

    /**
     * Same as ofErrorCode but keeps the caller's detail and sub-detail codes, e.g. of(-1, 5, 2).
     */
    public static Pineapple of(int errorCode, int detailCode, int subDetailCode) {
        return new Pineapple(errorCode, EMPTY_PAYLOAD, detailCode, subDetailCode);
    }

    public Pineapple(int errorCode, byte[] payload, int detailCode, int subDetailCode) {
        this.deviceToken = "";
        this.reqTimeMillis = 0L;
        this.errorCode = errorCode;
        this.stageReqTime = "";
        this.stagePackTime = "";
        this.downgrade = "";
        this.extraInfo = "";
        this.detailCode = detailCode;
        this.subDetailCode = subDetailCode;
    }

    /**
     * The detail codes are not copied from the builder; they keep their field initializer value 0.
     */
    public Pineapple(Builder builder) {
        this.deviceToken = Builder.getDeviceToken(builder);
        this.reqTimeMillis = Builder.getReqTimeMillis(builder);
        this.errorCode = Builder.getErrorCode(builder);
        this.stageReqTime = Builder.getStageReqTime(builder);
        this.stagePackTime = Builder.getStagePackTime(builder);
        this.downgrade = Builder.getDowngrade(builder);
        this.extraInfo = Builder.getExtraInfo(builder);
    }
}
