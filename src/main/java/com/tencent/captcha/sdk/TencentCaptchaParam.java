/*
 * Per-run input for start: the WebView, the app id, the page host, an options callback, a map of
 * extra page options and several timeout values. Builder collects these, each option setter
 * writing one key into optionParams, and build copies them into a new param. start requires a
 * non-null WebView and a non-empty app id. It derives its own timeouts from captchaTimeout alone.
 */
package com.tencent.captcha.sdk;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public final class TencentCaptchaParam {

    private WebView webView;

    private final String webViewURL;

    private final String host;

    private final String captchaAppid;

    private final int captchaTimeout;

    private final int timeout;

    private final int reqTimeoutMillis;

    private final int packTimeoutMillis;

    private Map<String, Object> optionParams;

    private OptionsCallback optionsCallback;

    /**
     * optionParams is the builder's own map, shared by reference. Options set on the builder after
     * build therefore also appear in this param's map.
     */
    private TencentCaptchaParam(Builder builder) {
        webView = builder.webView;
        webViewURL = builder.webViewURL;
        host = builder.host;
        captchaAppid = builder.captchaAppid;
        optionParams = builder.optionParams;
        optionsCallback = builder.optionsCallback;
        captchaTimeout = builder.captchaTimeout;
        timeout = builder.timeout;
        reqTimeoutMillis = builder.reqTimeoutMillis;
        packTimeoutMillis = builder.packTimeoutMillis;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getWebViewURL() {
        return webViewURL;
    }

    public String getHost() {
        return host;
    }

    public String getCaptchaAppid() {
        return captchaAppid;
    }

    public int getCaptchaTimeout() {
        return captchaTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getReqTimeoutMillis() {
        return reqTimeoutMillis;
    }

    public int getPackTimeoutMillis() {
        return packTimeoutMillis;
    }

    public Map<String, Object> getOptionParams() {
        return optionParams;
    }

    public OptionsCallback getOptionsCallback() {
        return optionsCallback;
    }

    public static class Builder {

        private WebView webView;

        private String webViewURL = "";

        private String host = "";

        /**
         * Null unless set. start rejects a null or empty app id with INVALID_PARAMS.
         */
        private String captchaAppid;

        private final static int DEFAULT_CAPTCHA_TIMEOUT_MILLIS = 60 * 1000;

        /**
         * In milliseconds, since start compares it with 10 * 1000. Default is 60000.
         */
        private int captchaTimeout = DEFAULT_CAPTCHA_TIMEOUT_MILLIS;

        /**
         * These three stay 0 unless set. start computes its request, pack and webview timeouts
         * from captchaTimeout instead.
         */
        private int timeout = 0;

        private int reqTimeoutMillis = 0;

        private int packTimeoutMillis = 0;

        /**
         * A new map per builder. Setters sharing a key overwrite each other, so the last call
         * wins: setNeedFeedBack(true) followed by setNeedFeedBack(url) leaves the URL.
         */
        private Map<String, Object> optionParams = new HashMap<>();

        private OptionsCallback optionsCallback;

        public TencentCaptchaParam build() {
            return new TencentCaptchaParam(this);
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setCaptchaAppid(String captchaAppid) {
            this.captchaAppid = captchaAppid;
            return this;
        }

        public Builder setUrlDomain(String url) {
            return this;
        }

        public Builder setCaptchaPageHost(String captchaPageHost) {
            this.host = captchaPageHost;
            return this;
        }

        public Builder setOptionsCallback(OptionsCallback optionsCallback) {
            this.optionsCallback = optionsCallback;
            return this;
        }

        public Builder setBizState(Object bizState) {
            optionParams.put("bizState", bizState);
            return this;
        }

        public Builder setUserLanguage(String userLanguage) {
            optionParams.put("userLanguage", userLanguage);
            return this;
        }

        public Builder setEnableAged(boolean enableAgedTag) {
            optionParams.put("enableAged", enableAgedTag);
            return this;
        }

        public Builder setType(String type) {
            optionParams.put("type", type);
            return this;
        }

        public Builder setNeedFeedBack(boolean needFeedBackTag) {
            optionParams.put("needFeedBack", needFeedBackTag);
            return this;
        }

        public Builder setNeedFeedBack(String needFeedBackUrl) {
            optionParams.put("needFeedBack", needFeedBackUrl);
            return this;
        }

        public Builder setEnableDarkMode(boolean enableDarkModeTag) {
            optionParams.put("enableDarkMode", enableDarkModeTag);
            return this;
        }

        public Builder setEnableDarkMode(String enableDarkModeStr) {
            optionParams.put("enableDarkMode", enableDarkModeStr);
            return this;
        }

        public Builder setLoading(boolean loadingTag) {
            optionParams.put("loading", loadingTag);
            return this;
        }

        public Builder setAidEncrypted(String aidEncrypted) {
            optionParams.put("aidEncrypted", aidEncrypted);
            return this;
        }

        /**
         * Writes any key into the same map, so it can replace a value set by a named setter, such
         * as bizState.
         */
        public Builder setExtractParameter(String key, Object value) {
            optionParams.put(key, value);
            return this;
        }

        public Builder setCaptchaTimeoutMillis(int captchaTimeout) {
            this.captchaTimeout = captchaTimeout;
            return this;
        }

        public Builder setWebviewCaptchaTimeoutMills(int webviewCaptchaTimeoutMills) {
            this.timeout = webviewCaptchaTimeoutMills;
            return this;
        }

        public Builder setNativeReqTimeoutMills(int nativeReqTimeoutMills) {
            this.reqTimeoutMillis = nativeReqTimeoutMills;
            return this;
        }

        public Builder setNativePackTimeoutMills(int nativePackTimeoutMills) {
            this.packTimeoutMillis = nativePackTimeoutMills;
            return this;
        }
    }

    public interface OptionsCallback {
        void onCallback(String host, String path);
    }
}
