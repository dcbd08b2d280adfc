/*
 * Wraps a Scorpius locale list. The backing type depends on the API level: a platform LocaleList
 * (Sculptor) from API 24 (N) and Sagittarius below it. forLanguageTags turns a comma-separated tag
 * string into locales and passes them to ofLocales. Before API 21 it parses each tag by hand,
 * splitting on '-' or '_'.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class Pyxis {
    /**
     * Shared result for a null or empty tag string, created when the class loads.
     */
    public static final Pyxis EMPTY = ofLocales(new Locale[0]);
    public final Scorpius localeList;

    public Pyxis(Scorpius localeList) {
        this.localeList = localeList;
    }

    public static Pyxis ofLocales(Locale... locales) {
        Scorpius impl;
        // Both branches get the same array; below API 24, Sagittarius drops duplicates and rejects
        // null entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList platformList = new LocaleList(locales);
            impl = new Sculptor(platformList);
        } else {
            impl = new Sagittarius(locales);
        }
        return new Pyxis(impl);
    }

    public static Pyxis forLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return EMPTY;
        }
        // The limit -1 keeps empty entries, so "en,,fr" yields three tags, and the empty one still
        // becomes a Locale rather than being skipped.
        String[] tagList = tags.split(",", -1);
        Locale[] locales = new Locale[tagList.length];
        for (int i = 0; i < tagList.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // For example, "en-US,fr" gives the locales en_US and fr.
                locales[i] = Locale.forLanguageTag(tagList[i]);
            } else {
                // Locale.forLanguageTag is unavailable before API 21, so split the tag by hand
                String tag = tagList[i];
                if (tag.contains("-")) {
                    // Up to three parts are used as language, country and variant, and any further
                    // parts are ignored; e.g. "en-US-POSIX" becomes Locale("en", "US", "POSIX").
                    String[] parts = tag.split("-", -1);
                    if (parts.length > 2) {
                        locales[i] = new Locale(parts[0], parts[1], parts[2]);
                    } else if (parts.length > 1) {
                        locales[i] = new Locale(parts[0], parts[1]);
                    } else if (parts.length == 1) {
                        locales[i] = new Locale(parts[0]);
                    }
                } else if (!tag.contains("_")) {
                    // A tag with neither separator is taken as a bare language, e.g. "de".
                    locales[i] = new Locale(tag);
                } else {
                    String[] parts = tag.split("_", -1);
                    if (parts.length > 2) {
                        locales[i] = new Locale(parts[0], parts[1], parts[2]);
                    } else if (parts.length > 1) {
                        locales[i] = new Locale(parts[0], parts[1]);
                    } else if (parts.length == 1) {
                        locales[i] = new Locale(parts[0]);
                    }
                }
                if (locales[i] == null) {
                    throw new IllegalArgumentException("Can not parse language tag: [" + tag + "]");
                }
            }
        }
        return ofLocales(locales);
    }
}
