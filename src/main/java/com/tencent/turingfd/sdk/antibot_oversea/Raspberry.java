/*
 * Keeps one process-wide config record and agreement flag in a singleton; once setRecord has
 * stored a non-null record, isThrottled reports true until a null record is stored again.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Holds the current config record. Once one is held, syncs are throttled by its interval.
 */
public class Raspberry {
    public static final Raspberry instance = new Raspberry();

    private volatile ConfigRecord record;
    public volatile boolean userAgreement;

    public boolean isThrottled() {
        return record != null;
    }

    public ConfigRecord getRecord() {
        return record;
    }

    public void setRecord(ConfigRecord record, boolean userAgreement) {
        this.record = record;
        this.userAgreement = userAgreement;
    }
}
