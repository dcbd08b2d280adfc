/*
 * Keeps a process-wide map from run keys to handlers, each running on its own looper thread and
 * passing every message to its owning controller's processMessage. If processing throws, the
 * handler reports the error through the controller's callback and then drops that callback, so it
 * fires once. It also clears the finished flag so a new run can start.
 */
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaptchaWorkerRegistry {
    /**
     * Keyed by the random UUID string that init creates. start looks the handler up by the
     * controller's captchaKey, and a missing entry means no message is posted.
     */
    final public Map<String, WorkerHandler> handlers = new ConcurrentHashMap<>();
    // 异步执行 handler
    public HandlerThread workerThread;

    public CaptchaWorkerRegistry() {
        workerThread = new HandlerThread("CAPTCHA-ASYNC-WORKER");
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
        new Handler(workerThread.getLooper());
    }

    public static class WorkerHandler extends Handler {
        final public CaptchaCoreBase owner;

        public WorkerHandler(HandlerThread thread, CaptchaCoreBase owner) {
            super(thread.getLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                owner.processMessage(msg);
            } catch (Throwable e) {
                // 处理失败时通知回调并重置运行状态
                CaptchaController captchaController = (CaptchaController) this.owner;
                if (captchaController.callback != null) {
                    captchaController.callback.exception(e);
                    captchaController.callback = null;
                }
                if (captchaController.param != null) {
                    captchaController.param.getOptionsCallback();
                }
                captchaController.finished.set(false);
            }
        }
    }

    public static class InstanceHolder {
        public static final CaptchaWorkerRegistry instance = new CaptchaWorkerRegistry();
    }
}
