package com.tencent.captcha.sdk;

/**
 * Holds one run's controller, message data, request id and start time. All fields are final and
 * set only in the constructor.
 */
public class TimedCaptchaTask implements WebCaptchaLoader.ReportListener {
    public final CaptchaController captchaState;
    public final CaptchaController.CaptchaState request;
    public final String requestId;
    public final long startTimeMillis;
    public final TencentCaptchaParam captchaParam;

    public TimedCaptchaTask(CaptchaController captchaState,
                            CaptchaController.CaptchaState request,
                            String requestId,
                            long startTimeMillis,
                            TencentCaptchaParam captchaParam) {
        this.captchaState = captchaState;
        this.request = request;
        this.requestId = requestId;
        this.startTimeMillis = startTimeMillis;
        this.captchaParam = captchaParam;
    }
}
