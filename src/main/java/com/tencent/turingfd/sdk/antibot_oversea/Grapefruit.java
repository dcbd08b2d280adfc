/*
 * Holds the numeric app id and the same number as decimal text, both fixed when the class loads.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * This build's app id, and the tag that names its preferences.
 */
public class Grapefruit {
    public static final int appId = 105668;
    public static final String instanceTag = String.valueOf(appId);
}
