/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding, taking key and IV as the
 * UTF-8 bytes of the given strings. encrypt returns the ciphertext as single-line Base64; decrypt
 * expects that form and returns the UTF-8 plaintext. Both build a new Cipher through cipher() on
 * every call, so no cipher state is shared between calls.
 */
package com.norlatro.layout.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 *  实名认证中心的报文加密：AES/CBC/PKCS5Padding，密钥为 secretKey，IV 为 16 字节的 iv，Base64 文本
 */
public class CryptoUtil {

    public static String encrypt(String text, String key, String iv) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Padding always adds 1 to 16 bytes, so 16 bytes of plaintext become 32 bytes of
        // ciphertext and 44 Base64 characters.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key, String iv) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A wrong key or IV, or altered text, usually surfaces as BadPaddingException from
        // doFinal.
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 bytes or init throws InvalidKeyException; the IV
        // must be exactly 16 bytes or it throws InvalidAlgorithmParameterException.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
