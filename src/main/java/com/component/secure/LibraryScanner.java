/*
 * Opens each APK as a ZIP and files every entry whose name contains the library file name under
 * the ABI named in its path. Each match keeps its open ZipFile in a ZipEntryHolder, and the caller
 * gets these and the open archives in one ZipFileHolder and must close them.
 */
package com.component.secure;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Scans native library files inside APK files.
 * <p>
 * This class:
 * <ul>
 *     <li>Scans APK paths for entries whose names contain the library name</li>
 *     <li>Stores found ZIP entries into {@link ZipEntryHolder} keyed by ABI</li>
 *     <li>Keeps APK files with matches open and closes the others</li>
 * </ul>
 *
 *
 */
final class LibraryScanner {

    private final String[] apkPaths;

    LibraryScanner(String[] apkPaths) {
        this.apkPaths = apkPaths;
    }

    final ZipFileHolder findLibraries(String libName, LoadLogger logger) {

        logger.append("y", Arrays.toString(apkPaths));
        HashMap<String, ZipEntryHolder> entries = new HashMap<>();
        ArrayList<ZipFile> zipStore = new ArrayList<>();
        for (String path : apkPaths) {
            ZipFile zipFile = null;
            int count = 0;
            // Up to five open attempts are made, and IOExceptions are dropped; if all fail, the
            // APK is skipped with no log entry.
            while (count++ < 5) {
                try {
                    zipFile = new ZipFile(new File(path), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ioException) {
                    //ignored
                }
            }
            if (zipFile != null) {
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                boolean found = false;
                int unknowns = 1;
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    if (zipEntry != null && zipEntry.getName().contains(libName)) {

                        // Order matters: x86_64 is tested before x86 because "x86" is a substring
                        // of it, so lib/x86_64/libnvcsec.so lands under x86_64, not x86.
                        if (zipEntry.getName().contains(AbiNames.abiName(3))) {
                            // A later match for the same ABI, in this or a later APK, replaces the
                            // earlier holder.
                            entries.put(AbiNames.abiName(3), new ZipEntryHolder(zipFile, zipEntry));
                        }else if (zipEntry.getName().contains(AbiNames.abiName(4))) {
                            entries.put(AbiNames.abiName(4), new ZipEntryHolder(zipFile, zipEntry));
                        }else if (zipEntry.getName().contains(AbiNames.abiName(2))) {
                            entries.put(AbiNames.abiName(2), new ZipEntryHolder(zipFile, zipEntry));
                        }else if (zipEntry.getName().contains(AbiNames.abiName(1))) {
                            entries.put(AbiNames.abiName(1), new ZipEntryHolder(zipFile, zipEntry));
                        }else{
                            // Unrecognised ABIs get keys unknowns1, unknowns2 and so on; the
                            // counter restarts at 1 for each APK, so a later APK's unknowns1
                            // replaces an earlier one.
                            entries.put("unknowns"+unknowns, new ZipEntryHolder(zipFile, zipEntry));
                            unknowns++;
                        }
                        found = true;
                    }
                }
                // Matched archives stay open because their holders read from them later.
                if (found) {
                    zipStore.add(zipFile);
                } else {
                    try {
                        zipFile.close();
                    } catch (IOException io) {
                    }
                }
            }
        }
        logger.append("L", entries.keySet().toString());
        return new ZipFileHolder(zipStore, entries);
    }

}
