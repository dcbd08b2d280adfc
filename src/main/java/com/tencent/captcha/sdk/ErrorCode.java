/*
 * Integer result codes with a message; errorCode is fixed while errorMsg can be reassigned, and
 * toString prints both, e.g. Code{errorCode=-1, errorMsg=''}.
 */
package com.tencent.captcha.sdk;

public enum ErrorCode {
    OK(0, ""),
    EMPTY(-1, ""),
    URL_ENCODED_DEVICE_TOKEN_FAILED(-2, ""),
    ;

    ErrorCode(int errorCode, String s) {
        this.errorCode = errorCode;
        this.errorMsg = s;
    }

    public final int errorCode;
    public String errorMsg;

    @Override
    public String toString() {
        return "Code{" + "errorCode=" + errorCode + ", errorMsg='" + errorMsg + '\'' + '}';
    }
}
