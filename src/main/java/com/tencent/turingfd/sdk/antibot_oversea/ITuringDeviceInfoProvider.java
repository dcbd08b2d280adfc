/*
 * Getters the host app implements for three device identifiers; they are called while a request is
 * being packed.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Device identifiers supplied by the host app; Pomelo reads them within the pack timeout.
 */
public interface ITuringDeviceInfoProvider {
    String getImei();

    String getImsi();

    String getAndroidId();
}
