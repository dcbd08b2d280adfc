/*
 * Checks device-token requests made through TencentCaptcha against StandInServer's risk endpoint,
 * whose tokens are SHA-256 over the device id, Android ID and package name, and whose request
 * counter shows whether a call reached it. Other tests cover init results and the location records
 * Solar keeps.
 */
package com.tencent.captcha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.tencent.turingfd.sdk.antibot_oversea.Seedless;
import com.tencent.turingfd.sdk.antibot_oversea.Solar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** J1 init and J4 device risk, through TencentCaptcha. */
public class RiskDetectTest extends CaptchaTestSupport {

    static TencentCaptchaRiskDetectReq request(boolean cache) {
        return new TencentCaptchaRiskDetectReq.Builder().cache(cache).reqTimeoutMillis(5000).packTimeoutMillis(2000).build();
    }

    @Test
    public void tokenComesFromTheRiskServerAndFollowsTheAndroidIdEvenWhenImeiThrows() throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).hostUrl("https://risk.example").enableDRM()
            .captchaPkgProvider(() -> Arrays.asList("com.example.a", "com.example.b")).build()));
        TencentCaptchaRiskDetectResp first = TencentCaptcha.reqRiskDetectV3(request(false));
        // The last request's extra values must hold channel 7, the provider's packages joined with
        // commas, and two "true" values.
        assertEquals("7|com.example.a,com.example.b|true|true", StandInServer.lastExtra.readString(101) + "|"
            + StandInServer.lastExtra.readString(277) + "|" + StandInServer.lastExtra.readString(278) + "|"
            + StandInServer.lastExtra.readString(279));
        androidId = "android-id-2";
        imeiFails = true;
        // A new Android ID while getImei throws must still give a token, and a different one,
        // because the token follows the Android ID.
        TencentCaptchaRiskDetectResp second = TencentCaptcha.reqRiskDetectV3(request(false));

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, first.getErrorCode());
        // The expected token is computed as the server does: device id, "android-id-2" and package
        // name joined by "|" and hashed.
        assertEquals(StandInServer.token(Seedless.getDeviceId(app) + "|android-id-2|" + app.getPackageName()), second.getDeviceToken());
        assertNotEquals(first.getDeviceToken(), second.getDeviceToken());
        assertTrue(second.getStageReqTimeMillis() > 0);
        assertEquals(false, second.isDowngrade());
    }

    @Test
    public void cachedRequestReusesTheStoredTokenWithoutAskingAgain() throws Exception {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        String token = TencentCaptcha.reqRiskDetectV3(request(false)).getDeviceToken();
        int asked = StandInServer.riskRequests;

        // Both the cache-on request and the no-argument overload must answer from the stored
        // token, and the unchanged counter shows neither reached the server.
        assertEquals(token, TencentCaptcha.reqRiskDetectV3(request(true)).getDeviceToken());
        assertEquals(token, TencentCaptcha.reqRiskDetectV3().getDeviceToken());
        assertEquals(asked, StandInServer.riskRequests);
    }

    @Test
    public void refusedPrivacyGivesMinus10019() {
        agreed = false;
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        // init succeeds even without agreement; the refusal shows up only as -10019 on the
        // request.
        assertEquals(-10019, TencentCaptcha.reqRiskDetectV3(request(false)).getErrorCode());
    }

    @Test
    public void channelZeroIsFallbackModeAndAsksNobody() {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(0).build()));
        int asked = StandInServer.riskRequests;
        TencentCaptchaRiskDetectResp resp = TencentCaptcha.reqRiskDetectV3();

        // Channel 0 answers -2014 with an empty token, and the unchanged counter shows no request
        // was sent.
        assertEquals(-2014, resp.getErrorCode());
        assertEquals("", resp.getDeviceToken());
        assertEquals(asked, StandInServer.riskRequests);
    }

    @Test
    public void initWithoutContextFailsAndMayBeRepeated() {
        TencentCaptchaConfig noContext = new TencentCaptchaConfig.Builder(null, () -> true, null).channel(7).build();
        RetCode failed = TencentCaptcha.init(noContext);

        assertEquals(RetCode.INIT_FAILED, failed);
        // The failure code is carried as the message text of INIT_FAILED.
        assertEquals("-10002", failed.getMsg());
        // A failed init leaves nothing that blocks a later init with a context.
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
    }

    @Test
    public void mockLocationsAreReadBeforeTheRingIsFull() {
        Solar solar = new Solar();
        for (String provider : new String[] {"gps", "network"}) {
            Location location = new Location(provider);
            location.setMock(true);
            // Each provider gives one mock location to the listener.
            solar.onLocationChanged(location);
        }
        String records = solar.getRecords();
        // Records must read as "<number>:gps,<number>:network", comma-joined in arrival order,
        // although only two locations were given.
        assertTrue(records, String.valueOf(records).matches("\\d+:gps,\\d+:network"));
    }
}
