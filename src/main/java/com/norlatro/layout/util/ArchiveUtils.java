/*
 * Unpacks a zip file entry by entry into a target directory, creating folders as needed and
 * refusing any entry whose resolved path lands outside that directory.
 */
package com.norlatro.layout.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {

    // 解压 zipPath 到 targetDir
    public static void extractArchive(String zipPath, String targetDir) throws IOException {
        File dir = new File(targetDir);
        // The trailing separator makes the prefix test exact. With target /data/x, an entry
        // resolving to /data/xy/a fails startsWith and aborts, and so does one resolving to
        // /data/y/a from ../y/a.
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // Throwing stops the extraction, and entries already written stay on disk.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created here too, since a file entry can come before its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        for (int n; (n = zip.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }
}
