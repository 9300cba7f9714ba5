/*
 * Encrypts and decrypts request-parameter strings with SM4 in CBC mode through Bouncy Castle, but
 * only when the given policy enables it. On encrypt, text goes to UTF-8 bytes, through SM4, then
 * to Base64; decrypt runs the reverse. Both directions share process, which on every call derives
 * the 16-byte key and IV from the MD5 digests of the policy's first two keys.
 */
package com.quaralia.core.util.security;

import android.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.Charset;

/**
 * 按安全策略加解密请求参数：SM4/CBC，密钥与向量取keys[0]、keys[1]的MD5
 */
public class SecurityUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text, SecurityParam param) {
        // A null text, a null policy or a disabled policy returns the input unchanged, so callers
        // can pass every value through this method.
        if (text == null || param == null || !param.isSecurityEnable()) {
            return text;
        }
        byte[] out = process(true, text.getBytes(UTF8), param);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text, SecurityParam param) {
        if (text == null || param == null || !param.isSecurityEnable()) {
            return text;
        }
        // Base64 decoding runs before decryption, so malformed Base64 throws from the decoder and
        // is not wrapped by process.
        byte[] out = process(false, Base64.decode(text, Base64.NO_WRAP), param);
        return new String(out, UTF8);
    }

    private static byte[] process(boolean encrypt, byte[] input, SecurityParam param) {
        String[] keys = param.getKeys();
        // A missing key or IV string is replaced by the digest of an empty string. Any keys after
        // the second are ignored.
        byte[] key = EncryptUtil.md5(keys.length > 0 ? keys[0] : "");
        byte[] iv = EncryptUtil.md5(keys.length > 1 ? keys[1] : "");
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize gives an upper bound that includes padding, so the buffer is trimmed to
        // the real length afterwards. For example, decrypting 32 bytes can leave 20.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        try {
            int len = cipher.processBytes(input, 0, input.length, out, 0);
            len += cipher.doFinal(out, len);
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        } catch (Exception e) {
            // A wrong key or corrupted ciphertext shows up here, for example as an invalid-padding
            // error from doFinal, and is rethrown as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
