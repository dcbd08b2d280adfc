/*
 * Adapts the captcha config to the risk SDK's package-provider interface by forwarding each
 * getPkgs call to the provider that the config holds.
 */
package com.tencent.captcha.sdk;

import com.tencent.turingfd.sdk.antibot_oversea.ITuringPkgProvider;

import java.util.List;

/**
 * Hands the app's package list to the risk SDK.
 */
public class PkgProviderAdapter implements ITuringPkgProvider {
    public final TencentCaptchaConfig config;
    public final CaptchaController session;

    public PkgProviderAdapter(CaptchaController session, TencentCaptchaConfig config) {
        this.session = session;
        this.config = config;
    }

    @Override
    public List<String> getPkgs() {
        // Reads the provider from the config on every call, so each request gets whatever list the
        // app returns at that moment.
        return config.getCaptchaPkgProvider().getPkgs();
    }
}
