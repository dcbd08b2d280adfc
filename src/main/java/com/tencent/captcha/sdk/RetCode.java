/*
 * Enumerates call outcomes: 0 for OK and fixed negative codes from -1001 to -1008 for failures.
 * Every constant starts with an empty message, which getMsg returns until setMsg replaces it.
 */
package com.tencent.captcha.sdk;

/**
 * Result of the public calls and of each captcha finish. msg is not final, so setting it changes
 * the message for every user of that constant, as with ErrorCode.
 */
public enum RetCode {
    OK(0, ""),
    INIT_FAILED(-1001, ""),
    NOT_INIT(-1002, ""),
    INVALID_PARAMS(-1003, ""),
    INVALID_WEBVIEW(-1004, ""),
    POLICY_ERROR(-1005, ""),
    CAPTCHA_EXCEPTION(-1006, ""),
    CAPTCHA_TIMEOUT(-1007, ""),
    CAPTCHA_RETDATA_EMPTY(-1008, ""),
    ;

    RetCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private final int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
