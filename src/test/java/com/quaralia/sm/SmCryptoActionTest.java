/*
 * Calls the sm.provider.operation plugin path through PluginRegistry with string parameters, the
 * way its callers do. It checks the SM3 digest, SM4 and SM2 round trips, and SM2 signing and
 * verifying. call builds the parameter map from alternating key and value arguments and returns an
 * Answer, which keeps whichever callback arrived. result() asserts there was no failure and reads
 * the result field, while the failure tests read Answer.failure directly. Calls that leave out
 * key, iv or pubk are checked to round-trip against each other.
 */
package com.quaralia.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.quaralia.TestApp;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * sm.provider.operation as its callers reach it (plugins loaded from plugin_provider).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SmCryptoActionTest {

    /** Public key of the project's default SM2 key (res/values/sm_strings.xml). */
    private static final String DEFAULT_PUBLIC_KEY = "04600163221BDF2925AB93F1FC1E15FC1D1B605BE1FB2058C0D18D794E8AB7F1A6"
            + "00C0799AC2E63D98AB102C566A2ED45B9689F268789DC7C1B7A3E087AFA8772C";

    /**
     * Is read as soon as invokeByPath returns, so the tests rely on the callback having run by
     * then.
     */
    static class Answer implements ResponseCallback<JsonObject> {
        JsonObject response;
        String failure;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(int code, String message, JsonObject errResponse) {
            this.failure = message;
        }

        String result() {
            // A failure message fails the test with that message before the absent response is
            // dereferenced.
            assertNull("failed: " + failure, failure);
            return response.get("result").getAsString();
        }
    }

    private static Answer call(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(),
                "sm.provider.operation", params, answer);
        return answer;
    }

    @Test
    public void sm3DigestOfTheStandardVector() {
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
                call("method", "encryptSM3", "plaintext", "abc").result());
    }

    @Test
    public void sm3PadsTheBitLengthOfAMessageOverTheIntRange() {
        // after 2^23 blocks of 64 bytes (512 MB) the message is 2^32 bits long: big-endian 00 00 00 01 00 00 00 00
        byte[] padded = SM3Core.padMessage(new byte[0], 1 << 23);
        // The length fills the last eight bytes, and index length-5 is the fourth of them, the
        // lowest byte above the low 32 bits, which must be 1.
        assertEquals(1, padded[padded.length - 5]);
    }

    @Test
    public void sm4RoundTripsAndAWrongKeyFails() {
        // "secret" encodes to Base64 ending in '0', which the old trailing-'0' strip broke
        for (String text : new String[]{"secret", "调试 SM4 加解密，多于一个分组的文本"}) {
            String cipher = call("method", "encryptSM4", "plaintext", text, "key", "k1", "iv", "v1").result();
            assertEquals(text, call("method", "decryptSM4", "ciphertext", cipher, "key", "k1", "iv", "v1").result());
        }
        // With no key or iv given, encryption and decryption still pair up.
        String cipher = call("method", "encryptSM4", "plaintext", "secret").result();
        assertEquals("secret", call("method", "decryptSM4", "ciphertext", cipher).result());

        // Decrypting with a different key answers the failure message rather than altered text.
        Answer wrongKey = call("method", "decryptSM4", "ciphertext", cipher, "key", "other");
        assertEquals("解密失败", wrongKey.failure);
    }

    @Test
    public void sm2EncryptsWithThePublicKeyAndDecryptsWithTheDefaultKey() {
        String text = "密码 p@ss-123";
        String cipher = call("method", "encryptSM2", "plaintext", text, "pubk", DEFAULT_PUBLIC_KEY).result();
        assertEquals(text, call("method", "decryptSM2", "ciphertext", cipher).result());

        String again = call("method", "encryptSM2", "plaintext", text).result();
        // SM2 encryption is randomized: encrypting the same text twice gives different
        // ciphertexts, and both decrypt.
        assertNotEquals(cipher, again);
        assertEquals(text, call("method", "decryptSM2", "ciphertext", again).result());

        // A ciphertext cut to its first 100 characters fails to decrypt.
        assertEquals("解密失败", call("method", "decryptSM2", "ciphertext", cipher.substring(0, 100)).failure);
    }

    @Test
    public void sm2SignaturesVerifyAndAChangedMessageFails() {
        // r or s below 2^252 happens about once in 8 signatures: each must still be 64+64 hex digits
        for (int i = 0; i < 40; i++) {
            // At about one in eight signatures, all forty would avoid a short r or s only about
            // (7/8)^40 ≈ 0.5% of the time, so the padding is almost surely exercised.
            String sign = call("method", "signSM2", "plaintext", "order-" + i, "uid", "zhangsan").result();
            assertEquals(128, sign.length());
            assertEquals("1", call("method", "verifySignSM2", "plaintext", "order-" + i,
                    "sign", sign, "uid", "zhangsan", "pubk", DEFAULT_PUBLIC_KEY).result());
        }
        String sign = call("method", "signSM2", "plaintext", "转账 100 元").result();
        assertEquals("1", call("method", "verifySignSM2", "plaintext", "转账 100 元", "sign", sign).result());
        // Changing the message or the uid makes verification answer 0; SM2 hashes the uid into the
        // signed digest.
        assertEquals("0", call("method", "verifySignSM2", "plaintext", "转账 900 元", "sign", sign).result());
        assertEquals("0", call("method", "verifySignSM2", "plaintext", "转账 100 元", "sign", sign, "uid", "lisi").result());
    }
}
