/*
 * Filter supplied by a request's sender; accept returns true for each answer it wants delivered.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Tells which answers a request's sender wants to hear of.
 */
public interface Eridanus {
    boolean accept(Tangerine tangerine);
}
