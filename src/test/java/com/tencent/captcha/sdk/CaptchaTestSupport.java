/*
 * Makes sure StandInServer runs, resets the controller's started and finished flags, and attaches
 * a new WebView to a Robolectric Activity before each test. Tests steer the SDK through mutable
 * fields read by the config's privacy lambda and device-info provider, collect callback outcomes
 * in a queue, and act for the page through the WebView shadow. The await helpers pump the main
 * looper while they poll.
 */
package com.tencent.captcha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in, gives each test an attached WebView and a fresh init, and plays the page's
 * part through shadowOf(webView).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CaptchaTestSupport {

    /**
     * Read by the privacy lambda each time it is called, so a test can change it before init or
     * start; volatile so a change on the test thread is seen by other threads.
     */
    public volatile boolean agreed;
    public volatile String androidId;
    /**
     * When true, getImei throws instead of returning the interface's default value.
     */
    public volatile boolean imeiFails;
    public WebView webView;
    /**
     * finish adds {RetCode, its message, JSON}; exception adds a one-element array holding the
     * Throwable.
     */
    public final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    public final TencentCaptchaCallback callback = new TencentCaptchaCallback() {
        @Override
        public void finish(RetCode result, JSONObject jsonObject) {
            results.add(new Object[]{result, result.getMsg(), jsonObject});
        }

        @Override
        public void exception(Throwable throwable) {
            results.add(new Object[]{throwable});
        }
    };

    @Before
    public void setUpCaptcha() throws Exception {
        assertEquals("the stand-in must run in this JVM", true, StandInServer.ensureStarted());
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        // Clearing both flags keeps a flow left started or finished by an earlier test from
        // affecting this one.
        captcha.started.set(false);
        captcha.finished.set(false);
        agreed = true;
        androidId = "android-id-1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // setContentView attaches the WebView to the Activity's window.
        activity.setContentView(webView);
    }

    public TencentCaptchaConfig.Builder config(int channel) {
        return new TencentCaptchaConfig.Builder(RuntimeEnvironment.getApplication(), () -> agreed,
            new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
                @Override
                public String getAndroidId() {
                    return androidId;
                }

                @Override
                public String getImei() {
                    if (imeiFails) {
                        throw new IllegalStateException("no IMEI");
                    }
                    return super.getImei();
                }
            }).channel(channel);
    }

    public TencentCaptchaParam.Builder param(String appid) {
        return new TencentCaptchaParam.Builder().setWebView(webView).setCaptchaAppid(appid);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all; the
        // final check fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, condition.getAsBoolean());
    }

    /** Waits for the page load that the worker posts to the WebView, and returns its URL. */
    public String awaitLoad(Object previousBridge) throws InterruptedException {
        // A bridge other than previousBridge marks a new load; with null, any registered bridge
        // counts.
        await(() -> jsBridge() != null && jsBridge() != previousBridge);
        return shadowOf(webView).getLastLoadedUrl();
    }

    public WebCaptchaLoader.ResultBridge jsBridge() {
        return (WebCaptchaLoader.ResultBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
    }

    public WebCaptchaLoader.CallbackBridge optBridge() {
        return (WebCaptchaLoader.CallbackBridge) shadowOf(webView).getJavascriptInterface("optBridge");
    }

    public void pageFinished(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    public Object[] awaitResult() throws InterruptedException {
        // Waits up to 20 s and fails with "no finish" when nothing arrived.
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no finish", result);
        return result;
    }
}
