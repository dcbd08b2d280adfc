/*
 * Locale list used below API 24. It keeps copies of the given locales in input order and drops any
 * repeat of one already kept. A null element throws a NullPointerException. localeAt returns null
 * for any index outside the list.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class Sagittarius implements Scorpius {
    public static final Locale[] NO_LOCALES = new Locale[0];
    public final Locale[] locales;

    public Sagittarius(Locale... localeArr) {
        if (localeArr.length == 0) {
            // Every empty input shares the same zero-length array.
            this.locales = NO_LOCALES;
            return;
        }
        ArrayList<Locale> arrayList = new ArrayList<>();
        HashSet<Locale> hashSet = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < localeArr.length; i++) {
            Locale locale = localeArr[i];
            // A null element throws even after earlier elements were copied, with a message such
            // as "list[1] is null".
            if (locale != null) {
                // Equality follows Locale.equals and the first occurrence wins; for example, [en,
                // fr, en] becomes [en, fr].
                if (!hashSet.contains(locale)) {
                    Locale copy = (Locale) locale.clone();
                    arrayList.add(copy);
                    appendTag(sb, copy);
                    if (i < localeArr.length - 1) {
                        sb.append(',');
                    }
                    hashSet.add(copy);
                }
            } else {
                throw new NullPointerException("list[" + i + "] is null");
            }
        }
        this.locales = arrayList.toArray(new Locale[0]);
    }

    /**
     * Writes the language, then "-" and the country if there is one, so en_US gives "en-US" and fr
     * gives "fr". The variant is never written.
     */
    public static void appendTag(StringBuilder sb, Locale locale) {
        sb.append(locale.getLanguage());
        String country = locale.getCountry();
        if (country != null && !country.isEmpty()) {
            sb.append('-');
            sb.append(locale.getCountry());
        }
    }

    @Override
    public Locale localeAt(int i) {
        // Negative indexes and indexes at or past size() both give null rather than throwing.
        if (i >= 0) {
            if (i < this.locales.length) {
                return this.locales[i];
            }
        }
        return null;
    }

    @Override
    public int size() {
        return this.locales.length;
    }
}
