/*
 * Answers a device-token request by checking for a stored config and for privacy agreement, then
 * copying the request's limits onto the shared Quarenden and wrapping its query result in a
 * Segment.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Device token requests. Before init the answer is -10001; without privacy agreement -10019.
 */
public class TuringRiskService {

    public static RiskDetectResp reqRiskDetectV3() {
        return reqRiskDetectV3(new RiskDetectReq.Builder().build());
    }

    public static RiskDetectResp reqRiskDetectV3(RiskDetectReq req) {
        Quarenden quarenden = Quarenden.instance;
        Pear config = quarenden.settings;
        if (config == null) {
            return new Segment(Pineapple.ofErrorCode(-10001));
        }
        if (!config.getPrivacyPolicy().userAgreement()) {
            return new Segment(Pineapple.ofErrorCode(-10019));
        }
        // The limits are stored on the shared instance rather than passed to query, so they stay
        // in place after this call returns.
        quarenden.reqTimeoutMillis = req.reqTimeoutMillis;
        quarenden.packTimeoutMillis = req.packTimeoutMillis;
        return new Segment(quarenden.query(config.context, req.cache, 1));
    }
}
