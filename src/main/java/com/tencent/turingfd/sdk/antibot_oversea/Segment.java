/*
 * Exposes a Pineapple result through RiskDetectResp, turning its text fields into numbers and a
 * flag.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * A request's result as callers read it. Stage times are kept as text and read as 0 when empty.
 */
public class Segment implements RiskDetectResp {
    public final Pineapple result;

    public Segment(Pineapple result) {
        this.result = result;
    }

    @Override
    public long getErrorCode() {
        return result.errorCode;
    }

    @Override
    public String getDeviceToken() {
        return result.deviceToken;
    }

    @Override
    public long getStageReqTimeMillis() {
        return toLong(result.stageReqTime);
    }

    @Override
    public long getStagePackTimeMillis() {
        return toLong(result.stagePackTime);
    }

    @Override
    public boolean isDowngrade() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null, empty or any
        // other text gives false.
        return Boolean.parseBoolean(result.downgrade);
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so all of
     * these read as 0; "125" gives 125.
     */
    public static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
