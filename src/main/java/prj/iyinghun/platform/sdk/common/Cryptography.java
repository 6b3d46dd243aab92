/*
 * Computes MD5 and SHA-256 hashes of a string's UTF-8 bytes and returns them as lowercase hex. The
 * static methods delegate to one shared Hasher instance, whose two hash methods use the same toHex
 * encoder. Both return null instead of throwing if the algorithm or the charset is unavailable.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import prj.iyinghun.platform.sdk.iapi.IHash;

/**
 * 哈希帮助类，目前提供md5和sha256
 */
public class Cryptography {

    private static Hasher hash = new Hasher();

    public static String md5(String str){
        return hash.md5(str);
    }

    public static String sha256(String str){
        return hash.sha256(str);
    }

    static final class Hasher implements IHash {
        /*
         * Get a md5 hash.(32 chars)
         */
        @Override
        public final String md5(String str) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(str.getBytes("UTF-8"));

                return toHex(md.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final String sha256(String str) {
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.reset();
                sha256.update(str.getBytes("UTF-8"));

                return toHex(sha256.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        private static final char[] hexDigits = "0123456789abcdef".toCharArray();

        private static String toHex(byte[] bytes) {
            // Output is twice the input length, two chars per byte: the 16 bytes of MD5 give 32
            // chars and the 32 bytes of SHA-256 give 64.
            char[] result = new char[bytes.length << 1];
            for (int i = 0; i < bytes.length; i++) {
                int aByte = bytes[i] & 0xFF;
                int index = i << 1;
                // High nibble first, then low: byte 0xAB gives 'a' then 'b'. Masking with 0xFF
                // keeps negative bytes in the 0 to 255 range so the table index stays valid.
                result[index] = hexDigits[aByte >>> 4];
                result[index + 1] = hexDigits[aByte & 0xF];
            }
            return new String(result);
        }

        private Hasher() {
        }

    }
}
