/*
 * Keeps a list of opened zip files with a map of entries, so the files can be closed together.
 */
package com.component.secure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

final class ZipFileHolder {

    private final List zipFiles;
    private final Map entries;

    ZipFileHolder(ArrayList zipFiles, HashMap entries) {
        this.zipFiles = zipFiles;
        this.entries = entries;
    }

    final Map getEntries() {
        return this.entries;
    }

    /**
     * Close errors are swallowed, so one failing file does not stop the rest from closing.
     */
    final void closeAll() {
        for (Object zipFile : this.zipFiles) {
            ZipFile file = (ZipFile) zipFile;
            try {
                file.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
