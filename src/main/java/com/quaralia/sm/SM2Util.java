/*
 * Static helpers for SM2 encryption, decryption, signing and verification built on BouncyCastle.
 * Every operation first calls initKeys, which rebuilds the curve and derives the key pair from a
 * hex private key, falling back to the sm2_private_key string resource when that argument is
 * empty. initKeys can also replace the public key with one decoded from hex. Keys and engine sit
 * in static fields shared by all operations, so the full overloads and initKeys are static
 * synchronized. Content is Base64-encoded before it is encrypted or signed, and ciphertexts,
 * public keys and signatures travel as hex strings.
 */
package com.quaralia.sm;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.reflect.ResManager;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.test.TestRandomBigInteger;

/**
 *
 * SM2제어
 */

public class SM2Util {

    /**
     * Overwritten by every initKeys call and read right after it inside the same synchronized
     * method, so these fields only ever hold the keys of the current operation.
     */
    private static ECPublicKeyParameters publicKey=null;
    private static ECPrivateKeyParameters privateKey=null;
    private static ECDomainParameters domainParams;
    private static ECCurve curve;
    private static SM2Engine engine = null;
    /** GB/T 32918 默认用户身份ID */
    private static final String DEFAULT_USER_ID = "1234567812345678";

    /**
     * 默认私钥（项目配置 sm2_private_key）
     */
    private static String defaultPrivateKey() {
        // Resolves the resource id by name and reads the string through the application context;
        // the value becomes the hex private key whenever a caller passes an empty one.
        return AppContext.getInstance().getString(ResManager.getStringInt("sm2_private_key"));
    }

    /**
     * encrypt
     * @param encrypContent 加密내용
     * @return 사용기본공개키암호화
     */
    public static String encrypt(String encrypContent) throws Exception{
        return encrypt("",encrypContent);
    }

