/*
 * Maps a string-table id to a name built from the id itself: 1 gives "turingfd_entry_1" and 2
 * gives "turingfd_entry_2", so each id's name is distinct.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

/**
 * Stand-in for the SDK's hidden string table, whose encoded entries are not part of this source
 * and stay hidden. decode gives each entry id a neutral name of its own, not the hidden text.
 */
public class StringTable {
    public static final int CACHE_DIR_NAME = 1;
    public static final int CACHE_FILE_NAME = 2;

    public static String decode(int id) {
        return "turingfd_entry_" + id;
    }
}
