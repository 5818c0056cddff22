package com.component.secure;

import android.os.Build;

/**
 * The {@code AbiSelector} is a utility class designed to determine
 * the prioritized list of Application Binary Interfaces (ABIs)
 * supported by the current Android device.
 * <p>
 * It merges legacy ABI values from {@code Build.CPU_ABI} and {@code Build.CPU_ABI2}
 * along with values from {@code Build.SUPPORTED_ABIS}.
 * Entries of {@code Build.SUPPORTED_ABIS} equal to the legacy values are skipped.
 * <p>
 * This is used by the native library loader
 * to match device ABIs with compatible .so files.
 * <p>
 * <b>Usage:</b> Call {@link #getAbis()} to obtain an ordered list of
 * supported ABIs in descending priority.
 * <br>
 * Legacy values that are "unknown" or empty are left out.
 * </p>
 */
final class AbiSelector {
    private final String[] supportedAbis;
    private String cpuAbi = "";
    private String cpuAbi2 = "";
    private int abiCount = 0;

    AbiSelector() {
        // Holds the SUPPORTED_ABIS entries that differ from the legacy values.
        supportedAbis = new String[Build.SUPPORTED_ABIS.length];
        String rawCpuAbi = Build.CPU_ABI;
        String rawCpuAbi2 = Build.CPU_ABI2;

        if (StringUtils.isNotEmpty(rawCpuAbi) && !"unknown".equals(rawCpuAbi)) cpuAbi = rawCpuAbi;
        if (StringUtils.isNotEmpty(rawCpuAbi2) && !"unknown".equals(rawCpuAbi2)) cpuAbi2 = rawCpuAbi2;
        if (Build.SUPPORTED_ABIS.length > 0) {
            for (String str : Build.SUPPORTED_ABIS) {
                // Values equal to CPU_ABI or CPU_ABI2 are skipped, so each ABI appears once in
                // getAbis.
                if (!cpuAbi.equals(str) && !cpuAbi2.equals(str)) supportedAbis[abiCount++] = str;
            }
        }
    }

    /**
     * The order is CPU_ABI, then CPU_ABI2, then the rest. For example, arm64-v8a and armeabi-v7a
     * with SUPPORTED_ABIS [arm64-v8a, armeabi-v7a, armeabi] gives [arm64-v8a, armeabi-v7a,
     * armeabi]. The result can be empty.
     */
    final String[] getAbis() {
        int size = abiCount;
        if (!cpuAbi.isEmpty()) size++;
        if (!cpuAbi2.isEmpty()) size++;
        String[] abis = new String[size];
        int p = 0;
        if (!cpuAbi.isEmpty()) abis[p++] = cpuAbi;
        if (!cpuAbi2.isEmpty()) abis[p++] = cpuAbi2;
        for (int i = 0; i < abiCount; i++) abis[p++] = supportedAbis[i];
        return abis;
    }

}
