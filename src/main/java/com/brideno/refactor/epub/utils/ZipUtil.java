/*
 * Extracts a zip archive into a destination folder. unzipAll reads the entries in order from one
 * ZipInputStream, creates directories, and hands each file entry to unzipEntry, which copies the
 * bytes of the current entry into a new file. Entries whose canonical path falls outside the
 * destination are skipped.
 */
package com.brideno.refactor.epub.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Size in bytes of the copy buffer; it sets only how much is read per call, not the largest
     * file that can be extracted.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Extract zip file to the given folder
     *
     * @param zipFile : zip file
     * @param dir     : destination folder
     */
    public static final void unzipAll(File zipFile, File dir) throws IOException {

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // Resolved once so each entry's canonical path, with any ".." already removed, can be
            // compared against it.
            String dirPath = dir.getCanonicalPath();
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                final File extractedFile = new File(dir, entryName);
                // skip entries that would end up outside the destination folder
                String extractedPath = extractedFile.getCanonicalPath();
                // Adding the separator stops a sibling folder from passing: with dir "/a/b", entry
                // "../bc/x" resolves to "/a/bc/x", which starts with "/a/b" but not with "/a/b/".
                if (!extractedPath.equals(dirPath) && !extractedPath.startsWith(dirPath + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File newDir = new File(extractedFile.getAbsolutePath());
                    newDir.mkdirs();
                    continue;
                }

                // Parent folders are created here because a file entry may come before, or
                // without, the entry for its folder.
                File parent = new File(extractedFile.getParent());
                parent.mkdirs();
                unzipEntry(zis, extractedFile);
            }
        } finally {
            zis.close();
        }
    }

    private static final File unzipEntry(ZipInputStream zis, File entryFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(entryFile);
        try {
            byte buffer[] = new byte[BUFFER_SIZE];
            int count;
            // ZipInputStream returns -1 at the end of the current entry, not at the end of the
            // archive, so this copies exactly one entry.
            while ((count = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
        } finally {
            fos.close();
        }
        return entryFile;
    }
}
