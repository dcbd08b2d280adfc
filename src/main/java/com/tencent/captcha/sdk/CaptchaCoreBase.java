/*
 * Callback through which a worker message reaches its processor; a JSONException propagates to the
 * caller.
 */
package com.tencent.captcha.sdk;

import android.os.Message;

import org.json.JSONException;

/**
 * What a WorkerHandler hands each worker message to.
 */
public interface CaptchaCoreBase {

    void processMessage(Message msg) throws JSONException;
}
