/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import java.security.MessageDigest;

public class MD5Util {

    public static String toMd5(String value) {
        try {
            // Encodes with the platform default charset, so hashes of non-ASCII input depend on
            // it.
            byte[] b = value.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            byte[] messageDigest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                int tmp = aMessageDigest & 0xFF;
                // Pads single-digit values, so 0x05 gives "05" and the length stays 32.
                if (tmp < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(tmp));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
