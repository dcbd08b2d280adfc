/*
 * Bridges the risk SDK's privacy check to the captcha config. It asks the app's policy again on
 * every userAgreement call, so a changed answer takes effect at once.
 */
package com.tencent.captcha.sdk;

import com.tencent.turingfd.sdk.antibot_oversea.ITuringPrivacyPolicy;

/**
 * Answers the risk SDK's privacy question with the app's own answer.
 */
public class SdkInitCallback implements ITuringPrivacyPolicy {
    public final TencentCaptchaConfig config;
    public final CaptchaController session;

    public SdkInitCallback(CaptchaController session, TencentCaptchaConfig config) {
        this.session = session;
        this.config = config;
    }

    @Override
    public boolean userAgreement() {
        return config.getPrivacyPolicy().userAgreement();
    }
}
