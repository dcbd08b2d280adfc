/*
 * Reads the device's system locale list and wraps it in a Pyxis. The source depends on API level:
 * LocaleManager from API 33, the system Configuration's locale list from API 24, and the single
 * Configuration locale before that. If the locale service is absent on API 33 and up, Pyxis.EMPTY
 * is returned.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class Serpens {
    public static Pyxis getSystemLocale(Context context) {

        Pyxis locales = Pyxis.EMPTY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up only LocaleManager is consulted; a null service does not fall back
            // to the Configuration branch.
            Object service = context.getSystemService(Context.LOCALE_SERVICE);
            if (service != null) {
                LocaleManager localeManager = (LocaleManager) service;
                LocaleList systemLocales = localeManager.getSystemLocales();
                Sculptor sculptor = new Sculptor(systemLocales);
                locales = new Pyxis(sculptor);
            }
        } else {
            Configuration configuration = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = configuration.getLocales();
                locales = Pyxis.forLanguageTags(localeList.toLanguageTags());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Locale locale = configuration.locale;
                locales = Pyxis.forLanguageTags(locale.toLanguageTag());
            } else {
                Locale locale = configuration.locale;
                locales = Pyxis.ofLocales(locale);
            }
        }

        return locales;
    }
}
