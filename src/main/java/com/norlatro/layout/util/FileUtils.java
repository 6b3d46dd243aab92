/*
 * Copies an asset or a file on disk to a destination path through one shared stream loop. It
 * creates the destination's parent folders and overwrites any existing file.
 */
package com.norlatro.layout.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyAssetResource(Context context, String assetName, String destPath) throws IOException {
        copy(context.getAssets().open(assetName), destPath);
    }

    public static void copyFile(Context context, String srcPath, String destPath) throws IOException {
        copy(new FileInputStream(srcPath), destPath);
    }

    private static void copy(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        // getParentFile is null for a path with no directory part, so destPath needs one.
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed here, so callers never close the stream they pass in.
            in.close();
            out.close();
        }
    }
}
