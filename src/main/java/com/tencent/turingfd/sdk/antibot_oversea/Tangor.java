/*
 * Checks whether the process now runs under a different UID than the one Rambutan stored under key
 * "502". If so, it resets saved state: key "101" is blanked, server time zeroed, encrypted key
 * "901" blanked and the cache file deleted. The static cleaned flag limits this to one attempt per
 * process, and any failure is printed and swallowed.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class Tangor {

    // {app data dir}/app_{DIR_NAME}/1/{FILE_NAME}
    public static final String DIR_NAME =
            StringTable.decode(StringTable.CACHE_DIR_NAME);

    public static final String FILE_NAME =
            StringTable.decode(StringTable.CACHE_FILE_NAME);

    /**
     * Set before the work begins, so a run that throws is not retried in this process.
     */
    public static boolean cleaned = false;

    public static void cleanStaleData(
            Context context,
            Rambutan rambutan) {
        try {
            if (!cleaned) {
                cleaned = true;
                long savedUid =
                        rambutan.getLongValue(context, "502");
                int currentUid = android.os.Process.myUid();
                // A saved value of 0, a current UID of 0, or an unchanged UID all skip the reset.
                if (savedUid != 0 &&
                        currentUid != 0 &&
                        currentUid != savedUid) {
                    rambutan.saveValue(
                            context, "101", "", true);
                    rambutan.saveServerTime(context, 0L);
                    HashMap<String, String> map =
                            new HashMap<>();
                    map.put("901", "");
                    Rambutan.putAllEncrypted(context, map);
                    String filePath =
                            getCacheFilePath(context);
                    File file = new File(filePath);
                    file.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null when the private directory is missing or its "1" subdirectory
     * cannot be created, so callers must treat "" as no path.
     */
    public static String getCacheFilePath(Context context) {
        File itemDir =
                context.getDir(DIR_NAME, Context.MODE_PRIVATE);
        if (itemDir != null) {
            File targetFile =
                    new File(itemDir.getAbsolutePath() + File.separator + "1");
            if (targetFile.exists() || targetFile.mkdirs()) {
                return targetFile.getAbsolutePath() + File.separator + FILE_NAME;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

}
