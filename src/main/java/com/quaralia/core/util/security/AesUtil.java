/*
 * Encrypts a byte array with AES in CBC mode with PKCS5 padding, using a key and initialization
 * vector the caller supplies.
 */
package com.quaralia.core.util.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加密
 */
public class AesUtil {

    /**
     * The IV must be 16 bytes. Padding always adds at least one byte, so 16 input bytes give 32
     * bytes of output, and so do 20.
     */
    public static byte[] encrypt(byte[] data, byte[] iv, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
