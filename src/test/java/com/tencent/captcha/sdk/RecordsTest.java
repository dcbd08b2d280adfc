/*
 * Fills the "k4" store through saveRecord, then checks that the collector's answer decides whether
 * uploadCachedRecords empties it.
 */
package com.tencent.captcha.sdk;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;

/** J5: the "k4" store keeps at most 20 records and is cleared only when the collector says code 0. */
public class RecordsTest extends CaptchaTestSupport {

    @Test
    public void storeKeepsTheLast20AndIsClearedOnlyOnCodeZero() {
        assertEquals(RetCode.OK, TencentCaptcha.init(config(7).build()));
        CaptchaController captcha = CaptchaController.InstanceHolder.instance;
        SharedPreferences prefs = CaptchaPrefs.PrefsHolder.INSTANCE.preferences;
        CaptchaController.CaptchaState state = new CaptchaController.CaptchaState();
        prefs.edit().putString("k4", "").commit();
        for (int i = 0; i < 25; i++) {
            // 25 saves into a store of 20 drop the five oldest, app-0 to app-4, so the first kept
            // record is app-5; although each step text holds a ';', splitting still gives exactly
            // 20 pieces.
            captcha.saveRecord(state, "app-" + i, 0, 1, "step; " + i);
        }
        String[] records = prefs.getString("k4", "").split(";");
        assertEquals(20, records.length);
        assertEquals("app-5|", records[0].substring(0, 6));

        // A newline inside the record gives the collector two body lines, so it refuses the upload
        // and the store must stay as it was.
        prefs.edit().putString("k4", "two\nlines;").commit();
        CaptchaController.uploadCachedRecords();
        assertEquals("two\nlines;", prefs.getString("k4", ""));

        prefs.edit().putString("k4", records[0] + ";").commit();
        CaptchaController.uploadCachedRecords();
        assertEquals("", prefs.getString("k4", ""));
    }
}
