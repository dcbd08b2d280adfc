package com.tencent.captcha.sdk;

import com.tencent.turingfd.sdk.antibot_oversea.ITuringDeviceInfoProvider;

public class CaptchaDeviceInfoProvider implements ITuringDeviceInfoProvider {
    public final TencentCaptchaConfig config;
    public final CaptchaController session;

    public CaptchaDeviceInfoProvider(CaptchaController session, TencentCaptchaConfig config) {
        this.session = session;
        this.config = config;
    }

    @Override
    public String getImei() {
        // When the channel is the fallback channel, the device provider is not consulted at all.
        if (session.channel == session.fallbackChannel) {
            return "";
        }
        try {
            // Any Throwable from the configured provider is printed and turned into an empty
            // string.
            return this.config.getDeviceInfoProvider().getImei();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getImsi() {
        if (session.channel == session.fallbackChannel) {
            return "";
        }
        try {
            return this.config.getDeviceInfoProvider().getImsi();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike IMEI and IMSI, the Android ID is requested whatever the channel is.
     */
    @Override
    public String getAndroidId() {
        try {
            return this.config.getDeviceInfoProvider().getAndroidId();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
