/*
 * Converts between byte arrays and hex text with Bouncy Castle's Hex encoder; in both directions a
 * null input gives an empty result rather than an exception.
 */
package cn.dralatia.sdk.rpc.utils;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex conversion of byte arrays.
 */
public class ByteUtil {

    /**
     * Lower-case hex, no "0x".
     */
    public static String toHexString(byte[] data) {
        return data == null ? "" : Hex.toHexString(data);
    }

    /**
     * Accepts either case and an optional "0x"; an odd length is read with a leading zero.
     */
    public static byte[] hexStringToBytes(String data) {
        if (data == null) {
            return new byte[0];
        }
        if (data.startsWith("0x") || data.startsWith("0X")) {
            data = data.substring(2);
        }
        // Padding on the left keeps the value: "abc" becomes "0abc" and decodes to the two bytes
        // 0x0a, 0xbc.
        if (data.length() % 2 == 1) {
            data = "0" + data;
        }
        return Hex.decode(data);
    }
}
