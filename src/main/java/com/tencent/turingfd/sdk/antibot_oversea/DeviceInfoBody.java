/*
 * Holds the device description for a device request and writes it through Lyra as tagged fields 0
 * to 43. Seedless.collectDeviceInfo fills the public fields, then Norma.toByteArray calls writeTo
 * to produce the bytes. Strings go out as bytes in Lyra's charset, with null written as empty.
 * Ints and booleans go out as 4-byte ints.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.UnsupportedEncodingException;

/**
 * The device body that Seedless.collectDeviceInfo fills. Each field is written under its own tag,
 * in this order; packageName is tag 10.
 */
public class DeviceInfoBody extends Norma {
    public String deviceToken;
    public String primaryId;
    public String secondaryId;
    public int buildNo;
    public String appKey;
    public int productId;
    public String appIdText;
    public int platform;
    public int protocolVersion;
    public boolean debug;
    public String packageName;
    public int sdkInt;
    public int lcid;
    public int netType;
    public String cpuAbi2;
    public String cpuMaxFreq;
    public int cpuCount;
    public String screenSize;
    public long totalStorage;
    public String brand;
    public String versionIncremental;
    public String versionRelease;
    public String appVersion;
    public int appBuild;
    public String appChannel;
    public String manufacturer;
    /**
     * rootFlag and emulatorFlag are ints rather than booleans, so whatever value the collector set
     * is sent unchanged.
     */
    public int rootFlag;
    public int emulatorFlag;
    public String device;
    public String board;
    public String buildProduct;
    public String fingerprint;
    public String localeLanguage;
    public String localeRegion;
    public String radioVersion;
    public String boardPlatform;
    public String mediatekPlatform;
    public String lcdDensity;
    public String productName;
    public String propVersionRelease;
    public String kernelVersion;
    public boolean isHooked;
    public int romType;
    public String romVersion;

    @Override
    public void writeTo(Lyra lyra) throws UnsupportedEncodingException {
        lyra.writeString(deviceToken, 0);
        lyra.writeString(primaryId, 1);
        lyra.writeString(secondaryId, 2);
        lyra.writeInt(buildNo, 3);
        lyra.writeString(appKey, 4);
        lyra.writeInt(productId, 5);
        lyra.writeString(appIdText, 6);
        lyra.writeInt(platform, 7);
        lyra.writeInt(protocolVersion, 8);
        // The format has only int and byte fields, so booleans become ints: true as 1, false as 0.
        lyra.writeInt(debug ? 1 : 0, 9);
        lyra.writeString(packageName, 10);
        lyra.writeInt(sdkInt, 11);
        lyra.writeInt(lcid, 12);
        lyra.writeInt(netType, 13);
        lyra.writeString(cpuAbi2, 14);
        lyra.writeString(cpuMaxFreq, 15);
        lyra.writeInt(cpuCount, 16);
        lyra.writeString(screenSize, 17);
        // A long doesn't fit the 4-byte int field, so totalStorage is sent as decimal text; for
        // example, 64000000000 becomes "64000000000".
        lyra.writeString(String.valueOf(totalStorage), 18);
        lyra.writeString(brand, 19);
        lyra.writeString(versionIncremental, 20);
        lyra.writeString(versionRelease, 21);
        lyra.writeString(appVersion, 22);
        lyra.writeInt(appBuild, 23);
        lyra.writeString(appChannel, 24);
        lyra.writeString(manufacturer, 25);
        lyra.writeInt(rootFlag, 26);
        lyra.writeInt(emulatorFlag, 27);
        lyra.writeString(device, 28);
        lyra.writeString(board, 29);
        lyra.writeString(buildProduct, 30);
        lyra.writeString(fingerprint, 31);
        lyra.writeString(localeLanguage, 32);
        lyra.writeString(localeRegion, 33);
        lyra.writeString(radioVersion, 34);
        lyra.writeString(boardPlatform, 35);
        lyra.writeString(mediatekPlatform, 36);
        lyra.writeString(lcdDensity, 37);
        lyra.writeString(productName, 38);
        lyra.writeString(propVersionRelease, 39);
        lyra.writeString(kernelVersion, 40);
        lyra.writeInt(isHooked ? 1 : 0, 41);
        lyra.writeInt(romType, 42);
        lyra.writeString(romVersion, 43);
    }
}
