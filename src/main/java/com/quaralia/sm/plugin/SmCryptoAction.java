/*
 * Serves one plugin action that routes a call by its "method" parameter to SM2 encryption,
 * decryption, signing or verification, SM3 hashing, or SM4 encryption and decryption. Each handler
 * reads its inputs from the params map, picks a utility overload by which optional parameters are
 * empty, and reports a JsonObject whose "result" holds the output through callback.onResponse. The
 * encrypt and decrypt handlers turn exceptions and null output into onFailure(-1, message); the
 * sign, verify and hash handlers do not catch. lastResult is shared across calls and replaced on
 * each response.
 */
package com.quaralia.sm.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sm.SM2Util;
import com.quaralia.sm.SM3Util;
import com.quaralia.sm.Sm4Util;
import com.google.gson.JsonObject;

import java.util.Map;

import org.bouncycastle.util.Strings;

public class SmCryptoAction extends PluginAction {
    /**
     * Each handler builds a fresh object here before responding, so it keeps only the most recent
     * result.
     */
    private JsonObject lastResult;

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // When checkNotNull returns false, invoke does nothing else here.
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            // Method names match ignoring case, so "encryptsm2" works too; a missing method
            // matches none and falls through to dataError.
            if ("encryptSM2".equalsIgnoreCase(method)) {
                handleEncryptSm2(params, callback);
            } else if ("decryptSM2".equalsIgnoreCase(method)) {
                handleDecryptSm2(params, callback);
            } else if ("signSM2".equalsIgnoreCase(method)) {
                handleSignSm2(params, callback);
            } else if ("verifySignSM2".equalsIgnoreCase(method)) {
                handleVerifySignSm2(params, callback);
            } else if ("encryptSM3".equalsIgnoreCase(method)) {
                handleEncryptSm3(params, callback);
            } else if ("encryptSM4".equalsIgnoreCase(method)) {
                handleEncryptSm4(params, callback);
            } else if ("decryptSM4".equalsIgnoreCase(method)) {
                handleDecryptSm4(params, callback);
            } else {
                dataError(callback);
            }
        }
    }

    private void handleEncryptSm2(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        if (checkNotNull(plaintext, callback)) {
            String pubk = params.get("pubk");
            String result = null;
            try {
                // An empty or absent pubk selects the single-argument overload.
                if (TextUtils.isEmpty(pubk)) {
                    result = SM2Util.encrypt(plaintext);
                } else {
                    result = SM2Util.encrypt(pubk, plaintext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs after the catch, so a thrown exception leaves result null
                // and turns into onFailure; with a null callback the outcome is dropped.
                if (callback != null) {
                    if (result == null) {
                        callback.onFailure(-1, "加密失败", null);
                    } else {
                        // A fresh JsonObject per response, with the single key "result".
                        lastResult = new JsonObject();
                        lastResult.addProperty("result", result);
                        callback.onResponse(lastResult);
                    }
                }
            }
        }
    }

    private void handleDecryptSm2(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String ciphertext = params.get("ciphertext");
        if (checkNotNull(ciphertext, callback)) {
            String prik = params.get("prik");
            String result = null;
            try {
                // An empty or missing prik selects the overload without a key.
                if (TextUtils.isEmpty(prik)) {
                    result = SM2Util.decrypt(ciphertext);
                } else {
                    result = SM2Util.decrypt(prik, ciphertext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    if (result == null) {
                        callback.onFailure(-1, "解密失败", null);
                    } else {
                        lastResult = new JsonObject();
                        lastResult.addProperty("result", result);
                        callback.onResponse(lastResult);
                    }
                }
            }
        }
    }

    private void handleSignSm2(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        if (checkNotNull(plaintext, callback)) {
            String prik = params.get("prik");
            String uid = params.get("uid");
            String result = null;
            // Four cases by which of prik and uid are empty; a given uid is passed as bytes
            // through Strings.toByteArray. Example: prik empty and uid "u1" calls sign(bytes of
            // "u1", plaintext).
            if (TextUtils.isEmpty(prik) && TextUtils.isEmpty(uid)) {
                result = SM2Util.sign(plaintext);
            } else if (TextUtils.isEmpty(prik) && !TextUtils.isEmpty(uid)) {
                result = SM2Util.sign(Strings.toByteArray(uid), plaintext);
            } else if (!TextUtils.isEmpty(prik) && TextUtils.isEmpty(uid)) {
                result = SM2Util.sign(prik, plaintext);
            } else {
                result = SM2Util.sign(prik, Strings.toByteArray(uid), plaintext);
            }
            // No try or null check here, unlike the encrypt handlers: an exception from sign
            // leaves invoke, and whatever sign returns is sent as the result.
            lastResult = new JsonObject();
            lastResult.addProperty("result", result);
            if (callback != null) {
                callback.onResponse(lastResult);
            }
        }
    }

    private void handleVerifySignSm2(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        String sign = params.get("sign");
        // Needs both sign and plaintext non-empty, checked with isEmpty rather than checkNotNull;
        // otherwise dataError.
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(plaintext)) {
            String pubk = params.get("pubk");
            String uid = params.get("uid");
            boolean result = false;
            // Same four-way choice as signing, on pubk and uid.
            if (TextUtils.isEmpty(pubk) && TextUtils.isEmpty(uid)) {
                result = SM2Util.verify(plaintext, sign);
            } else if (TextUtils.isEmpty(pubk) && !TextUtils.isEmpty(uid)) {
                result = SM2Util.verify(Strings.toByteArray(uid), plaintext, sign);
            } else if (!TextUtils.isEmpty(pubk) && TextUtils.isEmpty(uid)) {
                result = SM2Util.verify(pubk, plaintext, sign);
            } else {
                result = SM2Util.verify(pubk, Strings.toByteArray(uid), plaintext, sign);
            }
            lastResult = new JsonObject();
            // The boolean goes out as the string "1" for a valid signature and "0" otherwise.
            String info = result ? "1" : "0";
            lastResult.addProperty("result", info);
            if (callback != null) {
                callback.onResponse(lastResult);
            }
        } else {
            dataError(callback);
        }
    }

    private void handleEncryptSm3(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        if (checkNotNull(plaintext, callback)) {
            lastResult = new JsonObject();
            // hash runs outside any try, so an exception from it leaves invoke.
            String result = SM3Util.hash(plaintext);
            lastResult.addProperty("result", result);
            if (callback != null) {
                callback.onResponse(lastResult);
            }
        }
    }

    private void handleEncryptSm4(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        if (checkNotNull(plaintext, callback)) {
            String key = params.get("key");
            String iv = params.get("iv");
            String result = null;
            try {
                // Sm4Util compares key and iv with equals(""), so null would throw there; these
                // branches pass "" for any empty or missing value, making Sm4Util use its built-in
                // seeds. Example: key "abc" with iv absent calls encrypt(plaintext, "abc", "").
                if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = Sm4Util.encrypt(plaintext, "", "");
                } else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = Sm4Util.encrypt(plaintext, key, "");
                } else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
                    result = Sm4Util.encrypt(plaintext, "", iv);
                } else {
                    result = Sm4Util.encrypt(plaintext, key, iv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // An exception from Sm4Util leaves result null and becomes onFailure.
                if (callback != null) {
                    if (result == null) {
                        callback.onFailure(-1, "加密失败", null);
                    } else {
                        lastResult = new JsonObject();
                        lastResult.addProperty("result", result);
                        callback.onResponse(lastResult);
                    }
                }
            }
        }
    }

    private void handleDecryptSm4(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String ciphertext = params.get("ciphertext");
        if (checkNotNull(ciphertext, callback)) {
            String key = params.get("key");
            String iv = params.get("iv");
            String result = null;
            try {
                // Same mapping of empty key and iv to "" as encryption; decrypt must get the same
                // key and iv strings that encryption got.
                if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = Sm4Util.decrypt(ciphertext, "", "");
                } else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = Sm4Util.decrypt(ciphertext, key, "");
                } else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
                    result = Sm4Util.decrypt(ciphertext, "", iv);
                } else {
                    result = Sm4Util.decrypt(ciphertext, key, iv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A ciphertext of odd length or under 16 bytes throws inside Sm4Util and lands
                // here as onFailure with result null.
                if (callback != null) {
                    if (result == null) {
                        callback.onFailure(-1, "解密失败", null);
                    } else {
                        lastResult = new JsonObject();
                        lastResult.addProperty("result", result);
                        callback.onResponse(lastResult);
                    }
                }
            }
        }
    }
}
