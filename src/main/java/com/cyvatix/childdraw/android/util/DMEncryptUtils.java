/*
 * Turns a string into upper-case hex MD5, the form ReqManager uses for request signatures.
 */
package com.cyvatix.childdraw.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DMEncryptUtils {

    /**
     * Hex MD5 of the string's UTF-8 bytes, in upper case.
     */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps leading zeros, so each of the 16 digest bytes gives two digits and
                // the result is 32 characters; a negative byte such as -1 prints as FF.
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
