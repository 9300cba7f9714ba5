/*
 * Hashes a string's default-charset bytes with SM3Digest and returns the 32-byte digest as 64
 * uppercase hex characters.
 */
package com.quaralia.sm;

import org.bouncycastle.util.encoders.Hex;

public class SM3Util {

    public static String hash(String plainText) {

        byte[] md = new byte[32];
        byte[] msg1 = plainText.getBytes();
        SM3Digest sm3 = new SM3Digest();
        sm3.update(msg1, 0, msg1.length);
        sm3.doFinal(md, 0);

        String s_md = new String(Hex.encode(md));
        return s_md.toUpperCase();
    }
}
