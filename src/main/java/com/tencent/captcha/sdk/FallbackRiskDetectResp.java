package com.tencent.captcha.sdk;

import com.tencent.turingfd.sdk.antibot_oversea.RiskDetectResp;

/**
 * Used only when the channel equals fallbackChannel. The error code is read from the controller
 * on each call, and the token and stage times are empty.
 */
public class FallbackRiskDetectResp implements RiskDetectResp {
    @Override
    public long getErrorCode() {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        return captcha.riskErrorCode;
    }

    @Override
    public String getDeviceToken() {
        return "";
    }

    @Override
    public long getStageReqTimeMillis() {
        return 0;
    }

    @Override
    public long getStagePackTimeMillis() {
        return 0;
    }

    @Override
    public boolean isDowngrade() {
        return false;
    }
}
