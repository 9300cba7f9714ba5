package com.quaralia.sm;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.a.a.d.h;
import org.a.a.d.i;
import org.a.b.a.g;

/**
 *
 * SM2제어
 */

public class SM2Util {

    private static org.a.a.d.f publicKey=null;
    private static org.a.a.d.e privateKey=null;
    private static org.a.a.d.b_2 domainParams;
    private static org.a.b.a.d curve;
    private static org.a.a.b.a_2 engine = null;

    /**
     * encrypt
     * @param encrypContent 加密내용
     * @return 사용기본공개키암호화
     */
    public static String encrypt(String encrypContent) throws Exception{
        return encrypt("",encrypContent);
    }

    public static String encrypt(String publicKeyHex,String encrypContent) throws Exception{
        initKeys("",publicKeyHex);
        byte[] cipherText = null;
        byte[] plainText = null;

        //对明文进行编码
        plainText = org.a.c.a.a_2.a(encrypContent.getBytes(""));

        engine.a(true, new i(publicKey, new SecureRandom()));

        //获得加密结果
        cipherText = engine.a(plainText, 0, plainText.length);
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

    public static String decrypt(String privateKeyHex,String decrypContent) throws Exception{
        byte[] cipherMw = null;
        byte[] plainMw = null;
        byte[] decryptMw = null;


        initKeys(privateKeyHex,"");
        //초기화엔진복호화기능
        engine.a(false, privateKey);

        cipherMw = ByteUtils.hexToBytes(decrypContent);
        //복호화
        plainMw = engine.a(cipherMw, 0, cipherMw.length);

        //解码后转为字符串
        decryptMw = org.a.c.a.a_2.b(plainMw);
        String decryptStr = new String(decryptMw, "");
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
    public static String sign(String privateKeyHex,byte[] userId, String signContent){
        if (privateKeyHex.equals("")){
            initKeys("","");
        }else{
            initKeys(privateKeyHex,"");
        }

        org.a.a.e.c signer = new org.a.a.e.c();
        if (userId.length == 0){
            userId = org.a.c.e.a("");
        }
        byte[] msgHash = org.a.c.a.a_2.a(org.a.c.e.a(signContent));
        signer.a(true, new h(new i( privateKey, new SecureRandom()), userId));

        BigInteger[] signs = signer.a(msgHash);

        String rse1 = signs[0].toString(16);
        String rse2 = signs[1].toString(16);

        if(rse1.length()<64){
            for (int i = 0;i<64-rse1.length();i++){
                rse1 = ""+rse1;
            }
        }
        if(rse2.length()<64){
            for (int i = 0;i<64-rse2.length();i++){
                rse2 = ""+rse2;
            }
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
    public static boolean verify(String publicKeyHex,byte[] userId,String verifyContent,String signMw){
        if (publicKeyHex.equals("")){
            initKeys("","");
        }else{
            initKeys("",publicKeyHex);
        }
        //获取r,s
        String r = signMw.substring(0,64);

        String s = signMw.substring(64);

        BigInteger R = new BigInteger(r,16);
        BigInteger S = new BigInteger(s,16);



        org.a.a.e.c signer = new org.a.a.e.c();
        if (userId.length == 0){
            userId = org.a.c.e.a("");
        }

        signer.a(false, new h(publicKey, userId));

        byte[] msgHash = org.a.c.a.a_2.a(org.a.c.e.a(verifyContent));


        return signer.a(msgHash,R,S);
    }


    /**
     * 키--초기화매개변수
     *
     * */
    private static synchronized void initKeys(String privateKeyHex,String publicKeyHex){
        //곡선초기화
        initCurve();

        //개인키 매개변수
        org.a.a.d.c parameters;
        //非对称密钥生成器
        org.a.a.c.a_2 kpg = new org.a.a.c.a_2();
        if (privateKeyHex.equals("")){
            parameters = new org.a.a.d.c(domainParams,new org.a.c.b.b_2("",16));
        }else{
            parameters = new org.a.a.d.c(domainParams,new org.a.c.b.b_2(privateKeyHex,16));
        }
        kpg.a(parameters);


        //공개/개인 키받다
        org.a.a.a_2 keyPair = kpg.a();
        //获取공개키
        publicKey = (org.a.a.d.f) keyPair.a();
        if(!publicKeyHex.equals("")){
            byte[] publicKeyByte = ByteUtils.hexToBytes(publicKeyHex);
            publicKey = new org.a.a.d.f(curve.a(publicKeyByte),domainParams);
        }
        //获取개인 키
        privateKey = (org.a.a.d.e) keyPair.b();

        engine = new org.a.a.b.a_2();
    }

    /**
     * 매개변수곡선초기화영역 값매개변수
     */
    private static void initCurve() {
        BigInteger p = new BigInteger("", 16);
        BigInteger a = new BigInteger("", 16);
        BigInteger b = new BigInteger("", 16);
        BigInteger n = new BigInteger("", 16);
        BigInteger gx = new BigInteger("", 16);
        BigInteger gy = new BigInteger("", 16);
        //매개변수a, b生成곡선
        curve = new org.a.b.a.d.b_2(p, a, b);
        //생성기
        g g = curve.b(gx, gy);
        //由曲线、基点G和阶n构成域参数
        domainParams = new org.a.a.d.b_2(curve, g, n);
    }

}
