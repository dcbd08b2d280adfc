/*
 * Thread-safe lazy holder: get synchronizes on the instance. Only a non-null value is kept, so a
 * create() that returns null is tried again on the next get.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Lazy holder: get() creates the value once, on first use.
 */
public abstract class Longan<T> {
    private T value;

    public abstract T create();

    public final synchronized T get() {
        if (value == null) {
            value = create();
        }
        return value;
    }
}
