/*
 * Mutable holder for a parsed public key; publicKey stays null until something parses and stores
 * one.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.security.PublicKey;

/**
 * Caches the parsed RSA public key of Perseus.
 */
public class Herbaceous {
    public PublicKey publicKey;
}
