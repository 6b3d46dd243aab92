/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and renders them as 32
 * uppercase hex characters. Both paths get a fresh MessageDigest from md5() and format the 16-byte
 * result with hex().
 */
package com.norlatro.layout.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String MD5(String text) {
        MessageDigest md = md5();
        try {
            // UnsupportedEncodingException is an IOException, so this catch covers the checked
            // exception getBytes declares; UTF-8 is always available.
            return hex(md.digest(text.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5ByFile(File file) throws IOException {
        MessageDigest md = md5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time; read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
        } finally {
            // Runs even when read throws, so the file handle is closed on every path.
            in.close();
        }
        return hex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // 大写十六进制
    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as "FF" rather
            // than a sign-extended value.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
