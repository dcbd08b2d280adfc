/*
 * Watches the captcha page load in the WebView and starts the captcha once it is ready. A load
 * error on the captcha page itself sets the shared failed flag, stops the timer and ends the
 * session through the error listener; when the page finishes with neither failed nor timedOut set,
 * it stops the timer, records the load time as state 7 and calls the page's showCaptcha with the
 * captcha id and a JSON payload.
 */
package com.tencent.captcha.sdk;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

public class WebCaptchaViewClient extends WebViewClient {
    public final WebCaptchaLoader loader;
    public final boolean[] failed;
    public final String pageUrl;
    public final WebCaptchaLoader.ErrorListener errorListener;
    public final boolean[] timedOut;
    public final long startTimeMillis;
    public final WebCaptchaLoader.ReportListener reportListener;
    public final int timeoutMs;
    public final Map<String, Object> callbackData;
    public final String fingerprint;
    public final String token;
    public final String pageHost;
    public final String captchaId;

    public WebCaptchaViewClient(WebCaptchaLoader loader,
                                boolean[] failed,
                                String pageUrl,
                                WebCaptchaLoader.ErrorListener errorListener,
                                boolean[] timedOut,
                                long startTimeMillis,
                                WebCaptchaLoader.ReportListener reportListener,
                                int timeoutMs,
                                Map<String, Object> callbackData,
                                String fingerprint,
                                String token,
                                String pageHost,
                                String captchaId) {
        this.loader = loader;
        this.failed = failed;
        this.pageUrl = pageUrl;
        this.errorListener = errorListener;
        this.timedOut = timedOut;
        this.startTimeMillis = startTimeMillis;
        this.reportListener = reportListener;
        this.timeoutMs = timeoutMs;
        this.callbackData = callbackData;
        this.fingerprint = fingerprint;
        this.token = token;
        this.pageHost = pageHost;
        this.captchaId = captchaId;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation is reloaded in this same WebView instead of being handed to another
        // app; returning true tells the WebView the request is handled.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(
            WebView view, WebResourceRequest request,
            WebResourceError error) {
        int androidOSVersion = Build.VERSION.SDK_INT;

        // This overload acts only from API 23 (M) and the older one only below it, so a given
        // error is handled once whichever overloads the platform calls.
        if (androidOSVersion >= Build.VERSION_CODES.M) {
            int errorCode = error.getErrorCode();
            CharSequence description = error.getDescription();
            String failUrl = request.getUrl().toString();
            String errorMsg = description + "(" + errorCode + ")";
            String remark = ": " + failUrl + ", api_" + androidOSVersion;

            // 只有加载是验证码的时候才返回错误
            if (!failUrl.contains(pageUrl)){
                return;
            }
            // Only such an error stops the timer and blocks showCaptcha in onPageFinished; one on
            // another resource leaves the page to show and time out as usual.
            failed[0] = true;
            loader.stopTimeout();

            if (errorListener != null) {
                ((CaptchaExceptionHandler) errorListener).reportException(errorMsg, remark);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(
            WebView view, int errorCode, String description, String failingUrl) {
        int androidOSVersion = Build.VERSION.SDK_INT;

        if (androidOSVersion < Build.VERSION_CODES.M) { // Work on web resource errors but not http status codes
            String errorMsg = description + "(" + errorCode + ")";
            String remark = ": " + failingUrl + ", api_" + androidOSVersion;

            // 只有加载是验证码的时候才返回错误
            if (!failingUrl.contains(pageUrl)){
                return;
            }
            // Same handling as the API 23 overload, with a remark such as ": <failing url>,
            // api_21".
            failed[0] = true;
            loader.stopTimeout();

            if (errorListener != null) {
                ((CaptchaExceptionHandler) errorListener).reportException(errorMsg, remark);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String urlNewString) {
        super.onPageFinished(view, urlNewString);

        // 直接返回失败，不再调用后续逻辑
        if (failed[0]) {
            return;
        }

        // 如果超时，直接返回，不再调用后续逻辑
        if (timedOut[0]) {
            return;
        }

        // 停止超时器
        loader.stopTimeout();

        // costTime counts from loadCaptcha's start, so it includes settings and page load; it is
        // also saved as the message of an OK record.
        long costTime = System.currentTimeMillis() - startTimeMillis;

        if (reportListener != null) {
            TimedCaptchaTask timedCaptchaTask = (TimedCaptchaTask) reportListener;
            timedCaptchaTask.captchaState.state = 7; // onPageFinished

            // A failure while recording is only saved as a CAPTCHA_EXCEPTION record; the session
            // is not finished and the captcha is still shown.
            try {
                RetCode code = RetCode.OK;
                code.setMsg(String.valueOf(costTime));
                timedCaptchaTask.controller.saveRecord(timedCaptchaTask.captchaState, timedCaptchaTask.captchaAppid,
                        code.getCode(), System.currentTimeMillis() - timedCaptchaTask.startTimeMillis,
                        code.getMsg());
            } catch (Exception e) {
                RetCode code = RetCode.CAPTCHA_EXCEPTION;
                code.setMsg("onSet exception_" + e.toString());
                timedCaptchaTask.controller.saveRecord(timedCaptchaTask.captchaState, timedCaptchaTask.captchaAppid,
                        code.getCode(), System.currentTimeMillis() - timedCaptchaTask.startTimeMillis,
                        code.getMsg());
            }
        }

        // 计算剩余超时时间（至少5000ms）
        long loadCaptchaTimeout = timeoutMs - costTime;
        // E.g. timeoutMs 10000 and costTime 3000 leave 7000 ms for the captcha; costTime 8000
        // leaves 2000, which is raised to 5000.
        if (loadCaptchaTimeout < 5000) {
            loadCaptchaTimeout = 5000;
        }

        JSONObject jsPayload = new JSONObject();
        try {
            // 把 callbackData 中的键值对放入参数
            for (Map.Entry<String, Object> entry : callbackData.entrySet()) {
                jsPayload.put(entry.getKey(), entry.getValue());
            }

            // 把新增字段加进去，不会被覆盖
            jsPayload.put("androidDeviceToken", fingerprint);
            jsPayload.put("ssid", token);
            jsPayload.put("loadCaptchaTimeout", loadCaptchaTimeout);
            jsPayload.put("pageHost", pageHost);
            String jsonStr = jsPayload.toString();
            if (loader.webView != null) {
                // 以 JS 字符串字面量传参，避免引号破坏脚本
                String script = String.format("javascript:showCaptcha(%s, %s)",
                        JSONObject.quote(captchaId), JSONObject.quote(jsonStr));
                // evaluateJavascript needs API 19 and runs the script without a result callback.
                loader.webView.evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            // A null callbackData or a JSON error lands here and closes the session through
            // reportException with an empty remark.
            if (errorListener != null) {
                String exceptionMsg = e.toString();
                ((CaptchaExceptionHandler) errorListener).reportException(exceptionMsg, "");
            }
        }
    }
}
