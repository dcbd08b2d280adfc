package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Marks a device request's result.
 */
public interface Dorado {
}
