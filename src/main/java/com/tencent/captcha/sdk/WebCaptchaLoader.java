/*
 * Loads a captcha page into a WebView and routes its outcome to one captcha session. loadCaptcha
 * configures the view on its UI thread, installs a WebCaptchaViewClient, exposes ResultBridge and
 * CallbackBridge to page script, and arms a TimeoutTask on a dedicated HandlerThread; page finish,
 * a captcha-page load error or the timeout then calls stopTimeout. The listener interfaces declare
 * no methods, so the code casts them to TimedCaptchaTask and CaptchaExceptionHandler, and
 * one-element boolean arrays shared with the timer and view client let each see the other's
 * outcome.
 */
package com.tencent.captcha.sdk;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

public class WebCaptchaLoader {

    /**
     * Holder idiom: INSTANCE is created on first access to this class, and class initialization
     * makes that lazy setup thread-safe.
     */
    public static class SingletonHolder {
        public static final WebCaptchaLoader INSTANCE = new WebCaptchaLoader();
    }

    // 用于做超时控制
    public Handler timeoutHandler;
    public WebView webView;
    public HandlerThread timeoutThread;

    /**
     * 停止超时定时器
     */
    public void stopTimeout() {
        // Removing every pending callback stops a TimeoutTask that has not run yet; nulling the
        // handler lets the next loadCaptcha build a fresh one.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        if (null != timeoutThread && timeoutThread.isAlive()) {
            // quitSafely needs API 18; it lets messages already due finish, while quit drops every
            // pending one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                timeoutThread.quitSafely(); // 优雅关闭
            } else {
                timeoutThread.quit();
            }

