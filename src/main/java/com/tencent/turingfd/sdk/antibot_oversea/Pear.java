/*
 * Immutable snapshot of a TuringSDK.Builder, with the channel turned into decimal text. Its init
 * starts or reuses Nectarine's request thread and hands this Pear to Nectarine and Quarenden. It
 * also gives Quarenden a new Rambutan over that thread's handler, so requests use the last Pear to
 * call init.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;

/**
 * The built configuration. init() makes it the one the device requests use.
 */
public class Pear {
    public final Context context;
    public final ITuringPrivacyPolicy privacyPolicy;
    public final String channelId;
    public final ITuringDeviceInfoProvider deviceInfoProvider;
    public final boolean clickRisk;
    public final String[] hostUrls;
    public final boolean drm;
    public final ITuringPkgProvider pkgProvider;
    /**
     * Fixed at 3 for every instance; the builder has no say in it.
     */
    public final int maxAttempts = 3;

    public Pear(TuringSDK.Builder builder) {
        context = builder.context;
        privacyPolicy = builder.privacyPolicy;
        channelId = String.valueOf(builder.channel);
        deviceInfoProvider = builder.deviceInfoProvider;
        clickRisk = builder.clickRisk;
        // The builder's array is kept by reference, so later changes to it reach the hosts
        // Nectarine loops over.
        hostUrls = builder.hostUrls;
        drm = builder.drm;
        pkgProvider = builder.pkgProvider;
    }

    public ITuringPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * Starts the request thread and the token store. Returns -10002 without a context, 0 otherwise;
     * a later init replaces the configuration.
     */
    public int init() {
        if (context == null) {
            return -10002;
        }
        Nectarine nectarine = Nectarine.HOLDER.get();
        nectarine.init(this);
        Quarenden quarenden = Quarenden.instance;
        // A new Rambutan is made on every init, replacing any earlier one.
        quarenden.storage = new Rambutan(nectarine.handler);
        quarenden.settings = this;
        return 0;
    }
}
