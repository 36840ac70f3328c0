/*
 * Hashes a string with SHA-1 and renders the digest as hex text, passing both checked exceptions
 * to the caller.
 */
package com.valreren.app.utils.algorithm;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    /**
     * SHA-1 of the UTF-8 bytes of text, as 40 lower-case hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] hash = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff gives the byte's unsigned value 0..255, so each byte prints as two
            // hex digits, e.g. -1 as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
