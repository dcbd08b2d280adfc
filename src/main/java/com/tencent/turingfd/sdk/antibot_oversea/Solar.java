/*
 * Keeps a three-slot ring buffer of location updates flagged as coming from a mock provider,
 * storing the receipt time and provider name. onLocationChanged writes and getRecords reads under
 * the array's monitor, with entries read oldest first as a comma-separated list.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;

public class Solar implements LocationListener {

    public static final Longan<Solar> FACTORY = new Longan<Solar>() {
        @Override
        public Solar create() {
            return new Solar();
        }
    };

    public static class LocationRecord {
        public long timestamp;
        public String provider;
    }

    /**
     * Once all three slots are filled, nextIndex points at the oldest entry, which is the next one
     * overwritten; the modulo keeps it within 0 to 2.
     */
    public final LocationRecord[] records = new LocationRecord[3];
    public volatile int nextIndex = 0;

    @Override
    public void onLocationChanged(Location location) {
        // isFromMockProvider exists only from API 18, so older devices record nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (location == null) {
            return;
        }
        // Real fixes are ignored; only mocked ones are kept.
        if (!location.isFromMockProvider()) {
            return;
        }
        synchronized (records) {
            LocationRecord record = records[nextIndex];
            if (record == null) {
                record = new LocationRecord();
                records[nextIndex] = record;
            }
            // The index advances before the fields are written, but both steps run under the lock,
            // so readers never see a half-filled record.
            nextIndex = (nextIndex + 1) % records.length;
            record.timestamp = System.currentTimeMillis();
            record.provider = location.getProvider();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // nop
    }

    @Override
    public void onProviderEnabled(String provider) {
        // nop
    }

    @Override
    public void onProviderDisabled(String provider) {
        // nop
    }

    public String getRecords() {
        StringBuilder builder = new StringBuilder();
        synchronized (records) {
            // Starting at nextIndex walks the slots from oldest to newest; with nextIndex 1 the
            // order is 1, 2, 0, and slots never filled are skipped.
            int i = nextIndex;
            do {
                final LocationRecord record = records[i];
                if (record != null) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(record.timestamp).append(":").append(record.provider);
                }
                i = (i + 1) % records.length;
            } while (i != nextIndex);
        }
        // Returns null, not an empty string, when nothing has been recorded.
        return builder.length() > 0 ? builder.toString() : null;
    }
}
