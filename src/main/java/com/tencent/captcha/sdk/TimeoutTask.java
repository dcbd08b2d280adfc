/*
 * Runs on the loader's timeout thread when the page has not finished within timeoutMs. It raises
 * the shared timedOut flag so the view client's onPageFinished does nothing, cancels both
 * JavaScript bridges so late results are dropped, records state 8 and finishes the controller with
 * CAPTCHA_TIMEOUT, then hands WebView cleanup to the main thread.
 */
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class TimeoutTask implements Runnable {

    public final WebCaptchaLoader loader;
    public final boolean[] timedOut;
    public final WebCaptchaLoader.ResultBridge resultBridge;
    public final WebCaptchaLoader.CallbackBridge callbackBridge;
    public final WebCaptchaLoader.ReportListener reportListener;
    public final int timeoutMs;
    public final WebView webView;

    public TimeoutTask(WebCaptchaLoader loader,
                       boolean[] timedOut,
                       WebCaptchaLoader.ResultBridge resultBridge,
                       WebCaptchaLoader.CallbackBridge callbackBridge,
                       WebCaptchaLoader.ReportListener reportListener,
                       int timeoutMs,
                       WebView webView) {
        this.loader = loader;
        this.timedOut = timedOut;
        this.resultBridge = resultBridge;
        this.callbackBridge = callbackBridge;
        this.reportListener = reportListener;
        this.timeoutMs = timeoutMs;
        this.webView = webView;
    }

    @Override
    public void run() {
        timedOut[0] = true;

        // 标记 JS Bridge 为取消状态
        resultBridge.cancelled = true;
        callbackBridge.cancelled = true;


        if (reportListener != null) {
            // reportListener must be a TimedCaptchaTask; any other implementation makes this cast
            // throw ClassCastException, outside the try below.
            TimedCaptchaTask task = (TimedCaptchaTask) reportListener;
            task.captchaState.state = 8; // 加载超时

            try {
                RetCode code = RetCode.CAPTCHA_TIMEOUT;
                code.setMsg("load captcha timeout_" + timeoutMs);
                task.controller.saveRecord(task.captchaState, task.captchaAppid,
                        code.getCode(), System.currentTimeMillis() - task.startTimeMillis,
                        code.getMsg());
                task.controller.finishWithResult(code, null, task.captchaParam);
            } catch (Exception e) {
                RetCode code = RetCode.CAPTCHA_EXCEPTION;
                code.setMsg("onTimeOut exception_" + e.toString());
                task.controller.saveRecord(task.captchaState, task.captchaAppid,
                        code.getCode(), System.currentTimeMillis() - task.startTimeMillis,
                        code.getMsg());
                task.controller.finishWithResult(code, null, task.captchaParam);
            }
        }

        // 在主线程中执行超时加载处理
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            webView.stopLoading();
            loader.stopTimeout();
        });
    }
}
