package com.quaralia.sm;

/**
 * <p>
 * Title:SM3Core
 * </p>
 * <p>
 * Description: SM3算法的核心，提供一些静态方法实现SM3算法的消息分组的压缩、消息扩展、填充等算法。 可以使用SM3Util这个类计算SM3摘要。
 * </p>
 */
public class SM3Core {

    public static final byte[] initialState = {
            0x73, (byte) 0x80, 0x16, 0x6f, 0x49, 0x14, (byte) 0xb2, (byte) 0xb9,
            0x17, 0x24, 0x42, (byte) 0xd7, (byte) 0xda, (byte) 0x8a, 0x06, 0x00,
            (byte) 0xa9, 0x6f, 0x30, (byte) 0xbc, 0x16, 0x31, 0x38, (byte) 0xaa,
            (byte) 0xe3, (byte) 0x8d, (byte) 0xee, 0x4d, (byte) 0xb0, (byte) 0xfb, 0x0e, 0x4e };

    public static int[] roundConstants      = new int[64];
    static
    {
        for (int i = 0; i < 16; i++)
        {
            roundConstants[i] = SM3Core.TjMin16;
        }
        for (int i = 16; i < 64; i++)
        {
            roundConstants[i] = SM3Core.TjMax64;
        }
    }

    /**
     * <p>
     * Description: real comperss: CF is the 2nd step of the iteration.
     * </p>
     * 
     * @param v vi
     * @param b Bi(512bits)
     * @return Vi+1(256bits)
     */
    public static byte[] compress(byte[] v, byte[] b)
    {
        return intArrayToBytes(compressBlock(bytesToIntArray(v), bytesToIntArray(b)));
    }

    private static int[] bytesToIntArray(byte[] b)
    {
        int[] result = new int[b.length / 4];
        byte[] tmp = new byte[4];
        for (int i = 0; i < b.length; i += 4)
        {
            System.arraycopy(b, i, tmp, 0, 4);
            result[i / 4] = bytesToIntReversed(tmp);
        }
        return result;
    }

    private static byte[] intArrayToBytes(int[] array)
    {
        byte[] result = new byte[array.length * 4];
        for (int i = 0; i < array.length; i++)
        {
            System.arraycopy(intToBytesReversed(array[i]), 0, result, i * 4, 4);
        }
        return result;
    }

    /**
     * <p>
     * Description: compression function CF.
     * </p>
     * 
     * @param vi
     * @param bi
     * @return
     */
    public static int[] compressBlock(int[] vi, int[] bi)
    {
        int a = vi[0];
        int b = vi[1];
        int c = vi[2];
        int d = vi[3];
        int e = vi[4];
        int f = vi[5];
        int g = vi[6];
        int h = vi[7];
        int[][] expandMessage = expandMessage(bi);
        int[] w = expandMessage[0];
        int[] w1 = expandMessage[1];
        int ss1, ss2, tt1, tt2;
        for (int i = 0; i < 64; i++)
        {
            ss1 = rotateLeft((rotateLeft(a, 12) + e + rotateLeft(roundConstants[i], i)), 7);
            ss2 = ss1 ^ rotateLeft(a, 12);
            tt1 = ffFunction(a, b, c, i) + d + ss2 + w1[i];
            tt2 = ggFunction(e, f, g, i) + h + ss1 + w[i];
            d = c;
            c = rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = rotateLeft(f, 19);
            f = e;
            e = permutationP0(tt2);
        }
        return new int[]{vi[0] ^ a, vi[1] ^ b, vi[2] ^ c, vi[3] ^ d, vi[4] ^ e, vi[5] ^ f, vi[6] ^ g,
                vi[7] ^ h};
    }

    private static int[][] expandMessage(int[] bi)
    {
        int[] w = new int[68];
        int[] w1 = new int[64];
        System.arraycopy(bi, 0, w, 0, bi.length);
        for (int i = 16; i < 68; i++)
        {
            w[i] = permutationP1(w[i - 16] ^ w[i - 9] ^ rotateLeft(w[i - 3], 15)) ^ rotateLeft(w[i - 13], 7)
                    ^ w[i - 6];
        }
        for (int i = 0; i < 64; i++)
        {
            w1[i] = w[i] ^ w[i + 4];
        }
        return new int[][]{w, w1};
    }


    private static byte[] intToBytesReversed(int a)
    {
        return reverseBytes(ByteUtils.intToBytes(a));
    }

    private static int bytesToIntReversed(byte[] b)
    {
        return ByteUtils.bytesToInt(reverseBytes(b));
    }


