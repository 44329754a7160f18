package com.galbedor.shoes.tools.utils;

public class UtilByte {

    /**
     * Two lower-case hex digits a byte; null gives "".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
