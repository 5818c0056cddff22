/*
 * Tracks one zip entry awaiting extraction: its ZipFile, whether extraction finished, and the path
 * it was written to.
 */
package com.component.secure;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ZipEntryHolder {
    private boolean done;
    private final ZipEntry entry;
    private final ZipFile zipFile;

    private String extractedPath;

    ZipEntryHolder(ZipFile zipFile, ZipEntry entry) {
        this.done = false;
        // The path stays "" until NativeLibExtractor records it after a successful extraction.
        this.extractedPath = "";
        this.zipFile = zipFile;
        this.entry = entry;
    }

    final String getExtractedPath() {
        return this.extractedPath;
    }

    final ZipEntry getEntry() {
        return this.entry;
    }

    final ZipFile getZipFile() {
        return this.zipFile;
    }

    final void markDone() {
        this.done = true;
    }

    final void setExtractedPath(String path) {
        this.extractedPath = path;
    }

    /**
     * True until markDone is called.
     */
    final boolean isPending() {
        return !this.done;
    }
}
