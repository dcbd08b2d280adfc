/*
 * Gathers device and build values into a Syrup message and manages a persistent device ID.
 * collectDeviceInfo reads screen size, CPU frequency and core count, partition sizes, Build
 * fields, /proc/version and a ROM version into a DeviceInfoBody, which it wraps together with an
 * empty Fig. getDeviceId returns the ID from the static cache, then from shared preferences, and
 * otherwise generates one ending in a Luhn check digit and stores it through saveDeviceId. The
 * static cachedDeviceId and the CPU values cached in SystemProperties are shared across calls.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Seedless {
    /**
     * Preference file name suffix; with prefsName empty and app ID 105668 the file is
     * "turingfd_shark_105668_antibot_oversea".
     */
    public static final String sharkPrefix = new StringBuilder("turingfd_shark_").append(Grapefruit.appId).append("_")
            .append("antibot_oversea").toString();
    /**
     * Prepended to sharkPrefix to form the preference file name used by both getDeviceId and
     * saveDeviceId.
     */
    public static String prefsName = "";
    /**
     * Empty until getDeviceId loads or generates an ID; after that getDeviceId returns it without
     * reading preferences.
     */
    public static String cachedDeviceId = "";

    /**
     * Each value is read in its own try block, so one failing source leaves a default (-1, 0 or
     * "") instead of aborting the whole body.
     */
    public static Syrup collectDeviceInfo(Context context) {
        int measuredWidth;
        // A failed display query gives -1 for that side.
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            measuredWidth = displayMetrics.widthPixels;
        } catch (Throwable th) {
            measuredWidth = -1;
        }
        int measuredHeight;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            measuredHeight = displayMetrics.heightPixels;
        } catch (Throwable th) {
            measuredHeight = -1;
        }
        // the longer side is reported first
        int widthPixels;
        int heightPixels;
        // Example: a portrait 1080 x 2400 display gives widthPixels 2400 and heightPixels 1080, so
        // screenSize becomes "2400*1080".
        if (measuredWidth < measuredHeight) {
            widthPixels = measuredHeight;
            heightPixels = measuredWidth;
        } else {
            widthPixels = measuredWidth;
            heightPixels = measuredHeight;
        }
        DeviceInfoBody collectDeviceInfoBody = new DeviceInfoBody();
        // Identity, version and platform fields are fixed literals, not read from the device.
        collectDeviceInfoBody.deviceToken = "";
        collectDeviceInfoBody.primaryId = "0";
        collectDeviceInfoBody.secondaryId = "0";
        collectDeviceInfoBody.buildNo = 92;
        collectDeviceInfoBody.appKey = "B7370C8C793114E2";
        collectDeviceInfoBody.productId = 90;
        collectDeviceInfoBody.appIdText = new StringBuilder("").append(Grapefruit.appId).toString();
        collectDeviceInfoBody.platform = 2;
        collectDeviceInfoBody.protocolVersion = 201;
        collectDeviceInfoBody.debug = false;
        try {
            collectDeviceInfoBody.packageName = context.getPackageName();
        } catch (Throwable th) {
        }
        collectDeviceInfoBody.sdkInt = Build.VERSION.SDK_INT;
        collectDeviceInfoBody.lcid = 2052;
        collectDeviceInfoBody.netType = 1;
        SystemProperties.get("ro.product.cpu.abi2");
        collectDeviceInfoBody.cpuAbi2 = "";
        StringBuilder freqBuilder = new StringBuilder("");
        // -1 means the frequency has not been read yet; any other value is the cached result and
        // sysfs is not touched.
        long cpuMaxFreq = SystemProperties.maxCpuFreq;
        if (-1L == cpuMaxFreq) {
            long freq = 0L;
            // an empty file yields 0 but is not cached
            boolean cacheFreq = true;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                inputStreamReader = new InputStreamReader(
                        new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"),
                        "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                // Only the first line is used, trimmed and parsed as a decimal number, so
                // "1804800" becomes 1804800.
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    inputStreamReader.close();
                    bufferedReader.close();
                    cacheFreq = false;
                } else {
                    String trim = readLine.trim();
                    if (trim.length() > 0) {
                        freq = Long.parseLong(trim);
                    }
                }
            } catch (Throwable th) {
                // Unparsable text lands here as 0 with cacheFreq still true, so the 0 is cached
                // and later calls do not retry.
                freq = 0L;
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    Taurus.logMessage(e.getMessage());
                    Taurus.logError(e);
                }
            }
            if (cacheFreq) {
                SystemProperties.maxCpuFreq = freq;
            }
            cpuMaxFreq = freq;
        }
        String cpuFreqText = freqBuilder.append(cpuMaxFreq).toString();
        // The frequency is sent as decimal text, for example "0" when the file was empty or
        // unreadable.
        collectDeviceInfoBody.cpuMaxFreq = cpuFreqText == null ? "" : cpuFreqText;
        boolean cpuCountKnown = true;
        // The core count is the number of entries in /sys/devices/system/cpu/ accepted by
        // CpuFileFilter and is cached; if listing fails the body reports 1 and the cache stays
        // null, so the next call tries again.
        if (SystemProperties.cpuCount == null) {
            try {
                File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter());
                if (listFiles == null) {
                    cpuCountKnown = false;
                } else {
                    SystemProperties.cpuCount = listFiles.length;
                }
            } catch (Throwable th) {
                cpuCountKnown = false;
            }
        }
        collectDeviceInfoBody.cpuCount = cpuCountKnown ? SystemProperties.cpuCount : 1;
        collectDeviceInfoBody.screenSize = widthPixels + "*" + heightPixels;
        // Bytes on the system partition plus the data partition; a failure on data adds 0, while a
        // failure on system leaves the total at 0.
        long totalStorage = 0;
        try {
            File rootDirectory = Environment.getRootDirectory();
            if (!rootDirectory.exists()) {
                rootDirectory = new File("/system");
            }
            StatFs statFs = new StatFs(rootDirectory.getPath());
            // Casting to long before multiplying avoids int overflow: 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000, above Integer.MAX_VALUE.
            long systemSize = ((long) statFs.getBlockSize()) * statFs.getBlockCount();
            long dataSize = 0;
            try {
                File dataDirectory = Environment.getDataDirectory();
                if (!dataDirectory.exists()) {
                    dataDirectory = new File("/data");
                }
                StatFs dataStatFs = new StatFs(dataDirectory.getPath());
                dataSize = ((long) dataStatFs.getBlockSize()) * dataStatFs.getBlockCount();
            } catch (Throwable th) {
            }
            totalStorage = systemSize + dataSize;
        } catch (Throwable th) {
        }
        collectDeviceInfoBody.totalStorage = totalStorage;
        collectDeviceInfoBody.brand = Build.BRAND == null ? "" : Build.BRAND;
        collectDeviceInfoBody.versionIncremental = Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
        collectDeviceInfoBody.versionRelease = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        collectDeviceInfoBody.appVersion = "1.0.0";
        collectDeviceInfoBody.appBuild = 1;
        collectDeviceInfoBody.appChannel = "";
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer becomes "UNKNOWN", not the empty string used for the other Build
        // fields.
        collectDeviceInfoBody.manufacturer = manufacturer == null ? "UNKNOWN" : manufacturer;
        collectDeviceInfoBody.rootFlag = 0;
        collectDeviceInfoBody.emulatorFlag = 0;
        collectDeviceInfoBody.device = Build.DEVICE == null ? "" : Build.DEVICE;
        collectDeviceInfoBody.board = Build.BOARD == null ? "" : Build.BOARD;
        SystemProperties.get("ro.build.product");
        collectDeviceInfoBody.buildProduct = "";
        SystemProperties.get("ro.build.fingerprint");
        collectDeviceInfoBody.fingerprint = "";
        SystemProperties.get("ro.product.locale.language");
        collectDeviceInfoBody.localeLanguage = "";
        SystemProperties.get("ro.product.locale.region");
        collectDeviceInfoBody.localeRegion = "";
        String radioVersion = "";
        try {
            // Build.getRadioVersion is called through reflection; any failure leaves the empty
            // string.
            radioVersion = (String) Class.forName("android.os.Build").getMethod("getRadioVersion").invoke(null);
        } catch (Throwable th) {
            Taurus.toSafeString(th);
        }
        collectDeviceInfoBody.radioVersion = radioVersion == null ? "" : radioVersion;
        SystemProperties.get("ro.board.platform");
        collectDeviceInfoBody.boardPlatform = "";
        SystemProperties.get("ro.mediatek.platform");
        collectDeviceInfoBody.mediatekPlatform = "";
        SystemProperties.get("ro.sf.lcd_density");
        collectDeviceInfoBody.lcdDensity = "";
        SystemProperties.get("ro.product.name");
        collectDeviceInfoBody.productName = "";
        SystemProperties.get("ro.build.version.release");
        collectDeviceInfoBody.propVersionRelease = "";
        String kernelVersion = "";
        // If /proc/version cannot be opened, kernelVersion stays empty.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/version");
        } catch (Throwable th) {
            Taurus.toSafeString(th);
        }
        if (inputStream != null) {
            BufferedReader versionReader = new BufferedReader(new InputStreamReader(inputStream), 8192);
            StringBuilder versionBuilder = new StringBuilder("");
            try {
                while (true) {
                    // Lines are joined with no separator, so the file's line breaks are lost.
                    String line = versionReader.readLine();
                    if (line == null) {
                        break;
                    }
                    versionBuilder.append(line);
                }
            } catch (Throwable th) {
                Taurus.toSafeString(th);
            } finally {
                // Each close has its own try, so a failure closing the reader still lets the
                // stream be closed.
                try {
                    versionReader.close();
                } catch (Throwable th) {
                    Taurus.toSafeString(th);
                }
                try {
                    inputStream.close();
                } catch (Throwable th) {
                    Taurus.toSafeString(th);
                }
            }
            kernelVersion = versionBuilder.toString();
        }
        collectDeviceInfoBody.kernelVersion = kernelVersion == null ? "" : kernelVersion;
        collectDeviceInfoBody.isHooked = false;
        collectDeviceInfoBody.romType = 0;
        String romVersion = null;
        // The manufacturer is lowercased with Locale.ENGLISH so the match does not depend on the
        // default locale's case rules, then tested by substring in the listed order; the first
        // match wins, and an unmatched or empty manufacturer leaves romVersion null, stored as "".
        try {
            String manufacturerName = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturerName)) {
                String lowerCase = manufacturerName.toLowerCase(Locale.ENGLISH);
                if (lowerCase.contains("huawei")) {
                    SystemProperties.get("ro.build.version.emui");
                    romVersion = "";
                } else if (lowerCase.contains("xiaomi")) {
                    SystemProperties.get("ro.miui.ui.version.name");
                    romVersion = "";
                } else if (lowerCase.contains("gionee")) {
                    SystemProperties.get("ro.gn.extvernumber");
                    String gioneeVersion = "";
                    if (!TextUtils.isEmpty(gioneeVersion)) {
                        romVersion = gioneeVersion;
                    } else {
                        SystemProperties.get("ro.build.display.id");
                        romVersion = "";
                    }
                } else if (lowerCase.contains("vivo")) {
                    SystemProperties.get("ro.vivo.os.name");
                    String vivoName = "";
                    SystemProperties.get("ro.vivo.os.version");
                    String vivoVersion = "";
                    if (!TextUtils.isEmpty(vivoName) && !TextUtils.isEmpty(vivoVersion)) {
                        romVersion = vivoName + "_" + vivoVersion;
                    } else {
                        SystemProperties.get("ro.vivo.os.build.display.id");
                        romVersion = "";
                    }
                } else if (lowerCase.contains("meizu")) {
                    SystemProperties.get("ro.build.display.id");
                    romVersion = "";
                } else if (lowerCase.contains("lenovo")) {
                    SystemProperties.get("ro.lenovo.lvp.version");
                    String lenovoVersion = "";
                    String lenovoPrefix = null;
                    if (!TextUtils.isEmpty(lenovoVersion)) {
                        String[] split = lenovoVersion.split("_");
                        if (split != null && split.length > 0) {
                            lenovoPrefix = split[0];
                        }
                    }
                    if (TextUtils.isEmpty(lenovoPrefix)) {
                        SystemProperties.get("ro.build.version.incremental");
                        romVersion = "";
                    } else {
                        romVersion = lenovoPrefix;
                    }
                } else if (lowerCase.contains("letv")) {
                    SystemProperties.get("ro.letv.eui");
                    romVersion = "";
                }
            }
        } catch (Exception e) {
            Taurus.toSafeString(e);
            romVersion = null;
        }
        collectDeviceInfoBody.romVersion = romVersion == null ? "" : romVersion;
        // The body and an empty Fig go to Syrup through its Builder, whose three numeric arguments
        // are fixed.
        Syrup.Builder builder = new Syrup.Builder(1, 10001, 0);
        builder.body = collectDeviceInfoBody;
        builder.extra = new Fig();
        return new Syrup(builder);
    }

    /**
     * Lookup order is the static cache, then key "g" in the preference file, then a newly
     * generated ID, which is saved and cached so later calls return it.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        String deviceId = "";
        try {
            // A preferences failure leaves deviceId empty and falls through to generating a new
            // ID.
            deviceId = context.getSharedPreferences(prefsName + sharkPrefix, Context.MODE_PRIVATE).getString("g", "");
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Generated layout: "03", "02", the last two digits of "0092" ("92"), a 12-digit
            // yyMMddHHmmss timestamp, the first two digits of "0092" ("00"), a zero-padded
            // 10-digit random number, one more character and the check digit, 32 characters in
            // all.
            StringBuilder idBuilder = new StringBuilder("03").append(String.format(Locale.SIMPLIFIED_CHINESE, "%02d", 2));
            String format = String.format(Locale.SIMPLIFIED_CHINESE, "%04d", 92);
            idBuilder.append(format.substring(format.length() - 2)).append(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));
            if (format.length() > 2) {
                idBuilder.append(format.substring(0, 2));
            } else {
                idBuilder.append("00");
            }
            // Math.random() * 10000000000 stays below 10^10, so the cast value has at most 10
            // digits and %010d pads it to exactly 10.
            idBuilder.append(String.format(Locale.SIMPLIFIED_CHINESE, "%010d", (long) (Math.random() * 10000000000L)));
            idBuilder.append((char) ((int) ((Math.random() % 10.0d) + 48.0d)));
            // Luhn check digit; '0' when a non-digit is met
            String digits = idBuilder.toString();
            char checkDigit = '0';
            boolean allDigits = true;
            int doubledSum = 0;
            // Walking left from the last character, which ends up just left of the check digit,
            // every second digit is doubled and reduced by 9 when above 9, so 7 becomes 14 and
            // then 5.
            for (int index = digits.length() - 1; index > 0; index -= 2) {
                char digit = digits.charAt(index);
                if (digit < '0' || digit > '9') {
                    allDigits = false;
                    break;
                }
                int doubled = (digit - '0') * 2;
                if (doubled > 9) {
                    doubled -= 9;
                }
                doubledSum += doubled;
            }
            if (allDigits) {
                int plainSum = 0;
                // The remaining digits are summed unchanged.
                for (int index = digits.length() - 2; index >= 0; index -= 2) {
                    char digit = digits.charAt(index);
                    if (digit < '0' || digit > '9') {
                        allDigits = false;
                        break;
                    }
                    plainSum += digit - '0';
                }
                if (allDigits) {
                    // The check digit makes the total a multiple of 10: a total of 43 gives (10 -
                    // 3) % 10 = 7, and a total of 40 gives 0.
                    checkDigit = String.valueOf((10 - ((doubledSum + plainSum) % 10)) % 10).charAt(0);
                }
            }
            idBuilder.append(checkDigit);
            // saveDeviceId sets cachedDeviceId before writing preferences, so the return below
            // holds the new ID even if the write fails.
            saveDeviceId(context, idBuilder.toString());
            return cachedDeviceId;
        }
        cachedDeviceId = deviceId;
        return deviceId;
    }

    /**
     * Updates the in-memory cache first, then writes key "g" with a synchronous commit; a storage
     * failure is swallowed and the ID then lasts only for the process.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        try {
            cachedDeviceId = deviceId;
            context.getSharedPreferences(prefsName + sharkPrefix, Context.MODE_PRIVATE).edit().putString("g", deviceId).commit();
        } catch (Throwable th) {
        }
    }
}
