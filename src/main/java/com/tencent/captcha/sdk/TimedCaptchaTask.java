package com.tencent.captcha.sdk;

/**
 * Holds one run's controller, state, captcha app id and start time. All fields are final and
 * set only in the constructor.
 */
public class TimedCaptchaTask implements WebCaptchaLoader.ReportListener {
    public final CaptchaController controller;
    public final CaptchaController.CaptchaState captchaState;
    public final String captchaAppid;
    public final long startTimeMillis;
    public final TencentCaptchaParam captchaParam;

    public TimedCaptchaTask(CaptchaController controller,
                            CaptchaController.CaptchaState captchaState,
                            String captchaAppid,
                            long startTimeMillis,
                            TencentCaptchaParam captchaParam) {
        this.controller = controller;
        this.captchaState = captchaState;
        this.captchaAppid = captchaAppid;
        this.startTimeMillis = startTimeMillis;
        this.captchaParam = captchaParam;
    }
}
