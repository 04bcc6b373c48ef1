package com.obrovia.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and encodings of text, as the API's WSSE tokens use them.
 */
public class Crypto {

    /**
     * SHA-1 of the UTF-8 bytes, as lowercase hex.
     */
    public static String SHA1(String text) {
        return hex("SHA-1", text);
    }

    /**
     * MD5 of the UTF-8 bytes, as lowercase hex.
     */
    public static String MD5(String text) {
        return hex("MD5", text);
    }

    /**
     * Base64 of the UTF-8 bytes, without line breaks.
     */
    public static String Base64Encode(String text) {
        return Base64.encodeToString(utf8(text), Base64.NO_WRAP);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(utf8(text));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
