/*
 * Hex-encodes the MD5 digest of the text's UTF-8 bytes.
 */
package com.dranolix.gamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * 32位小写MD5
     */
    public static String MD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff with %02x keeps leading zeros and avoids sign extension, e.g. byte 0x0a
                // gives "0a" and byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, null text included, gives an empty string.
            return "";
        }
    }
}
