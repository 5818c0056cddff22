/*
 * Copies one native library entry out of a zip file to baseDir/lib/arch/fileName and records the
 * result in its ZipEntryHolder. extractLib makes sure both directories exist, then makes up to
 * five attempts. Each attempt either accepts an existing file whose length equals the entry's
 * size, or streams the entry into the file and compares the bytes written with the file length. On
 * success the holder is marked done and given the path; otherwise extractLib returns false.
 */
package com.component.secure;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class NativeLibExtractor {

    /**
     * Absolute path of the lib directory; the constructor blanks it to "" when the directory could
     * not be created, and extractLib rebuilds it.
     */
    private String libDir;
    private final File baseDir;

    NativeLibExtractor(File baseDir) {
        this.baseDir = baseDir;
        if (this.prepareLibDir(baseDir)) {
            this.libDir = "";
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Returns true when the lib directory is missing and could not be created.
    private boolean prepareLibDir(File baseDir) {
        this.libDir = baseDir.getAbsolutePath() + File.separator + "lib";
        File dir = new File(this.libDir);
        return !dir.exists() && !dir.mkdir();
    }

    final boolean extractLib(String arch, ZipEntryHolder holder, String fileName) {
        if (!this.baseDir.exists()) {
            return false;
        }
        // prepareLibDir runs again to rebuild libDir, which the constructor may have blanked, and
        // to retry creating the directory.
        if (this.prepareLibDir(this.baseDir)) {
            return false;
        }

        String archDir = this.libDir + File.separator + arch;
        File dir = new File(archDir);
        if (!dir.exists() && !dir.mkdir()) {
            return false;
        }

        String path = archDir + File.separator + fileName;

        // Failed file creation, a length mismatch or an IOException moves on to the next of the
        // five attempts.
        for (int attempt = 0; attempt < 5; attempt++) {
            File targetFile = new File(path);
            ZipEntry entry = holder.getEntry();
            if (entry == null) {
                return false;
            }

            // getSize returns -1 when the size is unknown, so such an entry never matches and is
            // always copied.
            if (targetFile.length() == entry.getSize()) {
                holder.markDone();
                holder.setExtractedPath(path);
                return true;
            }

            ZipFile zipFile = holder.getZipFile();

            try {
                // createNewFile returning false with the file still absent skips to the next
                // attempt.
                if (!targetFile.exists() && !targetFile.createNewFile()) {
                    continue;
                }

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    inputStream = zipFile.getInputStream(entry);
                    // FileOutputStream truncates an existing file, so a partly written copy from
                    // an earlier attempt is overwritten.
                    fileOutputStream = new FileOutputStream(targetFile);

                    byte[] buffer = new byte[4096];
                    long totalBytesRead = 0;
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                    }

                    fileOutputStream.flush();
                    // sync forces the data to storage before the length check reads the file size.
                    fileOutputStream.getFD().sync();

                    // A mismatch falls through to finally and the loop tries again.
                    if (totalBytesRead == targetFile.length()) {
                        closeQuietly(inputStream);
                        closeQuietly(fileOutputStream);
                        // Owner-only read and execute, as the true ownerOnly arguments request.
                        targetFile.setReadable(true, true);
                        targetFile.setExecutable(true, true);
                        holder.markDone();
                        holder.setExtractedPath(path);
                        return true;
                    }
                } catch (IOException ignored) {
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(fileOutputStream);
                }
            } catch (IOException ignored) {
            }
        }

        return false;
    }
}
