/*
 * Counts only the numbered cpu entries: "cpu0" and "cpu12" pass, while "cpufreq" and "cpuidle"
 * fail, because matches needs the whole name to fit.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core entries cpu0, cpu1, ... of /sys/devices/system/cpu.
 */
public class CpuFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().matches("cpu[0-9]+");
    }
}
