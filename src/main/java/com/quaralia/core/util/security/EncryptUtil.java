/*
 * Computes MD5 digests of strings and byte arrays, shown as uppercase hex, and Base64-encodes
 * passwords for transport. md5 returns the raw digest bytes, which SecurityUtil uses as key
 * material. The two hex methods wrap md5 or the byte-array digest and pass the bytes through
 * bytesToHex.
 */
package com.quaralia.core.util.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 摘要与密码传输编码
 */
public class EncryptUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Package-private and returns the raw 16-byte digest of the UTF-8 text. Because getBytes runs
     * inside the try, a null text is caught and rethrown as IllegalStateException.
     */
    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 数据的MD5（十六进制）
     */
    public static String digestHex(byte[] data) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 字符串的MD5（十六进制）
     */
    public static String digest(String text) {
        return bytesToHex(md5(text));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a signed byte into 0–255 before formatting. For example,
            // byte -1 becomes 255 and prints as FF. Each byte gives two digits, so a 16-byte
            // digest gives 32 characters.
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * 密码传输编码（Base64）
     */
    public static String encrypt(String pwd) {
        // NO_WRAP keeps the result on one line. A null password is treated the same as an empty
        // one.
        return Base64.encodeToString((pwd == null ? "" : pwd).getBytes(UTF8), Base64.NO_WRAP);
    }
}
