/*
 * Indexed view of locales: size gives the count, localeAt one entry.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.Locale;

public interface Scorpius {
    Locale localeAt(int i);

    int size();
}
