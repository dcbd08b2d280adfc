/*
 * Result of both reqRiskDetectV3 overloads, wrapping either a Turing response or the fallback one.
 */
package com.tencent.captcha.sdk;

public interface TencentCaptchaRiskDetectResp {

    long getErrorCode();

    String getDeviceToken();

    long getStageReqTimeMillis();

    long getStagePackTimeMillis();

    boolean isDowngrade();
}
