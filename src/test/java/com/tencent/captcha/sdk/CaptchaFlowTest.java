/*
 * Drives whole captcha flows on a Robolectric WebView: each test inits and starts, waits for the
 * load the SDK posts, fires the WebView client's callbacks itself and calls the page's JavaScript
 * bridges by hand. It then checks what reached the callback queue, the last evaluated script, the
 * records the collector received and the stored "k4" value. Timeouts are reached by advancing the
 * main looper's clock instead of by waiting.
 */
package com.tencent.captcha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

/** J2 start, J3 stop and J5 records, through TencentCaptcha on an attached WebView. */
public class CaptchaFlowTest extends CaptchaTestSupport {

    /**
     * The URL the SDK must load; startAndFinishPage's return value is compared with it.
     */
    static final String PAGE = "https://captcha-host.example/captcha_android_sdk.html";

    /** Inits, starts, waits for the page load and finishes it; returns the loaded URL. */
    String startAndFinishPage(TencentCaptchaParam param) throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param));
        String url = awaitLoad(null);
        // Finishing the page is what makes the SDK evaluate showCaptcha, as the script checks that
        // follow this helper show.
        pageFinished(url);
        return url;
    }

    @Test
    public void successFinishesWithThePageJsonAndUploadsTheRecords() throws Exception {
        assertEquals(PAGE, startAndFinishPage(param("app-success").build()));
        String token = TencentCaptcha.reqRiskDetectV3().getDeviceToken();
        // The evaluated script must call showCaptcha with the appid first and must carry the
        // device token fetched just before.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:showCaptcha(\"app-success\", ") && script.contains(token));

        jsBridge().onSuccess("{\"ret\":0,\"ticket\":\"t-1\"}");
        Object[] result = awaitResult();
        assertEquals(RetCode.OK, result[0]);
        assertEquals("t-1", ((JSONObject) result[2]).getString("ticket"));
        // Uploads run asynchronously, so await polls until a collected record begins with the
        // appid and "|1|" and contains "|5|0|", and then until the "k4" store is empty again.
        await(() -> StandInServer.received.stream().anyMatch(r -> r.startsWith("app-success|1|") && r.contains("|5|0|")));
        await(() -> CaptchaPrefs.PrefsHolder.INSTANCE.preferences.getString("k4", "").isEmpty());
    }

    @Test
    public void pageAnswersMapToTheirRetCodes() throws Exception {
        // Each row holds the bridge method, the payload, the expected RetCode name and the prefix
        // the message must start with; a failed answer still finishes with OK.
        String[][] cases = {
            {"onFailed", "{\"errorMessage\":\"wrong slide\"}", "OK", "wrong slide"},
            {"onSuccess", "", "CAPTCHA_RETDATA_EMPTY", "onSuccess result data empty."},
            {"onSuccess", "{not json", "CAPTCHA_EXCEPTION", "onSuccess exception_org.json.JSONException"},
        };
        for (String[] c : cases) {
            // Each row runs a full flow, so the controller flags are reset and a fresh WebView is
            // attached before it.
            setUpCaptcha();
            startAndFinishPage(param("app-answers").build());
            if (c[0].equals("onFailed")) {
                jsBridge().onFailed(c[1]);
            } else {
                jsBridge().onSuccess(c[1]);
            }
            Object[] result = awaitResult();
            // The payload doubles as the assertion message, so a failure names its row.
            assertEquals(c[1], RetCode.valueOf(c[2]), result[0]);
            assertTrue(c[1], ((String) result[1]).startsWith(c[3]));
        }
    }

    void receiveError(String url) {
        // Both requests built here report isForMainFrame true, so the ignored favicon error and
        // the fatal one differ only in URL and in arriving before or after pageFinished.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    @Test
    public void pageLoadErrorGivesCaptchaExceptionAndASubresourceErrorIsIgnored() throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param("app-error").build()));
        String url = awaitLoad(null);
        receiveError("https://captcha-host.example/favicon.ico");
        pageFinished(url);
        assertTrue(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:showCaptcha("));
        receiveError(url);

        Object[] result = awaitResult();
        assertEquals(RetCode.CAPTCHA_EXCEPTION, result[0]);
        // The message joins the error description and its code: "net::ERR_NAME_NOT_RESOLVED" and
        // -2 give "showCaptcha exception_net::ERR_NAME_NOT_RESOLVED(-2)".
        assertEquals("showCaptcha exception_net::ERR_NAME_NOT_RESOLVED(-2)", result[1]);
    }

    @Test
    public void noPageAnswerTimesOut() throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param("app-timeout").setCaptchaTimeoutMillis(1).build()));
        awaitLoad(null);
        // Advancing the main looper's clock by 10 s runs the delayed 1 ms timeout task without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Object[] result = awaitResult();
        assertEquals(RetCode.CAPTCHA_TIMEOUT, result[0]);
        assertTrue((String) result[1], ((String) result[1]).startsWith("load captcha timeout_"));
    }

    @Test
    public void refusedPrivacyEndsInPolicyError() throws Exception {
        agreed = false;
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        // start still returns OK; the refused agreement is reported later, through finish.
        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param("app-policy").build()));

        assertEquals(RetCode.POLICY_ERROR, awaitResult()[0]);
    }

    @Test
    public void stopDropsTheCallbackAndLetsANewStartRun() throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param("app-stop").setCaptchaTimeoutMillis(1).build()));
        awaitLoad(null);
        WebCaptchaLoader.ResultBridge first = jsBridge();
        TencentCaptcha.stop();
        // The answer arrives on the old bridge after stop, and the 500 ms poll must find no result
        // for it.
        first.onSuccess("{\"ticket\":\"late\"}");
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));

        assertEquals(RetCode.OK, TencentCaptcha.start(callback, param("app-stop").build()));
        // awaitLoad(first) waits for a bridge object other than the stopped flow's, which marks
        // the new flow's load.
        pageFinished(awaitLoad(first));
        // The first flow's 1 ms timeout would fire within these 11 s had stop not cancelled it,
        // and the new flow's own timeout must exceed 11 s, since nothing may arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        jsBridge().onSuccess("{\"ticket\":\"again\"}");
        assertEquals("again", ((JSONObject) awaitResult()[2]).getString("ticket"));
    }

    @Test
    public void startChecksItsArgumentsFirst() {
        TencentCaptchaParam good = param("app-checks").build();
        assertEquals(RetCode.NOT_INIT, TencentCaptcha.start(callback, good));
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));

        assertEquals(RetCode.INVALID_PARAMS, TencentCaptcha.start(null, good));
        assertEquals(RetCode.INVALID_PARAMS, TencentCaptcha.start(callback, null));
        assertEquals(RetCode.INVALID_WEBVIEW, TencentCaptcha.start(callback, param("app-checks").setWebView(null).build()));
        assertEquals(RetCode.INVALID_PARAMS, TencentCaptcha.start(callback, param("").build()));
        // The message is read from the shared enum constant after the last call, so it must hold
        // the text set for the empty appid.
        assertEquals("empty captchaAppid.", RetCode.INVALID_PARAMS.getMsg());
    }

    @Test
    public void optBridgeEventsReachTheOptionsCallback() throws Exception {
        String[] seen = new String[2];
        startAndFinishPage(param("app-options").setOptionsCallback((event, data) -> {
            seen[0] = event;
            seen[1] = data;
        }).build());
        // seen is checked right after onCallback returns, so the options callback must run on the
        // calling thread before it returns.
        optBridge().onCallback("resize", "{\"height\":320}");

        assertEquals("resize", seen[0]);
        assertEquals("{\"height\":320}", seen[1]);
    }
}
