/*
 * Process-wide holder for the preferences object; the field stays null until init assigns it, so
 * anything reading "k4" has to run after init.
 */
package com.tencent.captcha.sdk;

import android.content.SharedPreferences;

/**
 * Holds the "tencentCaptcha" preferences that init opens; the records are kept there under "k4".
 */
public class CaptchaPrefs {

    public static class PrefsHolder {
        public static final CaptchaPrefs INSTANCE = new CaptchaPrefs();
    }

    public SharedPreferences preferences;
}
