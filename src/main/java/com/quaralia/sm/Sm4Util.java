/*
 * Encrypts and decrypts strings with the Bouncy Castle SM4 engine, giving hex ciphertext. encrypt
 * Base64-encodes the text, zero-pads it, XORs it with a hashed IV, then runs the engine; decrypt
 * undoes those steps in reverse order. Key and IV are digests of the given strings, or of built-in
 * seed strings when those are empty, so both calls need identical key and iv strings.
 */
package com.quaralia.sm;

import com.quaralia.core.util.security.EncryptUtil;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class Sm4Util {

    /**
     * encrypt and decrypt both loop this many times, which keeps them inverse to each other.
     */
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
        String hexS = ByteUtils.bytesToHex(Base64.encode(content.getBytes("utf-8")));
        // Pads with '0' characters until the hex length is a multiple of 16 chars (8 bytes): "a"
        // Base64-encodes to 4 bytes, 8 hex chars, padded to 16.
        while (hexS.length() % 16 != 0) {
            hexS += "0";
        }

        byte[] contentByte = Hex.decode(hexS);
        byte[] keyByte = keyBytes(key);

        // At least one full 16-byte block, since processBlock reads 16 bytes from offset 0.
        byte[] eData = contentByte.length < 16
                ? new byte[16]
                : new byte[contentByte.length];
        SM4Engine sm4 = new SM4Engine(); // 创建sm4引擎，用于处理对称加密的基本单位
        sm4.init(true, new KeyParameter(keyByte));
        for (int i = 0; i < eData.length; i++) {
            eData[i] = i < contentByte.length
                    ? contentByte[i]
                    : 0;
        }
        byte[] ivByte = iv.equals("")
                ? Hex.decode(EncryptUtil.digestHex(defaultSeed.getBytes()))
                : Hex.decode(EncryptUtil.digestHex(iv.getBytes()));
        for (int i = 0; i < eData.length; i++) {
            eData[i] ^= ivByte[i % 16];
        }
        // Each pass transforms bytes 0 to 15 in place; bytes beyond 16 carry only the XOR above.
        for (int i = 0; i != rounds; i++) {
            sm4.processBlock(eData, 0, eData, 0);
        }
        return ByteUtils.bytesToHex(eData);
    }

    /**
     * SM4解密
     */
    public static String decrypt(String content, String key, String iv) throws Exception {
        byte[] contentByte = ByteUtils.hexToBytes(content);
        byte[] keyByte = keyBytes(key);

        SM4Engine sm4 = new SM4Engine(); // 创建sm4引擎，用于处理对称加密的基本单位
        sm4.init(false, new KeyParameter(keyByte));
        // The passes are undone before the XOR, the reverse of encrypt's order; the ciphertext
        // must hold at least 16 bytes.
        for (int i = 0; i != rounds; i++) {
            sm4.processBlock(contentByte, 0, contentByte, 0);
        }

        byte[] ivByte = iv.equals("")
                ? Hex.decode(EncryptUtil.digestHex(defaultSeed.getBytes()))
                : Hex.decode(EncryptUtil.digestHex(iv.getBytes()));
        for (int i = 0; i < contentByte.length; i++) {
            contentByte[i] ^= ivByte[i % 16];
        }

        // 去掉补的0
        String hexS = ByteUtils.bytesToHex(contentByte);
        // Base64 text has no zero bytes, so trailing zeros can only be padding.
        while (hexS.endsWith("00")) {
            hexS = hexS.substring(0, hexS.length() - 2);
        }

        byte[] dData = Base64.decode(Hex.decode(hexS));

        return new String(dData, "utf-8");

    }

    /**
     * 若未输入密钥，则使用默认密钥
     */
    private static byte[] keyBytes(String key) {
        return key.equals("")
                ? Hex.decode(EncryptUtil.digestHex("YOUR_SM4_KEY_SEED".getBytes()))
                : Hex.decode(EncryptUtil.digestHex(key.getBytes()));
    }
}
