/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, turning UTF-8 text into
 * Base64 ciphertext and back. Both methods build a new Cipher on each call from the same IV field
 * and the raw UTF-8 bytes of the key string, so decrypt only reverses encrypt when it is given the
 * same key.
 */
package com.caldero.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    /**
     * 16 bytes, the AES block size that CBC needs for its IV. Both methods share it and nothing
     * here changes it.
     */
    private byte[] ivBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public String encrypt(String text, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // The key string's UTF-8 bytes are used directly with no derivation, so their length must
        // be 16, 24 or 32 bytes (for example, 32 ASCII characters gives a 256-bit key); any other
        // length makes init throw InvalidKeyException.
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        // Flag 0 is Base64.DEFAULT, which wraps the output with newlines; decrypt decodes with the
        // same flag.
        return Base64.encodeToString(cipher.doFinal(textBytes), 0);
    }

    public String decrypt(String text, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not among the
        // declared exceptions; a wrong key usually surfaces as BadPaddingException from doFinal.
        byte[] textBytes = Base64.decode(text, 0);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        return new String(cipher.doFinal(textBytes), StandardCharsets.UTF_8);
    }
}
