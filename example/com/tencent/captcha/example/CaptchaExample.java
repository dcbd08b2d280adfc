package com.tencent.captcha.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.captcha.sdk.RetCode;
import com.tencent.captcha.sdk.TencentCaptcha;
import com.tencent.captcha.sdk.TencentCaptchaCallback;
import com.tencent.captcha.sdk.TencentCaptchaConfig;
import com.tencent.captcha.sdk.TencentCaptchaParam;
import com.tencent.captcha.sdk.TencentCaptchaRiskDetectResp;
import com.tencent.captcha.sdk.WebCaptchaLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Uses the library as an app does, on Robolectric as the Android host, against the stand-in in
 * stubs/. Not a test: it asserts nothing and only prints. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaExample {

    /** The app's part: an Activity holding the WebView the captcha runs in. */
    public static class ExampleActivity extends Activity {
        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The WebView is built in onCreate, so it exists once setup() returns; the captcha
            // param takes this same instance, and the shadow lookups below read it.
            webView = new WebView(this);
            setContentView(webView);
        }
    }

    @Test
    public void run() throws Exception {
        // Started first so it is serving before init and before any request the library makes.
        StandInServer.ensureStarted();
        // setup() takes the Activity through create, start and resume, so webView is set before it
        // is read below.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // The privacy lambda always answers true, so steps that depend on user agreement go ahead;
        // the device-info provider supplies a fixed Android ID.
        TencentCaptchaConfig config = new TencentCaptchaConfig.Builder(activity.getApplicationContext(), () -> true,
            new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
                @Override
                public String getAndroidId() {
                    return "9774d56d682e549c";
                }
            }).channel(1001).hostUrl("https://www.risk-portal.example").build();
        // init's RetCode is only printed; the run carries on whatever it returns.
        System.out.println("init: " + TencentCaptcha.init(config));

        // One count: whichever of finish or exception fires first releases the await below.
        CountDownLatch done = new CountDownLatch(1);
        TencentCaptchaParam param = new TencentCaptchaParam.Builder()
            .setWebView(activity.webView).setCaptchaAppid("189956587").build();
        RetCode started = TencentCaptcha.start(new TencentCaptchaCallback() {
            @Override
            public void finish(RetCode result, JSONObject jsonObject) {
                System.out.println("finish: " + result + " " + jsonObject);
                done.countDown();
            }

            @Override
            public void exception(Throwable throwable) {
                System.out.println("exception: " + throwable);
                done.countDown();
            }
        }, param);
        System.out.println("start: " + started);

        // The page's part, which the WebView can't run here: finish loading, then answer.
        WebCaptchaLoader.ResultBridge jsBridge = null;
        // Polls up to 500 times about 20 ms apart, running queued main-looper tasks each round,
        // until the library has added the "jsBridge" interface; otherwise the loop ends with
        // jsBridge still null.
        for (int i = 0; i < 500 && jsBridge == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            jsBridge = (WebCaptchaLoader.ResultBridge) shadowOf(activity.webView).getJavascriptInterface("jsBridge");
            Thread.sleep(20);
        }
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("loaded: " + url);
        // The shadow never fires page events itself, so onPageFinished is called by hand with the
        // last loaded URL; the script the library runs in response is then read back as the last
        // evaluated JavaScript.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        System.out.println("page called: " + shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Answers as the page would, with a JSON result carrying ret 0, a ticket, randstr and the
        // appid.
        jsBridge.onSuccess("{\"ret\":0,\"ticket\":\"t03Example\",\"randstr\":\"@xyz\",\"appid\":\"189956587\"}");
        // The boolean from await is ignored, so a timeout simply moves on to the risk call.
        done.await(10, TimeUnit.SECONDS);

        TencentCaptchaRiskDetectResp risk = TencentCaptcha.reqRiskDetectV3();
        System.out.println("risk: code " + risk.getErrorCode() + ", token " + risk.getDeviceToken()
            + ", req " + risk.getStageReqTimeMillis() + " ms, pack " + risk.getStagePackTimeMillis()
            + " ms, downgrade " + risk.isDowngrade());
        // Keeps the process alive one more second after the last print.
        Thread.sleep(1000);
    }
}
