/*
 * Static entry points that drive the shared controller singleton through init, start and stop, and
 * pass risk-detection requests to the Turing SDK. init must succeed before start: it configures
 * the Turing SDK, starts a worker thread whose handler it registers under a random key, opens
 * local preferences, and only then sets the started flag. start validates its inputs, derives the
 * timeouts and posts one message to that handler. It uses the finished flag so that only one run
 * is active at a time, and stop clears that flag again.
 */
package com.tencent.captcha.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.turingfd.sdk.antibot_oversea.RiskDetectReq;
import com.tencent.turingfd.sdk.antibot_oversea.RiskDetectResp;
import com.tencent.turingfd.sdk.antibot_oversea.TuringRiskService;
import com.tencent.turingfd.sdk.antibot_oversea.TuringSDK;

import java.util.UUID;

/**
 * 验证码入口用于初始化基本配置，启动验证码 流程
 */
public final class TencentCaptcha {

    private TencentCaptcha() {
    }

    /**
     * 初始化验证码SDK
     *
     * @param config 初始化配置
     * @return 调用结果
     * {@link com.tencent.captcha.sdk.RetCode}
     */
    public static RetCode init(TencentCaptchaConfig config) {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        // A repeat call after a successful init returns OK without reading the new config, so
        // settings cannot be changed by calling init again.
        if (captcha.started.get()) {
            return RetCode.OK;
        }

        // 初始化Turing SDK
        SdkInitCallback initCallback = new SdkInitCallback(captcha, config);
        // A channel of 0 selects fallbackChannel. When the channel equals fallbackChannel, the
        // default turingUrl is used and DRM and the package provider are skipped.
        int channel = config.getChannel() == 0 ? captcha.fallbackChannel : config.getChannel();
        captcha.channel = channel;
        CaptchaDeviceInfoProvider infoProvider = new CaptchaDeviceInfoProvider(captcha, config);
        TuringSDK.Builder builder = TuringSDK.createConf(config.getContext(), initCallback)
            .channel(captcha.channel).turingDeviceInfoProvider(infoProvider).enableClickRisk();
        String[] hostUrl = config.getHostUrl();
        // A null host list also falls back to turingUrl, so builder.hostUrl receives either the
        // caller's array or a one-element array holding turingUrl.
        if (captcha.channel == captcha.fallbackChannel || hostUrl == null) {
            builder.hostUrl(new String[]{captcha.turingUrl});
        } else {
            builder.hostUrl(hostUrl);
        }
        if (config.getEnableDRM() && captcha.channel != captcha.fallbackChannel) {
            builder.enableDRM();
        }
        TencentCaptchaConfig.ITencentCaptchaPkgProvider pkgProvider = config.getCaptchaPkgProvider();
        if (pkgProvider != null && captcha.channel != captcha.fallbackChannel) {
            builder.turingPkgProvider(new PkgProviderAdapter(captcha, config));
        }
        // A nonzero result is returned as INIT_FAILED with the number as its message. started
        // stays false, so init may be called again.
        int ret = builder.build().init();

        if (ret != 0) {
            RetCode retCode = RetCode.INIT_FAILED;
            retCode.setMsg(String.valueOf(ret));
            return retCode;
        }
        captcha.context = config.getContext();

        // 初始化异步任务
        CaptchaWorkerRegistry workerRegistry = CaptchaWorkerRegistry.InstanceHolder.instance;
        String captchaKey = UUID.randomUUID().toString();
        HandlerThread worker = new HandlerThread("CAPTCHA-ASYNC-WORKER-" + captchaKey);
        worker.start();
        workerRegistry.handlers.put(captchaKey, new CaptchaWorkerRegistry.WorkerHandler(worker, captcha));
        captcha.captchaKey = captchaKey;

        // 初始化本地存储
        SharedPreferences prefs = captcha.context.getSharedPreferences("tencentCaptcha", Context.MODE_PRIVATE);
        CaptchaPrefs.PrefsHolder.INSTANCE.preferences = prefs;

        captcha.started.set(true);
        return RetCode.OK;
    }


