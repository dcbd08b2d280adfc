/*
 * Ends a captcha session when loading or running the page fails. The loader and view client cast
 * their error listener to this class and call reportException, which records the failure with the
 * time elapsed since startTime and then finishes the owning controller with CAPTCHA_EXCEPTION.
 */
package com.tencent.captcha.sdk;

public class CaptchaExceptionHandler implements WebCaptchaLoader.ErrorListener {

    public final TencentCaptchaParam params;
    public final CaptchaController.CaptchaState captchaState;
    public final String captchaId;
    public final long startTime;
    public final CaptchaController owner;

    public CaptchaExceptionHandler(CaptchaController owner, TencentCaptchaParam params,
                          CaptchaController.CaptchaState captchaState,
                          String captchaId, long startTime) {
        this.owner = owner;
        this.params = params;
        this.captchaState = captchaState;
        this.captchaId = captchaId;
        this.startTime = startTime;
    }

    public void reportException(String exceptionMsg, String remark) {
        RetCode code = RetCode.CAPTCHA_EXCEPTION;
        code.setMsg("showCaptcha exception_" + exceptionMsg);
        // The remark, such as ": <failing url>, api_30", is appended only to the saved record; the
        // finished result carries the message without it.
        owner.saveRecord(captchaState, captchaId, code.getCode(), System.currentTimeMillis() - startTime, code.getMsg() + remark);
        owner.finishWithResult(code, null, params);
    }
}