    /**
     * <p>
     * Description: FF function.
     * </p>
     * 
     * @param x int x
     * @param y int y
     * @param z int z
     * @param i round
     * @return
     */
    private static int ffFunction(int x, int y, int z, int i)
    {
        int result = 0;
        if (i >= 0 && i <= 15)
        {
            result = ffXor(x, y, z);
        }
        else
        {
            result = ffMajority(x, y, z);
        }
        return result;
    }

    /**
     * <p>
     * Description: GG function.
     * </p>
     * 
     * @param x int x
     * @param y int y
     * @param z int z
     * @param i round
     * @return
     */
    private static int ggFunction(int x, int y, int z, int i)
    {
        int result = 0;
        if (i >= 0 && i <= 15)
        {
            result = ggXor(x, y, z);
        }
        else
        {
            result = ggChoice(x, y, z);
        }
        return result;
    }

    /**
     * <p>
     * Description: P0 permutation.
     * </p>
     * 
     * @param x
     * @return
     */
    private static int permutationP0(int x)
    {
        return x ^ rotateLeft(x, 9) ^ rotateLeft(x, 17);
    }

    /**
     * <p>
     * Description: P1 permutation.
     * </p>
     * 
     * @param x
     * @return
     */
    private static int permutationP1(int x)
    {
        return x ^ rotateLeft(x, 15) ^ rotateLeft(x, 23);
    }

    /**
     * <p>
     * Description: pad the message, namely, add 1 and some zeros behind the message to make the length bits equals a
     * multiple of 512 bits。
     * </p>
     * 
     * @param src 消息
     * @param blockNum 已经压缩的分组数。
     */
    public static byte[] padMessage(byte[] src, int blockNum)
    {
        int mlen = (src.length * 8 + 1);// l+1bits
        int kLen = 448 - mlen % 512;
        if (kLen < 0)
        {
            kLen = 960 - mlen % 512;
        }
        int padLen = (kLen + 1) / 8;// 1~512bits->1~64bytes
        byte[] padBytes = new byte[padLen];
        padBytes[0] = (byte) (1 << 7);// 首位设置为1，后面自动补0x00
        long gLen = src.length * 8L + blockNum * 512L;// unit: bit
        byte[] result = new byte[src.length + padBytes.length + 8];// gLen 8bytes = 64bits
        System.arraycopy(src, 0, result, 0, src.length);
        int offSet = 0 + src.length;
        System.arraycopy(padBytes, 0, result, offSet, padBytes.length);
        offSet += padBytes.length;
        byte[] gLenBytes = ByteUtils.longToBytes(gLen);
        byte[] finalT = reverseBytes(gLenBytes);
        System.arraycopy(finalT, 0, result, offSet, finalT.length);
        return result;
    }

    private static byte[] reverseBytes(byte[] src)
    {
        byte[] result = new byte[src.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = src[result.length - i - 1];
        }
        return result;
    }

    /**
     * <p>
     * Description: 循环左移
     * </p>
     * 
     * @param a
     * @param n
     * @return
     */
    private static int rotateLeft(int a, int n)
    {
        n = n % 32;
        int result = 0;
        //① a 转换成byte
        byte[] b = intToBytesReversed(a);
        //② 先循环移位
        int s1 = n / 8;
        int s2 = n % 8;
        if (s1 > 0)
        {
            b = rotateBytes(b, s1);
        }
        if (s2 > 0)
        {
            b = shiftLeftBytes(b, s2);
        }
        //byte 转换成 int
        result = bytesToIntReversed(b);
        return result;
    }

    private static byte[] shiftLeftBytes(byte[] b, int s2)
    {
        byte[] result = new byte[b.length];
        for (int i = 0; i < result.length; i++)
        {
            int j = i + 1 < result.length ? i + 1 : i + 1 - result.length;
            result[i] = (byte)(((b[i] & 0x00ff) << s2) | ((b[j] & 0x00ff) >> (8 - s2)));
        }
        return result;
    }

    private static byte[] rotateBytes(byte[] b, int s1)
    {
        byte[] result = new byte[b.length];
        System.arraycopy(b, s1, result, 0, b.length - s1);
        System.arraycopy(b, 0, result, b.length - s1, s1);
        return result;
    }

    private static int ffXor(int x, int y, int z)
    {
        return x ^ y ^ z;
    }

    private static int ffMajority(int x, int y, int z)
    {
        return x & y | x & z | y & z;
    }

    private static int ggXor(int x, int y, int z)
    {
        return x ^ y ^ z;
    }

    private static int ggChoice(int x, int y, int z)
    {
        return x & y | (~x) & z;
    }

    private static final int TjMin16 = 0x79CC4519;
    private static final int TjMax64 = 0x7A879D8A;

}
