/*
 * Single-method callback that a finished device request hands its Segment to.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Receives a device request's result.
 */
public interface Cygnus {
    void onResult(Segment segment);
}
