/*
 * Collects SDK options in a Builder: context and privacy policy are fixed when it is made, the
 * rest are set by chained calls that each return the builder, and build() hands it to a new Pear.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;

/**
 * Entry point of the SDK: createConf gives a Builder, whose build() gives the Pear to init.
 */
public class TuringSDK {

    public static Builder createConf(Context context, ITuringPrivacyPolicy privacyPolicy) {
        return new Builder(context, privacyPolicy);
    }

    public static final class Builder {
        public final Context context;
        public final ITuringPrivacyPolicy privacyPolicy;
        /**
         * Options never set keep Java defaults: channel 0, both flags false and both providers
         * null; hostUrls alone starts as an empty array instead of null.
         */
        public int channel;
        public ITuringDeviceInfoProvider deviceInfoProvider;
        public boolean clickRisk;
        public String[] hostUrls = new String[0];
        public boolean drm;
        public ITuringPkgProvider pkgProvider;

        public Builder(Context context, ITuringPrivacyPolicy privacyPolicy) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder turingDeviceInfoProvider(ITuringDeviceInfoProvider deviceInfoProvider) {
            this.deviceInfoProvider = deviceInfoProvider;
            return this;
        }

        public Builder enableClickRisk() {
            this.clickRisk = true;
            return this;
        }

        public Builder hostUrl(String[] hostUrls) {
            // The caller's array itself is kept, not a copy, so later changes to it are seen;
            // passing null replaces the empty default with null.
            this.hostUrls = hostUrls;
            return this;
        }

        public Builder enableDRM() {
            this.drm = true;
            return this;
        }

        public Builder turingPkgProvider(ITuringPkgProvider pkgProvider) {
            this.pkgProvider = pkgProvider;
            return this;
        }

        /**
         * Each call gives a new Pear from the fields as they stand then, so one builder can
         * produce several.
         */
        public Pear build() {
            return new Pear(this);
        }
    }
}
