/*
 * Settings for init, filled in through Builder and read through getters. init reads the context,
 * channel, host list, DRM flag and package provider from them. When the channel is the fallback
 * channel, it ignores the host list, the DRM flag and the package provider.
 */
package com.tencent.captcha.sdk;

import android.content.Context;

import java.util.List;

public class TencentCaptchaConfig {
    // app 上下文
    private final Context context;
    // 隐私协议
    private final ITencentCaptchaPrivacyPolicy privacyPolicy;
    // 设备Id信息
    private final ICaptchaDeviceInfoProvider deviceInfoProvider;
    // 渠道号
    private final int channel;
    // 是否开启DRM
    private boolean enableDRM;
    // 域名
    private String[] hostUrl;
    // 包名
    private ITencentCaptchaPkgProvider captchaPkgProvider;

    /**
     * Copies the builder's values, keeping the hostUrl array reference as given. Later builder
     * calls do not affect a built config, but changes made inside that array do.
     */
    private TencentCaptchaConfig(Builder builder) {
        context = builder.context;
        privacyPolicy = builder.privacyPolicy;
        deviceInfoProvider = builder.deviceInfoProvider;
        channel = builder.channel;
        hostUrl = builder.hostUrl;
        enableDRM = builder.enableDRM;
        captchaPkgProvider = builder.captchaPkgProvider;
    }

    public Context getContext() {
        return context;
    }

    public ITencentCaptchaPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public ICaptchaDeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Null when no hosts were set, which init treats like the fallback channel by using turingUrl
     * instead.
     */
    public String[] getHostUrl() {
        return hostUrl;
    }

    public boolean getEnableDRM() {
        return enableDRM;
    }

    public ITencentCaptchaPkgProvider getCaptchaPkgProvider() {
        return captchaPkgProvider;
    }

    public static class Builder {

        private final Context context;
        private final ITencentCaptchaPrivacyPolicy privacyPolicy;
        private ICaptchaDeviceInfoProvider deviceInfoProvider;
        /**
         * 0 means unset. init then uses fallbackChannel as the channel, which switches to
         * fallback mode.
         */
        private int channel = 0;
        /**
         * Null by default. hostUrl() called with no arguments stores an empty array, not null, so
         * outside fallback mode init passes that empty array to the Turing SDK.
         */
        private String[] hostUrl = null;

        private boolean enableDRM = false;
        private ITencentCaptchaPkgProvider captchaPkgProvider = null;

        /**
         * Context and privacy policy are fixed here. The device info provider can also only be set
         * here, since Builder has no setter for it.
         */
        public Builder(Context context, ITencentCaptchaPrivacyPolicy privacyPolicy,
            ICaptchaDeviceInfoProvider deviceInfoProvider) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
            this.deviceInfoProvider = deviceInfoProvider;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public TencentCaptchaConfig build() {
            return new TencentCaptchaConfig(this);
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder hostUrl(String... hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }
        /**
         * DRM takes effect only when init is not using the fallback channel.
         */
        public Builder enableDRM() {
            enableDRM = true;
            return this;
        }

        /**
         * init hands the provider to the Turing SDK through an adapter, and only outside fallback
         * mode. Null leaves it out.
         */
        public Builder captchaPkgProvider(ITencentCaptchaPkgProvider captchaPkgProvider) {
            this.captchaPkgProvider = captchaPkgProvider;
            return this;
        }

    }

    /**
     * 包名列表
     */
    public interface ITencentCaptchaPkgProvider {

        List<String> getPkgs();
    }

    /**
     * 隐私协议
     */
    public interface ITencentCaptchaPrivacyPolicy {

        boolean userAgreement();
    }

    /**
     * Android 设备信息提供
     */
    public static abstract class ICaptchaDeviceInfoProvider {
        public abstract String getAndroidId();

        /**
         * Subclasses must supply only the Android ID. IMEI and IMSI default to empty strings.
         */
        public String getImei() {
            return "";
        }

        public String getImsi() {
            return "";
        }
    }
}
