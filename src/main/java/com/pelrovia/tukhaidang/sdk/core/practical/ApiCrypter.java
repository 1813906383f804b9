/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * lowercase hex. encrypt turns UTF-8 text into cipher bytes and then into hex through bytesToHex,
 * and decrypt reverses this through hexToBytes. The key and IV are the raw bytes of the caller's
 * strings, so the key must be 16, 24 or 32 bytes long and the IV 16 bytes.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {

    /**
     * Each byte is masked to 0..255 and written as two hex digits; values under 16 get a leading
     * zero, so 0x0A gives "0a", keeping the output twice as long as the input; null input gives
     * null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String hex = "";
        for (byte b : bytes) {
            if ((b & 255) < 16) {
                StringBuilder sb = new StringBuilder();
                sb.append(hex);
                sb.append("0");
                sb.append(Integer.toHexString(b & 255));
                hex = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(hex);
                sb2.append(Integer.toHexString(b & 255));
                hex = sb2.toString();
            }
        }
        return hex;
    }

    /**
     * Null or empty text returns null, and any cipher or hex-parsing failure is printed and also
     * returns null; the decrypted bytes are decoded with the platform default charset.
     */
    public static String decrypt(String text, String key, String iv) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] decrypted = instance.doFinal(hexToBytes(text));
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty text returns null; if the cipher throws, encrypted stays null and bytesToHex
     * turns that into a null result.
     */
    public static String encrypt(String text, String key, String iv) {
        byte[] encrypted = null;
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            encrypted = instance.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.getMessage();
        }
        return bytesToHex(encrypted);
    }

    /**
     * Reads two characters per byte and drops an odd trailing character, so "abc" gives the single
     * byte 0xab; input shorter than two characters returns null, and non-hex characters make
     * parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() < 2) {
            return null;
        }
        byte[] bytes = new byte[(hex.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            int offset = i * 2;
            // parseInt yields 0..255, and the cast to byte maps values above 127 to negatives, so
            // "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(offset, offset + 2), 16);
        }
        return bytes;
    }
}
