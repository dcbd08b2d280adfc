/*
 * Adapts an android.os.LocaleList to Scorpius, forwarding lookup, size and hashCode to the wrapped
 * list.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.os.LocaleList;

import java.util.Locale;

public final class Sculptor implements Scorpius {
    public final LocaleList localeList;

    /**
     * The argument must be a LocaleList, or this cast throws ClassCastException.
     */
    public Sculptor(Object localeList) {
        this.localeList = (LocaleList) localeList;
    }

    @Override
    public Locale localeAt(int index) {
        return localeList.get(index);
    }

    @Override
    public int size() {
        return localeList.size();
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }
}