            // Waits up to 100 ms for the thread to end; if interrupted, the caller's interrupt
            // flag is restored and the timer thread interrupted, and the reference is still
            // cleared.
            try {
                timeoutThread.join(100); // 最多等待100ms让线程结束
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                timeoutThread.interrupt();
            }
            timeoutThread = null; // 释放引用
        }
    }

    /**
     * 加载验证码
     * @param webView 验证码 web 容器
     * @param jsUrl 验证码页面地址
     * @param captchaId 验证码 id
     * @param callbackData 附加参数
     * @param fingerprint 指纹
     * @param token token
     * @param timeoutMs 加载超时时间
     * @param pageHost 宿主页面域名
     * @param reportListener 结果回调监听
     * @param errorListener 异常回调监听
     */
    public void loadCaptcha(WebView webView,
                            String jsUrl,
                            String captchaId,
                            Map<String, Object> callbackData,
                            String fingerprint,
                            String token,
                            int timeoutMs,
                            String pageHost,
                            ReportListener reportListener,
                            ErrorListener errorListener) {
        // Start time is taken before validation so cost counts from the call; a null view or
        // invalid URL returns with no callback to either listener.
        long startTime = System.currentTimeMillis(); // 记录开始时间

        // 参数校验
        if (webView == null || !URLUtil.isValidUrl(jsUrl)) {
            return;
        }

        this.webView = webView;
        // Settings, bridges and loading run inside post so they happen on the view's UI thread
        // even when loadCaptcha is called from elsewhere.
        webView.post(() -> {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);

            // With either listener missing the settings are still applied, but nothing is loaded
            // and no timer starts.
            if (reportListener != null && errorListener != null) {
                final ResultBridge bridge = new ResultBridge(reportListener);
                final CallbackBridge jsInterface = new CallbackBridge(errorListener);
                final boolean[] timeout = new boolean[]{false}; // 用 flag 避免重复回调
                final boolean[] failed = new boolean[]{false}; // 用 flag 避免重复回调

                // 初始化超时定时器
                timeoutThread = new HandlerThread("TimeoutThread");
                timeoutThread.start();
                timeoutHandler = new Handler(timeoutThread.getLooper());
                TimeoutTask timeoutTask = new TimeoutTask(this, timeout, bridge, jsInterface,
                        reportListener, timeoutMs, webView);

                // 设置监听
                WebViewClient webViewClient = new WebCaptchaViewClient(this, failed, jsUrl,
                        errorListener, timeout, startTime, reportListener, timeoutMs, callbackData,
                        fingerprint, token, pageHost, captchaId);
                webView.setWebViewClient(webViewClient);

                try {
                    // Page script reaches the two bridges as the globals jsBridge and optBridge;
                    // from API 17 only @JavascriptInterface methods are exposed.
                    webView.addJavascriptInterface(bridge, "jsBridge");
                    webView.addJavascriptInterface(jsInterface, "optBridge");
                    webView.loadUrl(jsUrl);
                    // The timer is armed only after loadUrl returns; if adding a bridge or loading
                    // throws, the session ends through reportException and no TimeoutTask is
                    // posted.
                    timeoutHandler.postDelayed(timeoutTask, timeoutMs);
                } catch (Exception e) {
                    String errorMsg = e.toString();
                    ((CaptchaExceptionHandler) errorListener).reportException(errorMsg, "");
                }
            }
        });
    }

    /**
     * 验证码结果回调
     */
    public static class ResultBridge {

        /**
         * Script calls arrive on a WebView background thread while TimeoutTask sets cancelled on
         * the timer thread, hence volatile; once set, onSuccess and onFailed return at once.
         */
        public final ReportListener listener;
        public volatile boolean cancelled = false;

        public ResultBridge(ReportListener listener) {
            this.listener = listener;
        }

        // 验证成功回调方法
        @JavascriptInterface
        public void onSuccess(String data) {
            if (cancelled) return; // 不处理后续逻辑

            if (listener != null) {
                TimedCaptchaTask task = (TimedCaptchaTask) listener;
                task.captchaState.state = 5; // 验证成功

                try {
                    // State 5 is set before the data is checked; empty data ends the session with
                    // CAPTCHA_RETDATA_EMPTY, and data that is not a JSON object throws into the
                    // catch and ends it with CAPTCHA_EXCEPTION.
                    if (TextUtils.isEmpty(data)) {
                        RetCode code = RetCode.CAPTCHA_RETDATA_EMPTY;
                        code.setMsg("onSuccess result data empty.");
                        task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, code.getMsg());
                        task.controller.finishWithResult(code, null, task.captchaParam);
                    } else {
                        JSONObject result = new JSONObject(data);
                        RetCode code = RetCode.OK;
                        code.setMsg("");
                        task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, "");
                        task.controller.finishWithResult(code, result, task.captchaParam);
                    }
                } catch (Exception e) {
                    RetCode code = RetCode.CAPTCHA_EXCEPTION;
                    code.setMsg("onSuccess exception_" + e.toString());
                    task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, code.getMsg());
                    task.controller.finishWithResult(code, null, task.captchaParam);
                }
            }
        }

        // 验证失败回调方法
        @JavascriptInterface
        public void onFailed(String data) {
            if (cancelled) return; // 不处理后续逻辑

            if (listener != null) {
                TimedCaptchaTask task = (TimedCaptchaTask) listener;
                task.captchaState.state = 6; // 验证失败

                try {
                    if (TextUtils.isEmpty(data)) {
                        RetCode code = RetCode.CAPTCHA_RETDATA_EMPTY;
                        code.setMsg("onFailed result data empty.");
                        task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, code.getMsg());
                        task.controller.finishWithResult(code, null, task.captchaParam);
                    } else {
                        JSONObject result = new JSONObject(data);
                        RetCode code = RetCode.OK;
                        // A failed verification still finishes with RetCode.OK and the parsed
                        // result; its message is the page's errorMessage field, and a missing
                        // field throws JSONException, ending with CAPTCHA_EXCEPTION instead.
                        code.setMsg(result.get("errorMessage").toString());
                        task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, code.getMsg());
                        task.controller.finishWithResult(code, result, task.captchaParam);
                    }
                } catch (Exception e) {
                    RetCode code = RetCode.CAPTCHA_EXCEPTION;
                    code.setMsg("onFailed exception_" + e.toString());
                    task.controller.saveRecord(task.captchaState, task.captchaAppid, code.getCode(), System.currentTimeMillis() - task.startTimeMillis, code.getMsg());
                    task.controller.finishWithResult(code, null, task.captchaParam);
                }
            }
        }
    }

    /**
     * 验证码选项回调转发
     */
    public static class CallbackBridge {
        public final ErrorListener listener;
        public volatile boolean cancelled = false;

        public CallbackBridge(ErrorListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onCallback(String eventType, String data) {
            if (cancelled) return; // 不处理后续逻辑

            if (listener != null) {
                // Forwards page option events to the OptionsCallback set on the session's
                // TencentCaptchaParam and does nothing when none is set; the listener must be a
                // CaptchaExceptionHandler for this cast.
                TencentCaptchaParam.OptionsCallback optionsCallback =
                        ((CaptchaExceptionHandler) listener).params.getOptionsCallback();
                if (optionsCallback != null) {
                    optionsCallback.onCallback(eventType, data);
                }
            }
        }

    }

    public interface ErrorListener {

    }

    public interface ReportListener {

    }

}
