/*
 * Read-only view of a risk-detection result: an error code, a device token, two stage timings in
 * milliseconds and whether the result was downgraded.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

public interface RiskDetectResp {
    long getErrorCode();

    String getDeviceToken();

    long getStageReqTimeMillis();

    long getStagePackTimeMillis();

    boolean isDowngrade();
}
