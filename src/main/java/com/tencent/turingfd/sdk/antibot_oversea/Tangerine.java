/*
 * Immutable response carrying a code, an HTTP status, a value named second and a payload, built
 * only from a Builder. The Builder's defaults give code 0, status 0 and an empty payload, so
 * ofCode sets just the code and isSuccess holds only when it is 0.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

public class Tangerine {

    public final int code;                               // SUCCESS = 0
    public final int httpStatus;
    public final int second;
    public final byte[] payload;

    public Tangerine(Builder builder) {
        this.code = Builder.getCode(builder);
        this.httpStatus = Builder.getHttpStatus(builder);
        this.second = Builder.getSecond(builder);
        this.payload = Builder.getPayload(builder);
    }

    /**
     * ofCode(-4), which Shaddock uses as its timeout default, yields a failure with an empty
     * payload.
     */
    public static Tangerine ofCode(int code) {
        Builder builder = new Builder();
        builder.code = code;
        return new Tangerine(builder);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public static final class Builder {

        public int code = 0;
        public int httpStatus = 0;
        public int second = 0;
        /**
         * Each Builder gets its own empty array, so a default payload is never null.
         */
        public byte[] payload = new byte[0];

        public static int getCode(Builder builder) {
            return builder.code;
        }

        public static int getHttpStatus(Builder builder) {
            return builder.httpStatus;
        }

        public static int getSecond(Builder builder) {
            return builder.second;
        }

        public static byte[] getPayload(Builder builder) {
            return builder.payload;
        }
    }

}
