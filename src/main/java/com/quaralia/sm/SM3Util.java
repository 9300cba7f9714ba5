package com.quaralia.sm;

public class SM3Util {

    public static String hash(String plainText) {

        byte[] md = new byte[32];
        byte[] msg1 = plainText.getBytes();
        SM3Digest sm3 = new SM3Digest();
        sm3.update(msg1, 0, msg1.length);
        sm3.doFinal(md, 0);

        String s_md = new String(org.a.c.a.f.a(md));
        return s_md.toUpperCase();
    }
}
