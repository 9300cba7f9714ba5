package com.quaralia.sm;

import com.quaralia.core.util.security.EncryptUtil;

import org.a.a.d.g;

public class Sm4Util {

    private static int rounds = 32; // 加密算法是32轮循环
    private static String defaultSeed = "YOUR_SM4_IV_SEED"; // 默认偏移向量

    /**
     * SM4加密
     *
     * @param content 明文
     * @param key 若为“”，则使用默认密钥
     * @param iv 若为“”，则使用默认向量
     * @return 密文hex
     */
    public static String encrypt(String content, String key, String iv) throws Exception {
        // 补0
        String hexS = ByteUtils.bytesToHex(org.a.c.a.a_2.a(content.getBytes("utf-8")));
        while (hexS.length() % 16 != 0) {
            hexS += "0";
        }

        byte[] contentByte = org.a.c.a.f.a(hexS);
        byte[] keyByte = keyBytes(key);

        byte[] eData = contentByte.length < 16
                ? new byte[16]
                : new byte[contentByte.length];
        org.a.a.b.b_2 sm4 = new org.a.a.b.b_2(); // 创建sm4引擎，用于处理对称加密的基本单位
        sm4.a(true, new g(keyByte));
        for (int i = 0; i < eData.length; i++) {
            eData[i] = i < contentByte.length
                    ? contentByte[i]
                    : 0;
        }
        byte[] ivByte = iv.equals("")
                ? org.a.c.a.f.a(EncryptUtil.digestHex(defaultSeed.getBytes()))
                : org.a.c.a.f.a(EncryptUtil.digestHex(iv.getBytes()));
        for (int i = 0; i < eData.length; i++) {
            eData[i] ^= ivByte[i % 16];
        }
        for (int i = 0; i != rounds; i++) {
            sm4.a(eData, 0, eData, 0);
        }
        return ByteUtils.bytesToHex(eData);
    }

    /**
     * SM4解密
     */
    public static String decrypt(String content, String key, String iv) throws Exception {
        byte[] contentByte = ByteUtils.hexToBytes(content);
        byte[] keyByte = keyBytes(key);

        org.a.a.b.b_2 sm4 = new org.a.a.b.b_2(); // 创建sm4引擎，用于处理对称加密的基本单位
        sm4.a(false, new g(keyByte));
        for (int i = 0; i != rounds; i++) {
            sm4.a(contentByte, 0, contentByte, 0);
        }

        byte[] ivByte = iv.equals("")
                ? org.a.c.a.f.a(EncryptUtil.digestHex(defaultSeed.getBytes()))
                : org.a.c.a.f.a(EncryptUtil.digestHex(iv.getBytes()));
        for (int i = 0; i < contentByte.length; i++) {
            contentByte[i] ^= ivByte[i % 16];
        }

        // 去掉补的0
        String hexS = ByteUtils.bytesToHex(contentByte);
        while (hexS.endsWith("0")) {
            hexS = hexS.substring(0, hexS.length() - 1);
        }

        byte[] dData = org.a.c.a.a_2.b(org.a.c.a.f.a(hexS));

        return new String(dData, "utf-8");

    }

    /**
     * 若未输入密钥，则使用默认密钥
     */
    private static byte[] keyBytes(String key) {
        return key.equals("")
                ? org.a.c.a.f.a(EncryptUtil.digestHex("YOUR_SM4_KEY_SEED".getBytes()))
                : org.a.c.a.f.a(EncryptUtil.digestHex(key.getBytes()));
    }
}
