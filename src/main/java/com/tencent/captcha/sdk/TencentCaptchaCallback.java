/*
 * Receives a run's result code and JSON payload, or the thrown error.
 */
package com.tencent.captcha.sdk;

import org.json.JSONObject;

/**
 * 验证码回调函数
 */
public interface TencentCaptchaCallback {

    void finish(RetCode result, JSONObject jsonObject);

    void exception(Throwable throwable);

}