    /**
     * 启动验证码
     *
     * @param param    启动参数，包括 WebView、参数对象等
     * @param callback 验证回调结果
     * @return 调用结果 {@link RetCode}
     */
    public static RetCode start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        // 参数校验
        if (callback == null) {
            RetCode retCode = RetCode.INVALID_PARAMS;
            retCode.setMsg("callback required.");
            return retCode;
        }
        // 检查调用状态
        if (!captcha.started.get()) {
            RetCode retCode = RetCode.NOT_INIT;
            retCode.setMsg("init first.");
            return retCode;
        }
        // 参数检查
        if (param == null) {
            RetCode retCode = RetCode.INVALID_PARAMS;
            retCode.setMsg("empty TencentCaptchaParam.");
            return retCode;
        }
        if (param.getWebView() == null) {
            RetCode retCode = RetCode.INVALID_WEBVIEW;
            retCode.setMsg("tcaptchaWebView null.");
            return retCode;
        }
        if (param.getCaptchaAppid() == null || param.getCaptchaAppid().isEmpty()) {
            RetCode retCode = RetCode.INVALID_PARAMS;
            retCode.setMsg("empty captchaAppid.");
            return retCode;
        }
        // 验证码超时时间
        int timeout = param.getCaptchaTimeout();
        // Anything below 10000 ms, including zero or negative values, is raised to 10000. The
        // param builder's default is 60000.
        if (timeout < 10 * 1000) {
            timeout = 10 * 1000;
        }
        // 原生请求超时时间： timeout - max(timeout * 0.6, 7s)，限制在 3 ~ 20s 之间
        int reqTimeout = timeout - Math.max((int) (timeout * 0.6), 7000);
        reqTimeout = Math.max(3, Math.min(reqTimeout, 20 * 1000));
        // 原生流程超时 <= 4s
        int packTimeout = Math.min(reqTimeout / 3, 4 * 1000);
        // webview流程超时时间 = 原生请求超时时间 - 原生流程超时时间
        int webviewTimeout = reqTimeout - packTimeout;

        // 状态检查以及更新，已在运行时不再重复启动
        if (!captcha.finished.getAndSet(true)) {
            // 验证码异步任务
            captcha.callback = callback;
            captcha.param = param;
            CaptchaController.CaptchaState data = new CaptchaController.CaptchaState();
            // args are added in the order param, TRUE, total timeout, pack timeout, webview
            // timeout.
            data.state = 1;
            data.args.add(param);
            data.args.add(Boolean.TRUE);
            data.args.add(timeout);
            data.args.add(packTimeout);
            data.args.add(webviewTimeout);
            CaptchaWorkerRegistry workerRegistry = CaptchaWorkerRegistry.InstanceHolder.instance;
            CaptchaWorkerRegistry.WorkerHandler captchaHandler = workerRegistry.handlers.get(captcha.captchaKey);
            // If no handler is registered under captchaKey, nothing is posted, yet finished stays
            // true until stop clears it.
            if (captchaHandler != null) {
                captchaHandler.sendMessageDelayed(
                    Message.obtain(captchaHandler, 1, 1, 0, data), 0);
            }
        }
        return RetCode.OK;
    }

    /**
     * 关闭验证码 适用于用户直接关闭验证码等场景，方便 处理后续逻辑
     */
    public static void stop() {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        try {
            stopCaptcha(captcha);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stops the page timer, drops the callback and clears the run flag so that start() can begin
     * a new run.
     */
    private static void stopCaptcha(CaptchaController captcha) {
        // 停止验证码异步任务
        WebCaptchaLoader.SingletonHolder.INSTANCE.stopTimeout();
        // The worker's error path checks for a null callback, so after stop an exception is no
        // longer reported.
        captcha.callback = null;
        // 重置状态
        if (captcha.param != null) {
            captcha.param.getOptionsCallback();
        }
        captcha.finished.set(false);
    }

    /**
     * 获取风险设备信息
     *
     * @param req 行为参数
     * @return {@link TencentCaptchaRiskDetectResp}
     */
    public static TencentCaptchaRiskDetectResp reqRiskDetectV3(TencentCaptchaRiskDetectReq req) {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        // In fallback mode the Turing SDK is not called. The response carries the controller's
        // riskErrorCode and an empty token.
        if (captcha.channel == captcha.fallbackChannel) {
            return new CaptchaController.RiskDetectRespWrapper(new FallbackRiskDetectResp());
        }
        // Only cache and the two timeouts are copied into the Turing request. req is dereferenced
        // directly, so it must not be null.
        RiskDetectReq turingReq = new RiskDetectReq.Builder()
            .cache(req.cache)
            .reqTimeoutMillis(req.reqTimeoutMillis)
            .packTimeoutMillis(req.packTimeoutMillis).build();
        RiskDetectResp riskDetectResp = TuringRiskService.reqRiskDetectV3(turingReq);
        return new CaptchaController.RiskDetectRespWrapper(riskDetectResp);
    }

    /**
     * 获取风险设备信息
     *
     * @return {@link TencentCaptchaRiskDetectResp}
     */
    public static TencentCaptchaRiskDetectResp reqRiskDetectV3() {
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        if (captcha.channel == captcha.fallbackChannel) {
            return new CaptchaController.RiskDetectRespWrapper(new FallbackRiskDetectResp());
        }
        RiskDetectResp riskDetectResp = TuringRiskService.reqRiskDetectV3();
        return new CaptchaController.RiskDetectRespWrapper(riskDetectResp);
    }

}
