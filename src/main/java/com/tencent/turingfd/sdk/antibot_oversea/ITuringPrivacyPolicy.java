/*
 * The host app's yes-or-no answer on user agreement.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * The host app's privacy answer. Without agreement no device request is made.
 */
public interface ITuringPrivacyPolicy {
    boolean userAgreement();
}
