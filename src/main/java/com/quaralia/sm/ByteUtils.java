/*
 * Converts between ints, longs, hex strings and byte arrays; the int and long conversions use
 * little-endian order, lowest byte first.
 */
package com.quaralia.sm;

public class ByteUtils {
    public ByteUtils() {
    }

    public static byte[] intToBytes(int n) {
        // Little-endian: 0x01020304 gives {04, 03, 02, 01}.
        byte[] b = new byte[]{(byte)(n >> 0 & 255), (byte)(n >> 8 & 255), (byte)(n >> 16 & 255), (byte)(n >> 24 & 255)};
        return b;
    }

    public static int bytesToInt(byte[] b) {
        // Reads b[0] to b[3] as little-endian, so b needs at least four bytes;
        // bytesToInt(intToBytes(n)) returns n.
        return (b[0] & 255) << 0 | (b[1] & 255) << 8 | (b[2] & 255) << 16 | (b[3] & 255) << 24;
    }

    public static byte[] longToBytes(long n) {
        byte[] b = new byte[8];

        for(int i = 0; i < 8; ++i) {
            b[i] = (byte)((int)(n >> 8 * i & 255L));
        }

        return b;
    }

    public static byte[] hexToBytes(String hexString) throws IllegalArgumentException {
        // Odd length is rejected here; a non-hex pair fails later in parseInt with
        // NumberFormatException. Example: "0aFF" gives {0x0A, -1}.
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException();
        } else {
            char[] arr = hexString.toCharArray();
            byte[] b = new byte[hexString.length() / 2];
            int i = 0;

            for(int j = 0; i < hexString.length(); ++j) {
                String swap = "" + arr[i++] + arr[i++];
                int byteint = Integer.parseInt(swap, 16) & 255;
                b[j] = Integer.valueOf(byteint).byteValue();
            }

            return b;
        }
    }

    public static String bytesToHex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        } else {
            String hs = "";

            for(int n = 0; n < b.length; ++n) {
                // Bytes below 0x10 get a leading zero, so {0x0A, 0xFF} becomes "0AFF" after
                // upper-casing.
                String stmp = Integer.toHexString(b[n] & 255);
                if (stmp.length() == 1) {
                    hs = hs + "0" + stmp;
                } else {
                    hs = hs + stmp;
                }
            }

            return hs.toUpperCase();
        }
    }
}