    public static synchronized String encrypt(String publicKeyHex,String encrypContent) throws Exception{
        // An empty private key is always passed, so the default key pair is derived first. A
        // non-empty publicKeyHex then replaces the public key; an empty one leaves the key derived
        // from the default private key.
        initKeys("",publicKeyHex);
        byte[] cipherText = null;
        byte[] plainText = null;

        //对明文进行编码
        plainText = Base64.encode(encrypContent.getBytes("UTF-8"));

        // The UTF-8 bytes were Base64-encoded above and decrypt Base64-decodes what it recovers,
        // so both steps must stay paired; each call seeds the engine with a fresh SecureRandom.
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));

        //获得加密结果
        cipherText = engine.processBlock(plainText, 0, plainText.length);
        return ByteUtils.bytesToHex(cipherText);
    }

    /**
     *
     * @param decrypContent 복호화내용
     * @return 사용기본개인키해독
     * */
    public static String decrypt(String decrypContent) throws Exception{
        return decrypt("",decrypContent);
    }

    public static synchronized String decrypt(String privateKeyHex,String decrypContent) throws Exception{
        byte[] cipherMw = null;
        byte[] plainMw = null;
        byte[] decryptMw = null;


        // Only the private key is used here; an empty privateKeyHex decrypts with the default key.
        initKeys(privateKeyHex,"");
        //초기화엔진복호화기능
        engine.init(false, privateKey);

        // decrypContent must be the hex text from encrypt; if processBlock rejects the bytes as
        // ciphertext for this key, its exception propagates to the caller.
        cipherMw = ByteUtils.hexToBytes(decrypContent);
        //복호화
        plainMw = engine.processBlock(cipherMw, 0, cipherMw.length);

        //解码后转为字符串
        decryptMw = Base64.decode(plainMw);
        String decryptStr = new String(decryptMw, "UTF-8");
        return decryptStr;
    }

    /**
     * sign
     * @param signContent 서명원문
     * @return 기본키서명
     * */
    public static String sign(String signContent){
        return sign("", new byte[0], signContent);
    }

    /**
     * sign
     * @param privateKeyHex 개인 키카드
     * @param signContent 서명원문
     * @return 서명
     * */
    public static String sign(String privateKeyHex,String signContent){
        return sign(privateKeyHex, new byte[0], signContent);
    }

    /**
     * sign
     * @param userId 身份ID
     * @param signContent 서명원문
     * @return 기본키서명
     * */
    public static String sign(byte[] userId, String signContent) {
        return sign("", userId, signContent);
    }

    /**
     * sign
     * @param privateKeyHex 개인 키카드
     * @param userId 身份ID
     * @param signContent 서명원문
     * @return 서명
     * */
    public static synchronized String sign(String privateKeyHex,byte[] userId, String signContent){
        // Both branches call initKeys with an empty public key, so signing uses the private key
        // derived from privateKeyHex, or the default key when it is empty.
        if (privateKeyHex.equals("")){
            initKeys("","");
        }else{
            initKeys(privateKeyHex,"");
        }

        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        // An empty userId falls back to DEFAULT_USER_ID; a null one throws at the length check.
        if (userId.length == 0){
            userId = Strings.toUTF8ByteArray(DEFAULT_USER_ID);
        }
        // This holds the Base64 text of the UTF-8 content; verify feeds the signer exactly the
        // same transformation, so both sides must encode alike.
        byte[] msgHash = Base64.encode(Strings.toUTF8ByteArray(signContent));
        signer.init(true, new ParametersWithID(new ParametersWithRandom( privateKey, new SecureRandom()), userId));
        signer.update(msgHash, 0, msgHash.length);

        BigInteger[] signs;
        try {
            // The signer's plain r||s output is split back into r and s using the curve order n; a
            // CryptoException is rethrown unchecked.
            signs = PlainDSAEncoding.INSTANCE.decode(domainParams.getN(), signer.generateSignature());
        } catch (org.bouncycastle.crypto.CryptoException e) {
            throw new IllegalStateException(e);
        }

        String rse1 = signs[0].toString(16);
        String rse2 = signs[1].toString(16);

        // Each half is left-padded to 64 hex digits so the signature is always 128 characters; for
        // example, r = 0x1f becomes 62 zeros followed by 1f.
        while (rse1.length() < 64) {
            rse1 = "0" + rse1;
        }
        while (rse2.length() < 64) {
            rse2 = "0" + rse2;
        }
        return rse1+rse2;
    }

    /**
     * verify
     * @param verifyContent 검증원
     * @param signMw 서명
     * @return 검증결과
     * */
    public static boolean verify(String verifyContent,String signMw){
        return verify("", new byte[0],verifyContent,signMw);
    }

    /**
     * verify
     * @param publicKeyHex 공개키
     * @param verifyContent 검증원
     * @param signMw 서명
     * @return 검증결과
     * */
    public static boolean verify(String publicKeyHex,String verifyContent,String signMw){
        return verify(publicKeyHex, new byte[0],verifyContent,signMw);
    }

    /**
     * verify
     * @param userId 身份ID
     * @param verifyContent 검증원
     * @param signMw 서명
     * @return 검증결과
     * */
    public static boolean verify(byte[] userId,String verifyContent,String signMw){
        return verify("",userId,verifyContent,signMw);
    }

    /**
     * verify
     * @param publicKeyHex 공개키
     * @param userId 身份ID
     * @param verifyContent 검증원
     * @param signMw 서명
     * @return 검증결과
     * */
    public static synchronized boolean verify(String publicKeyHex,byte[] userId,String verifyContent,String signMw){
        // Mirrors sign: an empty publicKeyHex checks against the public key derived from the
        // default private key, and a non-empty one against the decoded point.
        if (publicKeyHex.equals("")){
            initKeys("","");
        }else{
            initKeys("",publicKeyHex);
        }
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        if (userId.length == 0){
            userId = Strings.toUTF8ByteArray(DEFAULT_USER_ID);
        }

        // Verification must use the same userId that was used for signing, including the default
        // when none is given.
        signer.init(false, new ParametersWithID(publicKey, userId));

        byte[] msgHash = Base64.encode(Strings.toUTF8ByteArray(verifyContent));
        // signMw is expected as the hex r||s string that sign produces.
        signer.update(msgHash, 0, msgHash.length);

        //r||s
        return signer.verifySignature(ByteUtils.hexToBytes(signMw));
    }


    /**
     * 키--초기화매개변수
     *
     * */
    private static synchronized void initKeys(String privateKeyHex,String publicKeyHex){
        //곡선초기화
        initCurve();

        //개인키 매개변수
        ECKeyGenerationParameters parameters;
        //非对称密钥生成器
        ECKeyPairGenerator kpg = new ECKeyPairGenerator();
        if (privateKeyHex.equals("")){
            // TestRandomBigInteger makes the generator take its private scalar from this hex value
            // instead of fresh randomness, so the same hex yields the same key pair.
            parameters = new ECKeyGenerationParameters(domainParams,new TestRandomBigInteger(defaultPrivateKey(),16));
        }else{
            parameters = new ECKeyGenerationParameters(domainParams,new TestRandomBigInteger(privateKeyHex,16));
        }
        kpg.init(parameters);


        //공개/개인 키받다
        AsymmetricCipherKeyPair keyPair = kpg.generateKeyPair();
        //获取공개키
        publicKey = (ECPublicKeyParameters) keyPair.getPublic();
        // A supplied public key replaces the derived one; the hex must be an encoded point that
        // curve.decodePoint accepts.
        if(!publicKeyHex.equals("")){
            byte[] publicKeyByte = ByteUtils.hexToBytes(publicKeyHex);
            publicKey = new ECPublicKeyParameters(curve.decodePoint(publicKeyByte),domainParams);
        }
        //获取개인 키
        privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();

        engine = new SM2Engine();
    }

    /**
     * 매개변수곡선초기화영역 값매개변수
     */
    private static void initCurve() {
        // The prime p, coefficients a and b, order n and base point (gx, gy) are rebuilt on every
        // initKeys call; sign also uses n to decode the signature halves.
        BigInteger p = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
        BigInteger a = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
        BigInteger b = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
        BigInteger n = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
        BigInteger gx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
        BigInteger gy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);
        //매개변수a, b生成곡선
        curve = new ECCurve.Fp(p, a, b);
        //생성기
        ECPoint g = curve.createPoint(gx, gy);
        //由曲线、基点G和阶n构成域参数
        domainParams = new ECDomainParameters(curve, g, n);
    }

}
