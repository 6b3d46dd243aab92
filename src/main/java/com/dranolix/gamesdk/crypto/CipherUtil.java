/*
 * Decrypts a config value: Base64-decodes the text, AES-decrypts it with a fixed key and reads the
 * bytes as UTF-8.
 */
package com.dranolix.gamesdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ouni_config.info 中的 PKey 以 AES/ECB/PKCS5Padding 加密后 Base64 保存
 */
public class CipherUtil {

    /**
     * Sixteen UTF-8 bytes, so the cipher runs as AES-128.
     */
    private static final byte[] KEY = "OUniConfigCipher".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // A wrong key or bad padding makes doFinal throw, and the exception passes to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
